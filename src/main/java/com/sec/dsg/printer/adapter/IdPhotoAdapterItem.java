/*
 * Shows an ID-photo page: one of four template sizes, each a layout holding several
 * StickerFullView copies of oriBitmap that are meant to show the same framing. setIdPhotoTemplate
 * inflates the chosen layout into linearLayout through setView. setView rebuilds mViewList, finds
 * the rotate button, and gives every copy mViewData and the shared mStickerViewEvent. A matrix
 * change on any copy is pushed to the others, and processEdit renders the whole layout into the
 * preview. editTemplate records the template at edit start, mPrvRotate that template's bitmap
 * rotation, and mRotate the quarter turns clicked since. Back-finish uses these to return to the
 * earlier template. onCreateView must assign linearLayout before the first setIdPhotoTemplate
 * call, because that call's setView fills linearLayout and its findButton sets rotateButton, which
 * is used right after.
 */
package com.sec.dsg.printer.adapter;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.view.DragRelativeLayout;
import com.sec.dsg.printer.view.StickerFullView;
import com.sec.dsg.printer.view.StickerViewData;

import java.util.ArrayList;
import java.util.List;

public class IdPhotoAdapterItem extends AbstractPhotoAdapterItem {

    private static String                       TAG                   = IdPhotoAdapterItem.class.getSimpleName();

    /**
     * Each constant picks a layout in setIdPhotoTemplate and a size label in onEditPrintStart.
     */
    public static enum IdPhotoTemplate {
        _2530, // 2.5 x 3.0
        _3040, // 3.0 x 4.0
        _4050, // 4.0 x 5.0
        _5070
        // 5.0 x 7.0
    }

    private ImageView                           rotateButton          = null;
    private List<StickerFullView>               mViewList             = new ArrayList<StickerFullView>();
    private DragRelativeLayout                  dragLayout            = null;
    private LinearLayout                        linearLayout          = null;
    /**
     * Set by onEditBackFinish when it had to switch templates back. While true,
     * invalidateImageView uses id_invalidateViewData instead of a plain invalidate.
     */
    private boolean                             mIsDiffentTemplate    = false;

    /**
     * Passed to every sticker view in addStickerView. It also serves as the working copy that the
     * edit, pen and print phases save and restore.
     */
    private StickerViewData                     mViewData             = null;
    /**
     * Quarter turns clicked since the last template switch or edit start. setIdPhotoTemplate uses
     * it to undo those turns.
     */
    private float                               mRotate               = 0.f;
    /**
     * Bitmap rotation captured at edit start. It is reapplied when the layout for editTemplate is
     * rebuilt.
     */
    private float                               mPrvRotate            = 0.f;
    private IdPhotoTemplate                     currTemplate;

    private IdPhotoTemplate                     editTemplate;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_mode_size_1:
                    setIdPhotoTemplate(IdPhotoTemplate._2530, false);
                    break;
                case R.id.edit_mode_size_2:
                    setIdPhotoTemplate(IdPhotoTemplate._3040, false);
                    break;
                case R.id.edit_mode_size_3:
                    setIdPhotoTemplate(IdPhotoTemplate._4050, false);
                    break;
                case R.id.edit_mode_size_4:
                    setIdPhotoTemplate(IdPhotoTemplate._5070, false);
                    break;
                case R.id.edit_mode_rotate:
                    // While mRotate is within 0 to 360 a click adds 90 and wraps at 360, so 270
                    // becomes 0. Otherwise it is folded back without the extra step.
                    if (0 <= mRotate && mRotate <= 360) {
                        mRotate = (mRotate + 90.f) % 360.f;
                    } else {
                        // Folds out-of-range values by quarter turns without adding 90. For
                        // example 450 gives (5 % 4) * 90 = 90. A negative value keeps its sign, so
                        // -90 stays -90.
                        mRotate = ((mRotate / 90.f) % 4) * 90.f;
                    }
                    // The views always turn by a further 90, whatever mRotate now holds.
                    processRotate(90.f);
                    break;
            }
        }
    };

    /**
     * Searches depth-first through nested LinearLayouts. The first ImageView found becomes
     * rotateButton and gets the shared listener. The break ends only the loop at its own level;
     * the caller's loop keeps scanning.
     */
    private void findButton(LinearLayout view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (v instanceof ImageView) {
                rotateButton = (ImageView) v;
                rotateButton.setOnClickListener(mOnClickListener);
                break;
            } else if(v instanceof LinearLayout){
                findButton((LinearLayout) v);
            }
        }
    }

    private void setView(int layoutID, boolean isCompare) {
        // Replaces the previous template's layout. The old sticker views leave the hierarchy, and
        // mViewList is cleared before the new ones are registered.
        linearLayout.removeAllViews();

        LinearLayout layout = (LinearLayout) inflate(layoutID, linearLayout, false);

        linearLayout.addView(layout);

        mViewList.clear();

        // 모든 StickerView에 viewData 설정
        for (int i = 0, size = layout.getChildCount(); i < size; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof StickerFullView) {
                StickerFullView view = (StickerFullView) v;
                addStickerView(view, isCompare);
            } else if (v instanceof FrameLayout) {
                FrameLayout childFrame = (FrameLayout) v;
                for (int j = 0; j < childFrame.getChildCount(); j++) {
                    View vf = childFrame.getChildAt(j);
                    if (vf instanceof StickerFullView) {
                        StickerFullView view = (StickerFullView) vf;
                        addStickerView(view, isCompare);
                    } else if (vf instanceof LinearLayout) {
                        findButton((LinearLayout) vf);
                    }
                }
            } else if (v instanceof LinearLayout) {

                LinearLayout childLayout = (LinearLayout) v;
                for (int j = 0; j < childLayout.getChildCount(); j++) {

                    View vf = childLayout.getChildAt(j);
                    if (vf instanceof StickerFullView) {
                        StickerFullView view = (StickerFullView) vf;
                        addStickerView(view, isCompare);

                    } else if (vf instanceof FrameLayout) {
                        FrameLayout fLayout = (FrameLayout) vf;
                        for (int k = 0; k < fLayout.getChildCount(); k++) {
                            View frameView = fLayout.getChildAt(k);
                            if (frameView instanceof StickerFullView) {
                                StickerFullView view = (StickerFullView) frameView;
                                addStickerView(view, isCompare);

                            } else if (frameView instanceof LinearLayout) {
                                findButton((LinearLayout) frameView);
                            }
                        }
                    }
                }
            }
        }
        // Rebuilding the layout for the template active at edit start puts every copy back on the
        // rotation captured then. The check compares only the first view's data.
        if (editTemplate == currTemplate) {
            if (getImageViewData().getBitmapRotate() != mPrvRotate) {
                for (StickerFullView sv : mViewList) {
                    sv.getViewData().setBitmapRotate(mPrvRotate);
                }
            }
        }

        // Resyncs the working copy from the first view, or keeps mViewData itself if no sticker
        // view was found.
        mViewData.set(getImageViewData());
        mViewData.log();

    }

    public IdPhotoAdapterItem(TemplateActivity context) {
        super(context, 2, R.layout.id_photo_adapter_item);
    }

    @Override
    protected void processRotate(float rotate) {
        rotateStickerView(rotate);
        super.processRotate(rotate);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, View rootView) {
        dragLayout = (DragRelativeLayout) rootView;

        mIsDiffentTemplate = false;

        // A fresh working copy is seeded from the base item's saved data each time the view is
        // created.
        mViewData = new StickerViewData();
        mViewData.set(getRestoreViewData());

        // The preview can be rendered only after layout gives the views a size. The listener
        // removes itself on its first call, so the render runs once. The pre-JELLY_BEAN branch
        // uses the older removal method name.
        dragLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                processEdit();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dragLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    dragLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        linearLayout = (LinearLayout) dragLayout.findViewById(R.id.idphoto_linearlayout);

        setIdPhotoTemplate(IdPhotoTemplate._2530, false);

        rotateButton.setVisibility(View.INVISIBLE);

        dragLayout.setDragPossible(false);
        return dragLayout;
    }

    public void setCallbackStickerViewEvent(StickerFullView.StickerViewEvent callback) {
        // Receives each matrix change after the copies have been synchronised.
        mCallbackStickerViewEvent = callback;
    }

    private StickerFullView.StickerViewEvent  mCallbackStickerViewEvent = null;

    StickerFullView.StickerViewEvent mStickerViewEvent = new StickerFullView.StickerViewEvent() {

        @Override
        public void onMatrixChanged(StickerFullView v, Matrix mat) {
            // Copies the moved view's data into every copy that compares different and makes that
            // copy re-apply it, so all copies stay framed alike.
            for (StickerFullView sv : mViewList) {
                if (!v.getViewData().compare(sv.getViewData())) {
                    sv.getViewData().set(v.getViewData());
                    sv.onMatrixChanged();
                }
            }

            if (mCallbackStickerViewEvent != null) {
                mCallbackStickerViewEvent.onMatrixChanged(v, mat);
            }
        }

        @Override
        public void onTouch(StickerFullView v, MotionEvent event) {
            
        }

        @Override
        public void onMeasure(int width, int height) {
        }
    };

    public void setIdPhotoTemplate(IdPhotoTemplate template, boolean isCompare) {
        this.currTemplate = template;

        // Undoes the clicked turns before switching. With mRotate 90 the current views turn a
        // further 270, a full circle. With mRotate 0, 360 becomes 0. Returning to editTemplate
        // applies mPrvRotate instead.
        float reRotate = 360.f - mRotate;
        if (editTemplate == currTemplate) {
            // This rotation reaches the views still in mViewList, the old layout, and is then
            // passed to the base class.
            processRotate(mPrvRotate);
        } else {
            if (reRotate == 360.0f) {
                reRotate = 0.0f;
            }
            processRotate(reRotate);
        }

        switch (template) {
            case _2530:
                setView(R.layout.id_photo_adapter_item_6, isCompare);
                break;
            case _3040:
                setView(R.layout.id_photo_adapter_item_3, isCompare);
                break;
            case _4050:
                setView(R.layout.id_photo_adapter_item_2, isCompare);
                break;
            case _5070:
                setView(R.layout.id_photo_adapter_item_1, isCompare);
                break;
        }
        // The new layout starts with no clicked turns.
        mRotate = 0;
    }

    public IdPhotoTemplate getBeforeTemplate() {
        // The template recorded when editing last started or was committed.
        return this.editTemplate;
    }

    public IdPhotoTemplate getCurrTemplate() {
        return this.currTemplate;
    }

    @Override
    protected void onEditStart() {
        // On the first edit the working copy is taken from the views rather than from saved data.
        boolean isFirstEdit = mViewData.isFirst();
        editTemplate = currTemplate;
        mRotate = 0;
        if (isFirstEdit) {
            mViewData.set(getImageViewData());
        }
        mPrvRotate = mViewData.getBitmapRotate();

        // Saves the working copy as the restore point, pushes it into every copy, marks the copies
        // equal, and redraws them.
        setRestoreViewData(mViewData);
        setImageViewData(mViewData);
        setEqualsImageViewData(true);
        getRestoreViewData().log();
        invalidateImageView();

        String strNotiPopupText;
        if (isGuideDisplay() == false) {
            setGuideDisplay(true);
            strNotiPopupText = getString(R.string.touch_and_drag_to_move_this_image) + "\n"
                    + getString(R.string.toast_msg_donot_rotate_screen);
        } else {
            strNotiPopupText = getString(R.string.toast_msg_donot_rotate_screen);
        }

        if (!"".equals(strNotiPopupText)) {
            Toast toast = Toast.makeText(mContext, strNotiPopupText, Toast.LENGTH_SHORT);

            ViewGroup group = (ViewGroup) toast.getView();
            TextView messageTextView = (TextView) group.getChildAt(0);
            messageTextView.setTypeface(AppFont.medium);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            messageTextView.setGravity(Gravity.CENTER);

            // The toast's vertical position depends on screen rotation. Only the top of the rect
            // that AppCore.getLayoutRect returns is used, with one rect for 90/270 degrees and
            // another for 0/180.
            int rotation = getRotation();
            if (rotation != Surface.ROTATION_180 && rotation != Surface.ROTATION_0) {
                Rect layout = AppCore.getInstance().getLayoutRect(0, 216, 640, 274);
                toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, layout.top);
            } else {
                Rect layout = AppCore.getInstance().getLayoutRect(0, 373, 360, 431);
                toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, layout.top);
            }
            toast.show();
        }

        // The rotate button sits inside linearLayout. It is hidden while processEdit captures the
        // layout so it stays out of the preview, then shown again.
        rotateButton.setVisibility(View.INVISIBLE);

        processEdit();

        rotateButton.setVisibility(View.VISIBLE);
        dragLayout.setDragPossible(true);
        mIsDiffentTemplate = false;
    }

    @Override
    protected void onEditBackFinish(boolean isEditCancel) {
        // On back, the template active at edit start is re-inflated. Passing true stops
        // addStickerView from rotating the new views, because the restored data follows.
        mIsDiffentTemplate = (editTemplate != currTemplate);
        if (mIsDiffentTemplate) {
            setIdPhotoTemplate(editTemplate, true);
        }


        mViewData.set(getRestoreViewData());
        // Both the working copy and every sticker view return to the restore point saved at edit
        // start.
        restoreImageViewData(getRestoreViewData());

        rotateButton.setVisibility(View.INVISIBLE);
        dragLayout.setDragPossible(false);
    }

    @Override
    protected boolean isStickerCompare() {
        boolean bResult = true;
        if (null != mViewData) {
            // Compares the working copy with the first view's live data. With no working copy yet,
            // the result counts as unchanged.
            bResult = mViewData.compare(getImageViewData());
        }
        return bResult;
    }
    
    @Override
    protected void onEditFinish(boolean isEditCancel) {
        editTemplate = currTemplate;
        // Saves the clicked turns as the bitmap rotation, then copies the result into the working
        // copy and the restore point. mRotate is read back from that same value.
        getImageViewData().setBitmapRotate(mRotate);
        mViewData.set(getImageViewData());

        setRestoreViewData(getImageViewData());
        mRotate = mViewData.getBitmapRotate();

        rotateButton.setVisibility(View.INVISIBLE);
        dragLayout.setDragPossible(false);
        processEdit();
        super.onEditFinish(isEditCancel);
    }

    @Override
    protected void onEditPrintStart() {
        editTemplate = currTemplate;
        // Logs the chosen size label, then the template type, once per print start.
        switch (currTemplate) {
            case _2530:
                SecLogger.insertLog(getApplicationContext(), "IDP0", "25x30");
                break;
            case _3040:
                SecLogger.insertLog(getApplicationContext(), "IDP0", "30x40");
                break;
            case _4050:
                SecLogger.insertLog(getApplicationContext(), "IDP0", "40x50");
                break;
            case _5070:
                SecLogger.insertLog(getApplicationContext(), "IDP0", "50x70");
                break;

        }
        SecLogger.insertLog(getApplicationContext(), "TEMP", "id pictures");

        // Before printing, the restore point and every copy are reset to the working copy.
        setRestoreViewData(mViewData);
        setImageViewData(mViewData);

        processEdit();

        mIsDiffentTemplate = false;
    }

    @Override
    protected void onEditPrintFinish() {
        rotateButton.setVisibility(View.INVISIBLE);
        dragLayout.setDragPossible(false);
        processEdit();
    }

    @Override
    protected void onPageViewSelected(int position) {
        // Changing page rebuilds the current template's layout and hides the controls and the
        // preview.
        setIdPhotoTemplate(currTemplate, false);
        rotateButton.setVisibility(View.INVISIBLE);
        dragLayout.setDragPossible(false);

        setPreviewVisibility(View.INVISIBLE);
    }

    @Override
    protected void onTextAreaVisible(boolean isShow) {
    }

    @Override
    protected void onPenStart() {
        // Same preparation as onEditStart, without the clicked-turn reset or the toast, and
        // dragging stays off.
        boolean isFirstEdit = mViewData.isFirst();
        editTemplate = currTemplate;
        if (isFirstEdit) {
            mViewData.set(getImageViewData());
        }

        setRestoreViewData(mViewData);
        setImageViewData(mViewData);
        setEqualsImageViewData(true);
        invalidateImageView();

        processEdit();
        dragLayout.setDragPossible(false);
        mIsDiffentTemplate = false;
    }

    @Override
    protected void onPenFinish() {
        // Finishing with the pen commits in the same way as finishing an edit.
        onEditFinish(true);
    }

    @Override
    protected void onScreen(boolean isScreen) {
    }

    private void processEdit() {
        // Captures linearLayout, so the preview holds every copy in the template.
        Bitmap bm = viewToBitmap(linearLayout);
        setPreview(bm);
    }

    private void addStickerView(StickerFullView view, boolean isCompare) {

        view.setTemplate(getMType());
        view.setIDTemplate(false);
        view.setVisibility(View.VISIBLE);
        view.setViewData(mViewData);
        view.setScaleMax(true);
        view.setImageBitmap(oriBitmap);
        view.setEnableTouchEvent(true);
        view.setStickerViewEvent(mStickerViewEvent);

        // mPrvRotate is applied only when rebuilding the editTemplate layout outside a back
        // restore.
        if (editTemplate == currTemplate) {
            if (!isCompare) {
                view.rotate(mPrvRotate);
            }
        }
        mViewList.add(view);

    }

    private void rotateStickerView(float degree) {
        // Turns the ID-template mode off on every copy before rotating. invalidateImageView turns
        // it on only when a template switch was undone.
        setIDTemplate(false);
        for (StickerFullView sv : mViewList) {
            sv.setScaleMax(true);
            sv.rotate(degree);
        }
    }

    private StickerViewData getRestoreViewData() {
        return getViewData();
    }

    private void setRestoreViewData(StickerViewData viewData) {
        setIDTemplate(false);
        setViewData(viewData);
    }

    private void setImageViewData(StickerViewData viewData) {
        setIDTemplate(false);
        for (StickerFullView sv : mViewList) {
            sv.getViewData().set(viewData);
        }
    }

    /**
     * Returns the first registered view's data, or mViewData when the list is empty.
     */
    private StickerViewData getImageViewData() {
        for (StickerFullView sv : mViewList) {
            return sv.getViewData();
        }
        return mViewData;
    }

    private void setEqualsImageViewData(boolean equals) {
        for (StickerFullView sv : mViewList) {
            sv.getViewData().setEquals(equals);
        }
    }

    private void restoreImageViewData(StickerViewData viewData) {
        setIDTemplate(false);
        viewData.log();
        for (StickerFullView sv : mViewList) {
            sv.restoreViewData(viewData);
        }
    }

    private void invalidateImageView() {
        for (StickerFullView sv : mViewList) {

            if (mIsDiffentTemplate == true) {
                setIDTemplate(true);
                // After a back-finish that switched templates, each copy is redrawn from the
                // working copy through the ID-specific path.
                sv.id_invalidateViewData(mViewData);
            } else {
                sv.invalidateViewData();
            }
        }
    }

    private void setIDTemplate(boolean flag) {
        for (StickerFullView sv : mViewList) {
            sv.setIDTemplate(flag);
        }
    }

    @Override
    public void initImageViewData() {

    }

    @Override
    public void onKeyboardControl(boolean show) {

    }

    @Override
    public void onPause() {
        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE && getCurrentMode() == TypeDef.Mode.Edit) {
            // Stashes the first copy's data in the AppCore singleton, only in landscape Edit mode.
            getTempViewData().set(getImageViewData());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE  && getCurrentMode() == TypeDef.Mode.Edit) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restores only when sticker views exist. It pushes the stashed data into the
                    // working copy, the restore point and every copy, then makes each copy
                    // re-apply it.
                    if(mViewList.size() > 0) {

                        mViewData.set(getTempViewData());
                        setRestoreViewData(mViewData);
                        for (StickerFullView sv : mViewList) {
                            sv.getViewData().set(mViewData);
                            sv.onMatrixChanged();
                        }
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onDestroy() {
        for (StickerFullView sv : mViewList) {
            // Recycles every copy in the current layout, if one was inflated.
            sv.recycle();
        }
        super.onDestroy();
    }

    private StickerViewData getTempViewData(){
        return AppCore.getInstance().mTempViewData;
    }

    @Override
    protected void onScaleType(ImageView.ScaleType scaleType) {

    }
}
