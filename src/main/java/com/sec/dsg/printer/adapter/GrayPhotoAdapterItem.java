/*
 * Shows one touch-enabled sticker view with a rotate button and keeps the preview image in step
 * with edit, pen and print phases. The displayed bitmap is produced by PhotoProcessing.filterPhoto
 * from a bitmap created from oriBitmap. Each phase start copies the view's data into the base
 * item's store through setViewData. Each finish either commits that data again or, on back,
 * restores the view from the store, then hides the controls and renders the view into the preview.
 * In landscape Edit mode, onPause and onResume carry the view data across a pause through
 * AppCore's shared mTempViewData.
 */
package com.sec.dsg.printer.adapter;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.utils.PhotoProcessing;
import com.sec.dsg.printer.view.DragRelativeLayout;
import com.sec.dsg.printer.view.StickerFullView;
import com.sec.dsg.printer.view.StickerViewData;

public class GrayPhotoAdapterItem extends AbstractPhotoAdapterItem implements View.OnClickListener {

    private static String            TAG               = BasicPhotoAdapterItem.class.getSimpleName();

    private DragRelativeLayout       dragLayout        = null;
    /**
     * The only view holding the photo. Edits act on its view data, and processEdit renders it into
     * the preview.
     */
    private StickerFullView          imageview         = null;
    private ImageView                rotateButton;

    public GrayPhotoAdapterItem(TemplateActivity context) {
        super(context, 5, R.layout.gray_photo_adapter_item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_mode_rotate:
                processRotate(90);
                break;
        }
    }

    /**
     * Captures the sticker view's current on-screen state as a bitmap and passes it to setPreview.
     * The null check lets it do nothing before onCreateView has assigned imageview.
     */
    private void processEdit() {
        if (imageview != null) {
            Bitmap bm = viewToBitmap(imageview);
            setPreview(bm);
        }
    }

    @Override
    protected void processRotate(float rotate) {
        // The view turns first, so the live image changes before the base class handles the same
        // angle.
        imageview.rotate(rotate);
        super.processRotate(rotate);
    }


    /**
     * Commits the view's live data as the saved state. restorePreferences does the reverse when an
     * edit is abandoned.
     */
    private void updatePreferences() {
        setViewData(imageview.getViewData());
    }

    private void restorePreferences() {
        PLog.w("restorePreferences() current");
        imageview.getViewData().log();
        PLog.w("restorePreferences() before");
        getViewData().log();

        // Discards the edits: the view is reset from the data saved when the edit or pen phase
        // started.
        imageview.restoreViewData(getViewData());
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, View rootView) {
        dragLayout = (DragRelativeLayout) rootView;
        imageview = (StickerFullView) dragLayout.findViewById(R.id.gray_imageview);

        rotateButton = (ImageView) dragLayout.findViewById(R.id.edit_mode_rotate);
        rotateButton.setOnClickListener(this);

        // Dragging stays off until onEditStart, so the page cannot be dragged while the item is
        // only on display.
        dragLayout.setDragPossible(false);
        imageview.setTemplate(getMType());
        imageview.setViewData(getViewData());
        imageview.setEnableTouchEvent(true);

        // The view shows the result of filterPhoto, not oriBitmap itself.
        Bitmap testBitmap = PhotoProcessing.filterPhoto(Bitmap.createBitmap(oriBitmap), 4);
        imageview.setImageBitmap(testBitmap);


        imageview.setMaxZoom(6.0f);
        imageview.setVisibility(View.VISIBLE);
        // Applies the view data set above to the freshly set bitmap.
        imageview.invalidateViewData();


        return dragLayout;
    }

    @Override
    public void onEditStart() {
        // Snapshots the state before editing begins. Back-finish restores this snapshot, and
        // isStickerCompare measures changes against it.
        setViewData(imageview.getViewData());
        imageview.getViewData().setEquals(true);

        imageview.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);

        String strNotiPopupText;
        // The drag hint is added only the first time a guide is shown. Later edits show only the
        // rotation warning.
        if (isGuideDisplay() == false) {
            setGuideDisplay(true);
            strNotiPopupText = getString(R.string.touch_and_drag_to_move_this_image) + "\n"
                    + getString(R.string.toast_msg_donot_rotate_screen);
        } else {
            strNotiPopupText = getString(R.string.toast_msg_donot_rotate_screen);
        }

        if (!"".equals(strNotiPopupText)) {

            Toast toast = Toast.makeText(mContext, strNotiPopupText, Toast.LENGTH_SHORT);

            // Restyles the toast's default layout. This relies on getView returning a ViewGroup
            // whose first child is the message TextView.
            ViewGroup group = (ViewGroup) toast.getView();
            TextView messageTextView = (TextView) group.getChildAt(0);
            messageTextView.setTypeface(AppFont.medium);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            messageTextView.setGravity(Gravity.CENTER);

            // Place the toast just below the rotate button
            int[] intArr = new int[2];
            int[] intArrImageview = new int[2];

            rotateButton.getLocationOnScreen(intArr);
            imageview.getLocationOnScreen(intArrImageview);
            // The x offset is half the image view's screen x position. The y offset is the rotate
            // button's bottom edge: a button at screen y 300 and 48 px tall puts the toast top at
            // 348.
            int ofsX =  (intArrImageview[0]/2);
            int ofsY = intArr[1] + rotateButton.getHeight();
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ofsX  , ofsY  );
            toast.show();

        }

        imageview.invalidateViewData();

        // Dragging is enabled only while editing. setEditFinishLayout turns it off again.
        dragLayout.setDragPossible(true);

    }

    @Override
    protected void onEditBackFinish(boolean isEditCancel) {
        // The view is restored before processEdit runs, so the preview shows the pre-edit state
        // rather than the abandoned changes.
        restorePreferences();
        setEditFinishLayout();
        processEdit();
        super.onEditBackFinish(isEditCancel);
    }

    @Override
    protected boolean isStickerCompare() {
        // With no view yet there is nothing to differ, so the result counts as unchanged.
        boolean bResult = true;
        if(null != imageview) {
            bResult = getViewData().compare(imageview.getViewData());
        }
        return bResult;
    }
    
    @Override
    protected void onEditFinish(boolean isEditCancel) {
        updatePreferences();

        setEditFinishLayout();
        processEdit();
        super.onEditFinish(isEditCancel);
    }

    @Override
    protected void onEditPrintStart() {
        // Commits the live data before printing begins.
        updatePreferences();
    }

    @Override
    protected void onEditPrintFinish() {
        PLog.w("onEditPrintFinish() - ");
        setEditFinishLayout();
        processEdit();
    }

    @Override
    protected void onPageViewSelected(int position) {
    }

    @Override
    protected void onTextAreaVisible(boolean isShow) {}

    @Override
    protected void onPenStart() {
        // Same snapshot as onEditStart, but dragging stays off while the pen is in use.
        setViewData(imageview.getViewData());
        imageview.getViewData().setEquals(true);
        imageview.invalidateViewData();
        dragLayout.setDragPossible(false);
    }

    @Override
    protected void onPenFinish() {
        updatePreferences();
        setEditFinishLayout();
        processEdit();
    }

    @Override
    protected void onScreen(boolean isScreen) {}

    private void setEditFinishLayout() {
        // Hidden but left in the layout after editing; the preview bitmap shows the result
        // instead.
        imageview.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.GONE);

        dragLayout.setDragPossible(false);
    }

    @Override
    public void initImageViewData() {

    }

    @Override
    public void onKeyboardControl(boolean show) {

    }

    @Override
    public void onPause() {
        // Only in landscape Edit mode is the live state stashed in the AppCore singleton, whose
        // mTempViewData the other adapter item also uses.
        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE && getCurrentMode() == TypeDef.Mode.Edit) {
            getTempViewData().set(imageview.getViewData());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE && getCurrentMode() == TypeDef.Mode.Edit) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageview.restoreViewData(getTempViewData());
                }
            }, 200);
        }
    }

    @Override
    public void onDestroy() {
        // Recycled only if onCreateView ran.
        if (imageview != null) imageview.recycle();

        super.onDestroy();
    }

    private StickerViewData getTempViewData(){
        return AppCore.getInstance().mTempViewData;
    }

    @Override
    protected void onScaleType(ImageView.ScaleType scaleType) {
        imageview.setScaleType(scaleType);
    }
}
