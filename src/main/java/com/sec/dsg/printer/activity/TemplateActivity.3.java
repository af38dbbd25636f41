package com.sec.dsg.printer.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.NameCardPhotoAdapterItem;
import com.sec.dsg.printer.adapter.SnsPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.adapter.TypeDef.Mode;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.NoTitleConfirmDialog;
import com.sec.dsg.printer.manager.OrientationManager;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.StorageCheckUtil;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.MaskOverlayView;
import com.sec.dsg.printer.view.PhotoViewPager;
import com.sec.dsg.printer.view.PopupMenuView;
import java.util.Vector;

/*
 * 선택된 이미지 편집 Activity
 */
public class TemplateActivity extends CActivity implements OnClickListener {

    private boolean func_clicked;

    private FrameLayout pagerIndicatorLy;

    private ImageButton indicatorBasicBtn;
    private TextView indicatorBasicText;
    private FrameLayout indicatorBasicLy;

    private ImageButton indicatorSNSBtn;
    private TextView indicatorSNSText;
    private FrameLayout indicatorSNSLy;

    private ImageButton indicatorNamecardBtn;
    private TextView indicatorNamecardText;
    private FrameLayout indicatorNamecardLy;

    private ImageButton indicatorGrayBtn;
    private TextView indicatorGrayText;
    private FrameLayout indicatorGrayLy;

    private ImageButton indicatorMaskBtn;
    private TextView indicatorMaskText;
    private FrameLayout indicatorMaskLy;

    private ImageButton indicatorIDPictureBtn;
    private TextView indicatorIDPictureText;
    private FrameLayout indicatorIDPictureLy;

    private MaskOverlayView maskOverlayView;
    private MaskOverlayView maskBlurOverlayView;

    private LinearLayout llBottomBtnsLy;

    private LinearLayout llResetBtn;
    private TextView tvResetBtnText;
    private LinearLayout llEditBtn;
    private TextView tvEditBtnText;
    private LinearLayout llPrintBtn;
    private TextView tvPrintBtnText;
    private LinearLayout llSpenBtn;
    private TextView tvSpenBtnText;

    private LinearLayout llPrintListBtn;
    private TextView tvPrintListBtnText;

    private TextView doneBtn;
    private TextView funcBtn;

    private TypeDef.Mode mCurrentMode = Mode.Preview;

    private FrameLayout mainLayout = null;
    private FrameLayout flTemplate = null;
    private FrameAnimationImageView dash_view;

    private FrameLayout targetImageLy;

    private ImageView qrImg;
    private FrameLayout qrLy;
    private ImageButton deleteQrBtn;
    private ImageView sPenResultImageView;

    private SnsPhotoAdapterItem snsAdapter = null;

    private Vector<Dialog> dialogList = new Vector<Dialog>();
    private Photo photo;

    private PopupMenuView popupMenu = null;

    private PhotoViewPager viewPager = null;
    private int lastEditPos = -1;
    private int lastEditDone = -1;
    private NameCardPhotoAdapterItem cardAdapter = null;
    private long mClickTime = 0;

    private boolean isRunQRSetting = false;

    /**
     * Binds the views, applies screen-ratio padding, and sets up the page, touch, and button
     * listeners. It must run after the layout is set, because every findViewById result here is
     * used right away.
     */
    private void initView() {

        flTemplate = (FrameLayout) findViewById(R.id.flTemplate);
        // Screen-ratio padding is applied only when the preference is set. Otherwise flTemplate
        // keeps its layout padding.
        if (AppPreferences.getBooleanSharedPreferences(TemplateActivity.this, "pref_screen_ratio", "pref_screen_ratio_set")) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                flTemplate.setPadding(AppCore.mScreenRatio.getLeft(), AppCore.mScreenRatio.getTop(), AppCore.mScreenRatio.getRight(), AppCore.mScreenRatio.getBottom());
            } else {
                // In landscape the padding sides rotate. With mScreenRatio left/top/right/bottom =
                // (a, b, c, d), the view gets padding (b, a, d, c).
                flTemplate.setPadding(AppCore.mScreenRatio.getTop(), AppCore.mScreenRatio.getLeft(), AppCore.mScreenRatio.getBottom(), AppCore.mScreenRatio.getRight());
            }
        }

        mainLayout = (FrameLayout) findViewById(R.id.template_main_layout);

        dash_view = (FrameAnimationImageView) findViewById(R.id.dash_view);

        targetImageLy = (FrameLayout) findViewById(R.id.targetImageLy);

        pagerIndicatorLy = (FrameLayout) findViewById(R.id.pagerIndicatorLy);

        llBottomBtnsLy = (LinearLayout) findViewById(R.id.llBottomBtnsLy);

        llResetBtn = (LinearLayout) findViewById(R.id.llResetBtn);
        llEditBtn = (LinearLayout) findViewById(R.id.llEditBtn);
        llSpenBtn = (LinearLayout) findViewById(R.id.llSpenBtn);
        llPrintBtn = (LinearLayout) findViewById(R.id.llPrintBtn);
        llPrintListBtn = (LinearLayout) findViewById(R.id.llPrintListBtn);

        tvResetBtnText = (TextView) findViewById(R.id.tvResetBtnText);
        tvResetBtnText.setTypeface(AppFont.regular);

        tvEditBtnText = (TextView) findViewById(R.id.tvEditBtnText);
        tvEditBtnText.setTypeface(AppFont.regular);

        tvSpenBtnText = (TextView) findViewById(R.id.tvSpenBtnText);
        tvSpenBtnText.setTypeface(AppFont.regular);

        tvPrintBtnText = (TextView) findViewById(R.id.tvPrintBtnText);
        tvPrintBtnText.setTypeface(AppFont.regular);

        tvPrintListBtnText = (TextView) findViewById(R.id.tvPrintListBtnText);
        tvPrintListBtnText.setTypeface(AppFont.regular);

        doneBtn = (TextView) findViewById(R.id.doneBtn);
        doneBtn.setTypeface(AppFont.medium);
        PLog.d("Tag", "getLocationCode == " + getLocationCode());
        // Only for location code kk_KZ is the done label shrunk to 10 sp.
        if (getLocationCode().equals("kk_KZ")) {
            doneBtn.setTextSize(10);
        }
        funcBtn = (TextView) findViewById(R.id.funcBtn);
        funcBtn.setTypeface(AppFont.regular);

        popupMenu = (PopupMenuView) findViewById(R.id.popupMenu);

        sPenResultImageView = (ImageView) findViewById(R.id.sPenResultImageView);

        qrLy = (FrameLayout) findViewById(R.id.qrLy);
        deleteQrBtn = (ImageButton) findViewById(R.id.deleteQrBtn);
        qrImg = (ImageView) findViewById(R.id.qrImg);

        viewPager = (PhotoViewPager) findViewById(R.id.viewPager);

        // pagerIndicator
        indicatorBasicLy = (FrameLayout) findViewById(R.id.basicBtnLy);
        indicatorMaskLy = (FrameLayout) findViewById(R.id.maskBtnLy);
        indicatorIDPictureLy = (FrameLayout) findViewById(R.id.idpictureBtnLy);
        indicatorSNSLy = (FrameLayout) findViewById(R.id.SNSBtnLy);
        indicatorNamecardLy = (FrameLayout) findViewById(R.id.namecardBtnLy);
        indicatorGrayLy = (FrameLayout) findViewById(R.id.grayBtnLy);

        indicatorBasicLy.setOnClickListener(this);
        indicatorMaskLy.setOnClickListener(this);
        indicatorIDPictureLy.setOnClickListener(this);
        indicatorSNSLy.setOnClickListener(this);
        indicatorNamecardLy.setOnClickListener(this);
        indicatorGrayLy.setOnClickListener(this);

        indicatorBasicBtn = (ImageButton) findViewById(R.id.indicator_basic_btn);
        indicatorBasicBtn.setOnClickListener(this);

        indicatorMaskBtn = (ImageButton) findViewById(R.id.indicator_mask_btn);
        indicatorMaskBtn.setOnClickListener(this);

        indicatorIDPictureBtn = (ImageButton) findViewById(R.id.indicator_id_btn);
        indicatorIDPictureBtn.setOnClickListener(this);

        indicatorSNSBtn = (ImageButton) findViewById(R.id.indicator_sns_btn);
        indicatorSNSBtn.setOnClickListener(this);

        indicatorNamecardBtn = (ImageButton) findViewById(R.id.indicator_namecard_btn);
        indicatorNamecardBtn.setOnClickListener(this);

        indicatorGrayBtn = (ImageButton) findViewById(R.id.indicator_gray_btn);
        indicatorGrayBtn.setOnClickListener(this);

        indicatorBasicText = (TextView) findViewById(R.id.indicator_basic_text);
        indicatorBasicText.setTypeface(AppFont.regular);

        indicatorMaskText = (TextView) findViewById(R.id.indicator_mask_text);
        indicatorMaskText.setTypeface(AppFont.regular);

        indicatorIDPictureText = (TextView) findViewById(R.id.indicator_idpicture_text);
        indicatorIDPictureText.setTypeface(AppFont.regular);

        indicatorSNSText = (TextView) findViewById(R.id.indicator_sns_text);
        indicatorSNSText.setTypeface(AppFont.regular);

        indicatorNamecardText = (TextView) findViewById(R.id.indicator_namecard_text);
        indicatorNamecardText.setTypeface(AppFont.regular);

        indicatorGrayText = (TextView) findViewById(R.id.indicator_gray_text);
        indicatorGrayText.setTypeface(AppFont.regular);

        // The indicator is reset to the first page only when last_temp is 200 or 0. For any other
        // value the indicator is left unchanged here.
        if (AppCore.last_temp == 200 || AppCore.last_temp == 0)
            setIndicator(0);

        final GestureDetector tapGestureDetector = new GestureDetector(this, new TapGestureListener());

        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes taps. Returning false leaves the event to the
                // ViewPager so swiping still works.
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // This is checked once, when the view is built. If every print had already finished, the
        // button is hidden and never gets a listener.
        if (PrinterManager.getInstance().isAllPrintFinished())
            llPrintListBtn.setVisibility(View.GONE);
        else
            llPrintListBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPhotoAdapter() == null)
                        return;
                    startPrintActivity();
                }
            });

        maskOverlayView = (MaskOverlayView) findViewById(R.id.template_overlay_view);
        maskOverlayView.setDimmedColor(ContextCompat.getColor(getApplicationContext(), R.color.default_color_crop_dimmed));
        maskOverlayView.setOvalDimmedLayer(false);

        maskBlurOverlayView = (MaskOverlayView) findViewById(R.id.template_overlay_blur_view);
        maskBlurOverlayView.setDimmedColor(ContextCompat.getColor(getApplicationContext(), R.color.default_color_crop_dimmed));
        maskBlurOverlayView.setOvalDimmedLayer(false);

        viewPager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // lastEditPos is compared before it is overwritten below. The S Pen result
                // reappears only when the page being selected is the same one that was selected
                // last.
                if (lastEditPos == pos) {
                    sPenResultImageView.setVisibility(View.VISIBLE);
                }

                // The selected page is stored in AppCore and persisted through
                // TypeDef.setLastTemplate before any template-specific setup runs.
                AppCore.mTemplateCurrentPage = pos;
                lastEditPos = pos;
                TypeDef.setLastTemplate(getApplicationContext(), lastEditPos);
                getPhotoAdapter().setPreferencesPhotoType();

                // Pages 0 to 5 each have their own setup. Any other position skips setup but still
                // updates the indicator and sends the message.
                switch (pos) {
                    case 0:
                        createPhotoAdapterBasic();
                        break;
                    case 1:
                        createPhotoMaskOverlay();
                        break;
                    case 2:
                        createPhotoAdpaterId();
                        break;
                    case 3:
                        createPhotoAdapterSns();
                        break;
                    case 4:
                        createPhotoAdapterNameCard();
                        break;
                    case 5:
                        createPhotoAdapterGray();
                        break;
                }

                // The indicator is updated after the page setup. sendMessage then reports the
                // adapter's type and the page.
                setIndicator(pos);
                sendMessage(12289, 5,
                        getPhotoAdapter().getMType(), pos);
            }

            private void createPhotoMaskOverlay() {
                // This pushes the shared click deadline 1100 ms ahead, so the Edit and Print
                // buttons ignore clicks for about 1.1 s after the mask page is selected. Both
                // buttons test mClickTime, so changing the offset here changes their lockout too.
                mClickTime = System.currentTimeMillis() + 1100;
                maskBlurOverlayView.setVisibility(View.VISIBLE);
                maskBlurOverlayView.processDefaultStyle();

                maskBlurOverlayView.setFreestyleCropEnabled(false);
                maskBlurOverlayView.setShowCropGrid(false);
                maskBlurOverlayView.setShowCropFrame(false);

                // lastEditPos already holds the selected page by this point, so whether the fade
                // animation plays depends mainly on lastEditDone differing from the current item.
                if (lastEditPos != viewPager.getCurrentItem() || lastEditDone != viewPager.getCurrentItem()) {
                    Animation alphaAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
                    maskOverlayView.setAnimation(alphaAni);
                }
                maskOverlayView.setVisibility(View.VISIBLE);
                maskOverlayView.processDefaultStyle();

                maskOverlayView.setFreestyleCropEnabled(false);
                maskOverlayView.setShowCropGrid(false);

                deleteQrBtn.setVisibility(View.GONE);

                if (pagerIndicatorLy.getVisibility() == View.VISIBLE) {
                    if (photo.getvCard() == null) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        LayoutParams params = (LayoutParams) qrLy.getLayoutParams();
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        qrLy.setLayoutParams(params);
                        qrLy.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (photo.getvCard() == null) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        LayoutParams params = (LayoutParams) qrLy.getLayoutParams();
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        qrLy.setLayoutParams(params);
                        qrLy.setVisibility(View.VISIBLE);
                    }
                }

                setIndicator(1);
            }

            private void createPhotoAdpaterId() {
                maskOverlayView.clearAnimation();
                maskOverlayView.setVisibility(View.GONE);
                maskBlurOverlayView.setVisibility(View.GONE);
                qrLy.setVisibility(View.GONE);
                deleteQrBtn.setVisibility(View.GONE);

                setIndicator(2);
            }

            private void createPhotoAdapterNameCard() {
                maskOverlayView.clearAnimation();
                maskOverlayView.setVisibility(View.GONE);
                maskBlurOverlayView.setVisibility(View.GONE);

                LayoutParams params = (LayoutParams) qrLy.getLayoutParams();
                // This cast assumes the adapter on page 4 is a NameCardPhotoAdapterItem. Any other
                // type throws ClassCastException here.
                cardAdapter = (NameCardPhotoAdapterItem) getPhotoAdapter();

                params.gravity = Gravity.RIGHT | Gravity.TOP;
                // Gravity TOP is needed for topMargin to place the QR box. For example, an image
                // height of 600 and a box height of 120 give topMargin 480, which lines the box's
                // bottom up with the image's bottom at the right edge.
                params.topMargin = cardAdapter.getImageHeight() - params.height;

                qrLy.setLayoutParams(params);

                deleteQrBtn.setVisibility(View.GONE);

                if (pagerIndicatorLy.getVisibility() == View.VISIBLE) {
                    if (photo.getvCard() == null) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        qrLy.setVisibility(View.VISIBLE);
                    }
                } else {
                    qrLy.setVisibility(View.GONE);
                }
                setIndicator(4);
            }

            private void createPhotoAdapterSns() {
                maskOverlayView.clearAnimation();
                maskOverlayView.setVisibility(View.GONE);
                maskBlurOverlayView.setVisibility(View.GONE);

                LayoutParams params = (LayoutParams) qrLy.getLayoutParams();
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                qrLy.setLayoutParams(params);
                deleteQrBtn.setVisibility(View.GONE);

                if (pagerIndicatorLy.getVisibility() == View.VISIBLE) {
                    if (photo.getvCard() == null) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        qrLy.setVisibility(View.VISIBLE);
                    }
                } else {
                    qrLy.setVisibility(View.GONE);
                }

                // This cast assumes the adapter on page 3 is a SnsPhotoAdapterItem. Its text input
                // is capped at 4 lines.
                snsAdapter = (SnsPhotoAdapterItem) getPhotoAdapter();
                snsAdapter.setInputMaxLine(4);
            }

            private void createPhotoAdapterBasic() {
                maskOverlayView.clearAnimation();
                maskOverlayView.setVisibility(View.GONE);
                maskBlurOverlayView.setVisibility(View.GONE);

                LayoutParams params = (LayoutParams) qrLy.getLayoutParams();
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                qrLy.setLayoutParams(params);
                deleteQrBtn.setVisibility(View.GONE);

                if (pagerIndicatorLy.getVisibility() == View.VISIBLE) {
                    if (photo.getvCard() == null) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        qrLy.setVisibility(View.VISIBLE);
                    }
                } else {
                    qrLy.setVisibility(View.GONE);
                }
            }

            private void createPhotoAdapterGray() {
                maskOverlayView.clearAnimation();
                maskOverlayView.setVisibility(View.GONE);
                maskBlurOverlayView.setVisibility(View.GONE);

                LayoutParams params = (LayoutParams) qrLy.getLayoutParams();
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                qrLy.setLayoutParams(params);
                deleteQrBtn.setVisibility(View.GONE);

                if (pagerIndicatorLy.getVisibility() == View.VISIBLE) {
                    if (photo.getvCard() == null) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        qrLy.setVisibility(View.VISIBLE);
                    }
                } else {
                    qrLy.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The bottom buttons are locked while the user drags and unlocked on idle. The
                // settling state leaves them as they are.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    setEnabled_BottomBtn(false);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setEnabled_BottomBtn(true);
                }

                // The S Pen result is hidden during a drag so it does not slide over the next
                // page.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    sPenResultImageView.setVisibility(View.GONE);
                } else if (state == ViewPager.SCROLL_STATE_IDLE && lastEditPos == viewPager.getCurrentItem()) {
                    sPenResultImageView.setVisibility(View.VISIBLE);
                    deleteQrBtn.setVisibility(View.GONE);
                    if (photo.getvCard() == null) {
                        qrLy.setVisibility(View.GONE);
                    } else if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
                        setQrCode();
                        deleteQrBtn.setVisibility(View.GONE);

                        if (viewPager.getCurrentItem() == 2) {
                            qrLy.setVisibility(View.GONE);
                        } else {
                            qrLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
                        deleteQrBtn.setVisibility(View.GONE);
                        qrLy.setVisibility(View.GONE);
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE && lastEditPos != viewPager.getCurrentItem()) {
                    if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
                        setQrCode();
                        deleteQrBtn.setVisibility(View.GONE);
                        if (viewPager.getCurrentItem() == 2) {
                            qrLy.setVisibility(View.GONE);
                        } else {
                            qrLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
                        deleteQrBtn.setVisibility(View.GONE);
                        qrLy.setVisibility(View.GONE);
                    }
                }
            }
        });

        llResetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                resetEditDataAlertDialog();
            }
        });

        llEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check comes before the time check, so a click with no adapter does not
                // start the 1000 ms lockout. In the Print handler the order is reversed, and a
                // click with no adapter still consumes the window.
                if (getPhotoAdapter() == null)
                    return;

                long time = System.currentTimeMillis();
                if (time >= mClickTime) {
                    mClickTime = time + 1000;
                    startEditMode();
                }
            }
        });

        llPrintBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Print and Edit share mClickTime, so a print click also blocks Edit for 1000 ms,
                // and the reverse holds too.
                long time = System.currentTimeMillis();
                if (time >= mClickTime) {
                    mClickTime = time + 1000;
                    if (getPhotoAdapter() == null)
                        return;

                    long nStorageSize = 0;
                    nStorageSize = StorageCheckUtil.getExternalMemorySize();
                    // Printing stops with a toast when getExternalMemorySize reports less than
                    // 10240000.
                    if (nStorageSize < 10240000) {
                        Toast.makeText(TemplateActivity.this, getString(R.string.storage_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Once 10 or more prints are active, a confirm dialog is shown instead of
                    // printing. The dialog is kept in dialogList until its OK button dismisses it.
                    if (PrinterManager.getInstance().getActiviePrintCount() >= 10) {
                        final NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(TemplateActivity.this, true);
                        dialog.setDesText(getString(R.string.alert_photo_list_full));
                        dialog.setOkListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialogList.remove(dialog);
                            }
                        });
                        dialogList.add(dialog);
                        dialog.show();
                        return;
                    } else {

                        // The screen is locked to its current orientation before ReadyToPrint
                        // starts.
                        int previousOrientation = OrientationManager.getInstance().getScreenOrientation(TemplateActivity.this);
                        OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, previousOrientation);

                        photo.setBirthType(1);
                        ReadyToPrint();
                    }
                }
            }
        });

        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(8193, 9, mCurrentMode.ordinal());
            }
        });

        funcBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup menu toggles only in Edit mode. func_clicked tracks whether it is
                // currently shown.
                if (mCurrentMode == Mode.Edit) {
                    if (func_clicked) {
                        showFuncBtn_PopupMenu(false);
                    } else {
                        showFuncBtn_PopupMenu(true);
                    }
                }
            }
        });

        qrImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR editor opens only in Edit mode. isRunQRSetting is set before the launch.
                if (mCurrentMode == Mode.Edit) {
                    isRunQRSetting = true;

                    Intent intent = new Intent(TemplateActivity.this, QRActivity.class);
                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int rotation = display.getRotation();
                    // The current display rotation is passed along so QRActivity can match this
                    // screen.
                    intent.putExtra("template_rotation",rotation);
                    // The result comes back through onActivityResult with request code 9456.
                    startActivityForResult(intent, 9456);
                    // Passing 0, 0 turns off the transition animation.
                    overridePendingTransition(0, 0);
                    hideFuncBtn_PopupMenu();
                }
            }
        });

        deleteQrBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local photo hides the field of the same name. The QR date is cleared on the
                // current target photo only if one exists. The vCard is always cleared on the
                // activity's photo, and the two may be different objects.
                Photo photo = PhotoManager.getInstance().getCurrentTargetPhoto();
                if (photo != null) {
                    photo.setQRDate(0);
                }

                TemplateActivity.this.photo.setvCard(null);
                // The QR view is refreshed after the vCard is cleared, so it shows the state
                // without a vCard.
                setQrCode();
            }
        });
    }

}
