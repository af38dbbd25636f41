package com.samsung.android.spen.libinterface;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The interface to control the pointer icon(cursor mode) of S Pen hovering.
 */
public interface PointerIconInterface {
    /**
     * Support setting pointer icon  of hovering spen or not.
     * @return Support setting or not
     */
    boolean isPointerIconSupported() throws Exception;
    /**
     * Sets a S Pen hovering specified with the pointer icon given from the
     * resources or designated type to the specified view of the application.
     * @param view which will be applied the pointer icon for S Pen hovering.
     * @param context Context to be used in the cursor mode change.
     * @param typeId Type of the pointer icon.
     */
    void setHoveringSpenIcon(Context context, View view, int typeId) throws Exception;
    /**
     * Sets a bitmap of to the specified view of the application to display
     * a custom pointer icon instead of the default pointer icon.
     * @param view which will be applied the pointer icon for S Pen hovering.
     * @param icon image to be applied to the pointer icon for S Pen hovering.
     * @param iconHotSpot specifies the pointer location.
     */
    void setHoveringSpenIcon(View view, Drawable icon, Point iconHotSpot) throws Exception;
    /**
     * Processing of removal of the existing S Pen hovering pointer icon
     */
    void removeHoveringSpenCustomIcon() throws Exception;
}
