package com.sec.dsg.printer.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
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
import com.sec.dsg.printer.adapter.BasicPhotoAdapterItem;
import com.sec.dsg.printer.adapter.GrayPhotoAdapterItem;
import com.sec.dsg.printer.adapter.IdPhotoAdapterItem;
import com.sec.dsg.printer.adapter.IdPhotoAdapterItem.IdPhotoTemplate;
import com.sec.dsg.printer.adapter.MaskAdapterItem;
import com.sec.dsg.printer.adapter.NameCardPhotoAdapterItem;
import com.sec.dsg.printer.adapter.PhotoAdapter;
import com.sec.dsg.printer.adapter.PhotoAdapter.CHECK_LAND;
import com.sec.dsg.printer.adapter.SnsPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.adapter.TypeDef.Mode;
import com.sec.dsg.printer.animation.Blur;
import com.sec.dsg.printer.animation.BounceInterpolator;
import com.sec.dsg.printer.application.AppColor;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.callback.MaskOverlayViewChangeListener;
import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.MyAlertDialog;
import com.sec.dsg.printer.dialog.NoTitleConfirmDialog;
import com.sec.dsg.printer.dialog.ReSearchDialog;
import com.sec.dsg.printer.dialog.UrgentUpdateDialog;
import com.sec.dsg.printer.manager.OrientationManager;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.manager.WebImageLoadManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.network.HttpGetPacket;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.FileUtil;
import com.sec.dsg.printer.util.NfcUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.util.StorageCheckUtil;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.utils.AutoTimeOff;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.MaskOverlayView;
import com.sec.dsg.printer.view.PhotoViewPager;
import com.sec.dsg.printer.view.PopupMenuView;
import com.sec.dsg.printer.view.StickerFullView;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.scheme.VCard;

/**
 * Hosts the template pages. Messages go to the photo adapter first, then to the command or event
 * handlers here. An intent with action "from_nfc" also starts the tagging-to-print flow.
 *
 * 선택된 이미지 편집 Activity
 *
 * Screen that previews the target photo, connects to a printer over Wi-Fi Direct and starts
 * printing. When moveToTaskbackreservedNfcTaggingPhoto is set it runs a three-second countdown
 * after connecting and then prints on its own.
 *
 * Pager of photo templates with Preview, Edit, Pen and Edited modes. startEditMode, startPenMode
 * and backEdit switch modes and set which overlay views are visible.
 *
 * Template screen whose preview overlays (pager indicator, bottom buttons, QR area) toggle on a
 * single tap. Taps and clicks are ignored while the current time is earlier than mClickTime.
 */
public class TemplateActivity extends CActivity implements View.OnClickListener{
    /**
     * Request code for the QR settings screen. The qrImg click listener and onActivityResult both
     * use the literal 9456 instead of this field, so the three must be kept equal by hand.
     */
    static final int RC_GET_QR_CODE = 9456;
    /**
     * Decoded preview of the target photo, fitted by init() into the display size capped at
     * 1080x1920. It is recycled before each reload and in onDestroy, given to the PhotoAdapter,
     * and blurred into the mask overlay's dimmed layer by initTempleteList.
     */
    private Bitmap targetBitmap = null;

    /**
     * Animated frame view stepped by the dashTask timer every 50 ms on the UI thread. Editing, pen
     * mode and ReadyToPrint hide it; finishing or cancelling an edit or a print flow shows it
     * again.
     */
    private FrameAnimationImageView dash_view;

    /**
     * Container for the QR image and its delete button. The page setup methods move it with
     * gravity and margins: bottom-right on most pages, top-right with a computed margin on the
     * name-card page, and hidden on the ID page (index 2).
     */
    private FrameLayout qrLy;
    private ImageView qrImg;
    private ImageButton deleteQrBtn;
    /**
     * Text of the ready-to-print overlay; the first select-fit tap hides it together with the
     * countdown area.
     */
    private TextView tvTagTextArea;
    /**
     * QR TAGGING
     */
    private FrameLayout readyToPrintLy;
    private DonutProgress donutProgress;
    private TextView progressText;
    /**
     * Tapping it sends message 8193 with P1 9 and the current mode's ordinal; onCommand then
     * checks whether anything changed and calls doneEdit or backEdit.
     */
    private TextView doneBtn; // done button.
    /**
     * The view that saveFile renders into the printed JPEG, so whatever is drawn inside it at
     * print time ends up on paper.
     */
    private FrameLayout targetImageLy;

    /**
     * Root of the template drawing; startPenMode renders it into mainLayoutBitmap and uses that
     * bitmap as the pen page background.
     */
    private FrameLayout mainLayout = null;
    /**
     * Outer frame that initView pads with the saved screen-ratio insets when the ratio preference
     * is set.
     */
    private FrameLayout flTemplate = null;
    private FrameLayout pagerIndicatorLy;
    private FrameLayout flTagCountArea;
    private FrameLayout indicatorIDPictureLy;
    private FrameLayout indicatorNamecardLy;
    private FrameLayout indicatorMaskLy;
    private FrameLayout indicatorSNSLy;
    private FrameLayout indicatorGrayLy;
    private FrameLayout indicatorBasicLy;
    // indicator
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

    /**
     * Bottom bar with reset, edit, pen, print and print-list buttons; hidden during Edit, Pen and
     * the print flows.
     */
    private LinearLayout llBottomBtnsLy;
    private LinearLayout llPrintListBtn;
    private LinearLayout llPrintBtn;
    private TextView tvPrintListBtnText;
    private TextView tvPrintBtnText;
    /**
     * Opens the ratio popup on the mask page or the size popup on the ID page; only visible in
     * Edit mode on those two pages.
     */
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
    /**
     * Two-stage button: its text is select_fit first and print afterwards, and the click handler
     * reads that text to decide which stage runs.
     */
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
    /**
     * System UI flags computed in create() from the decor's flags plus hide and layout flags by
     * API level; onWindowFocusChanged reapplies them whenever focus returns, unless the
     * screen-ratio preference is set.
     */
    private int uiOption;
    private FrameLayout spenViewContainer;

    /**
     * Result of pen SDK initialization in initPenView. When false, none of the pen views, the note
     * document or the pen toolbar buttons are created and the pen button is hidden.
     */
    boolean isSpenFeatureEnabled = false;

    /**
     * Pen drawing surface; its zoom is pinned to 1 and it draws on mSpenPageDoc, whose background
     * is set to a snapshot of mainLayout while in pen mode.
     */
    private SpenSurfaceView mSpenSurfaceView;
    private SpenSettingPenLayout mPenSettingView;
    private SpenSettingEraserLayout mEraserSettingView;

    private OrientationEventListener mOrientationListener;
    private MaskOverlayView maskOverlayView;
    private MaskOverlayView maskBlurOverlayView;
    /**
     * The photo being shown and printed, chosen by checkCurrentTargetPhoto. Its vCard holds the QR
     * card and its template type records the page that card belongs to.
     */
    private Photo photo;
    /**
     * Single progress dialog reused by createProgressDialog and released by dismissProgressDialog;
     * also tracked in dialogList while it exists.
     */
    private ProgressDialog progressDialog;

    /**
     * Both modes start as Preview, and startPrintActivity returns them to Preview. The popup
     * handlers do nothing unless mCurrentMode is Edit.
     */
    private TypeDef.Mode mPreviousMode = TypeDef.Mode.Preview;
    /**
     * Compared against Edit, Pen and Edited throughout to decide which overlays, buttons and print
     * steps apply.
     */
    private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;

    /**
     * Timer task that steps dash_view; onPause cancels it and onRestart schedules a new one on a
     * new Timer.
     */
    private TimerTask dashTask;
    private Timer mTimer = null;

    /**
     * Shows the last pen snapshot over the template. Its alpha is 50 of 255 (about 20%) while
     * editing and 255 otherwise, and it is visible only on lastEditPos.
     */
    private ImageView sPenResultImageView = null;
    private AppCore mApp;

    /**
     * Bitmap of mainLayout captured on entering pen mode; recycled before the next capture and in
     * onDestroy.
     */
    private Bitmap mainLayoutBitmap = null;
    /**
     * Static fields are shared by every instance of this activity and keep their values across
     * recreation while the process lives. This one holds the image URI of the last NFC tag and is
     * reset by initNFCTagImage().
     */
    private static String mNFCTagImgUri = null;

    /**
     * Set when page 3 is selected; backPressed resets its calendar when an SNS edit is cancelled.
     */
    private SnsPhotoAdapterItem snsAdapter = null;

    /**
     * Holds the dialogs currently shown by this activity. Each one is removed when it is dismissed
     * through its OK button. It is a Vector, so add and remove are synchronized per call.
     */
    private Vector<Dialog> dialogList = new Vector<Dialog>();

    /**
     * Ratio or size popup; startEditMode sets its button count (3 for mask, 4 for ID) and the
     * click listener that matches the page.
     */
    private PopupMenuView popupMenu = null;
    /**
     * Snapshot of photo's vCard taken when Edit starts or an edit is finished. Back handling
     * compares it with photo's current card by null state and toString to detect a QR change, and
     * backEdit restores it.
     */
    private VCard mVCard = null;
    private PhotoViewPager viewPager = null;
    /**
     * Pager adapter built by initTempleteList with the decoded bitmap; its CHECK_LAND value
     * decides portrait or landscape ratios in the mask popup.
     */
    private PhotoAdapter photoAdapter = null;

    /**
     * Page items in pager order: basic, mask, ID, SNS, name card, gray. getPhotoAdapter indexes
     * this list with the pager position, so the order must match onPageSelected, setIndicator and
     * the casts made per page.
     */
    private List<AbstractPhotoAdapterItem> mItemList = null;

    /**
     * Tool type whose action the pen and eraser buttons change; it stays TOOL_SPEN because nothing
     * here assigns it again.
     */
    private int mToolType = SpenSurfaceView.TOOL_SPEN;
    /**
     * Text of the shared image URI when it did not come from the gallery; its substrings pick the
     * SNS type and icon, and a non-null value sends the first auto-scroll to page 3.
     */
    private String clip_url = null;
    /**
     * Page index of the last mode entry and of the last finished edit; -1 means none yet: no page
     * has been edited and no edit position was recorded. No valid pager position matches it.
     * print() and printTagAndPrint reuse the photo unchanged only in that case.
     */
    private int lastEditPos = -1;
    /**
     * startEditMode and startPenMode call checkEdit only when both this and lastEditPos are set
     * and the current page differs from lastEditPos.
     */
    private int lastEditDone = -1;
    /**
     * Peer selection dialog built by showPeerDialog; several paths dismiss and null it before
     * showing other dialogs.
     */
    private AlertDialog peersDialog = null;
    /**
     * Guard against repeated NFC tags: onNewIntent drops tags while it is non-zero and raises it
     * when it accepts one. Connect failure, retry exhaustion, the other-device notice, the
     * queue-full notice, re-search dismissal and startPrintActivity put it back to 0.
     */
    private int taggedOnce = 0;
    // 이 변수는 static 이므로 종료되지 않는 한 계속 유지될 것임.
    /**
     * These flags are static, so they are shared by every instance of this activity. Setting one
     * to true stops its countdown loop; initNFCTagImage() and TaggedReadyToPrint() set isExit back
     * to false, and connected() does so for isConnectedExit before it starts its loop.
     */
    private static volatile boolean isExit = false;
    private static volatile boolean isConnectedExit = false;
    /**
     * Set by checkTaggingIntent for a tag launch that reaches the connect path. Besides starting
     * the countdown in connected(), it makes a failed connect finish the activity instead of
     * showing the re-search dialog.
     */
    private boolean moveToTaskbackreservedNfcTaggingPhoto = false;

    /**
     * Object count that undo must never go below. Undo and commit compare against it, and
     * clear-all resets it to 0.
     * Holds the pen object count taken in doneEdit right after the history is cleared.
     */
    private int oldPenHistory = 0;

    /**
     * Created in create() only when NfcUtil reports NFC support; enabled in onResume and disabled
     * in onPause.
     */
    private NFCManager nfcManager;
    /**
     * Name-card page item kept for QR placement and for hideKey; set when that page is selected or
     * entered in Edit.
     */
    private NameCardPhotoAdapterItem cardAdapter = null;

    /**
     * Set by backPressed when the key leaves from Preview; running countdowns see it on their next
     * tick, stop and hand orientation back to the sensor. create() and onResume clear it.
     */
    private boolean mBackPress = false;
    /**
     * The earliest time, in epoch milliseconds, at which the next tap is accepted. The edit, print,
     * pen and select-fit/print buttons, onClick and the single-tap handler all share it; create()
     * and the mask page push it ahead too.
     */
    private long mClickTime = 0;
    /**
     * Set when the QR screen is opened from Edit mode and cleared again in onPause and create().
     */
    private boolean isRunQRSetting = false;

    /**
     * Countdown thread started by TaggedReadyToPrint; onDestroy interrupts it and drops the
     * reference.
     */
    private Thread mTagThread = null;
    private Thread mConnectedThread = null;
    /**
     * This activity's hash, set in onCreate and zeroed in onDestroy; init()'s onPostExecute builds
     * pages only while it is non-zero, so a load that finishes after destruction does nothing.
     */
    private int mHashCode = 0;
    private MyAlertDialog mDialogPhotoEditCancel = null;
    /**
     * Countdown ticks from 0 to 101, raised once per 30 ms by the worker thread and read by the UI
     * runnables it posts.
     */
    private int ConnectedReadyToPrintProgress;
    private int TaggedReadyToPrintProgress;

    /**
     * True while an NFC tag is being handled: onNewIntent drops new tags, and initTempleteList
     * sends the saved fit choice to the pages. refreshPopup, dismissReSearchDialog, the cancel
     * buttons and the queue-full notice clear it.
     */
    private boolean captureTagProcess = false;
    /**
     * While true the pager tap listener ignores taps, so the bars cannot toggle during a countdown
     * or fit selection; TaggedReadyToPrint, connected() and the first select-fit tap set it.
     */
    private boolean isTaggingSelectFit = false;

    /**
     * Started in onResume and stopped in onPause.
     */
    private AutoTimeOff autoTimeOff = new AutoTimeOff();

    /**
     * Number of 30-second progress timeouts counted by createProgressDialog; above 3 it gives up
     * and resets. While it is non-zero, a finished search connects straight to
     * AppCore.targetDeviceAddress instead of offering the peer list.
     */
    private int mCount = 0;

    /**
     * Kept so urgentUpdtePopup does not open a second dialog while one is showing.
     */
    private UrgentUpdateDialog mDialogUrgentUpdate = null;

    /**
     * Whether the ratio/size popup is open; showFuncBtn_PopupMenu sets it and funcBtn toggles on
     * it.
     */
    private boolean func_clicked;

    /**
     * Folder name looked up at the top of external storage by checkExternalFolder; when such a
     * directory exists the firmware query is sent with 1 as its third argument instead of 0.
     */
    private String checkTrigerFolder =
             "ysbjghjyjsi";
    /**
     * QR 기능
     */

    public FrameLayout getQrLy(){
        return qrLy;
    }

    /**
     * Looks for this package's ConnectionService among running services by class name. On API 26
     * and later the platform returns only the caller's own services, which still include this one.
     */
    public boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ((getPackageName() + ".network.ConnectionService").equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void shareSendText(Intent intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Stores the file path for a shared URI in AppCore.mShareFile; a null URI leaves the value
     * checkShareFile reset it to.
     */
    private void shareImage(Uri imageUri) {
        if (imageUri != null) {
            AppCore.mShareFile = AppCore.getInstance().getRealPathFromURI(imageUri);
        }
    }

    /**
     * Size popup of the ID page, acting only in Edit mode. setDialogEditCancel is called before
     * the switch, so any button press marks the page as changed for the back-key checks; a size is
     * applied only when it differs from the current template, then the popup closes.
     */
    View.OnClickListener popupClickID = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCurrentMode == TypeDef.Mode.Edit) {
                if(getPhotoAdapter() != null && getPhotoAdapter() instanceof IdPhotoAdapterItem) {
                    IdPhotoAdapterItem tmp_adaptor = (IdPhotoAdapterItem) getPhotoAdapter();
                    tmp_adaptor.setDialogEditCancel();
                    switch (v.getId()) {
                        case R.id.popbtn_1:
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
                    showFuncBtn_PopupMenu(false);
                } else {
                    PLog.d("View is not IdPhotoAdapterItem. " + (getPhotoAdapter() == null ? "null" : getPhotoAdapter().getClass()));
                }
            }
        }
    };

    /**
     * Ratio popup of the mask page, acting only in Edit mode. Buttons 1 and 3 depend on the
     * pager's CHECK_LAND: in PORT they give THREEbyFOUR and NINEbyXVI_P, otherwise FOURbyTHREE and
     * XVIbyNINE; button 2 gives ONEbyONE. Unlike the ID popup, it stays open after a choice.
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

    /**
     * Discovery callback shared by the searches this activity starts; built once by
     * getDiscoverImpl.
     */
    ConnectionService.DiscoverInterface mDiscoverImpl;

    /**
     * Handlers for delayed search steps; removeHandlerAll_SearchDevice clears their pending work
     * before a tag flow starts its own and in onDestroy.
     */
    private Handler mHandler_SearchDevice_PeerDialog = null;
    private Handler mHandler_SearchDevice_Wifi = null;
    private Handler mHandler_SearchDevice_WifiPeerDialog = null;
    private Handler mHandler_ProgressDialogOff = null;

    /**
     * Runs before the pen surface handles a touch. A stylus down disables the toolbar and closes
     * the setting panels; stylus up or cancel re-enables the toolbar. Returning false leaves the
     * event to the surface, so the stroke is still drawn.
     */
    private SpenTouchListener onPreTouchSurfaceViewListener = new SpenTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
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
            return false;
        }
    };

    /**
     * A tap while the tool is not in stroke mode switches it to stroke; a tap while already in
     * stroke toggles the pen settings panel. For the finger tool the button is selected only when
     * setting stroke actually changed the finger's action, read before and after the call.
     */
    private final View.OnClickListener mPenBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSpenSurfaceView.getToolTypeAction(mToolType) != SpenSurfaceView.ACTION_STROKE) {
                int curAction = mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER);
                mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_STROKE);
                int newAction = mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER);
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


    /**
     * Same pattern as the pen button: the first tap switches the tool to eraser, a tap while
     * already erasing toggles the eraser settings panel.
     */
    private final View.OnClickListener mEraserBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

    /**
     * Undo never goes below oldPenHistory, the count kept from earlier sessions. Example with
     * oldPenHistory 3 and one object removed per undo: at 5 objects undo leaves 4 and the button
     * stays on; at 4 undo leaves 3 and the button turns off; at 3 the click only turns it off.
     * Redo re-enables undo.
     */
    private final View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSpenPageDoc == null) {
                return;
            }
            if (v.equals(mUndoBtn)) {
                if (mSpenPageDoc.isUndoable()) {
                    int num = mSpenPageDoc.getObjectCount(true);
                    if (num > oldPenHistory) {
                        SpenPageDoc.HistoryUpdateInfo[] userData = mSpenPageDoc.undo();
                        mSpenSurfaceView.updateUndo(userData);
                    } else if (num == oldPenHistory) {
                        mUndoBtn.setEnabled(false);
                    }
                    if ( mSpenPageDoc.getObjectCount(true) - oldPenHistory <= 0){
                        mUndoBtn.setEnabled(false);
                    }
                }
            } else if (v.equals(mRedoBtn)) {
                if (mSpenPageDoc.isRedoable()) {
                    SpenPageDoc.HistoryUpdateInfo[] userData = mSpenPageDoc.redo();
                    mSpenSurfaceView.updateRedo(userData);
                    mUndoBtn.setEnabled(true);
                }
            }
        }
    };

    /**
     * Hides the pen toolbar while the pen layout's spuit view is visible and shows it again when
     * that view goes away.
     */
    private SpenSettingPenLayout.SpenPenSpuitViewListener onSpenPenSpuitViewListener = new SpenSettingPenLayout.SpenPenSpuitViewListener() {
        @Override
        public void onVisibilityChanged(int visibility) {
            if (visibility == View.VISIBLE) {
                spenToolMenu.setVisibility(View.INVISIBLE);
            } else {
                spenToolMenu.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Writes a colour picked on the surface into the pen settings; ignored when the settings view
     * does not exist.
     */
    private final SpenColorPickerListener mColorPickerListener = new SpenColorPickerListener() {
        @Override
        public void onChanged(int color, int x, int y) {
            if (mPenSettingView == null) {
                return;
            }
            SpenSettingPenInfo info = mPenSettingView.getInfo();
            info.color = color;
            mPenSettingView.setInfo(info);
        }
    };

    /**
     * Clear-all counts as an edit only when something existed, either objects from earlier
     * sessions or objects now. The baseline then drops to 0 since no objects remain, and both
     * history buttons are turned off.
     */
    private final SpenSettingEraserLayout.EventListener mEraserListener = new SpenSettingEraserLayout.EventListener() {
        @Override
        public void onClearAll() {
            if (oldPenHistory > 0 || mSpenPageDoc.getObjectCount(true) > 0) {
                getPhotoAdapter().setDialogEditCancel();
            }
            mSpenPageDoc.removeAllObject();
            mSpenSurfaceView.update();

            oldPenHistory = 0;
            mUndoBtn.setEnabled(false);
            mRedoBtn.setEnabled(false);

        }
    };

    /**
     * Keeps undo and redo buttons in step with the page history; onCommit turns undo off when the
     * page holds no more objects than the baseline.
     */
    private final SpenPageDoc.HistoryListener mHistoryListener = new SpenPageDoc.HistoryListener() {
        @Override
        public void onCommit(SpenPageDoc page) {
            if ( page.getObjectCount(true) - oldPenHistory <= 0){
                mUndoBtn.setEnabled(false);
            }
            mRedoBtn.setEnabled(page.isRedoable());
        }

        @Override
        public void onUndoable(SpenPageDoc page, boolean undoable) {
            mUndoBtn.setEnabled(undoable);
        }

        @Override
        public void onRedoable(SpenPageDoc page, boolean redoable) {
            mRedoBtn.setEnabled(redoable);
        }
    };

    /**
     * Handler for the 500 ms delay that re-enables qrImg after resuming in landscape Edit mode.
     */
    private Handler mHandler_Resume_QR = null;
    /**
     * Handlers for the delayed steps of startTPLConnection; removeHandlerAll_TPL clears them
     * before a new attempt and in onDestroy.
     */
    private Handler mHandler_TPL_Con_Disconnect = null;
    private Handler mHandler_TPL_Con_Search = null;
    private Handler mHandler_TPL_Con_Connect = null;
    private Handler mHandler_TPL_Search = null;
    private Handler mHandler_TPL_Connect = null;

    /**
     * Current re-search dialog, set by createReSearchDialog and cleared by dismissReSearchDialog,
     * whose dismissal also resets the NFC tag state.
     */
    private ReSearchDialog mReSearchDialog = null;

	/**
	 * Resets AppCore.mShareFile, then records the path of the first image of a SEND or
	 * SEND_MULTIPLE intent whose type starts with image/. The intent is AppCore's saved action
	 * intent when present, otherwise this activity's own. Plain text shares and other actions
	 * leave the empty value.
	 */
	private void checkShareFile() {
		AppCore.mShareFile = "";
		// check share files
		Intent intent = null;
		String action = null;
		String type = null;

		if (AppCore.getActionIntent() == null)
			;
		if (AppCore.getActionIntent() != null) {
			intent = AppCore.getActionIntent();
		} else {
			intent = getIntent();
		}

		action = intent.getAction();
		type = intent.getType();

		if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && type != null) {
			if ("text/plain".equals(type)) {
				shareSendText(intent);
			} else if (type.startsWith("image/")) {
				Uri imageUri = null;

				if (Intent.ACTION_SEND.equals(action)) {
					imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				} else {
					ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					if (imageUris != null && imageUris.size() > 0) {
						imageUri = imageUris.get(0);
					}
				}

				if (imageUri != null) {
					if (imageUri.toString().contains("content://") || imageUri.toString().contains("file:///"))
						shareImage(imageUri);
				}
			}
		}

	}

	/**
	 * For a from_nfc launch, passes the orientation OrientationManager last recorded to
	 * setRequestedOrientation; other values leave it unchanged. It also raises orientationHold to
	 * 1, which checkTaggingIntent requires before it acts. Then shared files are read and the
	 * screen is built by create().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHashCode = this.hashCode();

		mApp = (AppCore) getApplication();
		AppCore.templateActivity = this;

		if (getIntent().getAction() != null && getIntent().getAction().equals("from_nfc")) {
			int orientation = OrientationManager.getInstance().getOrientationStatus();

			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

			}

			// orientationHold is raised from 0 to 1 here and nowhere above 1; startPrintActivity
			// sets it back to 0.
			if (AppCore.getInstance().orientationHold == 0) {
				AppCore.getInstance().orientationHold++;
			}
		}

		checkShareFile();

		create();
	}

	/**
	 * Rotation rebuilds the activity only in Preview. create() would reset both modes to Preview,
	 * so in Edit, Pen or Edited the current views are kept instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (mCurrentMode == TypeDef.Mode.Preview) {
					recreate();
				}
				break;

			// Portrait
			case Configuration.ORIENTATION_PORTRAIT:
				if (mCurrentMode == TypeDef.Mode.Preview) {
					recreate();
				}
				break;
		}
	}

	// 포커스를 다시 얻으면 소프트 키를 다시 숨긴다
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The pref_screen_ratio_set preference turns off immersive flags here, in
		// setHideSoftKeyArea and in create().
		if (hasFocus && !AppPreferences.getBooleanSharedPreferences(this, "pref_screen_ratio", "pref_screen_ratio_set"))
			getWindow().getDecorView().setSystemUiVisibility(uiOption);
	}

	/**
	 * With true, adds hide-navigation (0x2, API 14), fullscreen (0x4, API 16) and immersive-sticky
	 * (0x1000, API 19) flags to the decor's current flags. With false nothing happens, so this
	 * method never shows the bars again.
	 */
	private void setHideSoftKeyArea(boolean value) {
		if (value) {
			int uiOption = getWindow().getDecorView().getSystemUiVisibility();
			if (Build.VERSION.SDK_INT >= 14) {
				uiOption |= 0x00000002;
			}
			if (Build.VERSION.SDK_INT >= 16) {
				uiOption |= 0x00000004;
			}
			if (Build.VERSION.SDK_INT >= 19) {
				uiOption |= 0x00001000;
			}

			if (!AppPreferences.getBooleanSharedPreferences(this, "pref_screen_ratio", "pref_screen_ratio_set")) {
				getWindow().getDecorView().setSystemUiVisibility(uiOption);
			}

		}

	}

	/**
	 * On back key release the current page is told to hide its keyboard. Returning true consumes
	 * the key before the input method sees it.
	 */
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				getPhotoAdapter().setHideKeyboard(false);
			}
		}

		return true;
	}

	/**
	 * The current page item gets each message first and claims it by returning true. Otherwise
	 * CMessage.getMessageType sends type 8192 to onCommand and 12288 to onEvent; both of those
	 * return false, so the message is reported as unhandled even when it was acted on.
	 */
	@Override
	protected boolean onMessage(int iMsg, CParam param) {
		boolean bRet = false;

		if (getPhotoAdapter() != null && getPhotoAdapter().onMessage(iMsg, param) == true) {
			return true;
		}

		switch (CMessage.getMessageType(iMsg)) {
			case 8192:
				bRet = onCommand(iMsg, param);
				break;

			case 12288:
				bRet = onEvent(iMsg, param);
				break;
		}

		return bRet;
	}

	/**
	 * Handles message 8193 by P1: 3 recreates, 8 enters pen mode, 9 is the done/back key, 10
	 * leaves editing through backEdit, 11 closes the popup, and 13 clears the QR card and
	 * recreates. P2 carries a mode ordinal for 9 and 10.
	 */
	private boolean onCommand(int iMsg, CParam param) {
		switch (iMsg) {
			case 8193:
				switch (param.P1) {

					case 3:
						recreate();
						break;

					case 8:
						// PEN Mode 로 전환.
						startPenMode();
						break;

					// Decides whether the session changed anything: the page's own flag, a pen
					// object count different from oldPenHistory, or a QR card added, removed or
					// with different text than mVCard. Changed sessions are kept by doneEdit,
					// unchanged ones leave by backEdit.
					case 9:
						// Back Key
						if (getPhotoAdapter() != null) {
							if (viewPager.getCurrentItem() == 3 || viewPager.getCurrentItem() == 4) {
								getPhotoAdapter().setHideKeyboard(false);
							}

							if (viewPager.getCurrentItem() == 3) {
							}

							// 값이 변경되었는지 아닌지를 판단
							boolean bChged = false;

							if (getPhotoAdapter().isDialogEditCancel()) {
								bChged = true;
							}

							// SPEN 정보가 기존값하고 달라졌는지를 판단해서 변경된 상태로 반영함
							if (bChged == false && mSpenPageDoc != null
									&& oldPenHistory != mSpenPageDoc.getObjectCount(true)) {
								bChged = true;
							}

							// Example: mVCard null and photo now holding a card means a card was
							// added in this session.
							if (bChged == false && photo != null && photo.getvCard() != null && mVCard == null) {
								bChged = true;
							}

							if (bChged == false && photo != null && photo.getvCard() == null && mVCard != null) {
								bChged = true;
							}

							// Both cards present: they count as different when their toString
							// texts differ.
							if (bChged == false && photo != null && photo.getvCard() != null && mVCard != null) {
								if (!mVCard.toString().equals(photo.getvCard().toString())) {
									bChged = true;
								}
							}

							if (bChged) {
								doneEdit(TypeDef.int2Mode(param.P2));
							} else {
								backEdit(TypeDef.int2Mode(param.P2));
							}

						}
						break;

					case 10:
						// SPEN 종료 및 회전 처리
						backEdit(TypeDef.int2Mode(param.P2));
						break;
					case 11:
						// popup menu hide.
						hideFuncBtn_PopupMenu();
						break;
					// Sent by the reset dialog's OK. The card is dropped before recreate(), and
					// the rebuilt screen clears page texts again in setSharedPreferences.
					case 13:
						photo.setvCard(null);
						qrLy.setVisibility(View.GONE);

						recreate();

						break;
				}
				break;
		}

		return false;
	}


	/**
	 * Event 12289 by P1: 18 shows (P2 1) or hides (P2 0) the QR area and done button in Edit mode,
	 * 22 rereads the shared file and rebuilds, 23 hides the print-list button, 28 finishes, 30
	 * hides the system bars when P2 is 1. Event 12290 with 179 or 180 calls connected() or
	 * disconnected().
	 */
	private boolean onEvent(int iMsg, CParam param) {

		switch (iMsg) {

			case 12289:
				switch (param.P1) {

					case 18:
						if (mCurrentMode == TypeDef.Mode.Edit) {
							// The QR area takes part only from page 3 on;
							// AppCore.mTemplateCurrentPage is the index kept by onPageSelected.
							// The fade animation is attached only when a hidden view becomes
							// visible.
							if (qrLy != null && AppCore.mTemplateCurrentPage >= 3) {
								if (param.P2 == 1) {
									if (qrLy.getVisibility() != View.VISIBLE) {
										Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
												R.anim.alpha);
										qrLy.setAnimation(anim);
									}
								}

								qrLy.setVisibility((param.P2 == 0 ? View.INVISIBLE : View.VISIBLE));
							}

							if (doneBtn != null) {
								if (param.P2 == 1) {
									if (doneBtn.getVisibility() != View.VISIBLE) {
										Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
												R.anim.alpha);
										doneBtn.setAnimation(anim);
									}
								}

								doneBtn.setVisibility((param.P2 == 0 ? View.INVISIBLE : View.VISIBLE));
							}
						}
						break;

					// create() calls setContentView again, so the view fields are rebound to new
					// views and the page list is rebuilt.
					case 22:
						checkShareFile();
						create();

						break;

					case 23:
						if (llPrintListBtn != null && llPrintListBtn.getVisibility() == View.VISIBLE) {
							llPrintListBtn.setVisibility(View.GONE);
						}
						break;

					case 28:
						finish();
						break;

					case 30:
						setHideSoftKeyArea((param.P2 == 1 ? true : false));
						break;

				}
				break;

			case 12290:
				switch (param.P1) {

					// Event 179 and 180 arrive from the connection layer; connected() may start
					// the countdown or print directly.
					case 179:
						connected();
						break;

					case 180:
						disconnected();
						break;
				}
				break;
		}

		return false;
	}

	/**
	 * Builds the screen and resets per-screen state: content view, mode fields, screen ratio, NFC
	 * manager, cleared page texts, views, target photo, pen views, ready overlay and the dash
	 * timer. onCreate and event 22 both call it. A saved page under 100 is restored after one
	 * second, together with its saved mode, before checkTaggingIntent runs.
	 */
	private void create() {

		mBackPress = false;
		// Taps are ignored for the first second after the screen is built.
		mClickTime = System.currentTimeMillis();
		mClickTime += 1000;

		isTaggingSelectFit = false;

		setContentView(R.layout.activity_template);
		// Starts from the decor's flags, adds the hide flags by API level and then the layout
		// flags, so content is laid out as if the bars were already hidden and does not jump when
		// they hide.
		uiOption = getWindow().getDecorView().getSystemUiVisibility();

		if (Build.VERSION.SDK_INT >= 14) {
			uiOption |= 0x00000002;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			uiOption |= 0x00000004;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			uiOption |= 0x00001000;
		}

		uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		if (!AppPreferences.getBooleanSharedPreferences(this, "pref_screen_ratio", "pref_screen_ratio_set"))
			getWindow().getDecorView().setSystemUiVisibility(uiOption);

		mItemList = new ArrayList<>();

		isRunQRSetting = false;

		mPreviousMode = TypeDef.Mode.Preview;
		mCurrentMode = TypeDef.Mode.Preview;

		// last_temp is the page saved by TypeDef: backPressed writes 200, page changes write the
		// index. last_temp_mode is 0, 1 or 2 as written by setLastMode.
		AppCore.last_temp = TypeDef.getLastTemplate(getApplicationContext());
		AppCore.last_temp_mode = getLastMode();

		// Without the ratio preference, a fresh ScreenRatio replaces AppCore's when
		// DisplayUtil.getDisplayRatio returns false. With it, the four saved paddings are loaded
		// into AppCore.mScreenRatio, which initView applies to flTemplate.
		if (!AppPreferences.getBooleanSharedPreferences(this, "pref_screen_ratio", "pref_screen_ratio_set")) {
			if (!DisplayUtil.getDisplayRatio(this)) {
				AppCore.mScreenRatio = new AppCore.ScreenRatio();
			}
		} else {

			if (AppCore.mScreenRatio == null) {
				AppCore.mScreenRatio = new AppCore.ScreenRatio();
			}
			AppCore.mScreenRatio.setLeft(
					AppPreferences.getIntFromPref(this, "pref_screen_ratio", "pref_screen_ratio_padding_left"));
			AppCore.mScreenRatio.setTop(
					AppPreferences.getIntFromPref(this, "pref_screen_ratio", "pref_screen_ratio_padding_top"));
			AppCore.mScreenRatio.setRight(
					AppPreferences.getIntFromPref(this, "pref_screen_ratio", "pref_screen_ratio_padding_right"));
			AppCore.mScreenRatio.setBottom(
					AppPreferences.getIntFromPref(this, "pref_screen_ratio", "pref_screen_ratio_padding_bottom"));

		}

		if (NfcUtil.isNfcSupport(this)) {
			nfcManager = new NFCManager(this);
			PLog.d("create : nfcManager instance");
		}

		// Order matters: setSharedPreferences clears saved page texts before page items exist;
		// initView binds viewPager and the bottom buttons that the async load and initPenView use;
		// initReadToPrintView binds the overlay that checkTaggingIntent may show.
		setSharedPreferences();
		initView();

		checkCurrentTargetPhoto();
		initPenView();
		initReadToPrintView();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Cancelling an earlier Timer keeps a single dash animation running; the new task starts
		// after 200 ms and repeats every 50 ms.
		if (mTimer != null) mTimer.cancel();
		mTimer = new Timer();

		dashTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The timer can fire after setContentView has replaced the views or before
						// initView ran, so the field is checked each time.
						if (dash_view != null) {
							dash_view.setMode();
							dash_view.invalidate();
						}
					}
				});
			}
		};

		mTimer.schedule(dashTask, 200, 50);

		// 진입시 0 번 부터 시작하도록
		AppCore.mTemplateCurrentPage = 0;

		// Saved pages are below 100 and 200 means none. Example: last_temp 3 with mode 1 moves to
		// page 3 and enters Edit one second later, then the tag check runs.
		if (AppCore.last_temp < 100) {
			// Also the page refreshAdpaterItems jumps to when the pages are built.
			lastEditPos = AppCore.last_temp;

			// Edit Mode 진입(마지막 종료된 페이지로)
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					viewPager.setCurrentItem(lastEditPos, false);

					if (AppCore.last_temp_mode == 1)
						startEditMode();
					else if (AppCore.last_temp_mode == 2)
						startPenMode();

					// tagging 관련
					checkTaggingIntent();

				}
			}, 1000);

		} else {
			// Without a saved page the tag check runs at once, possibly before the photo has been
			// decoded.
			checkTaggingIntent();
		}

	}

	/**
	 * @name                : getPreferencesEditor
	 * @param name          : SharedPreferences 의 이름
	 * @brief               : 해당 SharedPreferences 의 Editor 를 리턴한다.
	 */
	private SharedPreferences.Editor getPreferencesEditor(String name) {

		SharedPreferences setting = getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();

		return editor;
	}

	/**
	 * @name                : setSharedPreferences
	 * @brief               : 이전 정보에 대한 SharedPreferences 정보를 초기화한다
	 */
	private void setSharedPreferences() {
		SharedPreferences.Editor editor;  // 변수 값을 저장하기 위한 Editor

		// namecard Settings
		editor = getPreferencesEditor("namecard");
		editor.putString("before_namecard_name", "");
		editor.putString("before_namecard_job", "");
		editor.putString("before_namecard_info", "");
		// commit writes synchronously, so later reads in this process see the cleared values.
		editor.commit();

		// basic photo Settings
		editor = getPreferencesEditor("basic_photo");
		editor.putString("basic_photo_text", "");
		editor.putString("basic_photo_date", "");
		editor.commit();

		// gray photo Settings
		editor = getPreferencesEditor("gray_photo");
		editor.putString("gray_photo_text", "");
		editor.putString("gray_photo_date", "");
		editor.commit();

		// SNS photo Settings
		editor = getPreferencesEditor("sns_photo");
		// Clears the first four SNS text slots named by AppPreferences.PREF_SNS_PHOTO_TEXT.
		for (int i = 0; i < 4; i++) {
			editor.putString(AppPreferences.PREF_SNS_PHOTO_TEXT[i], "");
		}
		editor.putString("sns_photo_date", "");

		editor.commit();

		// Also resets AppCore's stored view data alongside the preferences.
		AppCore.getInstance().resetViewData();

	}

	/**
	 * Forgets the last tagged image and lets a tag countdown loop run again. isNFCTagImageSame
	 * calls it for non-tag intents.
	 */
	public static void initNFCTagImage() {
		mNFCTagImgUri = null;
		isExit = false;
	}

	/**
	 * True only for a from_nfc intent whose current target photo URI equals the last tagged one
	 * while isExit is set, meaning the same image was tagged again after its countdown stopped.
	 * Otherwise a tag launch records the current URI, so an identical tag after the countdown
	 * would match next time.
	 */
	private boolean isNFCTagImageSame(Intent intent) {
		boolean bResult = false;

		if (intent.getAction() != null && intent.getAction().equals("from_nfc")) {
			if (mNFCTagImgUri != null && mNFCTagImgUri.equals(PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri()) && isExit) {
				bResult = true;
			} else {
				mNFCTagImgUri = PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri();
			}
		} else {
			initNFCTagImage();
		}

		return bResult;
	}


	/**
	 * @name                : checkTaggingIntent
	 * @brief               : NFC TAGGING 을 체크한다
	 */
	private void checkTaggingIntent() {
		// Acts only on a from_nfc launch with orientationHold raised and an image that is not a
		// repeat. At 10 or more active prints it shows the list-full notice. Otherwise it compares
		// the connected peer with AppCore.targetDeviceAddress: another connected device gets a
		// notice, another unconnected peer or no peer starts a search, and the same device starts
		// the countdown when the socket is open or opens the socket.
		if (getIntent().getAction() != null && getIntent().getAction().equals("from_nfc")
				&& AppCore.getInstance().orientationHold > 0 && !isNFCTagImageSame(getIntent())) {

			// From here onNewIntent drops further tags until the flow ends or is cancelled.
			captureTagProcess = true;

			// 10건이 찼을 때는, 경고창을 보여주도록 함
			if (PrinterManager.getInstance().getActiviePrintCount() >= 10) {
				final NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(this, true);

				dialog.setDesText(getString(R.string.alert_photo_list_full));
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppCore.setReservedNfcTaggingPhoto(false);
						dialog.dismiss();
						dialogList.remove(dialog);
					}
				});
				dialogList.add(dialog);
				dialog.show();
			} else {
				WifiP2pDevice device = mApp.getConnectedPeer();

				// Set before any search, so a later connected() runs the countdown and a failed
				// connect finishes the activity.
				moveToTaskbackreservedNfcTaggingPhoto = true;

				AppCore.setReservedNfcTaggingPhoto(true);
				if (device != null) {
					// The peer's address is compared with the one the tag supplied; different
					// printers must not receive this print silently.
					if (!device.deviceAddress.equals(AppCore.targetDeviceAddress)) {
						if (device.status == WifiP2pDevice.CONNECTED) {
							final NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(this, true);

							dialog.setDesText(getString(R.string.alert_connect_to_other_device_in_connected_status));
							dialog.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialogList.remove(dialog);
									taggedOnce = 0;
								}
							});
							dialogList.add(dialog);
							dialog.show();
						} else {

							ConnectionService.getInstance().startSearchDevice(this, getDiscoverImpl(),
									R.string.processing);
						}
					} else {
						PLog.d("+++ 디바이스의 MAC이 같습니다. 소켓의 연결 유무는 알지 못함. ");
						// A matching address does not prove the socket is open; mSocketCh decides
						// between counting down now and opening the socket first.
						if (mApp.mSocketCh != null) {
							if (!isFinishing()) {
								readyToPrintLy.setVisibility(View.VISIBLE);
								pagerIndicatorLy.setVisibility(View.GONE);
								llBottomBtnsLy.setVisibility(View.GONE);
								dash_view.setVisibility(View.GONE);
								if (photo.getvCard() == null)
									qrLy.setVisibility(View.GONE);

								// ready to print 관련
								TaggedReadyToPrint();
							}
						} else {
							mApp.startSocketClient(AppCore.printerHost);
						}
					}
				} else {
					ConnectionService.getInstance().startSearchDevice(this, getDiscoverImpl(), R.string.searching);
				}

			}

		} else {

			// Non-tag launches and repeated tags clear the reservation so discovery callbacks take
			// the non-tag branches.
			AppCore.setReservedNfcTaggingPhoto(false);

		}

	}

	/**
	 * Enables or disables edit, pen and print together; reset and print-list are not touched.
	 */
	private void setEnabled_BottomBtn(boolean able){
		llEditBtn.setEnabled(able);
		llSpenBtn.setEnabled(able);
		llPrintBtn.setEnabled(able);
	}

    /**
     * Binds views, fonts and listeners for the pager, indicator bar, bottom buttons, QR area and
     * mask overlays. The page listener keeps AppCore.mTemplateCurrentPage, lastEditPos and the
     * saved template in step with the pager, and a gesture detector on the pager feeds
     * TapGestureListener.
     */
    private void initView() {

        flTemplate = (FrameLayout) findViewById(R.id.flTemplate);
        if (AppPreferences.getBooleanSharedPreferences(TemplateActivity.this, "pref_screen_ratio", "pref_screen_ratio_set")) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            // At 0 or 180 degrees the saved insets apply as left, top, right, bottom; at 90 or 270
            // the left/top and right/bottom pairs swap. Example: saved (10, 20, 30, 40) becomes
            // left 20, top 10, right 40, bottom 30 in landscape.
            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                flTemplate.setPadding(AppCore.mScreenRatio.getLeft(), AppCore.mScreenRatio.getTop(), AppCore.mScreenRatio.getRight(), AppCore.mScreenRatio.getBottom());
            } else {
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
        // getLocationCode returns the locale's toString, such as kk_KZ, for which the done text is
        // made smaller.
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

        // Saved page 200 or 0 selects page 0 now; other saved pages are restored when the pages
        // are built.
        if (AppCore.last_temp == 200 || AppCore.last_temp == 0)
            setIndicator(0);

        final GestureDetector tapGestureDetector = new GestureDetector(this, new TapGestureListener());

        // The detector only observes touches; returning false leaves swiping to the pager.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // If all prints are finished when the screen is built, the button is hidden and gets no
        // click listener here.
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

        // The sharp overlay gets the dimmed colour here; the blurred one also gets a blurred copy
        // of the photo in initTempleteList.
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
                // This check runs before lastEditPos is overwritten, so it compares with the
                // previous value.
                if (lastEditPos == pos) {
                    sPenResultImageView.setVisibility(View.VISIBLE);
                }

                AppCore.mTemplateCurrentPage = pos;
                lastEditPos = pos;
                TypeDef.setLastTemplate(getApplicationContext(), lastEditPos);
                getPhotoAdapter().setPreferencesPhotoType();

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

                setIndicator(pos);
                // Sent through sendMessage, so it reaches the new page item first through
                // onMessage.
                sendMessage(12289, 5,
                        getPhotoAdapter().getMType(), pos);
            }

            // Mask page setup: pushes mClickTime 1.1 s ahead, shows both overlays without free
            // crop or grid, fades the sharp one in, and places the QR area bottom-right when the
            // photo has a card.
            private void createPhotoMaskOverlay() {
                mClickTime = System.currentTimeMillis() + 1100;
                maskBlurOverlayView.setVisibility(View.VISIBLE);
                maskBlurOverlayView.processDefaultStyle();

                maskBlurOverlayView.setFreestyleCropEnabled(false);
                maskBlurOverlayView.setShowCropGrid(false);
                maskBlurOverlayView.setShowCropFrame(false);

                // Because onPageSelected has just set lastEditPos to this page, the fade is
                // skipped only when lastEditDone is also this page.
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

            // The ID page shows no overlays and no QR.
            private void createPhotoAdpaterId() {
                maskOverlayView.clearAnimation();
                maskOverlayView.setVisibility(View.GONE);
                maskBlurOverlayView.setVisibility(View.GONE);
                qrLy.setVisibility(View.GONE);
                deleteQrBtn.setVisibility(View.GONE);

                setIndicator(2);
            }

            // Name-card page: QR top-right with a top margin of image height minus QR height, so
            // its bottom edge meets the image's bottom. Example: image 600 px and QR 150 px give a
            // 450 px margin. The cast relies on index 4 of mItemList holding the name-card item.
            private void createPhotoAdapterNameCard() {
                maskOverlayView.clearAnimation();
                maskOverlayView.setVisibility(View.GONE);
                maskBlurOverlayView.setVisibility(View.GONE);

                LayoutParams params = (LayoutParams) qrLy.getLayoutParams();
                cardAdapter = (NameCardPhotoAdapterItem) getPhotoAdapter();

                params.gravity = Gravity.RIGHT | Gravity.TOP;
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

            // SNS page: QR bottom-right when shown, and the item's input is limited to 4 lines.
            // The cast relies on index 3 holding the SNS item.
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

                snsAdapter = (SnsPhotoAdapterItem) getPhotoAdapter();
                snsAdapter.setInputMaxLine(4);
            }

            // Basic page: overlays hidden, QR bottom-right and visible only with a card while the
            // indicator bar shows.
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

            // Gray page: same placement rules as the basic page.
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
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    setEnabled_BottomBtn(false);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setEnabled_BottomBtn(true);
                }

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

        // Opens the reset confirmation; its OK sends command 13.
        llResetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                resetEditDataAlertDialog();
            }
        });

        llEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPhotoAdapter() == null)
                    return;

                long time = System.currentTimeMillis();
                // Shares mClickTime with other buttons and the tap listener, so a tap within one
                // second of an accepted tap is dropped.
                if (time >= mClickTime) {
                    mClickTime = time + 1000;
                    startEditMode();
                }
            }
        });

        // Requires enough external storage and fewer than 10 active prints. It then asks
        // OrientationManager to hold the current orientation, since in Preview a rotation would
        // recreate the screen mid-print, and sets birth type 1, which makes a later init() load
        // the photo's original URI.
        llPrintBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                long time = System.currentTimeMillis();
                if (time >= mClickTime) {
                    mClickTime = time + 1000;
                    if (getPhotoAdapter() == null)
                        return;

                    long nStorageSize = 0;
                    nStorageSize = StorageCheckUtil.getExternalMemorySize();
                    // StorageCheckUtil.getExternalMemorySize must report at least 10,240,000; the
                    // select-fit print button and NDEF tags use the same floor.
                    if (nStorageSize < 10240000) {
                        Toast.makeText(TemplateActivity.this, getString(R.string.storage_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }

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

                        int previousOrientation = OrientationManager.getInstance().getScreenOrientation(TemplateActivity.this);
                        OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, previousOrientation);

                        photo.setBirthType(1);
                        ReadyToPrint();
                    }
                }
            }
        });

        // mCurrentMode.ordinal() goes as P2 and is turned back into a mode by TypeDef.int2Mode in
        // onCommand.
        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(8193, 9, mCurrentMode.ordinal());
            }
        });

        // Toggles the popup in Edit mode only; func_clicked holds whether it is open.
        funcBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMode == Mode.Edit) {
                    if (func_clicked) {
                        showFuncBtn_PopupMenu(false);
                    } else {
                        showFuncBtn_PopupMenu(true);
                    }
                }
            }
        });

        // Opens the QR settings screen from Edit mode only, passing the display rotation, with no
        // transition animation. The popup closes first, and onActivityResult redraws the QR.
        qrImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMode == Mode.Edit) {
                    isRunQRSetting = true;

                    Intent intent = new Intent(TemplateActivity.this, QRActivity.class);
                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int rotation = display.getRotation();
                    intent.putExtra("template_rotation",rotation);
                    startActivityForResult(intent, 9456);
                    overridePendingTransition(0, 0);
                    hideFuncBtn_PopupMenu();
                }
            }
        });

        // The local photo shadows the field, hence TemplateActivity.this.photo below. The QR date
        // is cleared on PhotoManager's current target and the card on this screen's photo, which
        // need not be the same object.
        deleteQrBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Photo photo = PhotoManager.getInstance().getCurrentTargetPhoto();
                if (photo != null) {
                    photo.setQRDate(0);
                }

                TemplateActivity.this.photo.setvCard(null);
                setQrCode();
            }
        });
    }

    public Photo getPhoto() {
        return photo;
    }

    /**
     * Sets the card on the shown photo; setQrCode or onActivityResult must run afterwards to draw
     * it.
     */
    public void setVCard(VCard vCard) {
        this.photo.setvCard(vCard);
    }

    /**
     * Closes the popup only when the func button is visible and the popup is open, so callers need
     * not check first.
     */
    private void hideFuncBtn_PopupMenu() {
        if (funcBtn.getVisibility() == View.VISIBLE && this.func_clicked) {
            showFuncBtn_PopupMenu(false);
        }
    }

    /**
     * Only mask (type 1) and ID (type 2) pages have a popup. Hiding restores the button text to
     * ratio or size; showing slides the menu in. func_clicked follows the request even on other
     * page types.
     */
    private void showFuncBtn_PopupMenu(boolean bShow) {

        AbstractPhotoAdapterItem abstractPhotoAdapterItem = getPhotoAdapter();
        if (abstractPhotoAdapterItem == null) {
            PLog.d("showFuncBtn_PopupMenu: abstractPhotoAdapterItem is null.");
            return;
        }
        final int nType = getPhotoAdapter().getMType();
        // hide popup
        if (!bShow) {
            if (nType == 1) {
                funcBtn.setBackgroundResource(R.drawable.rtp_btn_normal_bg);
                funcBtn.setText(R.string.ratio);
            } else if (nType == 2) {
                funcBtn.setBackgroundResource(R.drawable.rtp_btn_normal_bg);
                funcBtn.setText(R.string.size);
            }
            popupMenu.setVisibility(View.GONE);
            this.func_clicked = false;
        } else {
            if (nType == 2 || nType == 1) {

                Animation popupMenuAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                Animation slide_in_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top_fade);
                BounceInterpolator interpol = new BounceInterpolator(0.2, 10.0);
                popupMenuAni.setInterpolator(interpol);
                popupMenu.startAnimation(slide_in_top);
                popupMenu.setVisibility(View.VISIBLE);
            }
            this.func_clicked = true;
        }

    }

    /**
     * Moving the indicator also moves the pager, which in turn runs onPageSelected for a new page.
     */
    private void goToTamplate(int index) {
        setIndicator(index);
    }

    /**
     * Highlights the chosen icon and label (#37f0f0 selected, #fafafa others), moves the pager
     * without animation, and shows the pen snapshot only on lastEditPos. Positions outside 0 to 5
     * change only the pager and the snapshot.
     */
    private void setIndicator(int pos) {
        switch (pos) {
            case 0:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_sel_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 1:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_sel_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 2:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_sel_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 3:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_sel_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 4:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_sel_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 5:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_sel_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#37f0f0"));
                break;
        }

        // ViewPager returns early when asked for the page already shown, so the call made again
        // from onPageSelected does not reselect it.
        this.viewPager.setCurrentItem(pos, false);

        if (this.lastEditPos == pos) {
            this.sPenResultImageView.setVisibility(View.VISIBLE);
        } else {
            this.sPenResultImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the ready-to-print overlay. Without the screen-ratio preference only a cancel button
     * is wired; with it, cancel, select-fit/print and the two fit buttons are wired. The fit
     * buttons store their choice in pref_screen_selected_display_type: true is fit to image
     * (MATRIX), false fit to paper (CENTER_CROP).
     */
    private void initReadToPrintView() {
        readyToPrintLy = (FrameLayout) findViewById(R.id.readyToPrintLy);
        tvTagTextArea = (TextView) findViewById(R.id.tvTagTextArea);
        flTagCountArea = (FrameLayout) findViewById(R.id.flTagCountArea);
        llFit2Area = (LinearLayout) findViewById(R.id.llFit2Area);
        llSelectFitArea = (LinearLayout) findViewById(R.id.llSelectFitArea);
        llCancelArea = (LinearLayout) findViewById(R.id.llCancelArea);
        tvCancelBtn = (TextView) findViewById(R.id.tvCancelBtn);
        tvCancelBtn2 = (TextView) findViewById(R.id.tvCancelBtn2);
        tvSelectFitAndPrintBtn = (TextView) findViewById(R.id.tvSelectFitAndPrintBtn);
        tvFit2ImageBtn = (TextView) findViewById(R.id.tvFit2ImageBtn);
        tvFit2PaperBtn = (TextView) findViewById(R.id.tvFit2PaperBtn);
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        progressText = (TextView) findViewById(R.id.progressText);

        // Highlights the fit button matching the saved choice when the overlay is built.
        if (AppPreferences.getBooleanSharedPreferences(this,
                "pref_screen_ratio",
                "pref_screen_selected_display_type")) {
            tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_sel, 0, 0);
            tvFit2ImageBtn.setTextColor(Color.parseColor("#37F0F0"));
            tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_nor, 0, 0);
            tvFit2PaperBtn.setTextColor(Color.parseColor("#FAFAFA"));

        } else {
            tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_nor, 0, 0);
            tvFit2ImageBtn.setTextColor(Color.parseColor("#FAFAFA"));
            tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_sel, 0, 0);
            tvFit2PaperBtn.setTextColor(Color.parseColor("#37f0f0"));
        }


        if (AppPreferences.getBooleanSharedPreferences(this,
                "pref_screen_ratio",
                "pref_screen_ratio_set") == false) {
            llFit2Area.setVisibility(View.GONE);
            llSelectFitArea.setVisibility(View.GONE);
            llCancelArea.setVisibility(View.VISIBLE);
            // Cancel stops both countdown loops, restores MATRIX scaling, hides the overlay and
            // brings back the bars, the dash view and the page's QR. An Edited page keeps the
            // pager disabled; other pages go back to Preview and paging is allowed again.
            tvCancelBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!isExit) {
                        isExit = true;
                    }
                    if (!isConnectedExit) {
                        isConnectedExit = true;
                    }
                    sendMessage(12289, 31,
                            ImageView.ScaleType.MATRIX.ordinal());
                    readyToPrintLy.setVisibility(View.GONE);
                    showPagerIndicate(getPhotoAdapter());
                    dash_view.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() == 2) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
                            setQrCode();
                            qrLy.setVisibility(View.VISIBLE);
                        } else {
                            qrLy.setVisibility(View.GONE);
                        }
                    }
                    if (getPhotoAdapter() != null && getPhotoAdapter().getCurrentMode() == TypeDef.Mode.Edited) {
                        viewPager.setEnabled(false);
                    } else {
                        setPhotoAdapterMode(TypeDef.Mode.Preview);
                    }
                    viewPager.setPagingEnabled(true);
                    if (mCurrentMode != TypeDef.Mode.Edited) {
                        // 4 is ActivityInfo.SCREEN_ORIENTATION_SENSOR, the value the other cancel
                        // paths pass by name.
                        OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, 4);
                        OrientationManager.getInstance().setOrientationStatus(4);
                    }
                    captureTagProcess = false;
                    isTaggingSelectFit = false;
                }
            });
        } else {
            llFit2Area.setVisibility(View.GONE);
            llSelectFitArea.setVisibility(View.VISIBLE);
            llCancelArea.setVisibility(View.GONE);
            // Same steps as the cancel button of the layout without the ratio preference.
            tvCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!isExit) {
                        isExit = true;
                    }
                    if (!isConnectedExit) {
                        isConnectedExit = true;
                    }
                    sendMessage(12289, 31,
                            ImageView.ScaleType.MATRIX.ordinal());
                    readyToPrintLy.setVisibility(View.GONE);
                    showPagerIndicate(getPhotoAdapter());
                    dash_view.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() == 2) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
                            setQrCode();
                            qrLy.setVisibility(View.VISIBLE);
                        } else {
                            qrLy.setVisibility(View.GONE);
                        }
                    }
                    if (getPhotoAdapter() != null && getPhotoAdapter().getCurrentMode() == TypeDef.Mode.Edited) {
                        viewPager.setEnabled(false);
                    } else {
                        setPhotoAdapterMode(TypeDef.Mode.Preview);
                    }
                    viewPager.setPagingEnabled(true);
                    if (mCurrentMode != TypeDef.Mode.Edited) {
                        OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, 4);
                        OrientationManager.getInstance().setOrientationStatus(4);
                    }
                    captureTagProcess = false;
                    isTaggingSelectFit = false;
                }
            });
            tvSelectFitAndPrintBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    long time = System.currentTimeMillis();
                    if (time >= mClickTime) {
                        mClickTime = time + 1000;
                        viewPager.setPagingEnabled(false);
                        // The stage is read from the button's own text, so the select_fit and
                        // print strings must differ in every locale.
                        if (getString(R.string.select_fit).equals(tvSelectFitAndPrintBtn.getText().toString())) {
                            if (!isExit) {
                                isExit = true;
                            }
                            if (!isConnectedExit) {
                                isConnectedExit = true;
                            }
                            llFit2Area.setVisibility(View.VISIBLE);
                            tvTagTextArea.setVisibility(View.GONE);
                            flTagCountArea.setVisibility(View.GONE);
                            llFit2Area.setVisibility(View.VISIBLE);
                            tvSelectFitAndPrintBtn.setText(getString(R.string.print));
                            tvSelectFitAndPrintBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_print, 0, 0);
                            captureTagProcess = false;
                            isTaggingSelectFit = true;
                            // Marking the photo changed makes print() render and save a new file
                            // instead of reusing the printed one.
                            photo.setIsChanged(true);
                        } else {
                            // Disabled while the checks run; storage and queue failures re-enable
                            // it.
                            tvSelectFitAndPrintBtn.setEnabled(false);
                            if (getPhotoAdapter() != null) {
                                long mExternalSize = StorageCheckUtil.getExternalMemorySize();
                                if (mExternalSize < 10240000L) {
                                    Toast.makeText(TemplateActivity.this, getString(R.string.storage_fail),
                                            Toast.LENGTH_SHORT).show();
                                    tvSelectFitAndPrintBtn.setEnabled(true);
                                } else {
                                    if (PrinterManager.getInstance().getActiviePrintCount() >= 10) {
                                        NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(TemplateActivity.this, true);
                                        dialog.setDesText(getString(R.string.alert_photo_list_full));
                                        dialog.setOkListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                dialogList.remove(dialog);
                                            }
                                        });
                                        dialogList.add(dialog);
                                        dialog.show();
                                        tvSelectFitAndPrintBtn.setEnabled(true);
                                    } else {
                                        int previousOrientation = OrientationManager.getInstance()
                                                .getScreenOrientation(TemplateActivity.this);
                                        OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, previousOrientation);
                                        // Compare the printer's firmware and TMD versions with the server before printing
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads the versions the print connection recorded
                                                // from the printer.
                                                String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
                                                String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
                                                // Both versions become integers: V and dots are
                                                // dropped from the firmware text, so V1.2.3 becomes
                                                // 123, and the TMD text is parsed as it is.
                                                int deviceFwVersion = Integer.parseInt(deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", ""));
                                                int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);
                                                int checkTestFw = checkExternalFolder() ? 1 : 0;
                                                int httpResult = HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1, checkTestFw);
                                                // A non-zero result only adds a toast; the
                                                // comparison below still runs on
                                                // HttpGetPacket.m_iFirmwareVersion and
                                                // m_iTMDVersion.
                                                if (httpResult != 0) {
                                                    TemplateActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AppCore.getInstance().showToast(TemplateActivity.this, getString(R.string.alert_fw_update_network_check));
                                                        }
                                                    });
                                                }
                                                // Newer server firmware, or equal firmware with a
                                                // newer TMD, shows the urgent dialog when m_iUrgent
                                                // is 1 (action 1, so its cancel calls ReadyToPrint)
                                                // and otherwise prints. Example: device 123 and
                                                // server 124 count as newer; equal or older go
                                                // straight to ReadyToPrint.
                                                if (HttpGetPacket.m_iFirmwareVersion > deviceFwVersion) {
                                                    TemplateActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (HttpGetPacket.m_iUrgent == 1) {
                                                                urgentUpdtePopup(1);
                                                            } else {
                                                                ReadyToPrint();
                                                            }
                                                        }
                                                    });
                                                } else if (HttpGetPacket.m_iFirmwareVersion == deviceFwVersion) {
                                                    if (HttpGetPacket.m_iTMDVersion > deviceTMDVersion) {
                                                        TemplateActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (HttpGetPacket.m_iUrgent == 1) {
                                                                    urgentUpdtePopup(1);
                                                                } else {
                                                                    ReadyToPrint();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        TemplateActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ReadyToPrint();
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    TemplateActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ReadyToPrint();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        t.start();
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // Fit to image: MATRIX scaling is sent to the page and saved as true.
            tvFit2ImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_sel, 0, 0);
                    tvFit2ImageBtn.setTextColor(Color.parseColor("#37F0F0"));
                    tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_nor, 0, 0);
                    tvFit2PaperBtn.setTextColor(Color.parseColor("#FAFAFA"));
                    sendMessage(12289, 31,
                            ImageView.ScaleType.MATRIX.ordinal());
                    AppPreferences.setBooleanSharedPreferences(TemplateActivity.this,
                            "pref_screen_ratio",
                            "pref_screen_selected_display_type", true);
                }
            });
            // Fit to paper: CENTER_CROP scaling is sent to the page and saved as false.
            tvFit2PaperBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_nor, 0, 0);
                    tvFit2ImageBtn.setTextColor(Color.parseColor("#FAFAFA"));
                    tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_sel, 0, 0);
                    tvFit2PaperBtn.setTextColor(Color.parseColor("#37f0f0"));
                    sendMessage(12289, 31,
                            ImageView.ScaleType.CENTER_CROP.ordinal());
                    AppPreferences.setBooleanSharedPreferences(TemplateActivity.this,
                            "pref_screen_ratio",
                            "pref_screen_selected_display_type", false);
                }
            });
        }
    }

    /**
     * Brings the bars back after a print flow: the indicator bar unless in Edit, Edited or Pen,
     * the bottom buttons unless in Edit or Pen. So an Edited page gets its bottom buttons but no
     * indicator.
     */
    private void showPagerIndicate(final AbstractPhotoAdapterItem photoAdapter) {
        if (photoAdapter == null) {
            PLog.d("photo atapter is null");
            return;
        }
        PLog.d("mode " + mCurrentMode);
        if (mCurrentMode != TypeDef.Mode.Edit && mCurrentMode != TypeDef.Mode.Edited &&
                mCurrentMode != TypeDef.Mode.Pen) {
            pagerIndicatorLy.setVisibility(View.VISIBLE);
        }
        if (mCurrentMode != TypeDef.Mode.Edit && mCurrentMode != TypeDef.Mode.Pen) {
            llBottomBtnsLy.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Three-second auto print after a tag when the socket is already open. A worker thread ticks
	 * every 30 ms and posts one UI runnable per tick; at 100 ticks or more the runnable hides the
	 * overlay, switches the page to Print and, with peer and socket present, checks firmware on
	 * another thread before printTagAndPrint or the urgent dialog, otherwise it starts a search.
	 */
	private void TaggedReadyToPrint() {
		readyToPrintLy.setVisibility(View.VISIBLE);
		pagerIndicatorLy.setVisibility(View.GONE);
		llBottomBtnsLy.setVisibility(View.GONE);
		dash_view.setVisibility(View.VISIBLE);

		if (photo.getvCard() == null)
			qrLy.setVisibility(View.GONE);

		// Ring starts empty and the text shows 3 until the first tick lands.
		TaggedReadyToPrintProgress = 0;
		donutProgress.setProgress(TaggedReadyToPrintProgress);
		donutProgress.setRotation(270);

		progressText.setText("3");

		// Taps are ignored and paging is off while the countdown runs.
		isTaggingSelectFit = true;
		viewPager.setPagingEnabled(false);

		// Cleared right before the loop starts; a cancel that sets it afterwards ends the loop.
		isExit = false;
		mTagThread = new Thread() {
			public void run() {
				try {
					// Ends when isExit is set: by the print step, by back press or by a cancel
					// button.
					while (!isExit) {
						Thread.sleep(30);
						viewPager.setPagingEnabled(false);
						try {
							// The counter stops at 101, so the ring tops out at 303.
							if (TaggedReadyToPrintProgress < 101) {
								TaggedReadyToPrintProgress++;
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									donutProgress.setProgress(TaggedReadyToPrintProgress * 3);
									// Digit is 3 minus ticks/33: ticks 0-32 show 3, 33-65 show 2,
									// 66-98 show 1, and from 99 the text is empty.
									int intTime = 3 - (TaggedReadyToPrintProgress / 33);

									int intCountDown = 0;
									if (intTime > 0) {
										intCountDown = intTime;
									}

									if (intCountDown > 0) {
										progressText.setText("" + intCountDown);


									} else {
										progressText.setText("");
										if (TaggedReadyToPrintProgress > 101) {
											isExit = true;
										}
									}

									// Back press stops the loop and returns orientation to the
									// sensor without printing.
									if (mBackPress) {
										isExit = true;
										OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
										OrientationManager.getInstance().setOrientationStatus(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
									} else if (!isExit && TaggedReadyToPrintProgress >= 100) {
										// Posted runnables run one at a time on the UI thread, and
										// the first to see 100 or more sets isExit at the end, so
										// later ones skip this block and the print step runs once.
										readyToPrintLy.setVisibility(View.GONE);
										dash_view.setVisibility(View.VISIBLE);

										setPhotoAdapterMode(TypeDef.Mode.Print);
										WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
										if (device != null) {
											if (mApp.mSocketCh != null) {
												Thread t = new Thread(new Runnable() {
													@Override
													public void run() {

														// check firmware
														String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
														String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
														// Same version parsing as the select-fit print path:
														// V1.2.3 becomes 123.
														int deviceFwVersion = Integer.parseInt(deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", ""));
														int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);
														int checkTestFw = 0;
														if (checkExternalFolder())
															checkTestFw = 1;

														if (HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1, checkTestFw) != 0) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	AppCore.getInstance().showToast(TemplateActivity.this, getString(R.string.alert_fw_update_network_check));
																}
															});
														}
														// Newer firmware or TMD with m_iUrgent 1 opens the
														// urgent dialog with action 0, whose cancel calls
														// printTagAndPrint; other cases print directly.
														if (HttpGetPacket.m_iFirmwareVersion > deviceFwVersion) { // New Firmware
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if (HttpGetPacket.m_iUrgent == 1)
																		urgentUpdtePopup(0);
																	else
																		printTagAndPrint();
																}
															});
														} else if (HttpGetPacket.m_iFirmwareVersion == deviceFwVersion) {
															if (HttpGetPacket.m_iTMDVersion > deviceTMDVersion) { // new
																// tmd
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (HttpGetPacket.m_iUrgent == 1)
																			urgentUpdtePopup(0);
																		else
																			printTagAndPrint();
																	}
																});
															} else {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		printTagAndPrint();
																	}
																});
															}
														} else // Old Firmware
														{
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	printTagAndPrint();
																}
															});
														}
													}
												});
												t.start();

											} else {
												ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.processing);
											}

										} else {
											ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);
										}

										// Also set for the search branches, so a countdown never
										// repeats after the first attempt.
										isExit = true;
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							PLog.e(Log.getStackTraceString(new Throwable()));
						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				}
			}
		};
		mTagThread.start();

		// Records a usage log entry for the tag print.
		SecLogger.insertLog(mApp.getApplicationContext(), "STPP", "tag print");
	}

	/**
	 * Hides the bars and the dash view, shows the QR only for a card bound to this page (not page
	 * 2), then with a connected peer shows progress and either prints after 100 ms when the socket
	 * is open or opens the socket. Without a peer it starts a search. print() runs its own
	 * firmware check.
	 */
	private void ReadyToPrint() {
		pagerIndicatorLy.setVisibility(View.GONE);
		llBottomBtnsLy.setVisibility(View.GONE);
		dash_view.setVisibility(View.GONE);

		if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
			setQrCode();
			deleteQrBtn.setVisibility(View.GONE);

			if (viewPager.getCurrentItem() == 2)
				qrLy.setVisibility(View.GONE);
			else
				qrLy.setVisibility(View.VISIBLE);

		} else {
			qrImg.setVisibility(View.GONE);
			deleteQrBtn.setVisibility(View.GONE);
			qrLy.setVisibility(View.GONE);
		}

		WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
		if (device != null) {
			createProgressDialog(getString(R.string.processing));
			if (mApp.mSocketCh != null) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						setPhotoAdapterMode(TypeDef.Mode.Print);
						print();
					}
				}, 100);

			} else
				mApp.startSocketClient(AppCore.printerHost);
		} else {
			ConnectionService.getInstance().startSearchDevice(this, getDiscoverImpl(), R.string.searching);
		}

		SecLogger.insertLog(mApp.getApplicationContext(), "STPP", "click print button");
	}

	/**
	 * Drops pending search steps and the 30-second progress watchdog kept in
	 * mHandler_ProgressDialogOff.
	 */
	private void removeHandlerAll_SearchDevice() {
		if (mHandler_ProgressDialogOff != null) {
			mHandler_ProgressDialogOff.removeCallbacksAndMessages(null);
		}

		if (mHandler_SearchDevice_PeerDialog != null) {
			mHandler_SearchDevice_PeerDialog.removeCallbacksAndMessages(null);
		}

		if (mHandler_SearchDevice_Wifi != null) {
			mHandler_SearchDevice_Wifi.removeCallbacksAndMessages(null);
		}

		if (mHandler_SearchDevice_WifiPeerDialog != null) {
			mHandler_SearchDevice_WifiPeerDialog.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Built once and shared by the searches this activity starts. onStart shows the progress text.
	 * onEnd dismisses it, then: during an NFC tag a successful search connects to the tagged
	 * address; in the other cases a retry in progress (mCount above 0) connects to
	 * targetDeviceAddress and resets mCount, and otherwise the peer list is shown.
	 */
	private ConnectionService.DiscoverInterface getDiscoverImpl() {
		if (mDiscoverImpl == null) {
			mDiscoverImpl = new ConnectionService.DiscoverInterface() {
				@Override
				public void onStart(String progressContent) {
					createProgressDialog(progressContent);
				}

				@Override
				public void onEnd(boolean success) {
					dismissProgressDialog();

					if (AppCore.getReservedNfcTaggingPhoto()) {
						if (success) {
							connect(AppCore.targetDeviceAddress);
						} else {
							if (mCount > 0) {
								connect(AppCore.targetDeviceAddress);
								mCount = 0;
							} else
								showPeerDialog();
						}
					} else {
						if (success) {
							if (mCount > 0) {
								connect(AppCore.targetDeviceAddress);
								mCount = 0;
							} else
								showPeerDialog();
						} else {
							if (mCount > 0) {
								connect(AppCore.targetDeviceAddress);
								mCount = 0;
							} else
								showPeerDialog();
						}
					}
				}
			};
		}
		return mDiscoverImpl;
	}

	/**
	 * Outcomes: a connected peer only reopens the socket; a single found peer named like the last
	 * connected printer is connected at once; several peers get a single-choice list with the last
	 * connected one marked " *"; no peers give a toast, restore the bars and show the re-search
	 * dialog.
	 */
	private void showPeerDialog() {
		dismissProgressDialog();
		if (mApp.getConnectedPeer() != null)
			mApp.startSocketClient(AppCore.printerHost);
		else if (mApp.mPeers.size() == 1 && mApp.mPeers.get(0).deviceName.equals(AppPreferences.getLastConnectedPrinter(getApplicationContext()))) {
			// The dialog is skipped here, so any peer list already open is closed before
			// connecting.
			WifiP2pDevice device = mApp.mPeers.get(0);
			AppCore.targetDeviceAddress = device.deviceAddress;

			// The progress text shows PRINTER- plus the last five characters of the address in
			// upper case; an address ending in ab:cd reads PRINTER-AB:CD.
			String target_SSID = AppCore.targetDeviceAddress.substring(AppCore.targetDeviceAddress.length() - 5, AppCore.targetDeviceAddress.length());
			createProgressDialog(getString(R.string.connecting_dot) + "\nPRINTER-" + target_SSID.toUpperCase());
			if (peersDialog != null && peersDialog.isShowing()) {
				peersDialog.dismiss();
				peersDialog = null;
			}

			connect(device.deviceAddress);
		} else if (mApp.mPeers.size() > 0) {
			// Disabled until the dialog is shown; its onShow listener enables them again.
			setEnabled_BottomBtn(false);

			// The dialog keeps its own copy of the peers, so the chosen index still matches the
			// names shown if mApp.mPeers changes meanwhile.
			final List<WifiP2pDevice> dialog_mPeers = new ArrayList<WifiP2pDevice>();
			dialog_mPeers.addAll(mApp.mPeers);
			Collections.copy(dialog_mPeers, mApp.mPeers);
			String[] contents = new String[dialog_mPeers.size()];

			String lastConnected = AppPreferences.getLastConnectedPrinter(getApplicationContext());
			for (int i = 0; i < dialog_mPeers.size(); i++)
				if (dialog_mPeers.get(i).deviceName.equals(lastConnected))
					contents[i] = dialog_mPeers.get(i).deviceName + " *";
				else
					contents[i] = dialog_mPeers.get(i).deviceName;

			// An array so the listener can write to it; index 0 holds the choice and starts at 0,
			// matching the item preselected in the list.
			final int[] selectNum = new int[2];

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.select_device));
			builder.setCancelable(false);

			builder.setSingleChoiceItems(contents, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectNum[0] = which;
				}
			});

			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog_mPeers.size() > 0) {
						WifiP2pDevice device = dialog_mPeers.get(selectNum[0]);
						connect(device.deviceAddress);
					} else {
						AppCore.getInstance().showToast(mApp, "dialog_mPeers" + getString(R.string.has_been_initialized));
						refreshPopup();
					}
				}
			});

			// Cancel ends the print flow: progress off, overlay hidden, bars back, and Preview
			// unless the page is Edited; orientation goes back to the sensor outside Edited.
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PLog.d("DEBUG - Cancel :" + which);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							readyToPrintLy.setVisibility(View.GONE);
							showPagerIndicate(getPhotoAdapter());
							dash_view.setVisibility(View.VISIBLE);
							if (getPhotoAdapter() != null && getPhotoAdapter().getCurrentMode() == TypeDef.Mode.Edited) {
								viewPager.setEnabled(false);
							} else {
								setPhotoAdapterMode(TypeDef.Mode.Preview);
							}

							if (mCurrentMode != TypeDef.Mode.Edited) {
								OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								OrientationManager.getInstance().setOrientationStatus(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						}
					});
				}
			});

			// Refresh closes this dialog and searches again; the search's onEnd can open a new
			// list.
			builder.setNeutralButton(getString(R.string.refresh), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					destroyPeerDialog();
					ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);
				}
			});

			// Any earlier list and re-search dialog are closed first so one of them shows at a
			// time.
			destroyPeerDialog();

			dismissReSearchDialog();

			peersDialog = builder.create();

			if (peersDialog != null) {
				peersDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

				peersDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mCurrentMode != TypeDef.Mode.Edit && mCurrentMode != TypeDef.Mode.Edited) {
									setPhotoAdapterMode(TypeDef.Mode.Preview);
								}
							}
						});
					}
				});

				dialogList.add(peersDialog);
				if (peersDialog != null && !peersDialog.isShowing()) {
					if (isFinishing() == false) {
						// Not shown when the activity is finishing or the dialog is already
						// showing; in that case the buttons are enabled at once.
						peersDialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialogInterface) {
								setEnabled_BottomBtn(true);
							}
						});
						peersDialog.show();

						peersDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppFont.dialog_medium);
						peersDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#60c2c6"));

						peersDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(AppFont.dialog_medium);
						peersDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#60c2c6"));

						peersDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTypeface(AppFont.dialog_medium);
						peersDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#60c2c6"));
					}
				} else {
					setEnabled_BottomBtn(true);
				}
			}

		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppCore.getInstance().showToast(mApp, getString(R.string.device_not_found));
					readyToPrintLy.setVisibility(View.GONE);
					showPagerIndicate(getPhotoAdapter());
					dash_view.setVisibility(View.VISIBLE);
					if (mCurrentMode != TypeDef.Mode.Edit && mCurrentMode != TypeDef.Mode.Edited) {
						setPhotoAdapterMode(TypeDef.Mode.Preview);
					}

					refreshPopup();
				}
			});

		}
	}

	/**
	 * Dismisses, untracks and forgets the peer list; nothing happens when none exists.
	 */
	private void destroyPeerDialog() {
		if (peersDialog != null) {
			peersDialog.dismiss();
			dialogList.remove(peersDialog);
			peersDialog = null;
		}
	}

    /**
     * Asks Wi-Fi Direct to connect with push-button WPS and groupOwnerIntent 0, the lowest value,
     * so this phone prefers to be the client. A null address goes straight to the re-search
     * dialog. onSuccess does nothing here; onFailure resets the tag state and, unless the reason
     * is WifiP2pManager.BUSY (2), shows a toast and either finishes (tag launch) or offers a new
     * search.
     */
    public void connect(final String address) {
        if (address == null) {

            refreshPopup();
            return;
        }

        // Stored first so retries from createProgressDialog and discovery callbacks reconnect to
        // the same address.
        AppCore.targetDeviceAddress = address;
        final WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = address;
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = 0;

        if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // config was just given a non-null address, so this branch shows the
                    // connecting text.
                    if (config.deviceAddress == null) {
                        dismissProgressDialog();
                        refreshPopup();
                    } else {
                        String target_SSID = config.deviceAddress.substring(config.deviceAddress.length() - 5, config.deviceAddress.length());

                        createProgressDialog(getString(R.string.connecting_dot) + "\nPRINTER-" + target_SSID.toUpperCase());
                    }
                }
            });

            if (config != null) {

                mApp.mP2pMan.connect(mApp.mP2pChannel, config, new ActionListener() {

                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onFailure(int reason) {
                        PLog.d("connect fail. Reason : " + reason);

                        taggedOnce = 0;
                        AppCore.setReservedNfcTaggingPhoto(false);
                        if (reason != 2) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    AppCore.getInstance().showToast(TemplateActivity.this, getString(R.string.check_device_power));
                                    if (moveToTaskbackreservedNfcTaggingPhoto) {
                                        finish();
                                    } else {
                                        dismissProgressDialog();
                                        refreshPopup();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows or reuses the one progress dialog and arms a 30-second watchdog. Each expiry raises
     * mCount: up to three times it cancels the pending connect and searches again after 1000 ms,
     * then re-arms; the fourth gives up with the re-search dialog. Example: expiries at 30, 60 and
     * 90 s retry, and at 120 s it stops. A message of a single space shows and then dismisses the
     * dialog.
     */
    private void createProgressDialog(final String message) {
        PLog.d("createProgressDialog");

        // Calling again replaces the pending watchdog with a fresh 30 seconds but keeps mCount.
        if (mHandler_ProgressDialogOff == null) {
            mHandler_ProgressDialogOff = new Handler();
        } else {
            mHandler_ProgressDialogOff.removeCallbacksAndMessages(null);
        }

        Runnable retry = new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mCount++;
                        if (mCount > 3) {
                            PLog.d("onProgress - retry fail");

                            dismissProgressDialog();
                            refreshPopup();
                            mCount = 0;
                            taggedOnce = 0;
                        } else {
                            PLog.d("onProgress - retry " + mCount);

                            if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {
                                mApp.mP2pMan.cancelConnect(mApp.mP2pChannel, new ActionListener() {

                                    @Override
                                    public void onSuccess() {
                                        PLog.d("onProgress - cancelConnect success");
                                        dismissReSearchDialog();
                                        ConnectionService.getInstance().findP2pChannel(TemplateActivity.this, getDiscoverImpl(), R.string.searching, 1000, true);
                                    }

                                    @Override
                                    public void onFailure(int reason) {
                                        PLog.d("onProgress - cancelConnect fail");
                                        dismissReSearchDialog();
                                        ConnectionService.getInstance().findP2pChannel(TemplateActivity.this, getDiscoverImpl(), R.string.searching, 1000, true);
                                    }
                                });
                            }

                            // this is the inner runnable, so re-posting it repeats the same
                            // count-and-retry step every 30 seconds.
                            mHandler_ProgressDialogOff.postDelayed(this, 30000);
                        }
                    }
                });
            }
        };
        mHandler_ProgressDialogOff.postDelayed(retry, 30000);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isFinishing())
                    return;

                try {
                    // A dialog that already exists is reused with the new text instead of stacking
                    // a second one.
                    if (progressDialog != null) {

                        progressDialog.setMessage(message);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                        progressDialog.show();
                    } else {

                        try {
                            progressDialog = new ProgressDialog(TemplateActivity.this);
                            progressDialog.setMessage(message);
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(true);
                            progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                            dialogList.add(progressDialog);
                            progressDialog.show();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            PLog.e(Log.getStackTraceString(new Throwable()));
                        }
                    }

                    if (message.equals(" ")) {
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }
            }
        });
    }

    /**
     * Stops the watchdog at once, then on the UI thread dismisses and forgets the dialog. It also
     * dismisses the re-search dialog, which resets the NFC tag state. Exceptions in that step are
     * swallowed.
     */
    private void dismissProgressDialog() {
        PLog.d("dismissProgressDialog");

        if (mHandler_ProgressDialogOff != null) {
            mHandler_ProgressDialogOff.removeCallbacksAndMessages(null);

        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (progressDialog != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        dialogList.remove(progressDialog);
                        progressDialog = null;
                    }
                    dismissReSearchDialog();

                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Removes the current Wi-Fi Direct group after closing the progress dialog; only failure is
     * reported, by toast.
     */
    public void disconnect() {
        dismissProgressDialog();
        if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {

            mApp.mP2pMan.removeGroup(mApp.mP2pChannel, new ActionListener() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reasonCode) {
                    AppCore.getInstance().showToast(TemplateActivity.this, getString(R.string.disconnect_failed));
                }
            });
        }
    }

    /**
     * Marks the printer disconnected and offers a new search.
     */
    public void disconnected() {
        PrinterManager.getInstance().status = PrinterManager.STATUS.DISCONNECTED;
        refreshPopup();
    }


    /**
     * Runs on event 179. With a tag launch pending it shows the ready overlay and runs a
     * three-second countdown like TaggedReadyToPrint, using isConnectedExit and its own counter,
     * that ends in print() unless editing. Without one it switches the page to Print and prints at
     * once unless in Edit or Pen.
     */
    public void connected() {
        AppCore.getInstance().showToast(this, getString(R.string.connect_success));

        dismissProgressDialog();

        if (moveToTaskbackreservedNfcTaggingPhoto) {

            readyToPrintLy.setVisibility(View.VISIBLE);
            pagerIndicatorLy.setVisibility(View.GONE);
            llBottomBtnsLy.setVisibility(View.GONE);
            dash_view.setVisibility(View.VISIBLE);

            if (photo.getvCard() == null) {

                qrLy.setVisibility(View.GONE);
            }

            // Ring and digit start at 0 and 3; the loop below uses the same 30 ms ticks and 3
            // minus ticks/33 arithmetic as the tag countdown.
            ConnectedReadyToPrintProgress = 0;
            donutProgress.setProgress(ConnectedReadyToPrintProgress);
            donutProgress.setRotation(270);
            progressText.setText("3");

            isTaggingSelectFit = true;
            viewPager.setPagingEnabled(false);
            isConnectedExit = false;

            mConnectedThread = new Thread() {
                public void run() {
                    try {
                        while (!isConnectedExit) {
                            Thread.sleep(30);
                            try {
                                if (ConnectedReadyToPrintProgress < 101) {
                                    ConnectedReadyToPrintProgress++;
                                }

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        donutProgress.setProgress(ConnectedReadyToPrintProgress * 3);
                                        int intTime = 3 - (ConnectedReadyToPrintProgress / 33);
                                        int intCountDown = (intTime > 0) ? intTime : 0;
                                        if (intCountDown > 0) {
                                            progressText.setText("" + intCountDown);
                                        } else {
                                            progressText.setText("");
                                            if (ConnectedReadyToPrintProgress > 101) {
                                                isConnectedExit = true;
                                            }
                                        }
                                        // Back press ends the loop and returns orientation to the
                                        // sensor; the early return skips the print step.
                                        if (mBackPress) {
                                            isConnectedExit = true;
                                            OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                            OrientationManager.getInstance().setOrientationStatus(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                            return;
                                        }

                                        // The print step runs once, the first time this UI
                                        // runnable reads a value of 100 or more.
                                        if (!isConnectedExit && ConnectedReadyToPrintProgress >= 100) {
                                            readyToPrintLy.setVisibility(View.GONE);
                                            dash_view.setVisibility(View.VISIBLE);
                                            setPhotoAdapterMode(Mode.Print);
                                            WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
                                            if (device != null) {
                                                if (mApp.mSocketCh != null) {
                                                    // Edit, Pen and Edited pages do not print from this
                                                    // countdown.
                                                    if (mCurrentMode == Mode.Edit || mCurrentMode == Mode.Pen || mCurrentMode == Mode.Edited) {
                                                        //nothing to do
                                                    } else {
                                                        print();
                                                    }
                                                } else {
                                                    ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.processing);
                                                }

                                            } else {
                                                ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);

                                            }
                                            // Set after every attempt, including the search
                                            // branches, so the countdown does not restart.
                                            isConnectedExit = true;
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                PLog.e(Log.getStackTraceString(new Throwable()));
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                }
            };
            mConnectedThread.start();


        } else {
            // The non-tag path only skips printing in Edit and Pen; an Edited page prints here.
            setPhotoAdapterMode(Mode.Print);
            if (mCurrentMode == Mode.Edit || mCurrentMode == Mode.Pen) {
                //nothing to do
            } else {
                print();
            }
        }
    }

    /**
     * Maps substrings of the shared URL to an SNS type and marks the image as a web image (type
     * 1): instagram 1, youtu.be 4, goo.gl and the two Google Photos patterns 5,
     * com.tencent.mobileqq 6, com.tencent.mm 7. firstAutoScroll false lets refreshAdpaterItems
     * jump to the SNS page.
     */
    private void checkClipUrl() {

        if (clip_url != null) {

            if (clip_url.contains("instagram")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(1);
            } else if (clip_url.contains("youtu.be")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(4);
            } else if (clip_url.contains("goo.gl")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(5);
            } else if (clip_url.contains("photos.google.com")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(5);
            } else if (clip_url.contains("google.android.apps.photos")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(5);
            } else if (clip_url.contains("com.tencent.mobileqq")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(6);
            } else if (clip_url.contains("com.tencent.mm")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(7);
            }
        }

    }

    /**
     * Maps a content URI to its MediaStore DATA file path. Returns null when the query yields no
     * cursor, no DATA column or no row. The cursor is closed on every path,
     * including the return.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Looks up the gallery entry whose image URI equals the file path of the content URI; with no
     * match, including a null path, a new empty Photo is returned.
     */
    private Photo getGalleryPhotoData(Uri contentUri) {
        Photo photo = new Photo();

        String path = getRealPathFromURI(contentUri);

        ArrayList<Photo> photos = PhotoManager.getInstance().getAllPhotos(this);
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getImgUri().equals(path)) {
                photo = photos.get(i);
                break;
            }
        }

        return photo;
    }

    private void checkCurrentTargetPhoto() {

        // The action is read from this activity's intent, while the share data may come from
        // AppCore's saved intent; the default string never equals from_nfc.
        String checkIntent = "intentCheck";

        if (getIntent() != null && getIntent().getAction() != null)
            checkIntent = getIntent().getAction();

        Intent intent;
        if (AppCore.getActionIntent() != null) {
            intent = AppCore.getActionIntent();
        } else {
            intent = getIntent();
        }

        if ((Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) && intent.getType() != null && intent.getType().startsWith("image/")) {

            if (!checkIntent.equals("from_nfc")) {
                Uri imageUri;
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                } else {
                    int index = 0;
                    ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (uriList != null && uriList.size() > 0) {
                        imageUri = uriList.get(index);
                        PLog.d("DEBUG - checkCurrentTargetPhoto() - uri : " + imageUri);
                        PLog.d("DEBUG - checkCurrentTargetPhoto() - list.size() : " + uriList.size());
                    } else {
                        imageUri = null;
                    }
                }

                if (imageUri != null) {

                    // Gallery photos keep their existing card, unlike the other branches, which
                    // clear it.
                    if (imageUri.toString().contains("@media/external")) {
                        photo = getGalleryPhotoData(imageUri);
                        clip_url = "";
                        PhotoManager.getInstance().setCurrentTargetPhoto(photo);
                    } else {
                        // Web targets get the URI text as their URL, and checkClipUrl derives the
                        // SNS type from it.
                        photo = PhotoManager.getInstance().setImageUriToTargetPhoto(this.getApplicationContext(), imageUri);
                        photo.setvCard(null);

                        clip_url = imageUri.toString();
                        photo.setUrl(clip_url);
                        checkClipUrl();
                    }
                    init();
                } else {
                    finish();
                }

            } else {
                photo = PhotoManager.getInstance().getCurrentTargetPhoto();
                if (photo != null) {
                    photo.setvCard(null);
                    clip_url = PhotoManager.getInstance().getCurrentTargetUrl();
                    init();

                } else {
                    finish();
                }
            }

        } else {
            photo = PhotoManager.getInstance().getCurrentTargetPhoto();
            if (photo != null) {
                photo.setvCard(null);
                clip_url = PhotoManager.getInstance().getCurrentTargetUrl();
                init();

            } else {
                finish();
            }
        }
    }

    private int getHashCode() {
        return mHashCode;
    }

    /**
     * Decodes the photo on a pool thread with Glide, fitted into the display size capped at
     * 1080x1920, with memory and disk caches off. Local images (type 0) load from a file, using
     * the original URI when birth type is 1; web images (type 1) load from their URI.
     * onPostExecute builds the pages only while the activity lives and a bitmap exists.
     */
    private void init() {

        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {

                int w = DisplayUtil.getDisplayWidthPixels(TemplateActivity.this);
                int h = DisplayUtil.getDisplayheightPixels(TemplateActivity.this);
                // Example: a 1440x2560 display asks for at most 1080x1920; fitCenter keeps the
                // aspect ratio inside that box.
                if (w > 1080) {
                    w = 1080;
                }
                if (h > 1920) {
                    h = 1920;
                }

                if (photo.getImgType() == 0) {
                    String url = null;
                    // Birth type 1 is set by the print button, so a reload after printing starts
                    // from the original rather than the saved render.
                    if (photo.getBirthType() == 1)
                        url = photo.getOrgUri();

                    if (url == null)
                        url = photo.getImgUri();

                    try {
                        // The previous preview is recycled before it is replaced.
                        CommonUtils.recycleBitmap(targetBitmap);
                        // The second diskCacheStrategy call replaces the first, so disk caching is
                        // off; the signature still keys on URL and file date.
                        targetBitmap = Glide.
                                with(TemplateActivity.this).
                                load(new File(url)).
                                asBitmap().
                                fitCenter().
                                diskCacheStrategy(DiskCacheStrategy.RESULT).
                                signature(new StringSignature("preview-" + url + photo.getFileDate())).
                                diskCacheStrategy(DiskCacheStrategy.NONE). //disable disk caching
                                skipMemoryCache(true).
                                format(DecodeFormat.PREFER_ARGB_8888).
                                into(w, h).
                                get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                } else if (photo.getImgType() == 1) {
                    try {

                        CommonUtils.recycleBitmap(targetBitmap);
                        targetBitmap = Glide.
                                with(TemplateActivity.this).
                                load(photo.getImgUri()).
                                asBitmap().
                                fitCenter().
                                diskCacheStrategy(DiskCacheStrategy.NONE). //disable disk caching
                                skipMemoryCache(true).
                                format(DecodeFormat.PREFER_ARGB_8888).
                                into(w, h).
                                get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                }

                if (targetBitmap != null) {
                }

                return targetBitmap;

            }

            @Override
            protected void onPostExecute(Object result) {

                // Load failures leave targetBitmap null and the pages are not built.
                if (getHashCode() != 0 && targetBitmap != null) {
                    refreshAdpaterItems();
                }

                super.onPostExecute(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds the page items and adapter, keeps all pages alive offscreen, then picks the start
     * page: a saved page (last_temp under 100) wins; on the session's first scroll a shared SNS
     * photo goes to page 3 and others to TypeDef.getSelectPhotoType(); later calls move only when
     * the current item's type differs from that selection. PhotoAdapter's print-complete callback
     * calls it too.
     */
    private void refreshAdpaterItems() {
        initTempleteList();
        // A limit equal to the item count keeps every page in memory, so edits on other pages are
        // not lost while swiping.
        viewPager.setOffscreenPageLimit(mItemList.size());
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
        // setList runs after goToTamplate has already moved the pager.
        photoAdapter.setList(mItemList);
    }


    /**
     * Clears and refills mItemList in the fixed page order and creates the PhotoAdapter with the
     * decoded bitmap. The blurred overlay gets a radius-15 blur of the photo as its dimmed layer,
     * and both overlays start at THREEbyFOUR on a portrait screen or FOURbyTHREE on a landscape
     * one.
     */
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
        // Blur failures are logged and the blurred overlay keeps its previous layer.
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
        // Chooses the SNS page icon from the same URL patterns checkClipUrl uses; no match or a
        // null URL leaves it null.
        SnsPhotoAdapterItem.CHECK_SNS_ICON check_sns_type = null;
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
        mItemList.add(new BasicPhotoAdapterItem(this));
        // During a tag, the saved fit choice (true: MATRIX, false: CENTER_CROP) is sent as message
        // 12289 with P1 31.
        if (captureTagProcess) {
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
        // Moving the crop frame on the mask page or changing a sticker's matrix closes the popup.
        maskAdapterItem.setCallbackMaskOverlayViewChangeListener(new MaskOverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
            }

            @Override
            public void onCropMoveDown() {
                hideFuncBtn_PopupMenu();
            }
        });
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

        // When the adapter reports a finished print the pages are rebuilt.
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
     * Enters Edit on the current page. If another page already holds a finished edit, checkEdit
     * asks first and rebuilds instead. Otherwise it snapshots pen strokes, switches Preview pages
     * to the original image, prepares the ratio popup (mask, 3 buttons) or size popup (ID, 4
     * buttons), places the QR area and saves the current card in mVCard for change checks.
     */
    private synchronized void startEditMode() {
        // Example: lastEditPos 1, lastEditDone 1 and current page 3 open checkEdit; with
        // lastEditDone -1 Edit starts directly.
        if (-1 != lastEditPos && lastEditPos != viewPager.getCurrentItem() && -1 != lastEditDone) {
            checkEdit(viewPager.getCurrentItem(), TypeDef.Mode.Edit);
        } else {
            if (null != getPhotoAdapter()) {
                setSPenSurface();
                if (mCurrentMode == TypeDef.Mode.Preview) {
                    getPhotoAdapter().setOriPreviewImage();
                }
                mPreviousMode = mCurrentMode;
                mCurrentMode = TypeDef.Mode.Edit;
                lastEditPos = viewPager.getCurrentItem();
                int mType = getPhotoAdapter().getMType();
                if (mType == 2 || mType == 1) {
                    if (mType == 1) {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int s_width = dm.widthPixels;
                        int s_height = dm.heightPixels;
                        // The mask ratio images follow the screen's shape: THREEbyFOUR when
                        // narrower than tall, FOURbyTHREE otherwise.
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
                            // The mask item receives both overlay views so its ratio changes can
                            // resize them.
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
                    params.topMargin = cardAdapter.getImageHeight() - params.height;
                    qrLy.setLayoutParams(params);
                } else if (mType != 2) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) qrLy.getLayoutParams();
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    qrLy.setLayoutParams(params);
                }
                // The ID page never shows a QR in Edit. Other pages show the real code with its
                // delete button when the card belongs to this page, or the placeholder, which
                // opens QRActivity when tapped.
                if (mType == 2 )
                {
                    qrLy.setVisibility(View.GONE);
                    deleteQrBtn.setVisibility(View.GONE);
                }
                else {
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
                    mVCard = photo.getvCard();
                }
                // The page item switches to Edit before the bars are hidden.
                setPhotoAdapterMode(TypeDef.Mode.Edit);
                sPenResultImageView.setVisibility(View.VISIBLE);
                // Alpha 50 of 255, about 20% opacity, lets the pen strokes show faintly over the
                // page being edited.
                sPenResultImageView.setImageAlpha(50);
                pagerIndicatorLy.setVisibility(View.GONE);
                llBottomBtnsLy.setVisibility(View.GONE);
                dash_view.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
                func_clicked = false;
            }
        }
    }


    /**
     * Enters pen mode: renders mainLayout to a bitmap and sets it as the pen page's volatile
     * background, so strokes are drawn over the current template, records the object count in
     * oldPenHistory as the undo floor, and shows the pen container. Another page with a finished
     * edit goes through checkEdit first.
     */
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
                // The previous capture is recycled before mainLayout is rendered again.
                CommonUtils.recycleBitmap(mainLayoutBitmap);
                WebImageLoadManager webImageLoadManager = new WebImageLoadManager();
                // The page document's orientation is passed so the capture matches the pen page.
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
                // Objects present now are from earlier sessions; undo and the back checks compare
                // against this count.
                oldPenHistory = mSpenPageDoc.getObjectCount(true);
                setPhotoAdapterMode(TypeDef.Mode.Pen);
                if (spenViewContainer != null) spenViewContainer.setVisibility(View.VISIBLE);
                llBottomBtnsLy.setVisibility(View.GONE);
                dash_view.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Leaves Edit or Pen without keeping this session's changes. It restores the popup selection
     * from the item's before values, undoes pen strokes and clears history in Pen, restores the
     * saved card in Edit, then returns to Edited when the session started from an Edited page, or
     * to Preview, where the card is dropped and the pager re-enabled.
     */
    private void backEdit(final TypeDef.Mode mode) {
        // The ID and mask items keep the choice made before Edit, so the popup shows that size or
        // ratio next time; an unknown mask choice falls back to button 1.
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
        // Mode 0 makes the next create() open the saved page in Preview.
        setLastMode(0);
        photo.setIsChanged(true);
        if (mode == TypeDef.Mode.Pen) {
            // undoAll rolls back to the last clearHistory, which doneEdit runs, so strokes kept in
            // earlier sessions remain.
            mSpenPageDoc.undoAll();
            mSpenPageDoc.setVolatileBackgroundImage(null);
            // The capture is posted so the surface has redrawn after the undo before the snapshot
            // is taken.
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
            // mVCard is the card from when Edit started; restoring it undoes QR changes made in
            // this session.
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
        // Clears the fade animations attached by event 18.
        if (null != doneBtn.getAnimation()) {
            doneBtn.clearAnimation();
        }
        if (null != qrLy.getAnimation()) {
            qrLy.clearAnimation();
        }
        // Example: an Edited page entered Edit again, so mPreviousMode is Edited and the page
        // returns to Edited with its earlier result.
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
            lastEditDone = viewPager.getCurrentItem();
            viewPager.setEnabled(false);
        } else {
            // true tells the page item the change comes from the back path.
            setPhotoAdapterMode(TypeDef.Mode.Preview, true);
            if (spenViewContainer != null) spenViewContainer.setVisibility(View.GONE);
            mPreviousMode = mCurrentMode;
            mCurrentMode = TypeDef.Mode.Preview;
            if (PrinterManager.getInstance().isAllPrintFinished()) {
                llPrintListBtn.setVisibility(View.GONE);
            } else {
                llPrintListBtn.setVisibility(View.VISIBLE);
            }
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

	/**
	 * Keeps the session's changes and moves to Edited. In Pen it captures the surface into the
	 * snapshot, clears history and recorded objects and raises oldPenHistory to the current count,
	 * so later undo cannot remove these strokes. In Edit it binds any card to the current page
	 * with setTemplateType, which later code compares with the pager to decide where the QR shows.
	 */
	private synchronized void doneEdit(TypeDef.Mode mode) {
		// Mode 0 is saved, so a rebuild opens the saved page in Preview even though it holds a
		// finished edit.
		setLastMode(0);
		photo.setIsChanged(true);
		if (mode == TypeDef.Mode.Pen) {
			// Drops the template snapshot so the capture holds only the strokes.
			mSpenPageDoc.setVolatileBackgroundImage(null);
			if (null != mSpenSurfaceView) {
				try {
					sPenResultImageView.setImageBitmap(mSpenSurfaceView.captureCurrentView(false));
				} catch (IllegalStateException e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				}
			}
			mSpenPageDoc.clearHistory();
			mSpenPageDoc.clearRecordedObject();
			oldPenHistory = mSpenPageDoc.getObjectCount(true);
			setPhotoAdapterMode(TypeDef.Mode.Edited);
			mUndoBtn.setEnabled(false);
			closeSettingView();
		} else if (mode == TypeDef.Mode.Edit) {
			funcBtn.bringToFront();
			setPhotoAdapterMode(TypeDef.Mode.Edited);
			if (photo.getvCard() != null) {
				photo.setTemplateType(viewPager.getCurrentItem());
			}
		}

		if (spenViewContainer != null) {
			spenViewContainer.setVisibility(View.GONE);
		}

		mPreviousMode = mCurrentMode;
		mCurrentMode = TypeDef.Mode.Edited;

		deleteQrBtn.setVisibility(View.GONE);
		if (viewPager.getCurrentItem() == 2) {
			qrLy.setVisibility(View.GONE);
		} else {
			if (photo.getvCard() == null) {
				qrLy.setVisibility(View.GONE);
			} else {
				qrLy.setVisibility(View.VISIBLE);
			}
			mVCard = photo.getvCard();
		}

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
		// Recording the page here makes startEditMode and startPenMode ask before editing a
		// different page.
		lastEditDone = viewPager.getCurrentItem();
		viewPager.setEnabled(false);
	}

	/**
	 * Clears the pen background and, after a post, redraws the surface and copies the current
	 * strokes into the snapshot. Nothing is captured while the surface has no size yet, and
	 * capture failures are logged.
	 */
	private void setSPenSurface() {
		if (mSpenSurfaceView != null && mSpenPageDoc != null && mSpenPageDoc.isValid()) {
			mSpenPageDoc.setVolatileBackgroundImage(null);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mSpenSurfaceView.update();
					if (mSpenSurfaceView.getWidth() > 0 && mSpenSurfaceView.getHeight() > 0) {
						try {
							Bitmap bm = mSpenSurfaceView.captureCurrentView(false);
							sPenResultImageView.setImageBitmap(bm);
						} catch (Exception e) {
							e.printStackTrace();
							PLog.e(Log.getStackTraceString(new Throwable()));
						}
					}
				}
			});
		}
	}

	/**
	 * Confirms a reset; OK sends command 13, which drops the card and rebuilds the screen.
	 */
	private void resetEditDataAlertDialog() {
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitleText("");
		String text = getString(R.string.template_reset_message);
		dialog.setDesText(text);
		text = getString(R.string.template_reset_btn_reset).toUpperCase();
		dialog.setOkBtnText(text);
		text = getString(R.string.cancel);
		dialog.setCancelBtnText(text);
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogList.remove(dialog);
				sendMessage(8193, 13, mCurrentMode.ordinal());
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogList.remove(dialog);
			}
		});
		dialogList.add(dialog);
		dialog.show();
		dialog.hideTitle();
	}

	/**
	 * Asks before editing a second page. OK saves the current page as the template, saves the
	 * wanted mode (1 Edit, 2 Pen, 0 otherwise) and sends command 3 to recreate; create() then
	 * reopens this page in that mode after one second with a rebuilt screen.
	 */
	private void checkEdit(final int current_item, final TypeDef.Mode edit) {

		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitleText("");
		String text = getString(R.string.content_that_was_previously);
		dialog.setDesText(text);
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogList.remove(dialog);
				lastEditPos = viewPager.getCurrentItem();
				TypeDef.setLastTemplate(getApplicationContext(), lastEditPos);
				if (edit == TypeDef.Mode.Edit) {
					setLastMode(1);
				} else if (edit == TypeDef.Mode.Pen) {
					setLastMode(2);
				} else {
					setLastMode(0);
				}
				sendMessage(8193, 3);
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogList.remove(dialog);
			}
		});
		dialogList.add(dialog);
		dialog.show();
		dialog.hideTitle();
	}

	private int getLastMode() {
		int lastMode = TypeDef.getLastMode(getApplicationContext());
		return lastMode;
	}

	/**
	 * Values are 0 for Preview, 1 for Edit and 2 for Pen, as checkEdit writes them and create()
	 * reads them.
	 */
	private void setLastMode(int mode) {
		TypeDef.setLastMode(getApplicationContext(), mode);
	}

	/**
	 * Compares firmware on a worker thread, then acts on the UI thread. Newer firmware or TMD goes
	 * to the urgent dialog or printTagAndPrint. Otherwise the photo is queued: an already printed,
	 * unchanged photo with lastEditPos -1 is queued as it is, if not already present; any other is
	 * rendered to a JPEG and a new Photo pointing at that file is queued. Both end in
	 * startPrintActivity.
	 */
	private void print() {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Check print firmware version.
				String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
				String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
				// Same parsing as the other checks: V1.2.3 becomes 123.
				int deviceFwVersion = Integer.parseInt(deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", ""));
				int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);
				// Sends 1 as the test flag when the folder named by checkTrigerFolder exists.
				boolean checkTestFw = checkExternalFolder();
				int retval = HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1,
						checkTestFw == true ? 1 : 0);
				if (0 != retval) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppCore.getInstance().showToast(TemplateActivity.this,
									getString(R.string.alert_fw_update_network_check));
						}
					});
				}
				// Version Popup
				if (HttpGetPacket.m_iFirmwareVersion > deviceFwVersion) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The progress dialog closes before the urgent dialog or the direct
							// print takes over.
							dismissProgressDialog();
							if (HttpGetPacket.m_iUrgent == 1) {
								urgentUpdtePopup(0);
							} else {
								printTagAndPrint();
							}
						}
					});
				} else if (HttpGetPacket.m_iFirmwareVersion == deviceFwVersion) {
					if (HttpGetPacket.m_iTMDVersion > deviceTMDVersion) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								if (HttpGetPacket.m_iUrgent == 1) {
									urgentUpdtePopup(0);
								} else {
									printTagAndPrint();
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Photo in Card.
								if (photo.getvCard() != null
										&& photo.getTemplateType() == viewPager.getCurrentItem()) {
									setQrCode();
									deleteQrBtn.setVisibility(View.GONE);
									if (viewPager.getCurrentItem() == 2) {
										qrLy.setVisibility(View.GONE);
									} else {
										qrLy.setVisibility(View.VISIBLE);
									}
								} else {
									qrImg.setVisibility(View.GONE);
									deleteQrBtn.setVisibility(View.GONE);
									qrLy.setVisibility(View.GONE);
								}
								// The Print mode switch is posted 10 ms later, after the QR area
								// has been set.
								if (mItemList != null && mItemList.size() > 0) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											setPhotoAdapterMode(TypeDef.Mode.Print);
										}
									}, 10);
								}

								// Hides the clipboard URL bar on the main screen, if that screen
								// exists.
								if (AppCore.mainActivity != null && AppCore.mainActivity.clipboardUrlLy != null) {
									AppCore.mainActivity.clipboardUrlLy.setVisibility(View.GONE);
								}
								if (photo.isPrinted() && !photo.isChanged() && lastEditPos == -1) {
									// Add to printlist.
									if (!PrinterManager.getInstance().isEqualPhoto(photo)) {

										PrinterManager.getInstance().addPhotoToPrintQueue(photo);
									}
									// Go to Printlist.
									startPrintActivity();
									photo.setvCard(null);
									dismissProgressDialog();
								} else {
									// The AsyncTask only orders the steps: onPreExecute shows
									// progress and onPostExecute renders and saves on the UI
									// thread; doInBackground does no work.
									new AsyncTask<Object, Object, Object>() {
										String saved_file;

										@Override
										protected void onPreExecute() {
											createProgressDialog(getString(R.string.processing));
											super.onPreExecute();
										}

										@Override
										protected Object doInBackground(Object[] params) {
											return null;
										}

										@Override
										protected void onPostExecute(Object o) {
											saved_file = saveFile();
											File files = saved_file != null ? new File(saved_file) : null;
											if (files != null && files.exists()) {
											}
											if (saved_file != null) {
												// Add to printlist.
												if (AppCore.mainActivity != null) {
													AppCore.mainActivity.refreshList();
												}
												// The new Photo is built from photo, points at the
												// saved file, keeps the previous image as its
												// OrgUri, is marked local and unchanged, and becomes
												// PhotoManager's current target before it is queued.
												Photo saved_photo = new Photo(photo);
												saved_photo.setOrgUri(photo.getImgUri());
												saved_photo.setImgType(0);
												saved_photo.setImgUri(saved_file);
												saved_photo.setIsChanged(false);
												PhotoManager
														.getInstance()
														.setCurrentTargetPhoto(saved_photo);
												PrinterManager.getInstance().addPhotoToPrintQueue(saved_photo);
												// Go to Printlist.
												startPrintActivity();

												photo.setvCard(null);
												dismissProgressDialog();
											}
											super.onPostExecute(o);
										}
									}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}
						});
					}
				} else {
					// Older printer firmware than the server reports: the photo is queued without
					// any update prompt.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					// Photo in Card.
					if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
						setQrCode();
						deleteQrBtn.setVisibility(View.GONE);
						if (viewPager.getCurrentItem() == 2) {
							qrLy.setVisibility(View.GONE);
						} else {
							qrLy.setVisibility(View.VISIBLE);
						}
					} else {
						qrImg.setVisibility(View.GONE);
						deleteQrBtn.setVisibility(View.GONE);
						qrLy.setVisibility(View.GONE);
					}
					if (mItemList != null && mItemList.size() > 0) {
						// Already on the UI thread, so runOnUiThread runs this at once.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										setPhotoAdapterMode(TypeDef.Mode.Print);
									}
								}, 10);
							}
						});
					}

					if (AppCore.mainActivity != null && AppCore.mainActivity.clipboardUrlLy != null) {
						AppCore.mainActivity.clipboardUrlLy.setVisibility(View.GONE);
					}
					if (photo.isPrinted() && !photo.isChanged() && lastEditPos == -1) {
						// Add to printlist.
						if (!PrinterManager.getInstance().isEqualPhoto(photo)) {

							PrinterManager.getInstance().addPhotoToPrintQueue(photo);
						}
						// Go to Printlist.
						startPrintActivity();
						photo.setvCard(null);
						dismissProgressDialog();
					} else {
						new AsyncTask<Object, Object, Object>() {
							String saved_file;

							@Override
							protected void onPreExecute() {
								createProgressDialog(getString(R.string.processing));
								super.onPreExecute();
							}

							@Override
							protected Object doInBackground(Object[] params) {
								return null;
							}

							@Override
							protected void onPostExecute(Object o) {
								saved_file = saveFile();
								File files = saved_file != null ? new File(saved_file) : null;
								if (files != null && files.exists()) {
								}
								if (saved_file != null) {
									// Add to printlist.
									if (AppCore.mainActivity != null) {
										AppCore.mainActivity.refreshList();
									}
									Photo saved_photo = new Photo(photo);
									saved_photo.setOrgUri(photo.getImgUri());
									saved_photo.setImgType(0);
									saved_photo.setImgUri(saved_file);
									saved_photo.setIsChanged(false);
									PhotoManager.getInstance().setCurrentTargetPhoto(saved_photo);
									PrinterManager.getInstance().addPhotoToPrintQueue(saved_photo);
									// Go to Printlist.
									startPrintActivity();

									photo.setvCard(null);
									dismissProgressDialog();
								}
								super.onPostExecute(o);
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
						}
					});
				}
			}
		});
		t.start();

	}

	/**
	 * Same queueing as print()'s UI step but without a firmware check, and with two differences:
	 * photo itself is changed to point at the saved file instead of a new Photo being queued, and
	 * PhotoManager's target is left as it is. Progress is shown before the branch.
	 */
	private void printTagAndPrint() {
		// Photo in Card.
		if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
			setQrCode();
			deleteQrBtn.setVisibility(View.GONE);
			if (viewPager.getCurrentItem() == 2) {
				qrLy.setVisibility(View.GONE);
			} else {
				qrLy.setVisibility(View.VISIBLE);
			}
		} else {
			qrImg.setVisibility(View.GONE);
			deleteQrBtn.setVisibility(View.GONE);
			qrLy.setVisibility(View.GONE);
		}
		// The 10 ms post lets the QR area settle before the page switches to Print.
		if (mItemList != null && mItemList.size() > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setPhotoAdapterMode(TypeDef.Mode.Print);
				}
			}, 10);
		}

		if (AppCore.mainActivity != null && AppCore.mainActivity.clipboardUrlLy != null) {
			AppCore.mainActivity.clipboardUrlLy.setVisibility(View.GONE);
		}
		createProgressDialog(getString(R.string.processing));
		if (photo.isPrinted() && !photo.isChanged() && lastEditPos == -1) {
			// Add to printlist.
			if (!PrinterManager.getInstance().isEqualPhoto(photo)) {
				PrinterManager.getInstance().addPhotoToPrintQueue(photo);
			}
			// Go to Printlist.
			startPrintActivity();
			photo.setvCard(null);
			dismissProgressDialog();
		} else {
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Object doInBackground(Object[] params) {
					return null;
				}

				@Override
				protected void onPostExecute(Object o) {
					String savedFile = saveFile();
					File files = savedFile != null ? new File(savedFile) : null;
					if (files != null && files.exists()) {
					}
					if (savedFile != null) {
						// Add to printlist.
						if (AppCore.mainActivity != null) {
							AppCore.mainActivity.refreshList();
						}
						// The same object now holds the saved file, so a later reuse check in
						// print() sees it as unchanged.
						photo.setOrgUri(photo.getImgUri());
						photo.setImgType(0);
						photo.setImgUri(savedFile);
						photo.setIsChanged(false);
						PrinterManager.getInstance().addPhotoToPrintQueue(photo);
						// Go to Printlist.
						startPrintActivity();

						photo.setvCard(null);
						dismissProgressDialog();
					}
					super.onPostExecute(o);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Leaves for the print list: resets modes and taggedOnce, broadcasts event 12289 with P1 29,
	 * clears AppCore's reference to this screen and orientationHold, opens PrintActivity without
	 * animation and finishes.
	 */
	private void startPrintActivity() {
		taggedOnce = 0;
		mPreviousMode = TypeDef.Mode.Preview;
		mCurrentMode = TypeDef.Mode.Preview;
		sendMessage(12289, 29);
		// Cleared before finish so other code stops sending work to this screen.
		AppCore.templateActivity = null;
		AppCore.getInstance().orientationHold = 0;
		Intent intent = new Intent(this, PrintActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

    /**
     * Renders targetImageLy into a bitmap and writes it as <epoch millis>.jpg into
     * PRINTED_FILE_PATH when option_last_print_save is on, otherwise into
     * PRINTED_IMSI_FILE_FOLDER, then refreshes the printed list and recycles the bitmap. The
     * returned path is built from folder and name.
     */
    private String saveFile() {
        Bitmap bm;
        if(getIntent().getAction() != null
                && getIntent().getAction().equals("from_nfc") && captureTagProcess) {
            bm = new WebImageLoadManager().viewToBitmap(targetImageLy);
        } else {
            bm = new WebImageLoadManager().viewToBitmap(targetImageLy);
        }

        // Called before writing so the target folders are in place.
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

        PhotoManager.getInstance().setPrintedPhotoList();

        CommonUtils.recycleBitmap(bm);
        return file_path + "/" + file_name;
    }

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


    /**
     * Encodes the card as a 115 dp square QR in the app's text and background colours, UTF-8,
     * error correction L and margin 1, and shows the delete button. Without a card it restores the
     * placeholder and hides delete; callers that must not show delete hide it again right after.
     */
    private void setQrCode() {
        if (photo.getvCard() != null) {
            PLog.d("setQrCode");
            int qrSize = DisplayUtil.dip2px(this, 115);

            qrImg.setImageBitmap(QRCode
                    .from(photo.getvCard()).withCharset("UTF-8").withSize(qrSize, qrSize)
                    .withColor(AppColor.mainText, AppColor.background)
                    .withErrorCorrection(ErrorCorrectionLevel.L)
                    .withHint(EncodeHintType.MARGIN, 1).bitmap());
            deleteQrBtn.setVisibility(View.VISIBLE);

        } else {
            qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
            deleteQrBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the QR setting screen
        if (requestCode == 9456) {
            // The result code is ignored; setQrCode reads photo's card, which setVCard may have
            // changed meanwhile.
            setQrCode();
        }
    }

    /**
     * Initializes the pen SDK; with the feature off the pen button is hidden and nothing else is
     * built. Otherwise it creates the pen and eraser setting layouts and the surface with zoom
     * fixed at 1, a note document sized to the display with one transparent page, the listeners
     * and the toolbar. Failing to create the document finishes the activity.
     */
    private void initPenView() {
        Spen spenPackage = new Spen();
        try {
            spenPackage.initialize(this);
            // Feature 0: pen input
            isSpenFeatureEnabled = spenPackage.isFeatureEnabled(0);
        } catch(SsdkUnsupportedException e) {
            // Device does not support Spen.
            if(processUnsupportedException(e) == true) {
                // processUnsupportedException returns true for error types 0 to 3, so the pen is
                // disabled; type 4 is logged and the pen stays enabled.
                isSpenFeatureEnabled = false;
            } else {
                isSpenFeatureEnabled = true;
            }
        } catch (Exception e1) {
            // Other errors only show a toast; the flag keeps its previous value.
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
            // Hides the toolbar while the pen layout's spuit view shows.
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
            // Min and max zoom both 1 keep the surface aligned with the template snapshot behind
            // it.
            mSpenSurfaceView.setMaxZoomRatio(1);
            mSpenSurfaceView.setMinZoomRatio(1);
            spenViewLayout.addView(mSpenSurfaceView); // Add surface view
            mPenSettingView.setCanvasView(mSpenSurfaceView);
            mPenSettingView.setTranslationY(DisplayUtil.dip2px(this, 50));
            mPenSettingView.setPadding(0, 0, 0, DisplayUtil.dip2px(this, 50));

            mEraserSettingView.setCanvasView(mSpenSurfaceView);
            mEraserSettingView.setTranslationY(DisplayUtil.dip2px(this, 50));

            // The display's size sets the note document's page size.
            Display display = getWindowManager().getDefaultDisplay();
            Rect rect = new Rect();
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
                return;
            } catch (Exception e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
                finish();
                return;
            }

            // Add a page to NoteDoc, get an instance, and set it to the member
            // variable.
            mSpenPageDoc = mSpenNoteDoc.appendPage();
            mSpenPageDoc.setBackgroundColor(Color.TRANSPARENT);
            // History starts empty so the first undo cannot remove the transparent page setup.
            mSpenPageDoc.clearHistory();

            // Set PageDoc to view
            mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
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
            // Undo starts off; the history listener turns it on once strokes exist.
            mUndoBtn.setEnabled(false);
            mRedoBtn = (TextView) findViewById(R.id.tvSpenRedo);
            mRedoBtn.setTypeface(AppFont.regular);
            mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
            mRedoBtn.setEnabled(mSpenPageDoc.isRedoable());

            // Starts with the pen selected and both setting panels closed.
            selectButton(mPenBtn);

            llSpenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long time = System.currentTimeMillis();
                    if (time >= mClickTime) {

                        mClickTime = time + 1000;

                        if(getPhotoAdapter() != null) {
                            getPhotoAdapter().setWriteTextVisible(false);
                            // View.GONE equals 8, so this sends message 8193 with P1 8, which
                            // onCommand routes to startPenMode after the page's text input is
                            // hidden.
                            sendMessage(8193, View.GONE);
                            SecLogger.insertLog(getApplicationContext(), "PENE");

                        }
                    }
                }
            });
        }
    }

    /**
     * Default eraser size 30, default pen opaque blue (0xFF0000FF in ARGB) at size 10; the same
     * info goes to the surface and its setting panel so both agree.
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

    private int getSpenPenColor(){
        return mPenSettingView.getInfo().color;
    }

    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        boolean isFinish = true;
        int errType = e.getType();
        // Error types 0 through 4 are logged; the returned value differs only for type 4.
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
     * false turns off all four toolbar buttons; true restores undo and redo from the page's
     * history state.
     */
    private void enableButton(boolean isEnable) {
        mPenBtn.setEnabled(isEnable);
        mEraserBtn.setEnabled(isEnable);
        mUndoBtn.setEnabled(isEnable ? mSpenPageDoc.isUndoable() : isEnable);
        mRedoBtn.setEnabled(isEnable ? mSpenPageDoc.isRedoable() : isEnable);
    }


    /**
     * Exactly one tool shows as selected, and opening a tool closes both setting panels.
     */
    private void selectButton(View v) {
        mPenBtn.setSelected(false);
        mEraserBtn.setSelected(false);

        v.setSelected(true);
        closeSettingView();
    }

    /**
     * Hides both setting panels if they are showing.
     */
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

    /**
     * Releases in order: zeroes mHashCode so a pending init() does nothing, clears AppCore
     * references that point here, closes the pen views and document, destroys page items, cancels
     * handlers and the dash timer, recycles bitmaps, dismisses tracked dialogs and interrupts the
     * tag countdown thread.
     */
    @Override
    protected void onDestroy() {

        mHashCode = 0;
        AppCore.setActionIntent(null);
        // Cleared only when still pointing here, since a newer instance may already have
        // registered itself.
        if (this == AppCore.templateActivity) AppCore.templateActivity = null;

        if (mPenSettingView != null)
            mPenSettingView.close();
        if (mEraserSettingView != null)
            mEraserSettingView.close();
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
                mSpenNoteDoc = null;
            }
        }

        // Each page item releases its own resources before the list is emptied.
        for(AbstractPhotoAdapterItem adapterItem:mItemList){
            adapterItem.onDestroy();
        }
        mItemList.clear();
        if(viewPager!=null){
            viewPager.removeAllViews();
        }


        removeHandlerAll_SearchDevice();
        removeHandlerAll_TPL();
        if (mTimer != null) mTimer.cancel();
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
     * Dismisses tracked dialogs from the front until none remain, removing by index so the loop
     * advances even if a dialog was dismissed already.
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

    /**
     * onPause cancels dashTask, so returning to the screen schedules a new task on a new Timer
     * with the same 200 ms delay and 50 ms period.
     */
    @Override
    protected void onRestart() {
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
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

    /**
     * Forwards resume to the page, replaces an open re-search dialog with a fresh one, then resets
     * the QR area by mode: in Edit, page 2 hides it and other pages show the placeholder or the
     * code with delete; outside Edit it shows only with a card. It also re-enables NFC and the
     * auto time-off, and refreshes the print-list button.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(getPhotoAdapter() != null){
            getPhotoAdapter().onResume();
        }

        // dismissReSearchDialog returns true when one existed, and refreshPopup builds a new one.
        if(dismissReSearchDialog()){
            refreshPopup();
        }

        // A back press that did not finish the screen no longer stops countdowns.
        mBackPress = false;

        if (mCurrentMode == TypeDef.Mode.Edit) {

            if (viewPager.getCurrentItem() == 2){
                deleteQrBtn.setVisibility(View.GONE);
                qrLy.setVisibility(View.GONE);
            }else {
                if(photo.getvCard()==null){
                    deleteQrBtn.setVisibility(View.GONE);
                    qrImg.setImageResource(R.drawable.ready_print_qr_code3_n);
                    qrLy.setVisibility(View.VISIBLE);
                }else{
                    deleteQrBtn.setVisibility(View.VISIBLE);
                    qrLy.setVisibility(View.VISIBLE);
                }
            }

            // The SNS and name-card pages take text input, so their keyboard is hidden on resume.
            if(viewPager.getCurrentItem() == 3 || viewPager.getCurrentItem() == 4){
                getPhotoAdapter().setHideKeyboard(false);
            }

        } else {

            deleteQrBtn.setVisibility(View.GONE);
            if (viewPager.getCurrentItem() == 2){
                qrLy.setVisibility(View.GONE);
            }else {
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


        if(PrinterManager.getInstance().isAllPrintFinished()){
            llPrintListBtn.setVisibility(View.GONE);
        }else{

            llPrintListBtn.setVisibility(View.VISIBLE);

        }
        autoTimeOff.autoTimeOn();

        if (mCurrentMode == TypeDef.Mode.Edit && viewPager.getCurrentItem() != 2) {

            // In landscape, keep the QR image disabled for a short moment after resuming
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {

                // In landscape Edit mode, qrImg ignores taps for 500 ms after resuming; a repeat
                // resume restarts the delay.
                qrImg.setEnabled(false);

                if(mHandler_Resume_QR == null){
                    mHandler_Resume_QR = new Handler();
                }else{
                    mHandler_Resume_QR.removeCallbacksAndMessages(null);
                }

                mHandler_Resume_QR.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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

        // Stops the dash animation; onRestart schedules a new one.
        if (dashTask != null) dashTask.cancel();

        if ((mCurrentMode != TypeDef.Mode.Edit && mCurrentMode != TypeDef.Mode.Pen) || isRunQRSetting) {
            isRunQRSetting = false;
        }

        if(nfcManager != null){
            nfcManager.disable();
        }

        super.onPause();

        autoTimeOff.autoTimeOff();

    }

    public void hideKey() {
        if (cardAdapter != null) {
            if (cardAdapter.getSuctomInputStatus()) {
                cardAdapter.setHideKeyboard();
                getPhotoAdapter().setHideKeyboard(false);
            }
        }
    }

    /**
     * Returns true when the key was handled here. In Edit or Pen it applies the same change checks
     * as command 9 and either backs out at once or asks first. In Edited it offers the reset
     * dialog. In Preview it saves template 200 and mode 0, sets mBackPress so countdowns stop, and
     * returns false so the platform finishes the screen.
     */
    private boolean backPressed() {
        boolean AppReturn = true;
        if (mCurrentMode == TypeDef.Mode.Edit || mCurrentMode == TypeDef.Mode.Pen) {
            boolean isDialogShow = false;
            if (getPhotoAdapter().isDialogEditCancel())
                isDialogShow = true;

            if (!isDialogShow)
                if (mSpenPageDoc != null && oldPenHistory != mSpenPageDoc.getObjectCount(true))
                    isDialogShow = true;

            if (!isDialogShow)
                if (photo != null && photo.getvCard() != null && mVCard == null)
                    isDialogShow = true;

            if (!isDialogShow)
                if (photo != null && photo.getvCard() == null && mVCard != null)
                    isDialogShow = true;

            if (!isDialogShow)
                if (photo != null && photo.getvCard() != null && mVCard != null && !mVCard.toString().equals(photo.getvCard().toString()))
                    isDialogShow = true;

            if (!isDialogShow) {
                backEdit(mCurrentMode);

            } else {
                final MyAlertDialog dialogPhotoEditCancel = new MyAlertDialog(TemplateActivity.this);
                dialogPhotoEditCancel.setTitle("");
                dialogPhotoEditCancel.setDesText(getString(R.string.edit_cancel_q));
                dialogPhotoEditCancel.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPhotoEditCancel.dismiss();
                        dialogList.remove(dialogPhotoEditCancel);

                        // An SNS edit being cancelled also resets its calendar.
                        if (viewPager.getCurrentItem() == 3) {
                            snsAdapter.resetCalendar();
                        }
                        backEdit(mCurrentMode);
                    }
                });

                dialogPhotoEditCancel.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPhotoEditCancel.dismiss();
                        dialogList.remove(dialogPhotoEditCancel);
                    }
                });

                dialogList.add(dialogPhotoEditCancel);
                if (!dialogPhotoEditCancel.isShowing()) {
                    dialogPhotoEditCancel.show();
                    dialogPhotoEditCancel.hideTitle();
                }
            }
        } else if (mCurrentMode == TypeDef.Mode.Edited) {

            resetEditDataAlertDialog();
        } else {

            // 200 is above the 100 limit create() checks, so the next launch does not restore a
            // page.
            TypeDef.setLastTemplate(this.getApplicationContext(), 200);
            setLastMode(0);
            AppReturn = false;
            mBackPress = true;
        }
        return AppReturn;
    }


    @Override
    public void onBackPressed() {
        if (!backPressed()) super.onBackPressed();
    }

    /**
     * Handles NFC tags while the activity is on top. Non-NFC actions, tags during a tag flow or
     * while taggedOnce is set, and NDEF tags with low storage are dropped. In Edit or Pen a toast
     * explains the refusal. Otherwise, with room in the queue, an NDEF tag sets
     * targetDeviceAddress from its data, orientation is held, taggedOnce is raised and
     * startTPLConnection begins.
     */
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        PLog.d("DEBUG - onNewIntent() - action : " + action);

        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            PLog.d("DEBUG - ignore other intent. action = " + action);
            return;
        }

        // Ignore duplicated tagging while a tag is being processed.
        if (captureTagProcess) {
            PLog.d("DEBUG - duplicated NFC Tagging.  Just ignore current tagging.");
            return;
        }

        // The storage floor applies to NDEF tags; tech-discovered tags skip it.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            if (StorageCheckUtil.getExternalMemorySize() < 10240000L) {

                Toast.makeText(this, this.getString(R.string.storage_fail), Toast.LENGTH_SHORT).show();
                PLog.d("DEBUG - " + this.getString(R.string.storage_fail));
                return;
            }
        }

        if (taggedOnce != 0) {
            PLog.d("DEBUG - taggedOnce is not 0. Ignore current intent.  taggedOnce = " + taggedOnce);
            return;
        }

        // Closing the re-search dialog also resets the tag state from any earlier attempt.
        dismissReSearchDialog();

        if (mCurrentMode == TypeDef.Mode.Edit) {
            AppCore.setReservedNfcTaggingPhoto(false);
            Toast.makeText(this, this.getString(R.string.nfc_tagging_in_edit_mode_notice_msg), Toast.LENGTH_SHORT).show();
            PLog.d("DEBUG - " + this.getString(R.string.nfc_tagging_in_edit_mode_notice_msg));
        } else if (mCurrentMode == TypeDef.Mode.Pen) {
            AppCore.setReservedNfcTaggingPhoto(false);
            Toast.makeText(this, this.getString(R.string.nfc_tagging_in_pen_mode_notice_msg), Toast.LENGTH_SHORT).show();
            PLog.d("DEBUG - " + this.getString(R.string.nfc_tagging_in_pen_mode_notice_msg));

        } else {
            // 10 active prints is the queue limit used throughout this class.
            int activiePrintCount = PrinterManager.getInstance().getActiviePrintCount();
            if (activiePrintCount >= 10) {
                createPhotoQueueFullDialog();
                PLog.d("DEBUG - Can't print because fo MAX photoQueue. photoQueue : " + activiePrintCount);
            } else {
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                    // Tags whose data does not yield an address end the flow here, before
                    // taggedOnce is raised.
                    String targetDeviceAddress = this.getMacAddressByIntent(intent);
                    if (targetDeviceAddress == null) {
                        PLog.d("DEBUG - invalid tag info. stop tagging process.");
                        return;
                    }
                    AppCore.targetDeviceAddress = targetDeviceAddress;
                    AppCore.setReservedNfcTaggingPhoto(true);
                } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    String[] techList = tag.getTechList();
                    String searchedTech = Ndef.class.getName();

                    for (String tech : techList) {
                        if (searchedTech.equals(tech)) {
                            break;
                        }
                    }
                }

                // Holds the current orientation for the rest of the tag flow.
                int iScreenOri = OrientationManager.getInstance().getScreenOrientation(this);
                OrientationManager.getInstance().setFixedOrientation(this, iScreenOri);

                // Raised before the connection starts, so a second tag is dropped until a reset
                // path clears it.
                taggedOnce++;
                readyToPrintLy.setVisibility(View.GONE);
                showPagerIndicate(getPhotoAdapter());
                dash_view.setVisibility(View.VISIBLE);

                if (peersDialog != null && peersDialog.isShowing()) {
                    peersDialog.dismiss();
                    peersDialog = null;
                }

                // tag and print.
                startTPLConnection();
            }
        }
    }

    // Extracts the printer MAC address from the tag data.
    private String getMacAddressByIntent(@NonNull Intent intent) {

        // Expects the data URI text to be exactly 38 characters. If characters 21-22 are a4, the
        // result is AppCore.MACAddressStrFull followed by characters 24-37; otherwise characters
        // 22-37 are taken as the address. Missing data or another length returns null.
        String targetDeviceAddress = null;
        String data = intent.getData() != null ? intent.getData().toString() : null;
        if (data == null) {
            PLog.e("intent.getData() is null. Invalid status. ");
        } else if (data.length() != 38) {
            PLog.e("intent.getData() length is not 38.  Invalid status. data = " + data);
        } else {
            String checkFirst = data.substring(21, 23);
            if (checkFirst == null) {
                PLog.e("checkFirst is null. Invalid status.");
            } else {
                if (checkFirst.equals("a4")) {
                    String tagText = data.substring(24, 38);
                    targetDeviceAddress = AppCore.MACAddressStrFull + tagText;
                } else {
                    targetDeviceAddress = data.substring(22, 38);
                }
                PLog.d("targetDeviceAddress = " + targetDeviceAddress);
            }
        }
        return targetDeviceAddress;
    }

    /**
     * Queue-full notice for tags; OK clears the reservation, taggedOnce and captureTagProcess so
     * the next tag is accepted.
     */
    private void createPhotoQueueFullDialog() {
        NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(TemplateActivity.this, true);
        dialog.setDesText(TemplateActivity.this.getString(R.string.alert_photo_list_full));
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCore.setReservedNfcTaggingPhoto(false);
                taggedOnce = 0;
                dialog.dismiss();
                dialogList.remove(dialog);
                captureTagProcess = false;
            }
        });

        dialogList.add(dialog);
        dialog.show();
    }

    /**
     * Replaces any re-search dialog with a new one that cannot be cancelled by back. OK starts a
     * search; cancel ends the flow like the ready-overlay cancel. The dialog is tracked in
     * dialogList and mReSearchDialog even if it could not be shown.
     */
    private void createReSearchDialog() {

        dismissReSearchDialog();

        final ReSearchDialog dialog = new ReSearchDialog(this);
        dialog.setTitleText(getString(R.string.alert_printer_disconnected));
        dialog.setDesText(getString(R.string.alert_printer_disconnected_no_signal));
        dialog.setCancelable(false);

        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.connecting);
                dismissReSearchDialog();
            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissReSearchDialog();

                dismissProgressDialog();

                readyToPrintLy.setVisibility(View.GONE);
                showPagerIndicate(getPhotoAdapter());
                dash_view.setVisibility(View.VISIBLE);

                if (getPhotoAdapter() != null && getPhotoAdapter().getCurrentMode() == TypeDef.Mode.Edited) {
                    viewPager.setEnabled(false);
                } else {
                    setPhotoAdapterMode(TypeDef.Mode.Preview);
                }

                if (mCurrentMode != TypeDef.Mode.Edited) {
                    OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    OrientationManager.getInstance().setOrientationStatus(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setEnabled_BottomBtn(true);
            }
        });

        // When the activity is finishing the dialog is not shown, but the buttons are still
        // enabled.
        if (isFinishing() || dialog.isShowing()) {
            setEnabled_BottomBtn(true);

        } else {
            // Center the dialog and show it.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }
        }

        dialogList.add(dialog);

        mReSearchDialog = dialog;
    }

    /**
     * Dismissing this dialog also resets the NFC tag state (taggedOnce, reservation,
     * captureTagProcess), so paths that call it, including dismissProgressDialog, lift the tag
     * guards. Returns whether a dialog existed.
     */
    private boolean dismissReSearchDialog() {

        boolean isDismissed = false;
        if (null != mReSearchDialog) {
            if (mReSearchDialog.isShowing()) {
                mReSearchDialog.dismiss();
            }
            dialogList.remove(mReSearchDialog);
            mReSearchDialog = null;

            taggedOnce = 0;
            AppCore.setReservedNfcTaggingPhoto(false);
            captureTagProcess = false;
            isDismissed = true;
        }

        return isDismissed;
    }


    /**
     * Clears pending work on the tag-flow handlers that exist.
     */
    private void removeHandlerAll_TPL() {
        if (mHandler_TPL_Con_Disconnect != null) {
            mHandler_TPL_Con_Disconnect.removeCallbacksAndMessages(null);
        }

        if (mHandler_TPL_Con_Search != null) {
            mHandler_TPL_Con_Search.removeCallbacksAndMessages(null);
        }

        if (mHandler_TPL_Con_Connect != null) {
            mHandler_TPL_Con_Connect.removeCallbacksAndMessages(null);
        }

        if (mHandler_TPL_Search != null) {
            mHandler_TPL_Search.removeCallbacksAndMessages(null);
        }

        if (mHandler_TPL_Connect != null) {
            mHandler_TPL_Connect.removeCallbacksAndMessages(null);
        }
    }

    private void startTPLConnection() {
        // Connected to the tagged device: check the firmware and print.
        // Connected to another device: refuse, or disconnect and search again.
        // Not connected: search for the device.

        WifiP2pDevice connectedPeer = AppCore.getInstance().getConnectedPeer();
        // Pending steps from an earlier tag are dropped first.
        removeHandlerAll_TPL();

        // Both a peer and an open socket are needed for the first branch; a peer without a socket
        // opens it, and no peer searches.
        if (connectedPeer != null && mApp.mSocketCh != null) {
            if (!connectedPeer.deviceAddress.equals(AppCore.targetDeviceAddress)) {
                if (connectedPeer.status == WifiP2pDevice.CONNECTED) {

                    // Still connected to a different device: do not print.
                    NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(TemplateActivity.this, true);
                    dialog.setDesText(TemplateActivity.this.getString(R.string.alert_connect_to_other_device_in_connected_status));
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialogList.remove(dialog);
                            taggedOnce = 0;
                        }
                    });

                    dialogList.add(dialog);
                    dialog.show();
                } else {

                    // Switching printers: progress shows at once, the group is removed after 1 s
                    // and a new search starts after 4 s, with the search handlers cleared first.
                    dismissProgressDialog();
                    removeHandlerAll_SearchDevice();

                    this.createProgressDialog(TemplateActivity.this.getString(R.string.connecting));

                    if (mHandler_TPL_Con_Disconnect == null)
                        mHandler_TPL_Con_Disconnect = new Handler();

                    mHandler_TPL_Con_Disconnect.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disconnect();
                        }
                    }, 1000);

                    if (mHandler_TPL_Con_Search == null)
                        mHandler_TPL_Con_Search = new Handler();

                    mHandler_TPL_Con_Search.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);
                        }
                    }, 4000);
                }
            } else {

                if (mApp.mSocketCh == null) {
                    mApp.startSocketClient(AppCore.printerHost);
                }

                // Compare the device firmware with the latest version before printing.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
                        String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
                        // Same parsing done in two steps: V1.2.3 becomes 123.
                        deviceFwVersionStr = deviceFwVersionStr.replaceAll("V", "");
                        deviceFwVersionStr = deviceFwVersionStr.replaceAll("[.]", "");
                        int deviceFwVersion = Integer.parseInt(deviceFwVersionStr);
                        int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);

                        int tmp = 0;
                        if (checkExternalFolder()) tmp = 1;

                        if (HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1, tmp) != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppCore.getInstance().showToast(TemplateActivity.this, TemplateActivity.this.getString(R.string.alert_fw_update_network_check));
                                }
                            });
                        }
                        if (HttpGetPacket.m_iFirmwareVersion > deviceFwVersion) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (HttpGetPacket.m_iUrgent == 1) {
                                        urgentUpdtePopup(0);
                                    } else {
                                        printTagAndPrint();
                                    }
                                }
                            });
                        } else if (HttpGetPacket.m_iFirmwareVersion == deviceFwVersion) {
                            if (HttpGetPacket.m_iTMDVersion > deviceTMDVersion) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (HttpGetPacket.m_iUrgent == 1) {
                                            urgentUpdtePopup(0);
                                        } else {
                                            printTagAndPrint();
                                        }
                                    }
                                });
                            } else {
                                // An up-to-date printer goes through ReadyToPrint, whose print()
                                // compares versions again before queueing.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReadyToPrint();
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ReadyToPrint();
                                }
                            });
                        }
                    }
                });
                t.start();
            }
        } else if (connectedPeer != null && mApp.mSocketCh == null) {
            // Peer is known but no socket yet: open it, then print.

            mApp.startSocketClient(AppCore.printerHost);
            // print() runs 100 ms after the socket was requested; its own firmware check follows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPhotoAdapterMode(TypeDef.Mode.Print);
                    print();
                }
            }, 100);
        } else {
            // No peer: progress shows now, and the search starts after 4 s.
            dismissProgressDialog();
            removeHandlerAll_SearchDevice();

            this.createProgressDialog(TemplateActivity.this.getString(R.string.searching));

            if (mHandler_TPL_Search == null) {
                mHandler_TPL_Search = new Handler();
            }

            mHandler_TPL_Search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);
                }
            }, 4000);
        }

    }

    /**
     * Disables the bottom buttons until the re-search dialog shows, since its onShow enables them,
     * and clears captureTagProcess so new tags are accepted. The dialog is built on the UI thread.
     */
    public void refreshPopup() {
        setEnabled_BottomBtn(false);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createReSearchDialog();
            }
        });
        captureTagProcess = false;
    }

    /**
     * The pager position indexes mItemList directly, so the list must hold one item per page; null
     * before the pages are built.
     */
    private AbstractPhotoAdapterItem getPhotoAdapter() {
        if (viewPager == null || mItemList == null || mItemList.size() == 0)
            return null;

        return mItemList.get(viewPager.getCurrentItem());
    }

    private void setPhotoAdapterMode(TypeDef.Mode mode) {
        setPhotoAdapterMode(mode, false);
    }

    /**
     * Does nothing before the pages exist.
     */
    private void setPhotoAdapterMode(TypeDef.Mode mode, boolean isBackkey) {
        if (getPhotoAdapter() != null)
            getPhotoAdapter().setPhotoAdapterMode(mode, isBackkey);
    }

    /**
     * Indicator taps read mClickTime without moving it forward, so they do not block the next
     * button tap; nothing happens before the pages exist.
     */
    @Override
    public void onClick(View v) {
        if (getPhotoAdapter() != null ) {
            long time = System.currentTimeMillis();
            if (time >= mClickTime) {
                switch (v.getId()) {
                    case R.id.basicBtnLy:
                    case R.id.indicator_basic_btn:
                        goToTamplate(0);
                        break;
                    case R.id.maskBtnLy:
                    case R.id.indicator_mask_btn:
                        goToTamplate(1);
                        break;
                    case R.id.idpictureBtnLy:
                    case R.id.indicator_id_btn:
                        goToTamplate(2);
                        break;
                    case R.id.SNSBtnLy:
                    case R.id.indicator_sns_btn:
                        goToTamplate(3);
                        break;
                    case R.id.namecardBtnLy:
                    case R.id.indicator_namecard_btn:
                        goToTamplate(4);
                        break;
                    case R.id.grayBtnLy:
                    case R.id.indicator_gray_btn:
                        goToTamplate(5);
                        break;
                }
            }
        }
    }

    /**
     * API 24 and later read the first locale of the configuration; older versions use the single
     * locale field.
     */
    private String getLocationCode(){
        Locale locale ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API레벨이 24(Nougat)이상인 경우
            locale = getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getApplicationContext().getResources().getConfiguration().locale;
        }
        return locale.toString();
    }

    private void setinfoPrintMode(byte flag){
        ConnectionService.getInstance().setInfoSendPrintMode(flag);
    }


    /**
     * Opens only when the server marked the update urgent and no such dialog is showing. OK closes
     * the main screen and this one and opens OptionActivity with action urgent_update. Cancel
     * continues printing: action 0 with printTagAndPrint, other values with ReadyToPrint. Any peer
     * list is closed first.
     */
    public void urgentUpdtePopup(final int action) {
        if(HttpGetPacket.m_iUrgent==1){
            if (mDialogUrgentUpdate == null || !mDialogUrgentUpdate.isShowing()) {
                mDialogUrgentUpdate = new UrgentUpdateDialog(this);

                mDialogUrgentUpdate.setTitleText(getString(R.string.required_updates));
                mDialogUrgentUpdate.setDesText(getString(R.string.alert_the_updates_have_been_added));

                mDialogUrgentUpdate.setCancelable(false);
                mDialogUrgentUpdate.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AppCore.mainActivity!=null)AppCore.mainActivity.finish();
                        Intent i = new Intent(TemplateActivity.this, OptionActivity.class);
                        i.setAction("urgent_update");
                        TemplateActivity.this.startActivity(i);
                        TemplateActivity.this.overridePendingTransition(0, 0);
                        AppCore.templateActivity = null;
                        finish();

                        if(mDialogUrgentUpdate != null && mDialogUrgentUpdate.isShowing())
                            mDialogUrgentUpdate.dismiss();
                    }
                });

                mDialogUrgentUpdate.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialogUrgentUpdate != null && mDialogUrgentUpdate.isShowing()) {
                            mDialogUrgentUpdate.dismiss();
                        }
                        if(action==0)printTagAndPrint();
                        else ReadyToPrint();
                    }
                });

                if(peersDialog!=null&&peersDialog.isShowing()) {
                    peersDialog.dismiss();
                    peersDialog=null;
                }

                mDialogUrgentUpdate.show();
            }
        }



    }

    /**
     * True when a directory named by checkTrigerFolder exists at the top of external storage.
     */
    private boolean checkExternalFolder(){
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        filePath += checkTrigerFolder;
        File checkExternalFolder = new File(filePath);
        return checkExternalFolder.isDirectory();

    }

    /**
     * Pager taps toggle the indicator bar and bottom buttons in Preview. While isTaggingSelectFit
     * is set the listener returns false at once. onDown enables the buttons and onSingleTapUp
     * disables them until the tap is confirmed, so a tap that toggles the bars does not also press
     * a button.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {

            if(isTaggingSelectFit)
                return false;
            else
                setEnabled_BottomBtn(true);



            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(!isTaggingSelectFit) {
                setEnabled_BottomBtn(false);
                return super.onSingleTapUp(e);
            }else
                return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(!isTaggingSelectFit) {
                long time = System.currentTimeMillis();
                // Taps before mClickTime or outside Preview only re-enable the buttons disabled by
                // onSingleTapUp.
                if (time >= mClickTime && mCurrentMode == TypeDef.Mode.Preview) {
                    // Hiding slides both bars out and sets them GONE when their animations end;
                    // the buttons are enabled again when the indicator's slide finishes. The QR
                    // hides without a card.
                    if (pagerIndicatorLy.getVisibility() == View.VISIBLE) {
                        Animation slideOut_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_top);
                        Animation slideOut_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
                        slideOut_top.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                pagerIndicatorLy.setVisibility(View.GONE);
                                setEnabled_BottomBtn(true);
                            }
                        });

                        slideOut_bottom.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                llBottomBtnsLy.setVisibility(View.GONE);
                            }
                        });

                        pagerIndicatorLy.startAnimation(slideOut_top);
                        llBottomBtnsLy.startAnimation(slideOut_bottom);
                        if(photo.getvCard()==null)qrLy.setVisibility(View.GONE);
                    } else {
                        Animation slideIn_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
                        Animation slideIn_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);

                        slideIn_top.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                setEnabled_BottomBtn(true);
                            }
                        });

                        // Showing makes both bars visible at once, then animates them; the QR
                        // shows only with a card.
                        pagerIndicatorLy.setVisibility(View.VISIBLE);
                        llBottomBtnsLy.setVisibility(View.VISIBLE);
                        pagerIndicatorLy.startAnimation(slideIn_bottom);
                        llBottomBtnsLy.startAnimation(slideIn_top);
                        if(photo.getvCard()==null)qrLy.setVisibility(View.GONE);
                        else qrLy.setVisibility(View.VISIBLE);
                    }
                } else {
                    setEnabled_BottomBtn(true);
                }
            }
            // Returns false so the pager keeps handling the touch sequence.
            return false;
        }
    }

}
