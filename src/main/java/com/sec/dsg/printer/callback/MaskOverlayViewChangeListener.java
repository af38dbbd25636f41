package com.sec.dsg.printer.callback;

import android.graphics.RectF;

/**
 * Events of MaskOverlayView's crop frame.
 */
public interface MaskOverlayViewChangeListener {

    /**
     * The crop frame has a new position or size (also on redraw and at the end of a drag).
     */
    void onCropRectUpdated(RectF cropRect);

    /**
     * A drag of the crop frame starts.
     */
    void onCropMoveDown();
}
