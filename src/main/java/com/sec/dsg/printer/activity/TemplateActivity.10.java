package com.sec.dsg.printer.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.settingui.SpenSettingEraserLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AbstractPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppColor;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.manager.WebImageLoadManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.FileUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.utils.AutoTimeOff;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.PhotoViewPager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import net.glxn.qrgen.android.QRCode;

public class TemplateActivity extends CActivity implements View.OnClickListener {
    private FrameLayout spenViewContainer;
    private LinearLayout llSpenBtn;
    private FrameLayout qrLy;
    private LinearLayout spenToolMenu;
    private SpenNoteDoc mSpenNoteDoc;
    private SpenPageDoc mSpenPageDoc;
    private SpenSurfaceView mSpenSurfaceView;
    private SpenSettingPenLayout mPenSettingView;
    private SpenSettingEraserLayout mEraserSettingView;
    private ImageButton deleteQrBtn;
    private TextView mPenBtn;
    private TextView mEraserBtn;
    private TextView mUndoBtn;
    private TextView mRedoBtn;
    private LinearLayout llPrintListBtn;
    private FrameAnimationImageView dash_view;
    private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;
    private Bitmap targetBitmap = null;
    private Bitmap mainLayoutBitmap = null;
    private FrameLayout targetImageLy;

    /**
     * Vector, so add and remove are synchronized per call.
     */
    private Vector<Dialog> dialogList = new Vector<Dialog> ();

    private Photo photo;
    private PhotoViewPager viewPager = null;
    private List<AbstractPhotoAdapterItem> mItemList = null;
    private boolean mBackPress = false;
    /**
     * Earliest time in ms at which the next pen-button click is accepted.
     */
    private long mClickTime = 0;
    private ImageView qrImg;
    private boolean isRunQRSetting = false;
    private Thread mTagThread =null;
    private int mHashCode = 0;

    private boolean captureTagProcess = false;
    private AutoTimeOff autoTimeOff = new AutoTimeOff();
    private NFCManager nfcManager;

    private TimerTask dashTask;
    private Handler mHandler_Resume_QR = null;

    /**
     * Renders targetImageLy to a bitmap and writes it as "<currentTimeMillis>.jpg". The folder
     * depends on the "option_last_print_save" preference. Returns the full path joined with "/".
     * The rendered bitmap is recycled before returning, so only the path is valid afterwards.
     */
    private String saveFile() {
        Bitmap bm;
        if(getIntent().getAction() != null
                && getIntent().getAction().equals("from_nfc") && captureTagProcess) {
            bm = new WebImageLoadManager().viewToBitmap(targetImageLy);
        } else {
            bm = new WebImageLoadManager().viewToBitmap(targetImageLy);
        }

        // Runs before the PhotoManager path constants are read below.
        AppCore.getInstance().checkMyPath();

        boolean isChecked = AppPreferences.getBooleanSharedPreferences(
                getApplicationContext(),
                AppPreferences.PREF_NAME,
                "option_last_print_save");

        String file_path;
        if(isChecked){
            file_path = PhotoManager.PRINTED_FILE_PATH;
        }else {
            file_path = PhotoManager.PRINTED_IMSI_FILE_FOLDER;
        }

        String file_name = System.currentTimeMillis() + ".jpg";
        FileUtil.saveBitmapToFileCache(this, bm, file_path, file_name);

        // Refreshed after the write, so the printed list can include the new file.
        PhotoManager.getInstance().setPrintedPhotoList();

        CommonUtils.recycleBitmap(bm);
        return file_path + "/" + file_name;
    }

    /**
     * Copies an already saved image into PRINTED_FILE_PATH, only when "option_last_print_save" is
     * on; otherwise nothing happens. A failed copy is only logged, and the printed list is still
     * refreshed.
     */
    private void copyImageFile(String savedFile){
        boolean isChecked = AppPreferences.getBooleanSharedPreferences(
                getApplicationContext(),
                AppPreferences.PREF_NAME,
                "option_last_print_save");

        if(isChecked) {
            AppCore.getInstance().checkMyPath();
            String filePath = PhotoManager.PRINTED_FILE_PATH;
            String fileName = System.currentTimeMillis() + ".jpg";
            try {
                FileUtil.copyFile(new File(savedFile), new File(filePath + "/" + fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
            PhotoManager.getInstance().setPrintedPhotoList();
        }
    }


    private void setQrCode() {
        if (photo.getvCard() != null) {
            PLog.d("setQrCode");
            // 115 dp converted to pixels for a square code, e.g. 230 x 230 px at density 2.0.
            int qrSize = DisplayUtil.dip2px(this, 115);

            qrImg.setImageBitmap(QRCode
                    .from(photo.getvCard()).withCharset("UTF-8").withSize(qrSize, qrSize)
                    .withColor(AppColor.mainText, AppColor.background)
                    .withErrorCorrection(ErrorCorrectionLevel.L)
                    .withHint(EncodeHintType.MARGIN, 1).bitmap());
            deleteQrBtn.setVisibility(View.VISIBLE);

        } else {
            // Without a vCard the placeholder image is shown and deletion is not offered.
            qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
            deleteQrBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the QR setting screen
        if (requestCode == 9456) {
            // Rebuilt regardless of resultCode, so any outcome of the setting screen is reflected.
            setQrCode();
        }
    }

    private void initPenView() {
        Spen spenPackage = new Spen();
        try {
            spenPackage.initialize(this);
            // Feature 0: pen input
            isSpenFeatureEnabled = spenPackage.isFeatureEnabled(0);
        } catch(SsdkUnsupportedException e) {
            // Device does not support Spen.
            if(processUnsupportedException(e) == true) {
                // Only error type 4 leaves the pen usable; every other type disables it. If a
                // generic Exception is thrown instead, the flag keeps its prior value, which is
                // false on a fresh instance.
                isSpenFeatureEnabled = false;
            } else {
                isSpenFeatureEnabled = true;
            }
        } catch (Exception e1) {
            AppCore.getInstance().showToast(this, getString(R.string.cannot_initialize_spen));
            e1.printStackTrace();
        }
        if(!isSpenFeatureEnabled){
            llSpenBtn.setVisibility(View.GONE);
        }else {
            spenViewContainer = (FrameLayout) findViewById(R.id.spenViewContainer);
            RelativeLayout spenViewLayout = (RelativeLayout) findViewById(R.id.spenViewLayout);
            spenToolMenu = (LinearLayout) findViewById(R.id.tool_menu);
            // Create pen settings view
            mPenSettingView = new SpenSettingPenLayout(getApplicationContext(),"", spenViewLayout);
            mPenSettingView.setPenSpuitVisibilityChangedListener(onSpenPenSpuitViewListener);
            // Create eraser settings view
            mEraserSettingView = new SpenSettingEraserLayout(getApplicationContext(), "", spenViewLayout);

            spenViewContainer.addView(mPenSettingView); // Add pen settings view
            spenViewContainer.addView(mEraserSettingView); // Add eraser settings view

            //////////////////////////////////////////////////////////////////////////
            // Create SpenSurfaceView //
            ////////////////////////////
            mSpenSurfaceView = new SpenSurfaceView(this);
            if (mSpenSurfaceView == null) {
                AppCore.getInstance().showToast(this, getString(R.string.cannot_create_new_spenview));
            }
            mSpenSurfaceView.setToolTipEnabled(true);
            // Min and max zoom both 1 lock the canvas at its original scale.
            mSpenSurfaceView.setMaxZoomRatio(1);
            mSpenSurfaceView.setMinZoomRatio(1);
            spenViewLayout.addView(mSpenSurfaceView); // Add surface view
            mPenSettingView.setCanvasView(mSpenSurfaceView);
            mPenSettingView.setTranslationY(DisplayUtil.dip2px(this, 50));
            mPenSettingView.setPadding(0, 0, 0, DisplayUtil.dip2px(this, 50));

            mEraserSettingView.setCanvasView(mSpenSurfaceView);
            mEraserSettingView.setTranslationY(DisplayUtil.dip2px(this, 50));

            Display display = getWindowManager().getDefaultDisplay();
            Rect rect = new Rect();
            // The note document below is sized to the full display rectangle.
            display.getRectSize(rect);

            ////////////////////////
            // Create SpenNoteDoc //
            ////////////////////////
            try {
                mSpenNoteDoc = new SpenNoteDoc(this, rect.width(), rect.height());
            } catch (IOException e) {
                AppCore.getInstance().showToast(this, getString(R.string.cannot_create_new_notedoc));
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
                finish();
            }

            // Add a page to NoteDoc, get an instance, and set it to the member
            // variable.
            mSpenPageDoc = mSpenNoteDoc.appendPage();
            mSpenPageDoc.setBackgroundColor(Color.TRANSPARENT);
            // Clearing history here keeps the page setup out of undo, which matches the undo
            // button starting disabled.
            mSpenPageDoc.clearHistory();

            // Set PageDoc to view
            mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
            // Needs the surface view and both setting views created above.
            initSettingInfo();
            // Set the listener
            mSpenSurfaceView.setColorPickerListener(mColorPickerListener);
            // Set cursor change listener
            mSpenSurfaceView.setPreTouchListener(onPreTouchSurfaceViewListener);
            mSpenPageDoc.setHistoryListener(mHistoryListener);
            mEraserSettingView.setEraserListener(mEraserListener);

            // Enable button on click event listener
            mPenBtn = (TextView) findViewById(R.id.tvSpenPen);
            mPenBtn.setTypeface(AppFont.regular);
            mPenBtn.setOnClickListener(mPenBtnClickListener);
            mEraserBtn = (TextView) findViewById(R.id.tvSpenEraser);
            mEraserBtn.setTypeface(AppFont.regular);
            mEraserBtn.setOnClickListener(mEraserBtnClickListener);
            mUndoBtn = (TextView) findViewById(R.id.tvSpenUndo);
            mUndoBtn.setTypeface(AppFont.regular);
            mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
            mUndoBtn.setEnabled(false);
            mRedoBtn = (TextView) findViewById(R.id.tvSpenRedo);
            mRedoBtn.setTypeface(AppFont.regular);
            mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
            mRedoBtn.setEnabled(mSpenPageDoc.isRedoable());

            selectButton(mPenBtn);

            llSpenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long time = System.currentTimeMillis();
                    // Debounce: each accepted click pushes mClickTime 1000 ms ahead. For example,
                    // a click at t=5000 sets 6000, so a click at t=5500 is ignored.
                    if (time >= mClickTime) {

                        mClickTime = time + 1000;

                        if(getPhotoAdapter() != null) {
                            getPhotoAdapter().setWriteTextVisible(false);
                            sendMessage(8193, View.GONE);
                            SecLogger.insertLog(getApplicationContext(), "PENE");

                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the initial eraser size 30 and a blue pen of size 10 to both the canvas and its
     * settings panels, so they start in agreement.
     */
    private void initSettingInfo() {
        // Initialize Eraser setting
        SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
        // Change following values if you want to set other values for Eraser
        // options.
        eraserInfo.size = 30;
        mSpenSurfaceView.setEraserSettingInfo(eraserInfo);
        mEraserSettingView.setInfo(eraserInfo);

        // Initialize pen setting
        SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
        // Change following values if you want to set other values for pen options
        penInfo.color = 0xFF0000FF;
        penInfo.size = 10;
        mSpenSurfaceView.setPenSettingInfo(penInfo);
        mPenSettingView.setInfo(penInfo);
    }

    boolean isSpenFeatureEnabled;
    /**
     * Only valid once initPenView has created mPenSettingView, that is, when the pen feature is
     * enabled.
     */
    private int getSpenPenColor(){
        return mPenSettingView.getInfo().color;
    }

    /**
     * Logs the failure and returns true for types 0 to 3 and for any unlisted type. Only type 4
     * returns false, and unlisted types are not logged.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        boolean isFinish = true;
        int errType = e.getType();
        if (errType == 0 || errType == 1) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        } else if (errType == 2) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        } else if (errType == 3) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        } else if (errType == 4) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
            isFinish = false;
        }
        // true when the pen feature cannot be used
        return isFinish;
    }

    /**
     * Undo and redo follow the page history when enabling, and are always disabled when disabling.
     */
    private void enableButton(boolean isEnable) {
        mPenBtn.setEnabled(isEnable);
        mEraserBtn.setEnabled(isEnable);
        mUndoBtn.setEnabled(isEnable ? mSpenPageDoc.isUndoable() : isEnable);
        mRedoBtn.setEnabled(isEnable ? mSpenPageDoc.isRedoable() : isEnable);
    }


    /**
     * Exactly one of pen and eraser stays selected. Switching tools also hides any open settings
     * panel.
     */
    private void selectButton(View v) {
        mPenBtn.setSelected(false);
        mEraserBtn.setSelected(false);

        v.setSelected(true);
        closeSettingView();
    }

    private void closeSettingView() {
        if (mEraserSettingView.getVisibility() != View.GONE) {
            mEraserSettingView.setVisibility(View.GONE);
        }
        if (mPenSettingView.getVisibility() != View.GONE) {
            mPenSettingView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {

        mHashCode = 0;
        AppCore.setActionIntent(null);
        // Cleared only if it still points at this instance, so a newer instance's registration
        // survives.
        if (this == AppCore.templateActivity) AppCore.templateActivity = null;

        if (mPenSettingView != null)
            mPenSettingView.close();
        if (mEraserSettingView != null)
            mEraserSettingView.close();
        // Views bound to the note document are closed before the document itself.
        if (mSpenSurfaceView != null) {
            mSpenSurfaceView.closeControl();
            mSpenSurfaceView.close();
        }
        if (mSpenNoteDoc != null) {
            try {
                mSpenNoteDoc.close();
            } catch (Exception e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            } finally {
                // Nulled even if close throws, so a second destroy never closes it again.
                mSpenNoteDoc = null;
            }
        }

        for(AbstractPhotoAdapterItem adapterItem:mItemList){
            adapterItem.onDestroy();
        }
        mItemList.clear();
        if(viewPager!=null){
            viewPager.removeAllViews();
        }


        removeHandlerAll_SearchDevice();
        removeHandlerAll_TPL();
        CommonUtils.recycleBitmap(targetBitmap);
        CommonUtils.recycleBitmap(mainLayoutBitmap);
        PhotoManager.getInstance().recycle();

        destroyDialogList();

        if(mTagThread != null){
            mTagThread.interrupt();
            mTagThread = null;
        }
        super.onDestroy();
    }

    /**
     * Drains the list from the front until empty. Only dialogs still showing are dismissed, but
     * every entry is removed.
     */
    private void destroyDialogList(){
        while(dialogList.size() >0) {
            Dialog dialog = dialogList.get(0);
            if(dialog.isShowing())
                dialog.dismiss();
            dialogList.remove(0);
            PLog.d("destroyDoalogList: size = "+dialogList.size());
        }
    }

    @Override
    protected void onRestart() {
        // Animates dash_view every 50 ms after a 200 ms delay. View calls are posted to the UI
        // thread because TimerTask runs on the timer's own thread. The task is cancelled in
        // onPause.
        Timer mTimer = new Timer();
        dashTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dash_view.setMode();
                        dash_view.invalidate();
                    }
                });
            }
        };
        mTimer.schedule(dashTask, 200, 50);


        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(getPhotoAdapter() != null){
            getPhotoAdapter().onResume();
        }

        if(dismissReSearchDialog()){
            refreshPopup();
        }

        mBackPress = false;

        if (mCurrentMode == TypeDef.Mode.Edit) {

            // On page index 2 the QR overlay and its delete button are hidden in both modes.
            if (viewPager.getCurrentItem() == 2){
                deleteQrBtn.setVisibility(View.GONE);
                qrLy.setVisibility(View.GONE);
            }else {
                // In Edit mode the overlay stays visible even without a vCard, showing the
                // placeholder. Delete appears only when a vCard exists.
                if(photo.getvCard()==null){
                    deleteQrBtn.setVisibility(View.GONE);
                    qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
                    qrLy.setVisibility(View.VISIBLE);
                }else{
                    deleteQrBtn.setVisibility(View.VISIBLE);
                    qrLy.setVisibility(View.VISIBLE);
                }
            }

            if(viewPager.getCurrentItem() == 3 || viewPager.getCurrentItem() == 4){
                getPhotoAdapter().setHideKeyboard(false);
            }

        } else {

            deleteQrBtn.setVisibility(View.GONE);
            if (viewPager.getCurrentItem() == 2){
                qrLy.setVisibility(View.GONE);
            }else {
                // Outside Edit mode delete is never shown, and the overlay appears only when a
                // vCard exists.
                if (photo.getvCard() == null) {
                    qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
                    qrLy.setVisibility(View.GONE);
                } else {
                    qrLy.setVisibility(View.VISIBLE);
                }
            }
        }

        if(nfcManager!=null){
            nfcManager.enable();
        }

        AppCore.getInstance().setCurrentActivity(this);


        // The print-list button is visible only while printing is unfinished.
        if(PrinterManager.getInstance().isAllPrintFinished()){
            llPrintListBtn.setVisibility(View.GONE);
        }else{

            llPrintListBtn.setVisibility(View.VISIBLE);

        }
        // Paired with autoTimeOff.autoTimeOff() in onPause.
        autoTimeOff.autoTimeOn();

        if (mCurrentMode == TypeDef.Mode.Edit && viewPager.getCurrentItem() != 2) {

            // In landscape, keep the QR image disabled for a short moment after resuming
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {

                qrImg.setEnabled(false);

                // The handler is reused, and pending callbacks are dropped. This keeps at most one
                // re-enable pending when resuming repeatedly.
                if(mHandler_Resume_QR == null){
                    mHandler_Resume_QR = new Handler();
                }else{
                    mHandler_Resume_QR.removeCallbacksAndMessages(null);
                }

                mHandler_Resume_QR.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the activity is finishing by the time the 500 ms delay ends.
                        if(qrImg!=null  && !isFinishing()){
                            qrImg.setEnabled(true);
                        }
                    }
                },500);
            }

        }
    }

    @Override
    protected void onPause() {

        if (getPhotoAdapter() != null) {
            getPhotoAdapter().onPause();
        }

        if (dashTask != null) dashTask.cancel();

        // After this step isRunQRSetting is false in every mode.
        if ((mCurrentMode != TypeDef.Mode.Edit && mCurrentMode != TypeDef.Mode.Pen) || isRunQRSetting) {
            isRunQRSetting = false;
        }

        // Paired with nfcManager.enable() in onResume.
        if(nfcManager != null){
            nfcManager.disable();
        }

        super.onPause();

        autoTimeOff.autoTimeOff();

    }
}
