package com.sec.dsg.printer.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;
import com.samsung.android.sdk.pen.settingui.SpenSettingEraserLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AbstractPhotoAdapterItem;
import com.sec.dsg.printer.adapter.IdPhotoAdapterItem;
import com.sec.dsg.printer.adapter.IdPhotoAdapterItem.IdPhotoTemplate;
import com.sec.dsg.printer.adapter.MaskAdapterItem;
import com.sec.dsg.printer.adapter.NameCardPhotoAdapterItem;
import com.sec.dsg.printer.adapter.PhotoAdapter;
import com.sec.dsg.printer.adapter.PhotoAdapter.CHECK_LAND;
import com.sec.dsg.printer.adapter.SnsPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.MyAlertDialog;
import com.sec.dsg.printer.dialog.ReSearchDialog;
import com.sec.dsg.printer.dialog.UrgentUpdateDialog;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.utils.AutoTimeOff;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.MaskOverlayView;
import com.sec.dsg.printer.view.PhotoViewPager;
import com.sec.dsg.printer.view.PopupMenuView;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;
import net.glxn.qrgen.core.scheme.VCard;

public class TemplateActivity extends CActivity implements View.OnClickListener{
    static final int RC_GET_QR_CODE = 9456;
    private Bitmap targetBitmap = null;

    private FrameAnimationImageView dash_view;

    private FrameLayout qrLy;
    private ImageView qrImg;
    private ImageButton deleteQrBtn;
    private TextView tvTagTextArea;
    private FrameLayout readyToPrintLy;
    private DonutProgress donutProgress;
    private TextView progressText;
    private TextView doneBtn;
    private FrameLayout targetImageLy;

    private FrameLayout mainLayout = null;
    private FrameLayout flTemplate = null;
    private FrameLayout pagerIndicatorLy;
    private FrameLayout flTagCountArea;
    private FrameLayout indicatorIDPictureLy;
    private FrameLayout indicatorNamecardLy;
    private FrameLayout indicatorMaskLy;
    private FrameLayout indicatorSNSLy;
    private FrameLayout indicatorGrayLy;
    private FrameLayout indicatorBasicLy;
    private ImageButton indicatorIDPictureBtn;
    private ImageButton indicatorNamecardBtn;
    private ImageButton indicatorMaskBtn;
    private ImageButton indicatorSNSBtn;
    private ImageButton indicatorGrayBtn;
    private ImageButton indicatorBasicBtn;
    private TextView indicatorIDPictureText;
    private TextView indicatorNamecardText;
    private TextView indicatorMaskText;
    private TextView indicatorSNSText;
    private TextView indicatorGrayText;
    private TextView indicatorBasicText;

    private LinearLayout llBottomBtnsLy;
    private LinearLayout llPrintListBtn;
    private LinearLayout llPrintBtn;
    private TextView tvPrintListBtnText;
    private TextView tvPrintBtnText;
    private TextView funcBtn;
    private LinearLayout llResetBtn;
    private TextView tvResetBtnText;
    private LinearLayout llEditBtn;
    private TextView tvEditBtnText;
    private LinearLayout llCancelArea;
    private TextView tvCancelBtn, tvCancelBtn2;
    private LinearLayout llFit2Area;
    private TextView tvFit2PaperBtn;
    private TextView tvFit2ImageBtn;
    private LinearLayout llSelectFitArea;
    private TextView tvSelectFitAndPrintBtn;
    private TextView mUndoBtn;
    private TextView mRedoBtn;

    private LinearLayout llSpenBtn;
    private TextView mPenBtn;
    private TextView mEraserBtn;
    private TextView tvSpenBtnText;
    private LinearLayout spenToolMenu;

    private SpenNoteDoc mSpenNoteDoc;
    private SpenPageDoc mSpenPageDoc;
    private int uiOption;
    private FrameLayout spenViewContainer;

    boolean isSpenFeatureEnabled = false;

    private SpenSurfaceView mSpenSurfaceView;
    private SpenSettingPenLayout mPenSettingView;
    private SpenSettingEraserLayout mEraserSettingView;

    private OrientationEventListener mOrientationListener;
    private MaskOverlayView maskOverlayView;
    private MaskOverlayView maskBlurOverlayView;
    private Photo photo;
    private ProgressDialog progressDialog;

    /**
     * Both modes start as Preview. The popup handlers do nothing unless mCurrentMode is Edit.
     */
    private TypeDef.Mode mPreviousMode = TypeDef.Mode.Preview;
    private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;

    private TimerTask dashTask;

    private ImageView sPenResultImageView = null;
    private AppCore mApp;

    private Bitmap mainLayoutBitmap = null;
    /**
     * Static fields are shared by every instance of this activity and keep their values across
     * recreation while the process lives.
     */
    private static String mNFCTagImgUri = null;

    private SnsPhotoAdapterItem snsAdapter = null;

    private Vector<Dialog> dialogList = new Vector<Dialog>();

    private PopupMenuView popupMenu = null;
    private VCard mVCard = null;
    private PhotoViewPager viewPager = null;
    private PhotoAdapter photoAdapter = null;

    private List<AbstractPhotoAdapterItem> mItemList = null;

    private int mToolType = SpenSurfaceView.TOOL_SPEN;
    private String clip_url = null;
    private int lastEditPos = -1;
    private int lastEditDone = -1;
    private AlertDialog peersDialog = null;
    private int taggedOnce = 0;
    private static boolean isExit = false;
    private static boolean isConnectedExit = false;
    private boolean moveToTaskbackreservedNfcTaggingPhoto = false;

    /**
     * Object count that undo must never go below. Undo and commit compare against it, and
     * clear-all resets it to 0.
     */
    private int oldPenHistory = 0;

    private NFCManager nfcManager;
    private NameCardPhotoAdapterItem cardAdapter = null;

    private boolean mBackPress = false;
    private long mClickTime = 0;
    private boolean isRunQRSetting = false;

    private Thread mTagThread = null;
    private Thread mConnectedThread = null;
    private int mHashCode = 0;
    private MyAlertDialog mDialogPhotoEditCancel = null;
    private int ConnectedReadyToPrintProgress;
    private int TaggedReadyToPrintProgress;

    private boolean captureTagProcess = false;
    private boolean isTaggingSelectFit = false;

    private AutoTimeOff autoTimeOff = new AutoTimeOff();

    private int mCount = 0;

    private UrgentUpdateDialog mDialogUrgentUpdate = null;

    private boolean func_clicked;

    private String checkTrigerFolder =
             "ysbjghjyjsi";
    /**
     * QR 기능
     */

    public FrameLayout getQrLy(){
        return qrLy;
    }

    /**
     * Returns true if any running service has ConnectionService's class name, and false if the
     * list has no match or is empty. Integer.MAX_VALUE asks for the whole list.
     */
    public boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The expected name is built from the application package name. It matches
            // ConnectionService only while that name equals the Java package the service lives in.
            if ((getPackageName() + ".network.ConnectionService").equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void shareSendText(Intent intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void shareImage(Uri imageUri) {
        if (imageUri != null) {
            // A null Uri leaves AppCore.mShareFile as it was.
            AppCore.mShareFile = AppCore.getInstance().getRealPathFromURI(imageUri);
        }
    }

    /**
     * Popup handler for ID photo sizes. It acts only in Edit mode and only when the current
     * adapter is an IdPhotoAdapterItem.
     */
    View.OnClickListener popupClickID = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCurrentMode == TypeDef.Mode.Edit) {
                if(getPhotoAdapter() != null && getPhotoAdapter() instanceof IdPhotoAdapterItem) {
                    IdPhotoAdapterItem tmp_adaptor = (IdPhotoAdapterItem) getPhotoAdapter();
                    // This runs before the switch, so it happens even when the tapped size is
                    // already current or the id is not one of the four buttons.
                    tmp_adaptor.setDialogEditCancel();
                    switch (v.getId()) {
                        case R.id.popbtn_1:
                            // Choosing the size already in use neither resets the template nor
                            // changes the selection.
                            if (tmp_adaptor.getCurrTemplate() != IdPhotoTemplate._2530) {
                                tmp_adaptor.setIdPhotoTemplate(IdPhotoTemplate._2530, false);
                                popupMenu.setBtnSelect_ID(R.id.popbtn_1);
                            }
                            break;
                        case R.id.popbtn_2:
                            if (tmp_adaptor.getCurrTemplate() != IdPhotoTemplate._3040) {
                                tmp_adaptor.setIdPhotoTemplate(IdPhotoTemplate._3040, false);
                                popupMenu.setBtnSelect_ID(R.id.popbtn_2);
                            }
                            break;
                        case R.id.popbtn_3:
                            if (tmp_adaptor.getCurrTemplate() != IdPhotoTemplate._4050) {
                                tmp_adaptor.setIdPhotoTemplate(IdPhotoTemplate._4050, false);
                                popupMenu.setBtnSelect_ID(R.id.popbtn_3);
                            }
                            break;
                        case R.id.popbtn_4:
                            if (tmp_adaptor.getCurrTemplate() != IdPhotoTemplate._5070) {
                                tmp_adaptor.setIdPhotoTemplate(IdPhotoTemplate._5070, false);
                                popupMenu.setBtnSelect_ID(R.id.popbtn_4);
                            }
                            break;
                        default:
                            break;
                    }
                    // The popup closes after any tap, including a tap that changed nothing.
                    showFuncBtn_PopupMenu(false);
                } else {
                    PLog.d("View is not IdPhotoAdapterItem. " + (getPhotoAdapter() == null ? "null" : getPhotoAdapter().getClass()));
                }
            }
        }
    };

    /**
     * Popup handler for mask ratios. It acts only in Edit mode with a MaskAdapterItem. Unlike the
     * ID popup, it leaves the menu open.
     */
    View.OnClickListener popupClickMask = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCurrentMode == TypeDef.Mode.Edit) {
                if(getPhotoAdapter() != null && getPhotoAdapter() instanceof MaskAdapterItem) {
                    MaskAdapterItem tmp_mask_adaptor = (MaskAdapterItem) getPhotoAdapter();
                    CHECK_LAND checkLand = photoAdapter.getCheck_land();
                    tmp_mask_adaptor.setDialogEditCancel();
                    switch (v.getId()) {
                        case R.id.popbtn_1:
                            tmp_mask_adaptor.setPopupMenuItem(R.id.popbtn_1);
                            // The ratio follows orientation. PORT gives 3:4 and 9:16, any other
                            // value gives 4:3 and 16:9, and 1:1 is the same for both.
                            if (checkLand == CHECK_LAND.PORT) {
                                tmp_mask_adaptor.setMaskAspectRatio(MaskOverlayView.MASK_RATIO.THREEbyFOUR);
                            } else {
                                tmp_mask_adaptor.setMaskAspectRatio(MaskOverlayView.MASK_RATIO.FOURbyTHREE);
                            }
                            popupMenu.setBtnSelect_Mask(v.getId(), checkLand);
                            break;
                        case R.id.popbtn_2:
                            tmp_mask_adaptor.setPopupMenuItem(R.id.popbtn_2);
                            tmp_mask_adaptor.setMaskAspectRatio(MaskOverlayView.MASK_RATIO.ONEbyONE);
                            popupMenu.setBtnSelect_Mask(v.getId(), checkLand);
                            break;
                        case R.id.popbtn_3:
                            tmp_mask_adaptor.setPopupMenuItem(R.id.popbtn_3);
                            if (checkLand == CHECK_LAND.PORT) {
                                tmp_mask_adaptor.setMaskAspectRatio(MaskOverlayView.MASK_RATIO.NINEbyXVI_P);
                            } else {
                                tmp_mask_adaptor.setMaskAspectRatio(MaskOverlayView.MASK_RATIO.XVIbyNINE);
                            }
                            popupMenu.setBtnSelect_Mask(v.getId(), checkLand);
                            break;
                        default:
                            break;
                    }
                } else {
                    PLog.d("View is not MaskAdapterItem. " + (getPhotoAdapter() == null ? "null" : getPhotoAdapter().getClass()));
                }
            }
        }
    };

    ConnectionService.DiscoverInterface mDiscoverImpl;

    private Handler mHandler_SearchDevice_PeerDialog = null;
    private Handler mHandler_SearchDevice_Wifi = null;
    private Handler mHandler_SearchDevice_WifiPeerDialog = null;
    private Handler mHandler_ProgressDialogOff = null;

    private SpenTouchListener onPreTouchSurfaceViewListener = new SpenTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the first pointer's tool type is checked.
                    int toolTypeOnMotionEvent = event.getToolType(0);
                    if (toolTypeOnMotionEvent == MotionEvent.TOOL_TYPE_STYLUS) {
                        enableButton(false);
                        closeSettingView();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                        enableButton(true);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the surface view still handles the
            // stroke. This listener only disables the buttons while a stylus is down and
            // re-enables them on up or cancel.
            return false;
        }
    };

    private final View.OnClickListener mPenBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap switches the current tool type to stroke. A tap while it is already
            // stroke toggles the pen settings panel.
            if (mSpenSurfaceView.getToolTypeAction(mToolType) != SpenSurfaceView.ACTION_STROKE) {
                int curAction = mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER);
                mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_STROKE);
                int newAction = mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER);
                // For the finger tool, the button is highlighted only if the finger action really
                // changed after setToolTypeAction.
                if (mToolType == SpenSurfaceView.TOOL_FINGER) {
                    if (curAction != newAction) {
                        selectButton(mPenBtn);
                    }
                } else {
                    selectButton(mPenBtn);
                }
            } else {
                if (mPenSettingView.isShown()) {
                    mPenSettingView.setVisibility(View.GONE);
                } else {
                    mPenSettingView.setViewMode(SpenSettingPenLayout.VIEW_MODE_NORMAL);
                    mPenSettingView.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    private final View.OnClickListener mEraserBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap selects the eraser. A tap while the eraser is already active toggles
            // its settings panel.
            if (mSpenSurfaceView.getToolTypeAction(mToolType) != SpenSurfaceView.ACTION_ERASER) {
                selectButton(mEraserBtn);
                mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_ERASER);
            } else {
                if (mEraserSettingView.isShown()) {
                    mEraserSettingView.setVisibility(View.GONE);
                } else {
                    mEraserSettingView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private final View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSpenPageDoc == null) {
                return;
            }
            if (v.equals(mUndoBtn)) {
                if (mSpenPageDoc.isUndoable()) {
                    int num = mSpenPageDoc.getObjectCount(true);
                    // oldPenHistory is the baseline object count, and undo only runs while the
                    // page holds more objects than that. For example, with a baseline of 3 and 5
                    // objects, two undos are allowed; at 3 the button is disabled instead.
                    if (num > oldPenHistory) {
                        SpenPageDoc.HistoryUpdateInfo[] userData = mSpenPageDoc.undo();
                        mSpenSurfaceView.updateUndo(userData);
                    } else if (num == oldPenHistory) {
                        mUndoBtn.setEnabled(false);
                    }
                    // Re-check after the undo so the button turns off as soon as the count reaches
                    // the baseline, without needing one more tap.
                    if ( mSpenPageDoc.getObjectCount(true) - oldPenHistory <= 0){
                        mUndoBtn.setEnabled(false);
                    }
                }
            } else if (v.equals(mRedoBtn)) {
                if (mSpenPageDoc.isRedoable()) {
                    SpenPageDoc.HistoryUpdateInfo[] userData = mSpenPageDoc.redo();
                    mSpenSurfaceView.updateRedo(userData);
                    // A redo adds back a step that can be undone, so undo is enabled again.
                    mUndoBtn.setEnabled(true);
                }
            }
        }
    };

    private SpenSettingPenLayout.SpenPenSpuitViewListener onSpenPenSpuitViewListener = new SpenSettingPenLayout.SpenPenSpuitViewListener() {
        @Override
        public void onVisibilityChanged(int visibility) {
            // The tool menu is hidden while the spuit view is shown. INVISIBLE keeps its layout
            // space, so nothing shifts when it comes back.
            if (visibility == View.VISIBLE) {
                spenToolMenu.setVisibility(View.INVISIBLE);
            } else {
                spenToolMenu.setVisibility(View.VISIBLE);
            }
        }
    };

    private final SpenColorPickerListener mColorPickerListener = new SpenColorPickerListener() {
        @Override
        public void onChanged(int color, int x, int y) {
            if (mPenSettingView == null) {
                return;
            }
            // The current info is read and written back with only the color replaced, so the other
            // pen settings are kept.
            SpenSettingPenInfo info = mPenSettingView.getInfo();
            info.color = color;
            mPenSettingView.setInfo(info);
        }
    };

    private final SpenSettingEraserLayout.EventListener mEraserListener = new SpenSettingEraserLayout.EventListener() {
        @Override
        public void onClearAll() {
            // setDialogEditCancel is called only when there was something to clear, either
            // baseline strokes or current objects. Unlike the undo/redo listener, this expects
            // mSpenPageDoc to be set.
            if (oldPenHistory > 0 || mSpenPageDoc.getObjectCount(true) > 0) {
                getPhotoAdapter().setDialogEditCancel();
            }
            mSpenPageDoc.removeAllObject();
            mSpenSurfaceView.update();

            // Everything was removed, so the baseline drops to 0. Undo and redo both start
            // disabled again.
            oldPenHistory = 0;
            mUndoBtn.setEnabled(false);
            mRedoBtn.setEnabled(false);

        }
    };

    private final SpenPageDoc.HistoryListener mHistoryListener = new SpenPageDoc.HistoryListener() {
        @Override
        public void onCommit(SpenPageDoc page) {
            // Same baseline rule as the undo button: undo stays off while the object count is at
            // or below oldPenHistory.
            if ( page.getObjectCount(true) - oldPenHistory <= 0){
                mUndoBtn.setEnabled(false);
            }
            mRedoBtn.setEnabled(page.isRedoable());
        }

        @Override
        public void onUndoable(SpenPageDoc page, boolean undoable) {
            mUndoBtn.setEnabled(false);
        }

        @Override
        public void onRedoable(SpenPageDoc page, boolean redoable) {
            mRedoBtn.setEnabled(redoable);
        }
    };

    private Handler mHandler_Resume_QR = null;
    private Handler mHandler_TPL_Con_Disconnect = null;
    private Handler mHandler_TPL_Con_Search = null;
    private Handler mHandler_TPL_Con_Connect = null;
    private Handler mHandler_TPL_Search = null;
    private Handler mHandler_TPL_Connect = null;

    private ReSearchDialog mReSearchDialog = null;

}
