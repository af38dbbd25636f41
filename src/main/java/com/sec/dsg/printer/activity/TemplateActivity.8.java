package com.sec.dsg.printer.activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AbstractPhotoAdapterItem;
import com.sec.dsg.printer.adapter.BasicPhotoAdapterItem;
import com.sec.dsg.printer.adapter.GrayPhotoAdapterItem;
import com.sec.dsg.printer.adapter.IdPhotoAdapterItem;
import com.sec.dsg.printer.adapter.MaskAdapterItem;
import com.sec.dsg.printer.adapter.NameCardPhotoAdapterItem;
import com.sec.dsg.printer.adapter.PhotoAdapter;
import com.sec.dsg.printer.adapter.SnsPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.animation.Blur;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.callback.MaskOverlayViewChangeListener;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.manager.WebImageLoadManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.MaskOverlayView;
import com.sec.dsg.printer.view.PhotoViewPager;
import com.sec.dsg.printer.view.PopupMenuView;
import com.sec.dsg.printer.view.StickerFullView;
import java.util.ArrayList;
import java.util.List;
import net.glxn.qrgen.core.scheme.VCard;

/**
 * Pager of photo templates with Preview, Edit, Pen and Edited modes. startEditMode, startPenMode
 * and backEdit switch modes and set which overlay views are visible.
 */
public class TemplateActivity extends CActivity implements View.OnClickListener {
    private boolean func_clicked;
    private TypeDef.Mode mPreviousMode = TypeDef.Mode.Preview;
    private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;
    private Bitmap targetBitmap = null;
    private Bitmap mainLayoutBitmap = null;
    private FrameLayout mainLayout = null;
    private PopupMenuView popupMenu = null;
    private TextView funcBtn;
    private TextView doneBtn;
    private ImageButton deleteQrBtn;
    private LinearLayout llBottomBtnsLy;
    private LinearLayout llResetBtn;
    private LinearLayout llPrintListBtn;
    private ImageView qrImg;
    private FrameLayout qrLy;
    private FrameLayout spenViewContainer;
    private ImageView sPenResultImageView;
    private FrameLayout pagerIndicatorLy;
    private FrameAnimationImageView dash_view;
    private MaskOverlayView maskOverlayView;
    private MaskOverlayView maskBlurOverlayView;
    private SpenSurfaceView mSpenSurfaceView;
    private SpenPageDoc mSpenPageDoc;
    private VCard mVCard = null;
    private PhotoViewPager viewPager = null;
    private PhotoAdapter photoAdapter = null;
    private Photo photo;
    private List<AbstractPhotoAdapterItem> mItemList = null;
    private String clip_url = null;
    /**
     * Page index of the last mode entry and of the last finished edit; -1 means none yet.
     */
    private int lastEditPos = -1;
    private int lastEditDone = -1;
    private int oldPenHistory = 0;
    private NameCardPhotoAdapterItem cardAdapter = null;
    private boolean captureTagProcess = false;

    private void refreshAdpaterItems() {
        initTempleteList();
        // Keeps every page alive (six with the list built below), so switching templates does not
        // rebuild page views.
        viewPager.setOffscreenPageLimit(mItemList.size());
        // A last_temp below 100 returns to the last edited page. Otherwise the first call
        // auto-scrolls once, either to the SNS page (index 3) for a clipped SNS URL or to the
        // selected type. Later calls only jump when the selected type differs from the current
        // page's type.
        if (AppCore.last_temp < 100) {
            goToTamplate(lastEditPos);
            AppCore.firstAutoScroll = true;
        } else if (!AppCore.firstAutoScroll)
        {
            if (null != clip_url && photo.getSnsType() != 0) {
                goToTamplate(3);
            } else {
                goToTamplate(TypeDef.getSelectPhotoType());
            }
            AppCore.firstAutoScroll = true;
        } else {
            if (TypeDef.getSelectPhotoType() != getPhotoAdapter().getMType()) {
                goToTamplate(TypeDef.getSelectPhotoType());
            }
        }
        // Rebinds the list to the adapter that initTempleteList has just created.
        photoAdapter.setList(mItemList);
    }


    private void initTempleteList() {
        if (null == mItemList) {
            mItemList = new ArrayList<>();
        } else mItemList.clear();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int s_width = dm.widthPixels;
        int s_height = dm.heightPixels;

        if (targetBitmap.isRecycled()) {
            recreate();
        }
        // A blur failure is logged and leaves the blurred overlay without a dimmed bitmap; its
        // aspect ratio is still set below.
        try {
            final Blur blur = new Blur();
            final Bitmap bBitmap = blur.fastblur(targetBitmap, 15);
            maskBlurOverlayView.setDimmedBitmap(bBitmap, 0);
            maskBlurOverlayView.processDefaultStyle();
            maskBlurOverlayView.setFreestyleCropEnabled(false);
            maskBlurOverlayView.setShowCropGrid(false);
            maskBlurOverlayView.setShowCropFrame(false);
        } catch (Exception e) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        }
        // Portrait screens get a 3:4 mask, while landscape and square screens get 4:3.
        if (s_width < s_height) {
            maskBlurOverlayView.setTargetAspectRatio(MaskOverlayView.MASK_RATIO.THREEbyFOUR);
        } else {
            maskBlurOverlayView.setTargetAspectRatio(MaskOverlayView.MASK_RATIO.FOURbyTHREE);
        }

        maskOverlayView.processDefaultStyle();
        maskOverlayView.setFreestyleCropEnabled(false);
        maskOverlayView.setShowCropGrid(false);
        maskOverlayView.setShowCropFrame(false);
        if (s_width < s_height) {
            maskOverlayView.setTargetAspectRatio(MaskOverlayView.MASK_RATIO.THREEbyFOUR);
        } else {
            maskOverlayView.setTargetAspectRatio(MaskOverlayView.MASK_RATIO.FOURbyTHREE);
        }
        SnsPhotoAdapterItem.CHECK_SNS_ICON check_sns_type = null;
        // The first matching substring wins. No clip URL, or one matching none of these, gives the
        // SNS item a null icon type.
        if (null != clip_url) {
            if (clip_url.contains("instagram")) {
                check_sns_type = SnsPhotoAdapterItem.CHECK_SNS_ICON.INSTAGRAM;
            } else if (clip_url.contains("youtu.be")) {
                check_sns_type = SnsPhotoAdapterItem.CHECK_SNS_ICON.YOUTUBU;
            } else if (clip_url.contains("goo.gl")) {
                check_sns_type = SnsPhotoAdapterItem.CHECK_SNS_ICON.GOOGLE;
            } else if (clip_url.contains("photos.google.com")) {
                check_sns_type = SnsPhotoAdapterItem.CHECK_SNS_ICON.GOOGLE;
            } else if (clip_url.contains("google.android.apps.photos")) {
                check_sns_type = SnsPhotoAdapterItem.CHECK_SNS_ICON.GOOGLE;
            } else if (clip_url.contains("com.tencent.mobileqq")) {
                check_sns_type = SnsPhotoAdapterItem.CHECK_SNS_ICON.TENCENT_QQ;
            } else if (clip_url.contains("com.tencent.mm")) {  // weChat
                check_sns_type = SnsPhotoAdapterItem.CHECK_SNS_ICON.WE_CHAT;
            }
        }
        // The adding order fixes each page index, and elsewhere that index is treated as the
        // adapter type. Type 1 is cast to MaskAdapterItem, 2 to IdPhotoAdapterItem and 4 to
        // NameCardPhotoAdapterItem, and index 3 is the SNS page jumped to for clipped URLs.
        // Reordering these adds breaks those casts and jumps.
        mItemList.add(new BasicPhotoAdapterItem(this));
        if (captureTagProcess) {
            // The saved screen-ratio preference picks the scale type, which is sent as the enum's
            // ordinal: MATRIX when true, CENTER_CROP otherwise.
            boolean captureMode = AppPreferences.getBooleanSharedPreferences(this, "pref_screen_ratio", "pref_screen_selected_display_type");
            if (captureMode) {
                sendMessage(12289, 31, ImageView.ScaleType.MATRIX.ordinal());
            } else {
                sendMessage(12289, 31, ImageView.ScaleType.CENTER_CROP.ordinal());
            }
        }
        MaskAdapterItem maskAdapterItem = new MaskAdapterItem(this, maskBlurOverlayView);
        mItemList.add(maskAdapterItem);
        IdPhotoAdapterItem idPhotoAdapterItem = new IdPhotoAdapterItem(this);
        mItemList.add(idPhotoAdapterItem);
        mItemList.add(new SnsPhotoAdapterItem(this, check_sns_type));
        mItemList.add(new NameCardPhotoAdapterItem(this));
        mItemList.add(new GrayPhotoAdapterItem(this));
        // Starting to move the crop hides the function button and popup. Crop rect updates need no
        // action here.
        maskAdapterItem.setCallbackMaskOverlayViewChangeListener(new MaskOverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
            }

            @Override
            public void onCropMoveDown() {
                hideFuncBtn_PopupMenu();
            }
        });
        // Shared by the mask and ID photo items; only matrix changes hide the popup.
        StickerFullView.StickerViewEvent stickerViewEvent = (new StickerFullView.StickerViewEvent() {
            @Override
            public void onTouch(StickerFullView sv, MotionEvent event) {
            }

            @Override
            public void onMeasure(int w, int h) {
            }

            @Override
            public void onMatrixChanged(StickerFullView sv, Matrix m) {
                hideFuncBtn_PopupMenu();
            }
        });
        maskAdapterItem.setCallbackStickerViewEvent(stickerViewEvent);
        idPhotoAdapterItem.setCallbackStickerViewEvent(stickerViewEvent);

        // Each completed print calls refreshAdpaterItems, which rebuilds the item list and creates
        // a new adapter. The photo index is not used.
        photoAdapter = new PhotoAdapter(this, viewPager, mItemList, true, targetBitmap, new PhotoAdapter.PhotoAdapterListener() {
            @Override
            public void setCompletedPrintAdapterItem(int photo_index) {
                refreshAdpaterItems();
            }

            @Override
            public void setCompletedEditAdapterItem(int photo_index, boolean isUpdate) {
            }
        });
        viewPager.setAdapter(photoAdapter);
    }


    /**
     * Synchronized on the activity, as is startPenMode, so the two mode entries do not interleave.
     */
    private synchronized void startEditMode() {
        // Once an edit has been finished (lastEditDone set in backEdit), entering a mode on a page
        // other than the last edited one goes through checkEdit instead. While either index is
        // still -1, edit mode starts directly.
        if (-1 != lastEditPos && lastEditPos != viewPager.getCurrentItem() && -1 != lastEditDone) {
            checkEdit(viewPager.getCurrentItem(), TypeDef.Mode.Edit);
        } else {
            if (null != getPhotoAdapter()) {
                setSPenSurface();
                // Only entry from Preview restores the original preview image; entry from Edited
                // keeps the edited one.
                if (mCurrentMode == TypeDef.Mode.Preview) {
                    getPhotoAdapter().setOriPreviewImage();
                }
                // The previous mode is kept so backEdit can decide between returning to Edited or
                // to Preview.
                mPreviousMode = mCurrentMode;
                mCurrentMode = TypeDef.Mode.Edit;
                lastEditPos = viewPager.getCurrentItem();
                int mType = getPhotoAdapter().getMType();
                // Only the mask (1) and ID photo (2) types get the function button: the mask
                // offers 3 ratio buttons and the ID photo 4 size buttons.
                if (mType == 2 || mType == 1) {
                    if (mType == 1) {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int s_width = dm.widthPixels;
                        int s_height = dm.heightPixels;
                        popupMenu.setBtn_cnt(3);
                        popupMenu.setOnClickListener(popupClickMask);
                        if (s_width < s_height) {
                            popupMenu.setBtn_img(mType, MaskOverlayView.MASK_RATIO.THREEbyFOUR);
                        } else {
                            popupMenu.setBtn_img(mType, MaskOverlayView.MASK_RATIO.FOURbyTHREE);
                        }
                        popupMenu.setBack_img(mType);
                        funcBtn.setBackgroundResource(R.drawable.rtp_btn_normal_bg);
                        funcBtn.setText(R.string.ratio);
                        MaskAdapterItem maskAdapter = (MaskAdapterItem) getPhotoAdapter();
                        if (null != maskAdapter) {
                            maskAdapter.setMaskOverlayView(maskOverlayView, maskBlurOverlayView);
                        }
                    } else {
                        popupMenu.setBtn_cnt(4);
                        popupMenu.setOnClickListener(popupClickID);
                        popupMenu.setBtn_img(mType);
                        popupMenu.setBack_img(mType);
                        funcBtn.setBackgroundResource(R.drawable.rtp_btn_normal_bg);
                        funcBtn.setText(R.string.size);
                    }
                    funcBtn.setVisibility(View.VISIBLE);
                }

                if (mType == 4) {
                    // Name card: QR code sits at the top right, aligned to the image's bottom edge
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) qrLy.getLayoutParams();
                    cardAdapter = (NameCardPhotoAdapterItem) getPhotoAdapter();
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    // Puts the QR layout's bottom edge on the image's bottom edge. For example,
                    // image height 600 and QR height 150 give a top margin of 450. This needs
                    // params.height to be a fixed pixel size, because MATCH_PARENT and
                    // WRAP_CONTENT are negative constants and would give a wrong margin.
                    params.topMargin = cardAdapter.getImageHeight() - params.height;
                    qrLy.setLayoutParams(params);
                } else if (mType != 2) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) qrLy.getLayoutParams();
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    qrLy.setLayoutParams(params);
                }
                if (mType == 2 )
                {
                    qrLy.setVisibility(View.GONE);
                    deleteQrBtn.setVisibility(View.GONE);
                }
                else {
                    // An existing QR is shown only when the photo's template matches the current
                    // page; otherwise the placeholder QR image is shown.
                    if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
                        setQrCode();
                        deleteQrBtn.setVisibility(View.VISIBLE);
                        if (viewPager.getCurrentItem() == 2) {
                            qrLy.setVisibility(View.GONE);
                        } else {
                            qrLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        deleteQrBtn.setVisibility(View.GONE);
                        qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
                        qrImg.setVisibility(View.VISIBLE);
                        qrLy.setVisibility(View.VISIBLE);
                    }
                    // Snapshot of the vCard when editing starts, so backEdit can put it back on
                    // the photo when edit mode is cancelled.
                    mVCard = photo.getvCard();
                }
                setPhotoAdapterMode(TypeDef.Mode.Edit);
                sPenResultImageView.setVisibility(View.VISIBLE);
                // Alpha runs from 0 to 255, so 50 shows the pen result at about a fifth of full
                // opacity while editing. backEdit sets it back to 255.
                sPenResultImageView.setImageAlpha(50);
                pagerIndicatorLy.setVisibility(View.GONE);
                llBottomBtnsLy.setVisibility(View.GONE);
                dash_view.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
                func_clicked = false;
            }
        }
    }


    private synchronized void startPenMode() {
        if (-1 != lastEditPos && lastEditPos != viewPager.getCurrentItem() && -1 != lastEditDone) {
            checkEdit(viewPager.getCurrentItem(), TypeDef.Mode.Pen);
        } else {
            if (null != getPhotoAdapter()) {
                int mType = getPhotoAdapter().getMType();
                if (mType == 1) {
                    popupMenu.setBtn_cnt(3);
                } else if (mType == 2) {
                    popupMenu.setBtn_cnt(4);
                }
                qrLy.setVisibility(View.GONE);
                pagerIndicatorLy.setVisibility(View.GONE);
                sPenResultImageView.setImageResource(0);
                sPenResultImageView.setVisibility(View.GONE);
                // Releases the previous snapshot before a new one is taken, so only one capture of
                // mainLayout is held.
                CommonUtils.recycleBitmap(mainLayoutBitmap);
                WebImageLoadManager webImageLoadManager = new WebImageLoadManager();
                // Renders the current composition at the pen document's orientation and uses it as
                // the pen background, so strokes are drawn over what the page shows. If no bitmap
                // comes back, the background is left as it was.
                mainLayoutBitmap = webImageLoadManager.viewToBitmap(mainLayout, mSpenPageDoc.getOrientation());
                mainLayout.setDrawingCacheEnabled(false);
                mainLayout.invalidate();

                mPreviousMode = mCurrentMode;
                mCurrentMode = TypeDef.Mode.Pen;
                lastEditPos = viewPager.getCurrentItem();
                if (null != mainLayoutBitmap) {
                    mSpenPageDoc.setVolatileBackgroundImage(mainLayoutBitmap);
                    mSpenSurfaceView.update();
                }
                // Baseline object count at entry to pen mode.
                oldPenHistory = mSpenPageDoc.getObjectCount(true);
                setPhotoAdapterMode(TypeDef.Mode.Pen);
                if (spenViewContainer != null) spenViewContainer.setVisibility(View.VISIBLE);
                llBottomBtnsLy.setVisibility(View.GONE);
                dash_view.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void backEdit(final TypeDef.Mode mode) {
        // Restores the popup selection from the choice stored on the adapter, so the buttons match
        // the template kept before editing.
        if (null != getPhotoAdapter() && getPhotoAdapter().getMType() == 2) {
            if (4 != popupMenu.getBtn_cnt()) {
                popupMenu.setBtn_cnt(4);
            }
            IdPhotoAdapterItem idPhotoAdapter = (IdPhotoAdapterItem) getPhotoAdapter();
            switch (idPhotoAdapter.getBeforeTemplate()) {
                case _2530:
                    popupMenu.setBtnSelect_ID(R.id.popbtn_1);
                    break;
                case _3040:
                    popupMenu.setBtnSelect_ID(R.id.popbtn_2);
                    break;
                case _4050:
                    popupMenu.setBtnSelect_ID(R.id.popbtn_3);
                    break;
                case _5070:
                    popupMenu.setBtnSelect_ID(R.id.popbtn_4);
                    break;
            }
        }
        if (null != getPhotoAdapter() && getPhotoAdapter().getMType() == 1) {
            if (3 != popupMenu.getBtn_cnt()) {
                popupMenu.setBtn_cnt(3);
            }
            MaskAdapterItem maskPhotoAdapter = (MaskAdapterItem) getPhotoAdapter();
            PhotoAdapter.CHECK_LAND check_land = photoAdapter.getCheck_land();
            // An unknown stored button falls back to the first ratio button.
            switch (maskPhotoAdapter.getBeforePopupMenuItem()) {
                case R.id.popbtn_1:
                    popupMenu.setBtnSelect_Mask(R.id.popbtn_1, check_land);
                    break;
                case R.id.popbtn_2:
                    popupMenu.setBtnSelect_Mask(R.id.popbtn_2, check_land);
                    break;
                case R.id.popbtn_3:
                    popupMenu.setBtnSelect_Mask(R.id.popbtn_3, check_land);
                    break;
                default:
                    popupMenu.setBtnSelect_Mask(R.id.popbtn_1, check_land);
                    break;

            }
        }
        setLastMode(0);
        // The photo is marked changed on every exit, including a cancel.
        photo.setIsChanged(true);
        // Pen cancel: undoAll drops this session's strokes and the snapshot background is removed.
        // The redraw and capture are posted, so they run on a later pass of the message loop,
        // after clearHistory and closeSettingView below.
        if (mode == TypeDef.Mode.Pen) {
            mSpenPageDoc.undoAll();
            mSpenPageDoc.setVolatileBackgroundImage(null);
            // Handler() binds to the calling thread's looper, so this must run on a looper thread
            // such as the UI thread.
            Handler delayHandler = new Handler();
            delayHandler.post(new Runnable() {
                public void run() {
                    mSpenSurfaceView.update();
                    sPenResultImageView.setImageBitmap(mSpenSurfaceView.captureCurrentView(false));
                }
            });
            mSpenPageDoc.clearHistory();
            closeSettingView();
        } else if (mode == TypeDef.Mode.Edit) {
            if (null == mVCard) {
                photo.setvCard(null);
                qrLy.setVisibility(View.GONE);
            } else {
                photo.setvCard(mVCard);
                setQrCode();
            }
        } else if (mode == TypeDef.Mode.Edited) {
            if (null != getPhotoAdapter()) {
                getPhotoAdapter().setOriPreviewImage();
            }

        }
        // A running view animation can keep a view drawn after it is set GONE, so it is cleared
        // before the visibility changes below.
        if (null != doneBtn.getAnimation()) {
            doneBtn.clearAnimation();
        }
        if (null != qrLy.getAnimation()) {
            qrLy.clearAnimation();
        }
        // Only when editing started from an already finished state does leaving return to Edited.
        // Every other exit goes to Preview.
        if (mPreviousMode == TypeDef.Mode.Edited && (mCurrentMode == TypeDef.Mode.Edit || mCurrentMode == TypeDef.Mode.Pen)) {

            setPhotoAdapterMode(TypeDef.Mode.Edited, true);
            if (spenViewContainer != null) spenViewContainer.setVisibility(View.GONE);

            mPreviousMode = mCurrentMode;
            mCurrentMode = TypeDef.Mode.Edited;

            if (null == photo.getvCard()) {
                photo.setvCard(null);
                qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
                qrLy.setVisibility(View.GONE);
            } else {
                qrLy.setVisibility(View.VISIBLE);
            }
            deleteQrBtn.setVisibility(View.GONE);
            sPenResultImageView.setVisibility(View.VISIBLE);
            sPenResultImageView.setImageAlpha(255);
            llResetBtn.setVisibility(View.VISIBLE);
            if (PrinterManager.getInstance().isAllPrintFinished()) {
                llPrintListBtn.setVisibility(View.GONE);
            } else {
                llPrintListBtn.setVisibility(View.VISIBLE);
            }
            llBottomBtnsLy.setVisibility(View.VISIBLE);
            dash_view.setVisibility(View.VISIBLE);
            doneBtn.setVisibility(View.GONE);
            funcBtn.setVisibility(View.GONE);
            popupMenu.setVisibility(View.GONE);
            // Records the finished page and locks paging, which arms the checkEdit guard in
            // startEditMode and startPenMode.
            lastEditDone = viewPager.getCurrentItem();
            viewPager.setEnabled(false);
        } else {
            setPhotoAdapterMode(TypeDef.Mode.Preview, true);
            if (spenViewContainer != null) spenViewContainer.setVisibility(View.GONE);
            mPreviousMode = mCurrentMode;
            mCurrentMode = TypeDef.Mode.Preview;
            // The print list button is shown only while some print is still unfinished.
            if (PrinterManager.getInstance().isAllPrintFinished()) {
                llPrintListBtn.setVisibility(View.GONE);
            } else {
                llPrintListBtn.setVisibility(View.VISIBLE);
            }
            // Returning to Preview always drops the vCard, including one restored above for Edit
            // mode.
            mVCard = null;
            photo.setvCard(null);
            qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
            qrLy.setVisibility(View.GONE);

            deleteQrBtn.setVisibility(View.GONE);
            llResetBtn.setVisibility(View.GONE);
            sPenResultImageView.setVisibility(View.VISIBLE);
            sPenResultImageView.setImageAlpha(255);
            pagerIndicatorLy.setVisibility(View.VISIBLE);
            llBottomBtnsLy.setVisibility(View.VISIBLE);
            dash_view.setVisibility(View.VISIBLE);

            doneBtn.setVisibility(View.GONE);
            funcBtn.setVisibility(View.GONE);
            popupMenu.setVisibility(View.GONE);
            viewPager.setEnabled(true);
        }
    }


}
