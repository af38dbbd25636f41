/*
 * Runs the home screen of a photo printer app. It has a status header that mirrors the printer
 * connection and a collapsible grid of device or printed photos that the user opens, multi-selects
 * and sends to print. Photos also arrive from a gallery pick, share intents and links on the
 * clipboard. When the printer is needed but not linked, the code starts a P2P search, a peer
 * dialog or a socket connection instead. Printer state sits in PrinterManager and static AppCore
 * fields, and printerStatusChanged redraws the UI from it. Actions post event 12289 with a P1 code
 * that onEvent dispatches, and connected() resumes work held in pending flags.
 */
package com.sec.dsg.printer.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AlbumAdapter;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppColor;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.common.CReceiverTemplate;
import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.HelpDialog;
import com.sec.dsg.printer.dialog.MultiSelectImageSetDialog;
import com.sec.dsg.printer.dialog.MyAlertDialog;
import com.sec.dsg.printer.dialog.NoTitleCheckBoxConfirmDialog;
import com.sec.dsg.printer.dialog.NoTitleConfirmDialog;
import com.sec.dsg.printer.dialog.ReSearchDialog;
import com.sec.dsg.printer.dialog.SelectImageDialog;
import com.sec.dsg.printer.dialog.UrgentUpdateDialog;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.manager.WebImageLoadManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.network.HttpGetPacket;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.FileUtil;
import com.sec.dsg.printer.util.NetworkUtil;
import com.sec.dsg.printer.util.NfcUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.utils.AutoTimeOff;
import com.sec.dsg.printer.utils.UrlShortenUtil;
import com.sec.dsg.printer.view.LayoutSwipeTouchListener;
import com.sec.dsg.printer.view.TouchRecyclerView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Extends CActivity, whose sendMessage and onMessage pair carries the events handled in onEvent;
 * onDestroy calls releaseMessage after super.onDestroy.
 */
public class MainActivity extends CActivity {

	static final String TAG = MainActivity.class.getName();
	static final int SWIPE_ANIM_DURATION = 500;
	/**
	 * Application object cast in onCreate. It holds the P2P manager, channel, peer list and socket
	 * channel used by connect, disconnect, showPeerDialog and the socket start calls.
	 */
	private AppCore mApp;
	
	/**
	 * Null until init() runs, and init() runs only once storage permission is granted. The media
	 * observer, onResume and event 12 check for null before using it.
	 */
	private AlbumAdapter adapter = null; 

	private TextView bigInfoText;

	/**
	 * Peer chooser built in showPeerDialog. It is dismissed and nulled before the reconnect
	 * prompt, the NFC connect and the urgent-update dialog appear. onResume reads its visibility
	 * to skip refreshing during multi-select.
	 */
	private AlertDialog peersDialog = null;
	/**
	 * Loading indicator for links shared by other apps. showProgressBar creates it, and it is
	 * dismissed when an image-extraction task finishes, in onPause, or in onDestroy.
	 */
	private ProgressDialog progressBar = null;
	/**
	 * Pulsing animation on bigInfoText. Its listener restarts it when it ends, and
	 * setMainAnimation reloads it and either starts it or clears the view's animation depending on
	 * the connection state.
	 */
	private Animation fade_in_and_out = null;

	/**
	 * Connection progress dialog owned by onProgress and offProgress. offProgress only dismisses
	 * it, so onProgress builds a new instance every time it is called.
	 */
	private ProgressDialog progressDialog;
	
	private FrameLayout print_small_status_ly;
	private FrameLayout print_big_status_ly;
	private FrameLayout flOpenExpLayout;
	private LinearLayout expandable_ly;
	private ImageButton menuBtn;

	private TextView bigPrintStatusText;
	private TextView bigPrintStatusTextUnderline;
	private TextView buyPaperTextUnderline;
	private ImageView mainPrintImg;
	private ImageView batteryImage = null;
	private TextView smallInfoText;
	private TextView fixedTitleText;
	private TextView smallPrintStatusText;
	private ImageView smallPrintStatusImg;

	private LinearLayout llMultiSelectArea;
	private TextView tvMultiSelect;
	private TextView tvMultiSelectCnt;
	private TextView tvMultiSelectCancelBtn;
	private TextView tvMultiSelectPrintBtn;

	private LinearLayout llGalleryPickArea;
	private TextView tvGalleryPickBtn;
	
	/**
	 * Created lazily to post the delayed battery icon refresh; onDestroy drops its pending
	 * callbacks.
	 */
	private Handler mHandler_Battery = null;
	
	private TouchRecyclerView recyclerView;
	
	/**
	 * Height of the large status area, computed in initViews. It is also the top margin of the
	 * photo list while collapsed and the slide distance of the expand and collapse animations.
	 */
	private int bigLyHeight = 0;
	private TextView tvAppName;
	
	/**
	 * Set when multi-select print is pressed while disconnected, so that connected() builds the
	 * multi-select dialog once the link comes up. multiSelectCancel clears it.
	 */
	private boolean isMultiCheckPrintClick = false;

	public LinearLayout clipboardUrlLy;
	public LinearLayout llSelectUrl;
	private ProgressBar clipboardProgressBar;
	private ImageView clipboardUrlImg;
	private ImageView clipboardFaviconImg;
	private ImageButton clipboardUrlCloseBtn;
	private TextView clipboardUrlText;

	private ClipBoardTypeGetImagePathFromUrlTask mClipBoardTypeGetImagePathFromUrlTask = null;
	private ActionTypeGetImagePathFromUrlTask mActionTypeGetImagePathFromUrlTask = null;
	
	/**
	 * False while the expand animation runs and true after it ends; onItemClick ignores taps while
	 * it is false.
	 */
	private boolean isListOpened = true;
	/**
	 * Carries the 30-second connection retry runnable; offProgress and onDestroy remove everything
	 * queued on it.
	 */
	private Handler mHandler_ProgressDialogOff = null;
	
	/**
	 * Grid manager whose vertical scrolling is switched off while the list is collapsed and on
	 * once it is expanded.
	 */
	private CustomGridLayoutManager customGridLayoutManager;
	
	private TextView tvRecentPhotos;
	
	/**
	 * Reconnect prompt built by refreshPopup. The NFC tag path and showPeerDialog also close it.
	 */
	private ReSearchDialog mDialogRefresh = null;
	
	/**
	 * Photos collected from a multi-item share. queueSizeOverAlertDialog and connected() reuse
	 * them when the dialog has to wait for a connection or for the overflow notice.
	 */
	private ArrayList<Photo> sendMultiplePhotos = new ArrayList<Photo>();
	/**
	 * True while a shared batch in sendMultiplePhotos is pending. Event 20 sets it; event 19,
	 * multiSelectCancel and addMultiSelectImageToPrintQueue(false) clear it.
	 */
	private boolean isSendMultiple = false;
	
	private CReceiverTemplate mReceiver = null;
	/**
	 * Watches external image media so that new or changed photos refresh the grid. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private ContentObserver mContentObserver = null;
	/**
	 * Created only when the device supports NFC; onResume enables it and onPause disables it when
	 * it exists.
	 */
	NFCManager nfcManager;

	/**
	 * Checkbox state of the multi-select guide dialog; the dialog's OK button copies it to
	 * AppCore.
	 */
	private boolean isMultiSelectGuideCheck = false;
	/**
	 * Switched on in onResume and off in onPause.
	 */
	private AutoTimeOff autoTimeOff = new AutoTimeOff();

	/**
	 * Dialogs that must be closed together. The media observer dismisses them while multi-select
	 * is active, and destroyDialogList empties the list in onDestroy. Dialogs closed through their
	 * own buttons remove themselves.
	 */
	private Vector<Dialog> dialogList = new Vector<Dialog>();
	private NoTitleCheckBoxConfirmDialog mNoTitleCheckBoxConfirmDialog = null;
	
	/**
	 * Blocks handling of further NFC tags while a tag-started connection is in progress.
	 * connected(), refreshPopup and the retry give-up in onProgress reset it.
	 */
	private boolean taggedOnce = false;
	/**
	 * Request code of the gallery pick, matched in onActivityResult.
	 */
	int PICK_IMAGE = 1;

	/**
	 * Number of 30-second retry ticks counted in onProgress. A value above 0 when discovery ends
	 * makes the discovery callback connect straight to AppCore.targetDeviceAddress instead of
	 * showing the peer list.
	 */
	private int mCount = 0;
	
	ConnectionService.DiscoverInterface mDiscoverImpl;

	/**
	 * Request code shared by the runtime permission request and by the app-settings screen opened
	 * when the permission is refused.
	 */
	private static final int RC_PERMISSIONS= 2909;
	
	/**
	 * Set when a shared batch has more images than free print slots, so that the queue-over notice
	 * replaces the normal multi-select dialog.
	 */
	private boolean isBiggerThanQueueSpace = false;
	/**
	 * Bottom padding of the grid as laid out. The scroll listener adds bar-height padding at the
	 * end of the list and restores this value when scrolling back up or collapsing.
	 */
	private int mRecyclerPaddingBottom = 0;
	/**
	 * True after extra bottom padding was added. It makes the idle scroll state scroll once more
	 * to the last item, and it stops onScrolled from adding the padding twice.
	 */
	private boolean bRecyclerScrollBottom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mApp = (AppCore) getApplication();
		if (mApp != null) {
			mApp.initActivityInstance();
		}

		// Created only once per instance; onDestroy destroys it and sets it to null.
		if (mReceiver == null) {
			mReceiver = new CReceiverTemplate(this);
		}
		
		// Locks the screen to portrait; onDestroy requests the same orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		AppCore.getInstance().setLayoutOffset();
		// Registers this instance in AppCore.mainActivity; onDestroy clears it.
		AppCore.mainActivity = this;

		if (FileUtil.deletePrivateImageFile(new File(PhotoManager.PRINTED_IMSI_FILE_FOLDER))) {
			
		}
		
		isMultiCheckPrintClick = false;
		// Restores the last clipboard link from preferences and resets the multi-select and
		// shared-batch fields before the views are built.
		AppCore.mClipboardUrl = AppPreferences.getStringFromPref(this, "clipboard", "clipboard_url");
		isListOpened = true;
		isSendMultiple = false;
		sendMultiplePhotos.clear();
		isBiggerThanQueueSpace = false;
		
		if (NfcUtil.isNfcSupport(this)) {
			nfcManager = new NFCManager(this);
			PLog.d("create : nfcManager is created. ");
		}
		
		// When NetworkUtil reports status 0 and Wi-Fi is disabled, Wi-Fi is switched on, because
		// Wi-Fi P2P discovery needs the Wi-Fi radio enabled.
		int conn = NetworkUtil.getConnectivityStatus(this);
		// WIFI 상태 체크
		if (conn == 0) {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				wifiManager.setWifiEnabled(true);
			}
		}
		
		// Views must exist before checkPermissions, because its granted path calls init(), which
		// writes to the text views and attaches the adapter to recyclerView.
		initViews();
		checkPermissions();

		// Glide request manager stored on AppCore; the clipboard extraction task uses it to load
		// the link thumbnail.
		AppCore.getInstance().mGlideRequestManager_main_activity = Glide.with(getApplicationContext().getApplicationContext());

		TypeDef.setLastTemplate(getApplicationContext(), 200);

		ContentResolver cr = getContentResolver();

		// The Handler is created on the main thread, so the observer callbacks run there and may
		// touch views.
		mContentObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange, final Uri uri) {
				// When multi-select is on, every tracked dialog is dismissed and the selection is
				// cancelled (P1 27) before the grid reload that this change triggers.
				if (adapter != null) {

					if (AppCore.isMultiCheck) {
						if (dialogList.size() > 0) {
							for (int i=0;i<dialogList.size();i++) {
								if (dialogList.get(i).isShowing()) {
									dialogList.get(i).dismiss();
								}
							}
							dialogList.clear();
							mNoTitleCheckBoxConfirmDialog = null;
						}
						
						sendMessage(12289, 27);
					}	
					
					// For an image media URI, the newest row by DATE_MODIFIED is read and its path
					// and timestamp are passed to the adapter. The cursor is closed in finally
					// even if the query throws.
					if(AppCore.getInstance().isImagesMediaFile(uri)) {
						Cursor cursor = null;
						try {
							cursor = getContentResolver().query(uri, new String[] {
									MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED },
									null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
							
							if (cursor != null && cursor.moveToFirst()) {
								adapter.setLastModified(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)), 
								      	 			cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
								
							}
						} finally {
							if (cursor != null)
								cursor.close();
						}
						
					}
				}
				// ContentObserver's default onChange(boolean, Uri) calls onChange(boolean), so
				// this call triggers the grid reload below.
				super.onChange(selfChange, uri);
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				// Reloads the photos of the current mode. Exceptions are printed and logged, so a
				// failed refresh does not end the callback with an error.
				if (adapter != null) {
					try {
						adapter.notifyDataSetChanged();
						// Wakes any thread waiting on recyclerView's monitor; notifyAll requires
						// holding that lock.
						synchronized (recyclerView) {
							recyclerView.notifyAll();                 
						}
						changGalleryMode(adapter.getMode());
					} catch (Exception e) {
						e.printStackTrace();
						PLog.d(Log.getStackTraceString(new Throwable()));
					}
					
				}
			}

		};
		// Passing true registers for descendant URIs as well, so changes to individual image rows
		// are reported.
		cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);

		// Share intents reach this activity with an "action" extra, while the original shared
		// intent is read back from AppCore.getActionIntent().
		Intent intent = getIntent();
		try {
			if (intent.hasExtra("action")) {

				String action = intent.getStringExtra("action");
				if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
					
					ArrayList<? extends Parcelable> list = AppCore.getActionIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					
					// Two cases post event 21, which opens TemplateActivity directly: a multi-item
					// share whose first stream URI contains one specific package name, and a
					// single share with an image type. Any other SEND goes to 19 (shared text
					// handling) and any other SEND_MULTIPLE to 20 (batch print).
					if (Intent.ACTION_SEND_MULTIPLE.equals(action) && list.size() > 0 && list.get(0).toString().contains("com.google.android.apps.photos")) {
						 sendMessage(12289, 21);
					}else if (AppCore.getActionIntent() != null 
							&& AppCore.getActionIntent().getType().startsWith("image/") 
							&& Intent.ACTION_SEND.equals(action)) {
						// text미리보기앱,웹브라우저 등등 다른 앱에서 전송시 이미지의 미리보기 이거나 실제 이미지를 넘겨주는경우 전달되는 intent의 type이 image로 전달됨.
						// text type으로 chooser등을 설정해도 image를 전달하는경우 type을 text로 보낼수없음...
						 sendMessage(12289, 21);
					}else{
						sendMessage(12289, Intent.ACTION_SEND.equals(action) ? 19 : 20);
					}
				}
			}
		} catch (NullPointerException e2) {
			// A missing stream list or intent type throws inside the try; both catches log the
			// error and let onCreate finish.
			e2.printStackTrace();
			PLog.d(Log.getStackTraceString(new Throwable()));
		} catch (Exception e) {
			e.printStackTrace();
			PLog.d(Log.getStackTraceString(new Throwable()));
		}
		
	}
	
	private void initViews() {
		
		tvAppName = (TextView) findViewById(R.id.tvAppName);
		tvAppName.setTypeface(AppFont.regular);

		flOpenExpLayout= (FrameLayout)findViewById(R.id.flOpenExpLayout);
		
		expandable_ly= (LinearLayout)findViewById(R.id.expandable_ly);

		tvMultiSelectCnt = (TextView) findViewById(R.id.tvMultiSelectCnt);
		tvMultiSelectCnt.setTypeface(AppFont.medium);
		tvMultiSelect = (TextView) findViewById(R.id.tvMultiSelect);
		tvMultiSelect.setTypeface(AppFont.medium);
		llMultiSelectArea = (LinearLayout) findViewById(R.id.llMultiSelectArea);
		tvMultiSelectCancelBtn = (TextView) findViewById(R.id.tvMultiSelectCancelBtn);
		tvMultiSelectCancelBtn.setTypeface(AppFont.regular);
		tvMultiSelectPrintBtn = (TextView) findViewById(R.id.tvMultiSelectPrintBtn);
		tvMultiSelectPrintBtn.setTypeface(AppFont.regular);

		llGalleryPickArea = (LinearLayout) findViewById(R.id.llGalleryPick);
		tvGalleryPickBtn = (TextView) findViewById(R.id.tvGalleryBtn);
		// changeWordCase makes the first letter upper case and the rest lower case.
		tvGalleryPickBtn.setText(changeWordCase(getString(R.string.gallery)));
		tvGalleryPickBtn.setTypeface(AppFont.regular);

		// Uses smaller text when the locale string from getLocationCode is exactly lt_LT.
		if (getLocationCode().equals("lt_LT")) {
			tvMultiSelect.setTextSize(12);
		}


		tvRecentPhotos = (TextView) findViewById(R.id.tvRecentPhotos);
		tvRecentPhotos.setTypeface(AppFont.medium);

		// ------ expand list open&close
		print_small_status_ly = (FrameLayout) findViewById(R.id.print_small_status_ly);
		print_big_status_ly = (FrameLayout) findViewById(R.id.print_big_status_ly);
		
		// The big status area gets the screen height minus 122 dp minus two thumbnail rows. For
		// example, a 1920 px screen, 122 dp = 366 px at density 3 and 300 px thumbnails give 1920
		// - 366 - 600 = 954 px.
		bigLyHeight = AppCore.screenHeight
				- DisplayUtil.dip2px(this, 122)
				- AppCore.thumnailSize * 2;
		
		print_big_status_ly.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bigLyHeight));
		
	     // The list starts collapsed: its top margin equals the status area height, so it sits
	     // below that area. extandList sets this margin to 0.
	     FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) expandable_ly.getLayoutParams();
	     lp.setMargins(0, bigLyHeight, 0, 0);
	     expandable_ly.setLayoutParams(lp);

		bigPrintStatusText = (TextView) findViewById(R.id.bigPrintStatusText);
		bigPrintStatusText.setTypeface(AppFont.light);

		bigPrintStatusTextUnderline = (TextView) findViewById(R.id.bigPrintStatusTextUnderline);
		bigPrintStatusTextUnderline.setTypeface(AppFont.light);
		bigPrintStatusTextUnderline.setText(getString(R.string.go_to_connect));
		bigPrintStatusTextUnderline.setPaintFlags(bigPrintStatusTextUnderline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		buyPaperTextUnderline = (TextView) findViewById(R.id.buyPaperTextUnderline);
		buyPaperTextUnderline.setVisibility(View.GONE);
		buyPaperTextUnderline.setTypeface(AppFont.light);
		buyPaperTextUnderline.setText(getString(R.string.buy_paper));
		buyPaperTextUnderline.setPaintFlags(buyPaperTextUnderline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// Opens a web page in the browser with the locale code from getLocationCode appended as a
		// query parameter.
		buyPaperTextUnderline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String code = getLocationCode();
				
				Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("https://media.printer.example/MobilePhotoPrinter/bridge.html?code="+code));
				startActivity(intent);
				
			}
		});
		// Tapping the "go to connect" link while disconnected starts the socket if a P2P peer is
		// already linked. Otherwise it clears the reserved NFC photo flag and searches for
		// devices. In error or busy states with unfinished prints it opens PrintActivity, posting
		// P1 29 first if that activity is already running.
		bigPrintStatusTextUnderline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing homeNfcTag makes the end of discovery take the normal peer-dialog path
				// instead of NFCConnect.
				AppCore.homeNfcTag = false;
				
				if(PrinterManager.getInstance().status == PrinterManager.STATUS.READY_TO_PRINT 
						|| PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED){
					if(PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED){
						WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
						if(device != null){
							if( mApp.mSocketCh == null) {
								mApp.startSocketClient(AppCore.printerHost);
							}
						} else{
							AppCore.setReservedNfcTaggingPhoto(false);
							ConnectionService.getInstance().startSearchDevice(MainActivity.this, getDiscoverImpl(),R.string.searching);
						}
					}
				}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.NO_PAPER
						|| PrinterManager.getInstance().status == PrinterManager.STATUS.LOW_BATTERY ){
					if(!PrinterManager.getInstance().isAllPrintFinished()){
						if(isActRunning(PrintActivity.class)){
							sendMessage(12289, 29);
						}
						startActivity(new Intent(MainActivity.this, PrintActivity.class));
						overridePendingTransition(0, 0);
					}
				}else{
					if(!PrinterManager.getInstance().isAllPrintFinished()){
						if(isActRunning(PrintActivity.class)){
							sendMessage(12289, 29);
						}
						startActivity(new Intent(MainActivity.this, PrintActivity.class));
						overridePendingTransition(0, 0);
					}
				}
			}
		});

		bigInfoText = (TextView) findViewById(R.id.bigInfoText);
		bigInfoText.setTypeface(AppFont.thin);
		fade_in_and_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_and_out);
		bigInfoText.startAnimation(fade_in_and_out);
		// Restarting the animation when it ends makes the one-shot fade loop for as long as this
		// listener stays attached.
		fade_in_and_out.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {	
				bigInfoText.startAnimation(fade_in_and_out);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

		});
		// Tapping the big title does nothing while the printer is ready or disconnected. In any
		// other state it opens PrintActivity when some prints are unfinished.
		bigInfoText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(PrinterManager.getInstance().status != PrinterManager.STATUS.READY_TO_PRINT 
						&& PrinterManager.getInstance().status != PrinterManager.STATUS.DISCONNECTED){
					if(PrinterManager.getInstance().status == PrinterManager.STATUS.NO_PAPER || PrinterManager.getInstance().status == PrinterManager.STATUS.LOW_BATTERY ){
						if(!PrinterManager.getInstance().isAllPrintFinished()){
							if(isActRunning(PrintActivity.class)){
								sendMessage(12289, 29);
							}
							startActivity(new Intent(MainActivity.this, PrintActivity.class));
							overridePendingTransition(0, 0);
						}
							
					}else{
						if(!PrinterManager.getInstance().isAllPrintFinished()){
							if(isActRunning(PrintActivity.class)){
								sendMessage(12289, 29);
							}
							startActivity(new Intent(MainActivity.this, PrintActivity.class));
							overridePendingTransition(0, 0);
						}	
						
					}
				}
				
			}
		});
		fixedTitleText = (TextView) findViewById(R.id.fixedTitleText);
		fixedTitleText.setTypeface(AppFont.medium);

		smallInfoText = (TextView) findViewById(R.id.smallInfoText);
		smallInfoText.setTypeface(AppFont.medium);

		smallPrintStatusText = (TextView) findViewById(R.id.smallPrintStatusText);
		smallPrintStatusText.setTypeface(AppFont.medium);

		smallPrintStatusImg = (ImageView) findViewById(R.id.smallPrintStatusImg);
		mainPrintImg = (ImageView) findViewById(R.id.mainPrintImg);
		batteryImage = (ImageView) findViewById(R.id.batteryImage);
		
		// When ready or disconnected, tapping the small status bar collapses the list. In no-paper
		// or low-battery state it opens PrintActivity while prints are unfinished and otherwise
		// collapses. In other states it opens PrintActivity only while prints are unfinished. The
		// getAnimation() checks ignore taps during an animation.
		print_small_status_ly.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(PrinterManager.getInstance().status == PrinterManager.STATUS.READY_TO_PRINT 
								|| PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED){
							if(expandable_ly.getAnimation() == null){
								if(AppCore.isSwipe()){AppCore.setSwipe(false);}
								sendMessage(12289, 27);
								callapseList();
							}
						}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.NO_PAPER
								|| PrinterManager.getInstance().status == PrinterManager.STATUS.LOW_BATTERY ){
							
							if(!PrinterManager.getInstance().isAllPrintFinished()){
								sendMessage(12289, 27);
								if(isActRunning(PrintActivity.class)){
									sendMessage(12289, 29);
								}
								startActivity(new Intent(MainActivity.this, PrintActivity.class));
								overridePendingTransition(0, 0);
							}else{
								if(expandable_ly.getAnimation() == null){
									if(AppCore.isSwipe()){AppCore.setSwipe(false);}
									sendMessage(12289, 27);
									callapseList();
								}
							}
							
						}else{
							
							if(!PrinterManager.getInstance().isAllPrintFinished()){
								sendMessage(12289, 27);
								if(isActRunning(PrintActivity.class)){
									sendMessage(12289, 29);
								}
								startActivity(new Intent(MainActivity.this, PrintActivity.class));
								overridePendingTransition(0, 0);
							}
								
						}
				}
			});

		llMultiSelectArea.setOnClickListener(new OnClickListener() {
			// 멀티선택 영역 값 날라가지 않게 함.
			@Override
			public void onClick(View v) {

			}
		});

		AppCore.isMultiCheck = false;
		// Enters multi-select. With 10 active prints, the queue's limit, a full-list notice is
		// shown instead. Otherwise the list is expanded if needed, and the counter shows checked
		// photos over free slots, e.g. 0 / 7 with 3 prints active.
		tvMultiSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int photoQueue = PrinterManager.getInstance().getActiviePrintCount();
				if(photoQueue == 10){
					final NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(MainActivity.this);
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
				}else{
						
					String selectCnt = adapter.getCheckedConfrimCnt() + "" + " / " + (10-photoQueue);
					
					if (!AppCore.isSwipe()){
						AppCore.setSwipe(true);
						extandList();
					}
					
					AppCore.isMultiCheck = true;
					adapter.initCheckedConfrim();
					adapter.notifyDataSetChanged();
					llMultiSelectArea.setVisibility(View.VISIBLE);
					tvRecentPhotos.setText(R.string.multi_select_s);
					tvMultiSelect.setVisibility(View.GONE);
					tvMultiSelectCnt.setText(selectCnt);
					tvMultiSelectCnt.setVisibility(View.VISIBLE);
					llGalleryPickArea.setVisibility(View.GONE);
				}
			
			}
		});

		// Cancel posts P1 27, which runs multiSelectCancel, and then shows the gallery button,
		// since the list stays expanded.
		tvMultiSelectCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(12289, 27);
				llGalleryPickArea.setVisibility(View.VISIBLE);
			}
		});
		
		// With at least one photo checked, the guide dialog appears first unless the user hid it
		// earlier; the guide's OK button then calls multiSelectPrint.
		tvMultiSelectPrintBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter.getCheckedConfrimCnt() > 0){
					if (!AppCore.getInstance().isShowGuidePopup()) {
						multiSelectGuidePopup();
					} else {
						multiSelectPrint();
					}
				}else{
					// The toast is lifted above the multi-select bar by the bar's height plus 20.
					AppCore.getInstance().showToastBottom(MainActivity.this, getString(R.string.please_select_a_photo_for_printing), llMultiSelectArea.getHeight() + 20);
				}

			}
		});

		llGalleryPickArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		// When isEnabledPkg finds one specific gallery package installed and enabled, an
		// ACTION_PICK aimed at it is used. Otherwise a GET_CONTENT chooser is shown. Both return
		// through onActivityResult with PICK_IMAGE.
		tvGalleryPickBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				
				String secGallery = "com.sec.android.gallery3d";
				if (isEnabledPkg(getApplicationContext(), secGallery)) {
					intent.setAction(Intent.ACTION_PICK);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setPackage("com.sec.android.gallery3d");
					startActivityForResult(intent, PICK_IMAGE);
				}else {
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Choose Picture"), PICK_IMAGE);
				}
			}
		});

		recyclerView = (TouchRecyclerView) findViewById(R.id.card_recycler_view);

		// Starts in the collapsed state even if AppCore still holds a swipe flag from before.
		if (AppCore.isSwipe()) {
			AppCore.setSwipe(false);
		}

		// Swipe gestures on the grid expand or collapse it, and both are ignored while an expand
		// or collapse animation is attached. Collapsing also cancels multi-select and hides the
		// gallery button.
		recyclerView.setOnSwipeInterface(new TouchRecyclerView.SwipeInterface() {
			@Override
			public void onSwipeUp() {
				if (expandable_ly.getAnimation() == null) {
					if (!AppCore.isSwipe()) { AppCore.setSwipe(true); }
					extandList();
					SecLogger.insertLog(getApplicationContext(), "EXHM");
				}
			}

			@Override
			public void onSwipeDown() {
				if (expandable_ly.getAnimation() == null) {
					if (AppCore.isSwipe()) {
						AppCore.setSwipe(false);
					}
					sendMessage(12289, 27);
					callapseList();
					llGalleryPickArea.setVisibility(View.GONE);
				}
				
			}

		});

		recyclerView.setHasFixedSize(true);
		// Four-column grid with scrolling disabled until the list is expanded.
		customGridLayoutManager = new CustomGridLayoutManager(getApplicationContext(), 4);
		customGridLayoutManager.setScrollEnabled(false);
		recyclerView.setLayoutManager(customGridLayoutManager);
		
		// Captured before any listener changes the padding, so it stays the baseline for every
		// later restore.
		mRecyclerPaddingBottom = recyclerView.getPaddingBottom();
		// While expanded, stops the last grid row from hiding behind whichever bottom bar is
		// visible (gallery pick or multi-select). It does so by adding padding equal to the bar's
		// height and scrolling to the end.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(final RecyclerView sRecyclerView, int newState) {
				super.onScrollStateChanged(sRecyclerView, newState);
				if (AppCore.isSwipe()) {
					if(newState == RecyclerView.SCROLL_STATE_IDLE) { // 스크롤이 완전히 종료되었을 때 
						if ( bRecyclerScrollBottom ) {
							bRecyclerScrollBottom = false;
							// After a drag that added padding, one more smooth scroll once the
							// grid is idle brings the last item fully above the bar.
							sRecyclerView.smoothScrollToPosition(sRecyclerView.getAdapter().getItemCount() - 1);
						}
					} else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { // 스크롤 하고 있는 중일 때만 
						// Acts only while the padding is still the baseline and more than one
						// child is laid out, since the first and last children are both read
						// below.
						if ( sRecyclerView.getPaddingBottom() == mRecyclerPaddingBottom && sRecyclerView.getChildCount() > 1) {
							
							LinearLayout linearLayout = null;
							
							if ( llGalleryPickArea.getVisibility() == View.VISIBLE ) {
								linearLayout = llGalleryPickArea;
							} else if ( llMultiSelectArea.getVisibility() == View.VISIBLE ) {
								linearLayout = llMultiSelectArea;
							}
							
							if ( linearLayout != null ) {
								//스크롤이 마지막 아이템에 도달하는지를 비교하는 작업
								View vLastItem = sRecyclerView.getChildAt(sRecyclerView.getChildCount()-1);
								// Bottom of the last visible item in the parent's coordinates,
								// compared with the vertical span of the bar.
								int iLastItemYH = ((int)sRecyclerView.getY() + vLastItem.getBottom());
								//스크롤 시작은 했지만 아직 끝지점이 아닌 경우 체크
								if ( sRecyclerView.getChildAt(0).getY() >= 0 && iLastItemYH > (int)linearLayout.getY() && iLastItemYH <= linearLayout.getBottom() ) {
									sRecyclerView.setPadding(
											sRecyclerView.getPaddingLeft(), 
											sRecyclerView.getPaddingTop(), 
											sRecyclerView.getPaddingRight(), 
											linearLayout.getHeight());
									sRecyclerView.smoothScrollToPosition(sRecyclerView.getAdapter().getItemCount() - 1);
									bRecyclerScrollBottom = true;
								//스크롤 시작 전인데 애니메이션이 끝나고 바로 하단에 도달한 경우 체크
								} else if ( sRecyclerView.getChildAt(0).getY() < 0 && iLastItemYH > (int)linearLayout.getY() && iLastItemYH <= (int)linearLayout.getY() + linearLayout.getHeight() ) {
									sRecyclerView.setPadding(
											sRecyclerView.getPaddingLeft(), 
											sRecyclerView.getPaddingTop(), 
											sRecyclerView.getPaddingRight(), 
											linearLayout.getHeight());
									sRecyclerView.smoothScrollToPosition(sRecyclerView.getAdapter().getItemCount() - 1);
									bRecyclerScrollBottom = true;
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onScrolled(RecyclerView sRecyclerView, int dx, int dy) {
				super.onScrolled(sRecyclerView, dx, dy);
				
				if (AppCore.isSwipe()) {
					// Scrolling up or not moving (dy <= 0) removes any extra padding and clears
					// the flag, so the padding is added again the next time the end is reached.
					if (dy <= 0) {
						//top
						if ( sRecyclerView.getPaddingBottom() > mRecyclerPaddingBottom ) {
							bRecyclerScrollBottom = false;
							sRecyclerView.setPadding(
									sRecyclerView.getPaddingLeft(), 
									sRecyclerView.getPaddingTop(), 
									sRecyclerView.getPaddingRight(), 
									mRecyclerPaddingBottom);
						}
					} else {
						if ( !bRecyclerScrollBottom ) {
							LinearLayout linearLayout = null;
							
							if ( llGalleryPickArea.getVisibility() == View.VISIBLE ) {
								linearLayout = llGalleryPickArea;
							} else if ( llMultiSelectArea.getVisibility() == View.VISIBLE ) {
								linearLayout = llMultiSelectArea;
							}
							//스크롤 시작은 했지만 아직 끝지점이 아닌 경우 체크
							if ( linearLayout != null ) {
								// Detects reaching the end. For example, offset 1000 + extent 800
								// + dy 50 = 1850 >= range 1840, so the padding is raised to the
								// bar height and the grid scrolls to the last item.
								if ( sRecyclerView.getPaddingBottom() < linearLayout.getHeight() && 
										sRecyclerView.computeVerticalScrollOffset() + sRecyclerView.computeVerticalScrollExtent() + dy >= sRecyclerView.computeVerticalScrollRange() ) {
									//scroll end
									sRecyclerView.setPadding(
											sRecyclerView.getPaddingLeft(), 
											sRecyclerView.getPaddingTop(), 
											sRecyclerView.getPaddingRight(), 
											linearLayout.getHeight());
									sRecyclerView.smoothScrollToPosition(sRecyclerView.getAdapter().getItemCount() - 1);
									bRecyclerScrollBottom = true;
								}
							}
						}
					}
				}
			}
		});
		
		menuBtn = (ImageButton) findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, OptionActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);

			}
		});
		
		menuBtn.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		flOpenExpLayout.setVisibility(View.VISIBLE);
		
		// Tapping the collapsed handle expands the list; the visibility check ignores taps while
		// the handle is hidden during expansion.
		flOpenExpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flOpenExpLayout.getVisibility() == View.VISIBLE){
					if(!AppCore.isSwipe()){ AppCore.setSwipe(true);	}
					extandList();
				}
			}
		});
		
		
		// Swipes on the collapsed handle are handled by LayoutSwipeTouchListener, which is given
		// this activity.
		flOpenExpLayout.setOnTouchListener(new LayoutSwipeTouchListener(this));
		
		
	}
	
	
	/**
	 * Returns the primary locale as language_COUNTRY text, such as lt_LT. On API 24 and later it
	 * reads the locale list; before that it reads the single locale field.
	 */
	private String getLocationCode() {
		String code;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
		    code = this.getApplicationContext().getResources().getConfiguration().getLocales().get(0).toString();
		} else {
		    code = this.getApplicationContext().getResources().getConfiguration().locale.toString();
		}

	
		return code;
	}
	
	// Layout touch event (swipe up/down)
	public void setSwipedGallery(boolean status) {
		// true expands the list and false collapses it and cancels multi-select (P1 27). The
		// AppCore swipe flag is updated first so that it matches the new state, and any exception
		// is logged.
		try {
			if (status) {
				if (!AppCore.isSwipe()) {AppCore.setSwipe(true);	}
				extandList();
			}else {
				if (AppCore.isSwipe()) { AppCore.setSwipe(false); }
				sendMessage(12289, 27);
				callapseList();
			}	 
		} catch (Exception e1) {
			e1.printStackTrace();
			PLog.d(Log.getStackTraceString(new Throwable()));
		}
	}
	
	/**
	 * Keeps the photos whose index is checked, in order; isChecked must be at least as long as
	 * photos. For example, {true, false, true} over A, B, C returns A, C.
	 */
	private ArrayList<Photo> getMultiSelectPhotos(boolean[] isChecked, ArrayList<Photo> photos){
		
		ArrayList<Photo> msPhotos = new ArrayList<Photo>();
		
		for(int i = 0; i < photos.size(); i++){
			if(isChecked[i])
				msPhotos.add(photos.get(i));
		}
		
		return msPhotos;
	}
	
	/**
	 * Hands off to PrintActivity after cancelling multi-select. Passing false also drops any
	 * pending shared batch and empties the clipboard, so its link is not offered again. If
	 * PrintActivity is already running, P1 29 is posted before the start.
	 */
	public void addMultiSelectImageToPrintQueue(boolean isMSType){
		
		if(!isMSType){
			isSendMultiple = false;
			sendMultiplePhotos.clear();
			clearFromClipboard();
		}
		sendMessage(12289, 27);
		if(isActRunning(PrintActivity.class)){
			sendMessage(12289, 29);
		}
		
		Intent intent = new Intent(MainActivity.this, PrintActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Leaves multi-select by resetting the flags, the counter and the adapter's checks. The
	 * gallery button is shown only when the list is expanded (AppCore.getSwipe()).
	 */
	public void multiSelectCancel(){
		
		if(AppCore.isMultiCheck){

			isMultiCheckPrintClick = false;
			AppCore.isMultiCheck = false;
			llMultiSelectArea.setVisibility(View.GONE);
			tvMultiSelect.setVisibility(View.VISIBLE);
			tvMultiSelectCnt.setText("");
			tvMultiSelectCnt.setVisibility(View.GONE);
			if (AppCore.getSwipe()) {
				llGalleryPickArea.setVisibility(View.VISIBLE);
			}else {llGalleryPickArea.setVisibility(View.GONE);}

			

			if (adapter != null) {
				adapter.initCheckedConfrim();
				adapter.notifyDataSetChanged();
				if(adapter.getMode() == 0){
					tvRecentPhotos.setText(R.string.recent_photo);
				}else{
					tvRecentPhotos.setText(R.string.last_print);
				}
			}
		}
		
		// Runs even when multi-select was already off: if the multi-select bar is still visible,
		// both bars are hidden.
		if(llMultiSelectArea.getVisibility() != View.GONE){
			llMultiSelectArea.setVisibility(View.GONE);
			llGalleryPickArea.setVisibility(View.GONE);
		}
		
		// Also clears the pending shared-batch flag; sendMultiplePhotos itself is left as it is.
		isSendMultiple = false;
	}

	/**
	 * Clears the selections, restores the baseline padding, scrolls to the top and sets the header
	 * for the current mode. onNewIntent calls it for a "close_list" intent.
	 */
	private void adapetReset(){
		if (adapter != null) {
			adapter.initCheckedConfrim();
			adapter.notifyDataSetChanged();
			if (recyclerView.getPaddingBottom() > mRecyclerPaddingBottom) {
				bRecyclerScrollBottom = false;
				recyclerView.setPadding(
						recyclerView.getPaddingLeft(), 
						recyclerView.getPaddingTop(), 
						recyclerView.getPaddingRight(), 
						mRecyclerPaddingBottom);
			}
			recyclerView.scrollToPosition(0);
			if(adapter.getMode() == 0){
				tvRecentPhotos.setText(R.string.recent_photo);
			}else{
				tvRecentPhotos.setText(R.string.last_print);
			}		
		}
	}
	
	/**
	 * Expands the grid over the status area. The margin goes to 0, and a 500 ms translate slides
	 * the list up from bigLyHeight into place. Meanwhile the big header and the printer image
	 * shrink to half size and half opacity.
	 */
	private void extandList() {
		flOpenExpLayout.setVisibility(View.INVISIBLE);
		expandable_ly.setVisibility(View.INVISIBLE);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) expandable_ly.getLayoutParams();
		lp.setMargins(0, -DisplayUtil.dip2px(this, 0), 0, 0);
		expandable_ly.setLayoutParams(lp);
		
		final TranslateAnimation anim = new TranslateAnimation(0, 0, bigLyHeight + DisplayUtil.dip2px(this, 0), 0);
		anim.setInterpolator(new AccelerateInterpolator(0.3f));
		anim.setDuration(500);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				expandable_ly.setVisibility(View.VISIBLE);
				// Item taps stay blocked from here until onAnimationEnd sets the flag back to
				// true.
				isListOpened = false;
				print_small_status_ly.setVisibility(View.VISIBLE);
				// The grid's swipe-up gesture is off while expanded; collapsing turns it back on.
				recyclerView.setSwipeUpEnable(false);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				isListOpened = true;
				// Scrolling is enabled and the selection counter refreshed only after the slide
				// finishes.
				customGridLayoutManager.setScrollEnabled(true);
				int photoQueue = PrinterManager.getInstance().getActiviePrintCount();
				String selectCnt = adapter.getCheckedConfrimCnt() + "" + " / " + (10-photoQueue);
				tvMultiSelectCnt.setText(selectCnt);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}

			});

		expandable_ly.startAnimation(anim);

		View bigInfoTextLy = (View) findViewById(R.id.bigInfoTextLy);
		AnimationSet animSet = new AnimationSet(true);
		// The header shrinks toward its top-left corner (pivot 0, 0) while fading to half opacity.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.50f, 1.0f, 0.50F, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		scaleAnim.setDuration(500);
		animSet.addAnimation(scaleAnim);
		AlphaAnimation fade_out = new AlphaAnimation(1F, 0.5F);
		fade_out.setDuration(500);
		animSet.addAnimation(fade_out);
		animSet.setInterpolator(new AccelerateInterpolator(0.3f));
		bigInfoTextLy.startAnimation(animSet);
		
		if (batteryImage.getVisibility() == View.VISIBLE) {
			// The same AnimationSet instance is started on the battery icon when it is visible, so
			// both move together.
			batteryImage.startAnimation(animSet);
		}
		
		AnimationSet animSet2 = new AnimationSet(true);
		// A pivot at the right edge and 0.3 of the height above the top pulls the printer image up
		// and to the right as it shrinks.
		ScaleAnimation scaleAnim2 = new ScaleAnimation(1.0f, 0.50f, 1.0f, 0.50F, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, -0.3f);
		scaleAnim2.setDuration(500);
		animSet2.addAnimation(scaleAnim2);
		AlphaAnimation fade_out2 = new AlphaAnimation(1F, 0.5F);
		fade_out2.setDuration(500);
		animSet2.addAnimation(fade_out2);
		animSet2.setInterpolator(new AccelerateInterpolator(0.3f));
		mainPrintImg.startAnimation(animSet2);
		// The printer image is disabled while shrunk and re-enabled by callapseList.
		mainPrintImg.setEnabled(false);	
		
		llGalleryPickArea.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only when expanded, which is judged by the small status bar being visible. The 500 ms
	 * slide uses fillAfter, so the list stays drawn at the bottom. onAnimationEnd then moves the
	 * real margin back to bigLyHeight and clears the animation, which makes getAnimation() null
	 * again for the gesture checks.
	 */
	private void callapseList() {
		if (print_small_status_ly.getVisibility() == View.VISIBLE) {
			final TranslateAnimation anim = new TranslateAnimation(0, 0, 0,	bigLyHeight + DisplayUtil.dip2px(this, 0));
			anim.setInterpolator(new AccelerateInterpolator(0.3f));
			anim.setDuration(500);
			anim.setFillAfter(true);

			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The open handle and the small status bar swap at the start of the slide.
					flOpenExpLayout.setVisibility(View.VISIBLE);
					print_small_status_ly.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) expandable_ly.getLayoutParams();
					lp.setMargins(0, bigLyHeight, 0, 0);
					expandable_ly.setLayoutParams(lp);
					expandable_ly.clearAnimation();
					// A collapsed list must not scroll, and its padding and position return to the
					// baseline and the top.
					customGridLayoutManager.setScrollEnabled(false);
					if (recyclerView.getPaddingBottom() > mRecyclerPaddingBottom) {
						bRecyclerScrollBottom = false;
						recyclerView.setPadding(
								recyclerView.getPaddingLeft(), 
								recyclerView.getPaddingTop(), 
								recyclerView.getPaddingRight(), 
								mRecyclerPaddingBottom);
					}
					recyclerView.scrollToPosition(0);
					recyclerView.setSwipeUpEnable(true);
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {}

			});

			expandable_ly.startAnimation(anim);

			View bigInfoTextLy = (View) findViewById(R.id.bigInfoTextLy);
			AnimationSet animSet = new AnimationSet(true);
			// Mirrors extandList with values from 0.5 to 1.0, so the header returns to full size
			// and opacity.
			ScaleAnimation scaleAnim = new ScaleAnimation(0.50f, 1.0f, 0.50f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			scaleAnim.setDuration(500);
			animSet.addAnimation(scaleAnim);
			AlphaAnimation fade_out = new AlphaAnimation(0.5F, 1F);
			fade_out.setDuration(500);
			animSet.addAnimation(fade_out);
			
			animSet.setInterpolator(new AccelerateInterpolator(0.3f));
			bigInfoTextLy.startAnimation(animSet);
			
			if (batteryImage.getVisibility() == View.VISIBLE) {
				batteryImage.startAnimation(animSet);
			}
			
			AnimationSet animSet2 = new AnimationSet(true);
			ScaleAnimation scaleAnim2 = new ScaleAnimation(0.50f, 1.0f, 0.50F, 1.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, -0.3f);
			scaleAnim2.setDuration(500);
			animSet2.addAnimation(scaleAnim2);
			AlphaAnimation fade_out2 = new AlphaAnimation(0.5F, 1F);
			fade_out2.setDuration(500);
			animSet2.addAnimation(fade_out2);
			animSet2.setInterpolator(new AccelerateInterpolator(0.3f));
			mainPrintImg.startAnimation(animSet2);
			mainPrintImg.setEnabled(true);
			

			llGalleryPickArea.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Applies the collapsed layout at once, with the same scroll and padding resets as the
	 * animated path, and also cancels multi-select (P1 27). It leaves the AppCore swipe flag and
	 * the header scaling unchanged.
	 */
	public void callapseListNoAnim(){
		
		print_small_status_ly.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) expandable_ly.getLayoutParams();
		lp.setMargins(0, bigLyHeight, 0, 0);
		expandable_ly.setLayoutParams(lp);
		expandable_ly.clearAnimation();
		customGridLayoutManager.setScrollEnabled(false);
		if (recyclerView.getPaddingBottom() > mRecyclerPaddingBottom) {
			bRecyclerScrollBottom = false;
			recyclerView.setPadding(
					recyclerView.getPaddingLeft(), 
					recyclerView.getPaddingTop(), 
					recyclerView.getPaddingRight(), 
					mRecyclerPaddingBottom);
		}
		recyclerView.setSwipeUpEnable(true);
		recyclerView.scrollToPosition(0);
		
		flOpenExpLayout.setVisibility(View.VISIBLE);
		
		sendMessage(12289, 27);
		
		llGalleryPickArea.setVisibility(View.GONE);
		
	}
	
	/**
	 * Applies the expanded layout at once: margin 0, status bar shown, scrolling on, swipe-up off.
	 * Unlike extandList, it leaves the open handle, isListOpened and the header animations as they
	 * were.
	 */
	public void extandListNoAnim(){
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) expandable_ly.getLayoutParams();
		lp.setMargins(0, -DisplayUtil.dip2px(this, 0), 0, 0);
		
		print_small_status_ly.setVisibility(View.VISIBLE);
		expandable_ly.setLayoutParams(lp);
		
		customGridLayoutManager.setScrollEnabled(true);
		
		recyclerView.setSwipeUpEnable(false);
		llGalleryPickArea.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Mode 0 loads the device photos from PhotoManager.getPhotos; any other mode loads the printed
	 * history. The list is handed to the adapter and returned, so onResume can check its size.
	 */
	public ArrayList<Photo> changGalleryMode(int mode) {
		ArrayList<Photo> photos;
		if (mode == 0) {
			photos = PhotoManager.getPhotos(this);
			adapter.changeMode(mode, photos);
		} else {
			photos = PhotoManager.getInstance().getPrintedPhotos();
			adapter.changeMode(mode, photos);
		}
		return photos;
	}
	
	/**
	 * Requests the storage permissions (plus the background-process one) when write storage is not
	 * granted, and onRequestPermissionsResult calls init() on success. When the permission is
	 * already granted, init() runs now, and a "from_nfc" launch starts its connection sequence.
	 */
	private void checkPermissions() {
		
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.KILL_BACKGROUND_PROCESSES}, RC_PERMISSIONS);
		}else {
			
			init();
			// NFC launch timing when linked to a different printer: disconnect at 1 s, search at 4
			// s, and connect to AppCore.targetDeviceAddress at 8 s. When not linked: search at 1 s
			// and connect at 4 s. When already linked to the tagged printer, nothing is scheduled.
			if (getIntent().getAction() != null && getIntent().getAction().equals("from_nfc")) {
				WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
				AppCore.moveToTaskbackreservedNfcTaggingPhoto = true;
				if(device != null){
					if (!device.deviceAddress.equals(AppCore.targetDeviceAddress)) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								disconnect();
							}
						}, 1000);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ConnectionService.getInstance().startSearchDevice(MainActivity.this, getDiscoverImpl(),R.string.connecting);
							}
						}, 4000);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								WifiP2pConfig config = new WifiP2pConfig();
								config.deviceAddress = AppCore.targetDeviceAddress;
								config.wps.setup = WpsInfo.PBC;
								// groupOwnerIntent 0 asks for this phone to be the P2P client and
								// leaves group owner to the other side; PBC selects push-button
								// WPS.
								config.groupOwnerIntent = 0;
								connect(config);
							}
						}, 8000);
					}
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ConnectionService.getInstance().startSearchDevice(MainActivity.this, getDiscoverImpl(),R.string.searching);
						}
					}, 1000);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							WifiP2pConfig config = new WifiP2pConfig();
							config.deviceAddress = AppCore.targetDeviceAddress;
							config.wps.setup = WpsInfo.PBC;
							config.groupOwnerIntent = 0;
							connect(config);
						}
					}, 4000);
					
				}
			}

		}
	}
	
	/**
	 * When disconnected, it only starts connecting and sets isMultiCheckPrintClick, and
	 * connected() builds the dialog later. When connected, it builds a MultiSelectImageSetDialog
	 * from the checked photos of the current mode without showing it. msDialog.show() is called
	 * from fwVersionCompareCreate (event P1 32) and from the urgent-update cancel button.
	 */
	private void multiSelectPrint(){
		isBiggerThanQueueSpace = false;
		
		if(PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED){
			isMultiCheckPrintClick = true;	//연결요청함. 
			WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
			if(device != null){
				if( mApp.mSocketCh == null) {
					mApp.startSocketClient(AppCore.printerHost);
				}
			} else{
				AppCore.setReservedNfcTaggingPhoto(false);
				ConnectionService.getInstance().startSearchDevice(MainActivity.this, getDiscoverImpl(),R.string.searching);
			}
		}else{

			ArrayList<Photo> photos;			
			// The photo list must be the same list that the adapter's check array indexes, so it
			// is reloaded for the current mode.
			if(adapter.getMode() == 0){
				photos = PhotoManager.getPhotos(MainActivity.this);
			}else{ 
				photos = PhotoManager.getInstance().getPrintedPhotos();
				
			}

			if(adapter.getIsCheckedConfrim().length == 0){
				AppCore.getInstance().showToast(this, getString(R.string.please_select_a_photo_for_printing));
			}else{
				// Other tracked screens are finished and any earlier multi-select dialog is
				// dismissed before the new one is created.
				finishOtherAcitivity();
				if (msDialog != null) {
					msDialog.dismiss();
					msDialog = null;
				}
				
				msDialog = new MultiSelectImageSetDialog(
						MainActivity.this, 
						getMultiSelectPhotos(adapter.getIsCheckedConfrim(), photos), 
						true);
				
				msDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// 폰의 백버튼을 눌렀을때 넘어오는 이벤트가 여기서 처리됌.
						boolean check = false;
						// Only the key-up of Back is consumed, and it goes to
						// msDialog.cancelAlertDialog; the key-down and all other keys keep their
						// default handling.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							msDialog.cancelAlertDialog();
							check = true;
						}
						
						return check;
					}
				});
				
				// Printer info is requested only while a P2P peer is linked.
				if(confirmConnection()){
					ConnectionService.getInstance().getInfoSend();
				}
				
			}
		}
		SecLogger.insertLog(getApplicationContext(), "MULP");
	}
	
	/**
	 * Non-cancelable notice shown when a shared batch had more images than free slots. Its OK
	 * button opens the multi-select dialog with the photos that did fit (sendMultiplePhotos),
	 * using the false flag that shared batches use.
	 */
	private void queueSizeOverAlertDialog(String message){
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitleText("");
		dialog.setDesText(message);
		dialog.setOkBtnText(getString(R.string.ok).toUpperCase());
		dialog.setCancelable(false);
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishOtherAcitivity();
				if (msDialog != null) {
					msDialog.dismiss();
					msDialog = null;
				}
				msDialog = new MultiSelectImageSetDialog(
						MainActivity.this, 
						sendMultiplePhotos, 
						false);

				msDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// 폰의 백버튼을 눌렀을때 넘어오는 이벤트가 여기서 처리됌.
						boolean check = false;
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							msDialog.cancelAlertDialog();
							check = true;
						}
						
						return check;
					}
				});

				if(confirmConnection()){
					ConnectionService.getInstance().getInfoSend();
				}
				
				dialog.dismiss();
			}
		});
		dialog.show();
		
		dialog.hideTitle();
		dialog.hideCancel();
	}
	
	
	/**
	 * Shows the guide before multi-select printing. Each checkbox tap flips
	 * isMultiSelectGuideCheck. OK stores the value through setHideGuidePopup and continues to
	 * multiSelectPrint, while cancel only closes the dialog. The dialog is tracked in dialogList,
	 * so the media observer and onDestroy can close it.
	 */
	public void multiSelectGuidePopup() {
		isMultiSelectGuideCheck = false;
		mNoTitleCheckBoxConfirmDialog = new NoTitleCheckBoxConfirmDialog(MainActivity.this);
		mNoTitleCheckBoxConfirmDialog.setDesText(getString(R.string.multi_select_guide_msg));
		mNoTitleCheckBoxConfirmDialog.setCheckListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isMultiSelectGuideCheck = !isMultiSelectGuideCheck;
				mNoTitleCheckBoxConfirmDialog.setCheckBox(isMultiSelectGuideCheck);
			}
		});

		mNoTitleCheckBoxConfirmDialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoTitleCheckBoxConfirmDialog.dismiss();
				dialogList.remove(mNoTitleCheckBoxConfirmDialog);
				mNoTitleCheckBoxConfirmDialog = null;
			}

		});

		mNoTitleCheckBoxConfirmDialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppCore.getInstance().setHideGuidePopup(isMultiSelectGuideCheck);
				mNoTitleCheckBoxConfirmDialog.dismiss();
				dialogList.remove(mNoTitleCheckBoxConfirmDialog);
				mNoTitleCheckBoxConfirmDialog = null;
				
				multiSelectPrint();
			}
		});
		
		dialogList.add(mNoTitleCheckBoxConfirmDialog);		
		mNoTitleCheckBoxConfirmDialog.show();
		
	}

	
	/**
	 * Runs once storage access is granted. It starts ConnectionService, fills the status texts and
	 * builds the adapter over the device photos in mode 0. The multi-select button is shown only
	 * when more than one photo exists.
	 */
	private void init() {
		setPrinterService();
		setInfoTextNew();
		setStatusTextNew();

		ArrayList<Photo> photos = PhotoManager.getPhotos(this);
		
		if (photos.size() > 1) {
			tvMultiSelect.setVisibility(View.VISIBLE);
		} else {
			tvMultiSelect.setVisibility(View.GONE);
		}
		
		adapter = new AlbumAdapter(this, photos, 0) {
			@Override
			public void onItemClick(Photo photo, int position) {
				
				// Taps count only when the list is fully expanded and not animating. In
				// multi-select they only refresh the counter. Otherwise the photo becomes
				// PhotoManager's target with no URL, any pending share intent is dropped, and
				// TemplateActivity opens.
				if (isListOpened && expandable_ly.getAnimation() == null) {
					if(AppCore.isMultiCheck){
						
						int photoQueue = PrinterManager.getInstance().getActiviePrintCount();
						String selectCnt = adapter.getCheckedConfrimCnt() + "" + " / " + (10-photoQueue);
						tvMultiSelectCnt.setText(selectCnt);
						
					}else{

						AppCore.setActionIntent(null);
						PhotoManager.getInstance().setCurrentTargetPhoto(photo);
						PhotoManager.getInstance().setCurrentTargetURL(null);
						Intent intent = new Intent(MainActivity.this, TemplateActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						
					}
				}
			}

			// Called by the adapter when no more photos can be checked; shows the full-list notice
			// and tracks it in dialogList.
			@Override
			public void onCheckFull() {
		   		   final NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(MainActivity.this);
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
			}

			// Keeps the header, the counter and the multi-select button in step with the new mode.
			// With one photo or none, an active multi-select is cancelled (P1 27) and the button
			// is hidden.
			@Override
			public void onModeChange(int mode) {
				
				if(AppCore.isMultiCheck){
					int photoQueue = PrinterManager.getInstance().getActiviePrintCount();
					String selectCnt = adapter.getCheckedConfrimCnt() + "" + " / " + (10-photoQueue);
					tvMultiSelectCnt.setText(selectCnt);
				}
				
				if (mode == 0) {
						tvRecentPhotos.setText(R.string.recent_photo);
				}else {
						tvRecentPhotos.setText(R.string.last_print);
				}
				
				if (adapter.getPhotos().size() > 1) {
					if (AppCore.isMultiCheck) {
						tvMultiSelect.setVisibility(View.GONE);
						tvMultiSelectCnt.setVisibility(View.VISIBLE);
					} else {
						tvMultiSelect.setVisibility(View.VISIBLE);
						tvMultiSelectCnt.setVisibility(View.GONE);
					}
				} else {
					if(AppCore.isMultiCheck){ 
						tvMultiSelectCnt.setVisibility(View.GONE);
						MainActivity.this.sendMessage(12289, 27); 
						}
					tvMultiSelect.setVisibility(View.GONE);
				}
				
			}
		};
		
		adapter.setPreviewImageView((CardView) findViewById(R.id.previewImgLy), (ImageView) findViewById(R.id.previewImg));
		recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(adapter);

	}

	/**
	 * Can be called from worker threads, because the three UI refreshes are posted to the UI
	 * thread.
	 */
	public void printerStatusChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setInfoTextNew();
				setStatusTextNew();
				setPrinterImage();
			}
		});
	}

	/**
	 * bigInfoText gets placeholder text here, and setStatusTextNew, which each shown caller runs
	 * right after, replaces it with the status title. The small info line is white only while
	 * printing and grey otherwise.
	 */
	private void setInfoTextNew() {
		bigInfoText.setText("Contents");

		if (PrinterManager.getInstance().status != PrinterManager.STATUS.PRINTING) {
			smallInfoText.setTextColor(Color.parseColor("#7e7e7e"));
			smallInfoText.setText(getString(R.string.device_info));
		} else {
			smallInfoText.setTextColor(Color.parseColor("#ffffff"));

			String text = getString(R.string.device_info);
			
			smallInfoText.setText(text);
		}

	}
	
	private void replaceImageResource(ImageView view, int rid){
		clearImageResource(view);
		view.setImageResource(rid);
	}
	
	private void clearImageResource(ImageView view){
		PLog.i("clearImageResource " + view );
		view.setImageDrawable(null);
	}

	/**
	 * Maps PrinterManager.status to texts, colours, margins, the small-bar icon and the
	 * background. Every branch sets the same set of views, so nothing from an earlier status is
	 * left behind, and a status with no branch leaves the views as they were. The battery icon
	 * refreshes 800 ms later unless disconnected, and the title pulse is updated last.
	 */
	private void setStatusTextNew() {

		// A new params object is made on each call, and only its margins differ between branches:
		// 13 dp left and 9 dp top, or 6 dp top while printing.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		if (PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED) {
			bigInfoText.setText(getString(R.string.main_title_disconnected));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.main_content_disconnected));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);
			
			bigPrintStatusTextUnderline.setVisibility(View.VISIBLE);
			
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#eb4444"));
			smallPrintStatusText.setText(getString(R.string.disconnected));
			
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_disconnected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
			
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.READY_TO_PRINT) {
			bigInfoText.setText(getString(R.string.main_title_ready_to_print));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.main_content_ready_to_print));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);

			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#60cec6"));
			smallPrintStatusText.setText(getString(R.string.main_title_ready_to_print));
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_connected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.PRINTING) {
			bigInfoText.setText(getString(R.string.main_title_printing));
			String status = PrinterManager.getInstance().getPritingStatusText();
			bigPrintStatusText.setTextColor(Color.parseColor("#343434"));
			bigPrintStatusText.setTypeface(AppFont.medium);
			bigPrintStatusText.setText(status);
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			layoutParams.setMargins(setIntToDp(13), setIntToDp(6), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);

			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#ffffff"));
			// The small bar joins the printing prefix with the same status text that the big area
			// shows.
			smallPrintStatusText.setText(getString(R.string.printing_dot) + status);
			
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_white);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#60cec6"));
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.COOLING_MODE) {
			bigInfoText.setText(getString(R.string.main_title_cooling));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.main_content_low_cooling));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);

			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#60cec6"));
			smallPrintStatusText.setText(getString(R.string.cooling_now));
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_connected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.NO_PAPER) {
			bigInfoText.setText(getString(R.string.main_title_no_paper));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.the_paper_is_now));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);
			
			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#60cec6"));
			smallPrintStatusText.setText(getString(R.string.no_paper));
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_connected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.LOW_BATTERY) {
			bigInfoText.setText(getString(R.string.main_title_low_battery));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.main_content_low_battery));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);		
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);

			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#60cec6"));
			smallPrintStatusText.setText(getString(R.string.low_battery));
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_connected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.MISSFEEDING) {
			bigInfoText.setText(getString(R.string.main_title_miss_feeding));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.main_content_miss_feeding));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);
			
			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#60cec6"));
			smallPrintStatusText.setText(getString(R.string.miss_feeding));
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_connected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.JAM) {
			bigInfoText.setText(getString(R.string.main_title_paper_jam));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.main_content_paper_jam));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);

			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#60cec6"));
			smallPrintStatusText.setText(getString(R.string.paper_jam));
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_connected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.DATA_ERROR) {
			bigInfoText.setText(getString(R.string.main_title_data_error));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.main_content_data_error));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);
			
			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			buyPaperTextUnderline.setVisibility(View.GONE);

			
			smallPrintStatusText.setTextColor(Color.parseColor("#60cec6"));
			smallPrintStatusText.setText(getString(R.string.data_error));
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_connected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.MISMATCH) {
			bigInfoText.setText(getString(R.string.error_paper_mismatch));
			bigPrintStatusText.setTextColor(Color.parseColor("#666666"));
			bigPrintStatusText.setTypeface(AppFont.light);
			bigPrintStatusText.setText(getString(R.string.main_content_paper_missmatch));
			bigPrintStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
			layoutParams.setMargins(setIntToDp(13), setIntToDp(9), 0, 0);
			bigPrintStatusText.setLayoutParams(layoutParams);
			
			bigPrintStatusTextUnderline.setVisibility(View.GONE);
			buyPaperTextUnderline.setVisibility(View.GONE);
			
			smallPrintStatusText.setTextColor(Color.parseColor("#60cec6"));
			smallPrintStatusText.setText(getString(R.string.paper_jam));
			replaceImageResource(smallPrintStatusImg, R.drawable.circle_connected);
			print_small_status_ly.setBackgroundColor(Color.parseColor("#FAFAFA"));
		}
		
		if (PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED) {
			batteryImage.setVisibility(View.INVISIBLE);
		} else {
			
			if (mHandler_Battery == null) {
				mHandler_Battery = new Handler();
			}
			
			// The delayed runnable is posted on mHandler_Battery, and setBatteryImage checks the
			// status again when it runs, so a disconnect within the 800 ms hides the icon instead.
			mHandler_Battery.postDelayed(new Runnable() {
				@Override
				public void run() {
					setBatteryImage();
				}
			}, 800);
		}
		setMainAnimation();
	}
	
	/**
	 * Levels 0 to 3 in PrintConnectMgr.m_nBatteryStatus each have their own icon; any other value,
	 * including a negative one, shows the full icon.
	 */
	private void setBatteryImage() {
		if (PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED) {
			batteryImage.setVisibility(View.INVISIBLE);
		} else {
			
			if (PrintConnectMgr.m_nBatteryStatus == 0) {			// 0 level
				batteryImage.setImageResource(R.drawable.main_battery_0);
			} else if (PrintConnectMgr.m_nBatteryStatus == 1) {		// 1st level
				batteryImage.setImageResource(R.drawable.main_battery_1);
			} else if (PrintConnectMgr.m_nBatteryStatus == 2) {		// 2nd level
				batteryImage.setImageResource(R.drawable.main_battery_2);
			} else if (PrintConnectMgr.m_nBatteryStatus == 3) {		// 3rd level
				batteryImage.setImageResource(R.drawable.main_battery_3);
			} else {												// full level
				batteryImage.setImageResource(R.drawable.main_battery_full);
			}

			batteryImage.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Every listed connected status shows the connected picture; a status missing from both checks
	 * leaves the image unchanged.
	 */
	private void setPrinterImage() {
		PLog.d("setPrinterImage");
		if (PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED) {
			if(mainPrintImg!=null){
				replaceImageResource(mainPrintImg, R.drawable.main_img_disconnected);
			}
			
		} else if (PrinterManager.getInstance().status == PrinterManager.STATUS.READY_TO_PRINT 
				|| PrinterManager.getInstance().status == PrinterManager.STATUS.COOLING_MODE 
				|| PrinterManager.getInstance().status == PrinterManager.STATUS.PRINTING 
				|| PrinterManager.getInstance().status == PrinterManager.STATUS.NO_PAPER 
				|| PrinterManager.getInstance().status == PrinterManager.STATUS.LOW_BATTERY 
				|| PrinterManager.getInstance().status == PrinterManager.STATUS.JAM 
				|| PrinterManager.getInstance().status == PrinterManager.STATUS.DATA_ERROR 
				|| PrinterManager.getInstance().status == PrinterManager.STATUS.MISSFEEDING 
				|| PrinterManager.getInstance().status == PrinterManager.STATUS.MISMATCH) {
			
			if(mainPrintImg!=null){replaceImageResource(mainPrintImg, R.drawable.main_img_connected);}
		}
	}

	// 클립보드로부터 타이핑된 내용물을 리드해오는 함수.
	public String readFromClipboard() {
		// Looks only at the first item of a plain-text or HTML clip and returns everything from
		// the first "http" to the end, or "" when there is none. "h" plus substring(pos + 1) gives
		// the same text as substring(pos): with pos 4 in "see http…", the result starts at "http".
		String clipboardUrl = "";

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip()) {

			ClipDescription description = clipboard.getPrimaryClipDescription();
			ClipData data = clipboard.getPrimaryClip();

			if (data != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

				String cbString = String.valueOf(data.getItemAt(0).getText());

				if ("".equals(cbString) || cbString == null) {
					return "";
				} else {
					int pos = cbString.indexOf("http");
					if (pos < 0) {
						return "";
					}
					clipboardUrl = "h" + cbString.substring(pos + 1);

					return clipboardUrl;
				}
			} else if (data!=null && description!=null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) 
			{
				String cbString = String.valueOf(data.getItemAt(0).getText());

				if (!"".equals(cbString) && cbString!=null)
				{
					int pos = cbString.indexOf("http");
					if (pos < 0) {
						return "";
					}
					clipboardUrl = "h" + cbString.substring(pos + 1);
					return clipboardUrl;
				} else
				{
					return "";
				}
			}
		}
		return "";
	}

	/**
	 * Replaces the primary clip with an empty plain-text clip, so readFromClipboard returns "" on
	 * the next resume.
	 */
	private void clearFromClipboard() {
		ClipboardManager clipService = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("", "");
		clipService.setPrimaryClip(clipData);
	}

	/**
	 * Handles a multi-item share (event 20). With 10 prints already queued, it shows the full-list
	 * notice and empties the clipboard. Otherwise it resolves each shared URI to a file path and
	 * keeps at most 10 minus the queued count. Each path is then looked up among all device
	 * photos, and paths with no match are dropped.
	 */
	private void addGalleryImageToPrinting(Intent intent) {
		
		isBiggerThanQueueSpace = false;
		
		int photoQueueCnt = PrinterManager.getInstance().getActiviePrintCount();
		
		if (photoQueueCnt == 10) {
			
			final NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(this);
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
			
			clearFromClipboard();
			
		}else{
			
			ArrayList<String> imagePath = new ArrayList<String>();
			
			if(intent != null){
				ClipData clipData = intent.getClipData();
				
				if(clipData != null){		
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						Uri uri = item.getUri();
						String path = getRealPathFromURI(this, uri);
						
						// For example, with 7 prints queued and 5 shared items, three paths are
						// kept; the fourth item sets isBiggerThanQueueSpace and stops the loop.
						if (imagePath.size() < (10 - photoQueueCnt)) {
							imagePath.add(path);
						} else {
							isBiggerThanQueueSpace = true;
							break;
						}
						
					}
				}
				
			}
			
			sendMultiplePhotos.clear();
			
			ArrayList<Photo> photos = PhotoManager.getInstance().getAllPhotos(this);
			
			for(int i = 0; i < imagePath.size(); i++){
				for(int j = 0; j < photos.size(); j++){
					// Matches by comparing the photo's stored URI string with the MediaStore file
					// path, so a shared item whose path cannot be resolved is never added.
					if(photos.get(j).getImgUri().equals(imagePath.get(i))){
						sendMultiplePhotos.add(photos.get(j));
						break;
					}
				}
			}
			
			if(sendMultiplePhotos.size() > 0){
				
				// While disconnected, only the connection starts; connected() finds isSendMultiple
				// set and opens the dialog then.
				if(PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED){

					WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
					if(device != null){
						if( mApp.mSocketCh == null) {
							mApp.startSocketClient(AppCore.printerHost);
						}
					} else{
						AppCore.setReservedNfcTaggingPhoto(false);
						ConnectionService.getInstance().startSearchDevice(this, getDiscoverImpl(),R.string.searching);
					}
					
					
				} else{

					if(sendMultiplePhotos.size() == 0){
						AppCore.getInstance().showToast(this, getString(R.string.please_select_a_photo_for_printing));
					}else{
						// On overflow, the queue-over notice comes first; its text depends on
						// whether any prints are already queued.
						if (isBiggerThanQueueSpace) {
							if(photoQueueCnt > 0){
								finishOtherAcitivity();
								queueSizeOverAlertDialog(getString(R.string.multiselect_add));
							}else{
								finishOtherAcitivity();
								queueSizeOverAlertDialog(getString(R.string.multiselect_add2));
							}
						}else {
							finishOtherAcitivity();
							if (msDialog != null) {
								msDialog.dismiss();
								msDialog = null;
							}
							msDialog = new MultiSelectImageSetDialog(this, sendMultiplePhotos	, false);
							msDialog.setOnKeyListener(new OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode,
										KeyEvent event) {
									// 폰의 백버튼을 눌렀을때 넘어오는 이벤트가 여기서 처리됌.
									boolean check = false;
									if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
										msDialog.cancelAlertDialog();
										check = true;
									}
									
									return check;
								}
							});
							
							if(confirmConnection()){
								ConnectionService.getInstance().getInfoSend();
							}
							
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Queries the MediaStore DATA column for the URI and returns the first row's value. It returns
	 * null when there is no cursor, no such column or no row, and the cursor is closed in finally.
	 */
	private String getRealPathFromURI(Context context, Uri contentUri) {

		Cursor cursor = null;

		String realPathURi = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

			if (cursor != null) {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

				if (column_index >= 0 && cursor.moveToFirst()) {
					realPathURi = cursor.getString(column_index);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return realPathURi;
	}

	/**
	 * Current multi-select dialog. A new one replaces it, after dismissing the old one, each time
	 * a batch is prepared.
	 */
	private MultiSelectImageSetDialog msDialog = null;
	/**
	 * Chooser dialog for links that yield several images; it is replaced in the same way.
	 */
	private SelectImageDialog sDialog = null;
	
	/**
	 * Clears the field without dismissing the dialog.
	 */
	public void setMultiSelectDialog() {
		msDialog = null;
	}
	
	public void setSelectDialog() {
		sDialog = null;
	}

	/**
	 * Refreshes the screen each time it comes to the front: link card, grid, multi-select
	 * controls, connection state, first-run help, device info and header text.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Event 32 reads this flag, so the firmware check runs only while this screen is in front.
		AppCore.mainActivityIsRunning = true;

		AppCore.getInstance().checkMyPath();
		
		Intent intent = getIntent();
		
		// Open dialogs get setViewSoftArea again on each resume.
		if (msDialog != null) {
			msDialog.setViewSoftArea();
		}
		
		if (sDialog != null) {
			sDialog.setViewSoftArea();
		}

		// A link on the clipboard becomes the link card on resume; checkClipBoard empties the
		// clipboard afterwards, so the same link is not picked up twice.
		if (!"".equals(readFromClipboard())) {
			checkClipBoard(intent, false); // 새 싱글링크에 대한 체크
		}

		// Returning with a SEND intent during multi-select clears the swipe flag and cancels the
		// selection.
		if (AppCore.isMultiCheck) {
			if ("android.intent.action.SEND".equals(intent.getAction())) {
				if (AppCore.isSwipe()) {AppCore.setSwipe(false);}
				sendMessage(12289, 27);
			}
		}
		
		if (nfcManager != null ) {nfcManager.enable();}
		
		if (adapter != null) {
			
			// While a connection progress or peer dialog is open in multi-select, the rest of
			// onResume is skipped, so the selection and the connection flow stay untouched.
			if (((progressDialog != null && progressDialog.isShowing())
					|| (peersDialog != null && peersDialog.isShowing())) && AppCore.isMultiCheck ) {	
				return;
			}
			ArrayList<Photo> photos = null;
			try
			{
				adapter.notifyDataSetChanged();
                synchronized (recyclerView) {
                    recyclerView.notifyAll();
                }
                // The reloaded list sets the multi-select button: it is shown only for more than
                // one photo. An active multi-select with one photo or none is cancelled; otherwise
                // its counter is refreshed.
                photos = changGalleryMode(adapter.getMode());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
                
			if (!AppCore.isMultiCheck) {
				//포토 갯수 1개보다 큰경우 멀티셀렉 버튼 노출.
				if (photos.size() > 1) {
					tvMultiSelect.setVisibility(View.VISIBLE);
				} else {
					tvMultiSelect.setVisibility(View.GONE);	
				}
			} else {
				//갯수가 1개인경우 멀티셀렉 취소 및 멀티셀렉 텍스트 숨김. 
				if (photos.size() <= 1) {
					if (AppCore.isSwipe()) {AppCore.setSwipe(false);}
					sendMessage(12289, 27);
					tvMultiSelect.setVisibility(View.GONE);
				}else {
					int photoQueue = PrinterManager.getInstance().getActiviePrintCount();
					String selectCnt = adapter.getCheckedConfrimCnt() + "" + " / " + (10-photoQueue);
					tvMultiSelectCnt.setText(selectCnt);
				}
			}
		}

		// Linked peer with a socket: a DISCONNECTED status is promoted to READY_TO_PRINT and the
		// UI is refreshed 1 s later. Linked peer without a socket: the socket client starts. No
		// peer: the screen switches to disconnected.
		WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
		
		if(device != null){
			if(mApp.mSocketCh!= null){
				if (PrinterManager.getInstance().status.equals(PrinterManager.STATUS.DISCONNECTED)) {
					PrinterManager.getInstance().status = PrinterManager.STATUS.READY_TO_PRINT;
				}
				
				setPrinterImage();
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						printerStatusChanged();	
					}
				}, 1000);
				
				
			} else {
				mApp.startSocketClient(AppCore.printerHost);
			}
			
			
		} else{
			disconnected();
		}
		
		AppCore.getInstance().setCurrentActivity(this);
		AppCore.getInstance().resetViewData();
		AppCore.getInstance().setPrefSelectPhotoType(0);
		
		// On first run, when no flag is stored, the help dialog is shown on NFC devices. The flag
		// is stored either way, so this check passes only once.
		String showFirstDialog = AppPreferences.getStringFromPref(this, AppPreferences.PREF_NAME, "first_start_dialog");

		if (showFirstDialog == null) {
			
			if (NfcUtil.isNfcSupport(this)) {
				if (mHelpDialog == null) {
					mHelpDialog = new HelpDialog(this, 0);
				}
				
				if (mHelpDialog != null && !mHelpDialog.isShowing()) {
					mHelpDialog.show();
				}
			} 
			AppPreferences.setStringToPref(this, AppPreferences.PREF_NAME, "first_start_dialog", "1");

		}
		
		// A help dialog still open after returning restarts its video.
		if (mHelpDialog != null && mHelpDialog.isShowing()) {
			mHelpDialog.showVideo();
		}
		
		autoTimeOff.autoTimeOn();
		setMainAnimation();
		
		
		// Asks for printer info on every resume while a peer is linked.
		if (confirmConnection()) {
			ConnectionService.getInstance().getInfoSend();
		}
		
		// The header shows the multi-select title while the counter is visible, and otherwise the
		// title of the current mode.
		if (adapter != null) {
			if (adapter.getMode() == 0) {
				if (tvMultiSelectCnt.getVisibility() == View.VISIBLE) {
					tvRecentPhotos.setText(R.string.multi_select_s);
				} else {
					tvRecentPhotos.setText(R.string.recent_photo);
				}
			} else {
				if (tvMultiSelectCnt.getVisibility() == View.VISIBLE) {
					tvRecentPhotos.setText(R.string.multi_select_s);
				} else {
					tvRecentPhotos.setText(R.string.last_print);
				}
			}
		}
	}

	/**
	 * Mirrors onResume: NFC and auto time-off are switched off, and the link loading indicator is
	 * dismissed and forgotten.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		AppCore.mainActivityIsRunning = false;

		if (nfcManager != null) {
			nfcManager.disable();
		}
		
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
				dialogList.remove(progressBar);
			}
			progressBar = null;
		}
		
		autoTimeOff.autoTimeOff();
	}

	/**
	 * Starts ConnectionService from a short-lived background thread; the log line is written from
	 * that thread.
	 */
	private void setPrinterService() {

		final Thread startServiceThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent serviceIntent = new Intent(MainActivity.this, ConnectionService.class);
				startService(serviceIntent);
				PLog.d("onCreate : home activity launched, start service anyway.");
			}
		});
		startServiceThread.start();

	}

	private void checkClipBoard(Intent intent, boolean isActionType) {
		 
		 if (isActionType) { // 액션타입인경우 

			 if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
				 if (intent.getType().startsWith("text/plain")) {

						if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
							if (intent.getStringExtra(Intent.EXTRA_TEXT).contains("www.instagram.com")) {
								// For example, shared text "look http…/a b" becomes the part from
								// "http" onward, ending in "a%20b".
								showClipboardLy(intent.getStringExtra(Intent.EXTRA_TEXT).substring(intent.getStringExtra(Intent.EXTRA_TEXT).indexOf("https://www.instagram.com")
										, intent.getStringExtra(Intent.EXTRA_TEXT).length()).replace(" ", "%20"), isActionType);
								
								showProgressBar(getString(R.string.loading) + "...");
								
							} else if (intent.getStringExtra(Intent.EXTRA_TEXT).contains("http://")) {
								showClipboardLy(intent.getStringExtra(Intent.EXTRA_TEXT).substring(intent.getStringExtra(Intent.EXTRA_TEXT).indexOf("http://")
										, intent.getStringExtra(Intent.EXTRA_TEXT).length()).replace(" ", "%20"), isActionType);
								
								showProgressBar(getString(R.string.loading) + "...");

							} else if (intent.getStringExtra(Intent.EXTRA_TEXT).contains("https://")) {
								showClipboardLy(intent.getStringExtra(Intent.EXTRA_TEXT).substring(intent.getStringExtra(Intent.EXTRA_TEXT).indexOf("https://")
										, intent.getStringExtra(Intent.EXTRA_TEXT).length()).replace(" ", "%20"), isActionType);
								
								showProgressBar(getString(R.string.loading) + "...");
							}
						}
					} 
			 }
			 
		} else {

			String cbUrl = readFromClipboard();
			
			if (!"".equals(cbUrl)) { // 현재 최초이거나 최신 링크가 있는 상태일때. 
				// Both branches store the new link in the static field and in preferences, show it
				// and empty the clipboard; onCreate restores the stored value.
				if (!"".equals(AppCore.mClipboardUrl) && AppCore.mClipboardUrl != null) {
					// 최신링크가 존재하는상태
					AppCore.mClipboardUrl = cbUrl;
					AppPreferences.setStringToPref(this, "clipboard", "clipboard_url", AppCore.mClipboardUrl);
					showClipboardLy(AppCore.mClipboardUrl, isActionType);
					
					clearFromClipboard();
				} else {
					// 최초 실행인. 
					AppCore.mClipboardUrl = cbUrl;
					AppPreferences.setStringToPref(this, "clipboard", "clipboard_url", AppCore.mClipboardUrl);
					showClipboardLy(AppCore.mClipboardUrl, isActionType);
					
					clearFromClipboard();
				}
			}
		}
	}
	
	/**
	 * A new ProgressDialog is created on each call and kept in progressBar, which the extraction
	 * tasks dismiss.
	 */
	private void showProgressBar(String msg){
		progressBar = new ProgressDialog(this);
		progressBar.setMessage(msg);
		progressBar.setIndeterminate(true);
		progressBar.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		progressBar.show();
	}

	/**
	 * Looks up the link card views on each call and tints the spinner white on API 21 and later,
	 * where those tint setters exist. It then wires the close button and starts URL shortening;
	 * the card itself becomes visible only when the clipboard task finds images.
	 */
	private void showClipboardLy(String clip, boolean isActionType) {

		clipboardUrlLy = (LinearLayout) findViewById(R.id.clipboardUrlLy);

		llSelectUrl = (LinearLayout) findViewById(R.id.llSelectUrl);
		clipboardProgressBar = (ProgressBar) findViewById(R.id.clipboardProgressBar);
		clipboardUrlImg = (ImageView) findViewById(R.id.clipboardUrlImg);
		clipboardFaviconImg = (ImageView) findViewById(R.id.clipboardFaviconImg);
		clipboardUrlCloseBtn = (ImageButton) findViewById(R.id.clipboardUrlCloseBtn);
		clipboardUrlText = (TextView) findViewById(R.id.clipboardUrlText);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ColorStateList stateList = ColorStateList.valueOf(Color.WHITE);
			
			clipboardProgressBar.setProgressTintList(stateList);
			clipboardProgressBar.setSecondaryProgressTintList(stateList);
			clipboardProgressBar.setIndeterminateTintList(stateList);
		}

		// The empty click listener consumes taps on the card, so they do not reach the views
		// beneath it.
		clipboardUrlLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		clipboardUrlCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clipboardUrlLy.setVisibility(View.GONE);
			}
		});

		makeShortUrl(clip, isActionType);
	}

	/**
	 * Action links and clipboard links use separate tasks, so each result reaches the matching
	 * branch of onGetShortUrl; each source logs its own usage tag.
	 */
	private void makeShortUrl(String longUrl, boolean isActionType) {
		if (isActionType) {
			new ActionTypeShortenTask().execute(longUrl);
			
			SecLogger.insertLog(getApplicationContext(), "2APP");
		} else {
			new ClipBoardTypeShortenTask().execute(longUrl);
			SecLogger.insertLog(getApplicationContext(), "LINK");
		}

	}

	/**
	 * Shortens the URL off the UI thread and keeps longUrl on the task, so onPostExecute can pass
	 * both forms on. A null result makes onGetShortUrl show the long form on the card.
	 */
	class ClipBoardTypeShortenTask extends AsyncTask<String, Integer, String> {

		String longUrl = "";

		@Override
		protected String doInBackground(String... params) {
			longUrl = params[0];
			return UrlShortenUtil.shorten(longUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			onGetShortUrl(longUrl, result, false);
		}
	}

	/**
	 * Same as the clipboard task, but it reports with the action flag set.
	 */
	class ActionTypeShortenTask extends AsyncTask<String, Integer, String> {

		String longUrl = "";

		@Override
		protected String doInBackground(String... params) {
			longUrl = params[0];
			return UrlShortenUtil.shorten(longUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			onGetShortUrl(longUrl, result, true);
		}
	}

	/**
	 * Starts image extraction on a pool created for this call: 60 core threads, 80 maximum, an
	 * 80-slot queue and a 10 s keep-alive. Calling shutdown() right after executeOnExecutor lets
	 * the submitted task finish while refusing new work, so the pool's threads end with it. The
	 * task is stored in a field so onDestroy can cancel it.
	 */
	private void onGetShortUrl(String longUrl, String shortUrl, boolean isActionType) {

		int corePoolSize = 60;
		int maximumPoolSize = 80;
		int keepAliveTime = 10;

		if (isActionType) {
			BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
			Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
			
			mActionTypeGetImagePathFromUrlTask = new ActionTypeGetImagePathFromUrlTask(longUrl, shortUrl);
			mActionTypeGetImagePathFromUrlTask.executeOnExecutor(threadPoolExecutor);
			((ThreadPoolExecutor) threadPoolExecutor).shutdown();

			
		} else { // Clip board type

			// The card shows the short URL when shortening produced one, and otherwise the
			// original link.
			if (shortUrl != null) {
				clipboardUrlText.setText(shortUrl);
			} else {
				clipboardUrlText.setText(longUrl);
			}
			
			BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
			Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
			mClipBoardTypeGetImagePathFromUrlTask = new ClipBoardTypeGetImagePathFromUrlTask(longUrl, shortUrl);
			mClipBoardTypeGetImagePathFromUrlTask.executeOnExecutor(threadPoolExecutor);
			((ThreadPoolExecutor) threadPoolExecutor).shutdown();
			
		}

	}

	/**
	 * Extracts candidate images from the page behind a clipboard link and fills the link card with
	 * them.
	 */
	public class ClipBoardTypeGetImagePathFromUrlTask extends AsyncTask<URL, Integer, Boolean> {

		String longUrl = "";
		String shortUrl = "";
		List<Photo> imgUriList;

		public ClipBoardTypeGetImagePathFromUrlTask(String longUrl, String shortUrl) {
			this.longUrl = longUrl;
			this.shortUrl = shortUrl;
		} 

		/**
		 * The check in finally returns false when the activity is finishing, which skips all UI
		 * work in onPostExecute. An IOException leaves imgUriList null but still returns true, so
		 * onPostExecute shows the no-image toast.
		 */
		@Override
		protected Boolean doInBackground(URL... params) {
			try { 

				imgUriList = new WebImageLoadManager().extractImageUrl(MainActivity.this, longUrl);
			} catch (IOException e) {
				e.printStackTrace();
				PLog.d(Log.getStackTraceString(new Throwable()));
			}finally{
				if (MainActivity.this.isFinishing()) {
					return false;
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The loading dialog is closed whatever the outcome.
			if (progressBar != null) {
				progressBar.dismiss();
				dialogList.remove(progressBar);
				progressBar = null;
			}
			
			
			if(result)
			{
				// The card is filled only when images were found and the activity is not yet
				// destroyed; otherwise it is hidden and a toast explains that no image was
				// imported.
				if (imgUriList != null && imgUriList.size() > 0 && !isDestroyed()) {

					clipboardProgressBar.setVisibility(View.GONE);
					clipboardFaviconImg.setVisibility(View.GONE);
					clipboardUrlImg.setVisibility(View.VISIBLE);

					// The first image is shown as a circle-cropped thumbnail through the Glide
					// manager set in onCreate.
					AppCore.getInstance().mGlideRequestManager_main_activity.load(imgUriList.get(0).getImgUri()).bitmapTransform(new CropCircleTransformation(Glide.get(MainActivity.this).getBitmapPool())).into(clipboardUrlImg);
					
					llSelectUrl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Several images open a chooser dialog. Exactly one image becomes
							// PhotoManager's target with both URL forms set and opens
							// TemplateActivity with CLEAR_TOP, which reuses an instance already in
							// the back stack.
							if (imgUriList.size() > 1) {
								finishOtherAcitivity();
								if (sDialog != null) {
									sDialog.dismiss();
									sDialog = null;
								}

								sDialog = new SelectImageDialog(MainActivity.this, imgUriList, longUrl);
								sDialog.show();
								clipboardUrlLy.setVisibility(View.GONE);
							} else if (imgUriList.size() == 1) {

								AppCore.setActionIntent(null);
								AppCore.firstAutoScroll = false;
								PhotoManager.getInstance().setCurrentTargetPhoto(imgUriList.get(0));
								PhotoManager.getInstance().getCurrentTargetPhoto().setShortUrl(shortUrl);
								PhotoManager.getInstance().getCurrentTargetPhoto().setUrl(longUrl);
								PhotoManager.getInstance().setCurrentTargetURL(longUrl);
								Intent intent = new Intent(MainActivity.this, TemplateActivity.class);			
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								overridePendingTransition(0, 0);
								
								clipboardUrlLy.setVisibility(View.GONE);

							}
						}
					});
					clipboardUrlLy.setVisibility(View.VISIBLE);
				} else {
					clipboardUrlLy.setVisibility(View.GONE);
					AppCore.getInstance().showToast(MainActivity.this, getString(R.string.clipboard_no_image_is_imported));
				}
			}
		}
	}

	/**
	 * Runs the same extraction for links shared by another app but acts at once, without the card:
	 * several images open the chooser, and one image opens TemplateActivity.
	 */
	public class ActionTypeGetImagePathFromUrlTask extends AsyncTask<URL, Integer, Boolean> {

		String longUrl = "";
		String shortUrl = "";
		List<Photo> imgUriList;

		public ActionTypeGetImagePathFromUrlTask(String longUrl, String shortUrl) {
			this.longUrl = longUrl;
			this.shortUrl = shortUrl;
		}


		@Override
		protected Boolean doInBackground(URL... params) {

			try {
				imgUriList = new WebImageLoadManager().extractImageUrl(MainActivity.this, longUrl);
			} catch (IOException e) {
				e.printStackTrace();
				PLog.d(Log.getStackTraceString(new Throwable()));
			}finally{
				if (MainActivity.this.isFinishing()) {
					return false;
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (progressBar != null) {
				progressBar.dismiss();
				dialogList.remove(progressBar);
				progressBar = null;
			}
			
			
			if(result)
			{
				if (imgUriList != null && imgUriList.size() > 0 && !isDestroyed()) {

					if (imgUriList.size() > 1) {
						finishOtherAcitivity();
						
						if (sDialog != null) {
							sDialog.dismiss();

							sDialog = null;
						}

						sDialog = new SelectImageDialog(MainActivity.this, imgUriList, longUrl);
						sDialog.show();
					} else if (imgUriList.size() == 1) {
						
						AppCore.setActionIntent(null);
						AppCore.firstAutoScroll = false;
						PhotoManager.getInstance().setCurrentTargetPhoto(imgUriList.get(0));
						PhotoManager.getInstance().getCurrentTargetPhoto().setShortUrl(shortUrl);
						PhotoManager.getInstance().getCurrentTargetPhoto().setUrl(longUrl);
						PhotoManager.getInstance().setCurrentTargetURL(longUrl);
						Intent intent = new Intent(MainActivity.this, TemplateActivity.class);			
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
					
				} else {
					AppCore.getInstance().showToast(MainActivity.this, getString(R.string.clipboard_no_image_is_imported));
				}
			}
		}
	}

	/**
	 * Rebinds only the first grid item.
	 */
	public void refreshList() {
		adapter.notifyItemChanged(0);
	}

	/**
	 * Called when the printer link is up. It sets READY_TO_PRINT, refreshes the UI, stops the
	 * retry timer and allows NFC tags again. It then resumes a multi-select print requested while
	 * disconnected, or else a pending shared batch, by building the same dialog the connected path
	 * would have built.
	 */
	public void connected() {
		PrinterManager.getInstance().status = PrinterManager.STATUS.READY_TO_PRINT;
		
		printerStatusChanged();
		
		offProgress();
		taggedOnce = false;
		
		if(isMultiCheckPrintClick){
			
			ArrayList<Photo> photos;			
			if(adapter.getMode() == 0){
				photos = PhotoManager.getPhotos(MainActivity.this);
			}else{ 
				photos = PhotoManager.getInstance().getPrintedPhotos();
				
			}

			if(adapter.getIsCheckedConfrim().length == 0){
				AppCore.getInstance().showToast(this, getString(R.string.please_select_a_photo_for_printing));
			}else{
				
				finishOtherAcitivity();
				
				if (msDialog != null) {
					msDialog.dismiss();
					msDialog = null;
				}
				
				msDialog = new MultiSelectImageSetDialog(
						MainActivity.this, 
						getMultiSelectPhotos(adapter.getIsCheckedConfrim(), photos), 
						true);
				
				msDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// 폰의 백버튼을 눌렀을때 넘어오는 이벤트가 여기서 처리됌.
						boolean check = false;
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							msDialog.cancelAlertDialog();
							check = true;
						}
						
						return check;
					}
				});
				
				if(confirmConnection()){
					ConnectionService.getInstance().getInfoSend();
				}
				
			}
			
			
		}else if(isSendMultiple){

			if(sendMultiplePhotos.size() == 0){
				AppCore.getInstance().showToast(this, getString(R.string.please_select_a_photo_for_printing));
			}else{
				
				if (isBiggerThanQueueSpace) {
					
					// The notice text depends on whether prints are already queued.
					if(PrinterManager.getInstance().getActiviePrintCount() > 0){
						finishOtherAcitivity();
						queueSizeOverAlertDialog(getString(R.string.multiselect_add));
					}else{
						finishOtherAcitivity();
						queueSizeOverAlertDialog(getString(R.string.multiselect_add2));
					}
				}else {
					finishOtherAcitivity();
					if (msDialog != null) {
						msDialog.dismiss();
						msDialog = null;
					}
					msDialog = new MultiSelectImageSetDialog(this, sendMultiplePhotos, false);
					msDialog.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// 폰의 백버튼을 눌렀을때 넘어오는 이벤트가 여기서 처리됌.
							boolean check = false;
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
								msDialog.cancelAlertDialog();
								check = true;
							}
							
							return check;
						}
					});
					
					if(confirmConnection()){
						ConnectionService.getInstance().getInfoSend();
					}
					
				}
			}
		} 
		
	}

	/**
	 * Marks the printer disconnected, refreshes the UI and stops the progress; the title pulse is
	 * reset on the UI thread.
	 */
	public void disconnected() {
		PrinterManager.getInstance().status = PrinterManager.STATUS.DISCONNECTED;
		printerStatusChanged();
		offProgress();
		
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				setMainAnimation();
			}
		});
	}

	/**
	 * Decides what follows a search. With a linked peer it only starts the socket. With exactly
	 * one peer named as the last connected printer, it connects directly. With several peers it
	 * shows a single-choice list that marks the last printer with " *". With none it shows a toast
	 * and opens the reconnect prompt.
	 */
	private void showPeerDialog() {

		if (mApp.getConnectedPeer() != null) {
			mApp.startSocketClient(AppCore.printerHost);
		} else if (mApp.mPeers.size() == 1 && mApp.mPeers.get(0).deviceName.equals(AppPreferences.getLastConnectedPrinter(getApplicationContext()))) {
			WifiP2pDevice device = mApp.mPeers.get(0);

			bigPrintStatusText.setText(getString(R.string.connecting));

			AppCore.targetDeviceAddress = device.deviceAddress;
			// The progress text uses the last five characters of the device address, upper-cased,
			// after a "PRINTER-" prefix.
			String target_SSID = AppCore.targetDeviceAddress.substring(AppCore.targetDeviceAddress.length() - 5, AppCore.targetDeviceAddress.length());
			onProgress(getString(R.string.connecting) + "\nPRINTER-" + target_SSID.toUpperCase());

			if (peersDialog != null && peersDialog.isShowing()) {
				peersDialog.dismiss();
				peersDialog = null;
			}

			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = device.deviceAddress;
			config.wps.setup = WpsInfo.PBC;
			config.groupOwnerIntent = 0;
			connect(config);
		}
		else if (mApp.mPeers.size() > 0) {
			// The dialog works on its own copy of the peer list, so later discovery updates do not
			// move the indexes it selects from.
			final List<WifiP2pDevice> dialog_mPeers = new ArrayList<WifiP2pDevice>();
			dialog_mPeers.addAll(mApp.mPeers);
			Collections.copy(dialog_mPeers, mApp.mPeers);
			
			String[] contents = new String[dialog_mPeers.size()];
			String lastConnected = AppPreferences.getLastConnectedPrinter(getApplicationContext());
			for (int i = 0; i < dialog_mPeers.size(); i++) {
				if (dialog_mPeers.get(i).deviceName.equals(lastConnected)) {
					contents[i] = dialog_mPeers.get(i).deviceName + " *";
				} else {
					contents[i] = dialog_mPeers.get(i).deviceName;
				}
			}
			
			// selectNum[0] starts at 0 to match the item pre-checked by setSingleChoiceItems; the
			// array lets the inner listener write it.
			final int[] selectNum = new int[2];
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(getString(R.string.select_device));
			builder.setSingleChoiceItems(contents, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectNum[0] = which;
				}
			});
			
			if (NfcUtil.isNfcSupport(this)) {
				TextView msg = new TextView(this);
				msg.setText(getString(R.string.search_dialog_guide));
				msg.setPadding(60, 0, 60, 0);
				msg.setTextColor(AppColor.secondText);
				builder.setView(msg);
			}

			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 	{
					if (dialog_mPeers.size() > 0) {
						WifiP2pConfig config = new WifiP2pConfig();
						WifiP2pDevice device = dialog_mPeers.get(selectNum[0]);
						config.deviceAddress = device.deviceAddress;
						config.wps.setup = WpsInfo.PBC;
						config.groupOwnerIntent = 0;
						
						PLog.d(" 디바이스 어드레스 : " + device.deviceAddress + "  NAME" + device.deviceName);
						connect(config);
						
						bigPrintStatusText.setText(getString(R.string.connecting));

						String target_SSID = device.deviceAddress.substring(device.deviceAddress.length() - 5, device.deviceAddress.length());
						
						onProgress(getString(R.string.connecting) + "\nPRINTER-" + target_SSID.toUpperCase());
					} else {
						AppCore.getInstance().showToast(MainActivity.this, getString(R.string.has_been_initialized));
					}
				}
			});
			
			// Cancel with a pending share intent drops the intent and leaves multi-select.
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 	{
					if (AppCore.getActionIntent() != null) {
						AppCore.setActionIntent(null);
						multiSelectCancel();
					}
				}
			});
			
			// Refresh dismisses the list and starts a new search.
			builder.setNeutralButton(getString(R.string.refresh), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					peersDialog.dismiss();
					peersDialog = null;
					ConnectionService.getInstance().startSearchDevice(MainActivity.this, getDiscoverImpl(),R.string.searching);
				}
			});
			
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					bigInfoText.startAnimation(fade_in_and_out);
				}
			});
			
			// The title pulse stops while the list is open, and the dismiss listener restarts it.
			bigInfoText.setAnimation(null);
			
			if (peersDialog != null && peersDialog.isShowing()) {
				peersDialog.dismiss();
				peersDialog = null;
			}
			
			if (mDialogRefresh != null && mDialogRefresh.isShowing()) {
				mDialogRefresh.dismiss();
				mDialogRefresh = null;
			}
			
			peersDialog = builder.create();
			peersDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
			// Not cancelable, so one of the three buttons must be used to leave it.
			peersDialog.setCancelable(false);
			peersDialog.show();
			
			peersDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppFont.dialog_medium);
			peersDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#60c2c6"));
			peersDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(AppFont.dialog_medium);
			peersDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#60c2c6"));
			peersDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTypeface(AppFont.dialog_medium);
			peersDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#60c2c6"));
		} else {
			AppCore.getInstance().showToast(this, getString(R.string.device_not_found));
			refreshPopup();
		}
	}

	/**
	 * Only the first result (write storage) is checked. A refusal opens this app's settings page
	 * and finishes the activity, and a missing settings screen is only logged. A grant runs
	 * init(); unlike the already-granted path, it does not start the "from_nfc" connection
	 * sequence.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {
		
		switch (requestCode) {
			case RC_PERMISSIONS:
				if(grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
					try {
						Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					    Uri uri = Uri.fromParts("package", getPackageName(), null);
					    i.setData(uri);
						startActivityForResult(i, RC_PERMISSIONS);
					} catch (IllegalArgumentException e) {
						PLog.d("onRequestPermissionsResult - There is no activity to receive ACTION_APPLICATION_DETAILS_SETTINGS");
					}
					finish();
					overridePendingTransition(0, 0);
				} else {
					init();
				}
	
				break;
	
			default:
				break;
		}
	}

	/**
	 * A single discovery callback is created on first use and reused for every search started from
	 * this screen.
	 */
	private ConnectionService.DiscoverInterface getDiscoverImpl() {
		if (mDiscoverImpl == null) {
			
			mDiscoverImpl = new ConnectionService.DiscoverInterface() {
				@Override
				public void onStart(String progressContent) {
					onProgress(progressContent);
				}
				@Override
				public void onEnd(boolean success) {
					// Without a pending NFC connection, a retry in progress connects to the last
					// target and resets the count; otherwise the peer list is shown. A home NFC
					// tag goes to NFCConnect. On failure the peer-dialog path still runs, and with
					// no peers found it ends in the reconnect prompt.
					offProgress();
					if (success) {
						if (!AppCore.getReservedNfcTaggingPhoto() && 
							!AppCore.homeNfcTag){

							// after a retry, connect straight to the last target device
							if(mCount >0){
								WifiP2pConfig config = new WifiP2pConfig();

								String target_SSID = AppCore.targetDeviceAddress.substring(AppCore.targetDeviceAddress.length() - 5, AppCore.targetDeviceAddress.length());
								
								onProgress(getString(R.string.connecting) + "\nPRINTER-" + target_SSID.toUpperCase());
								
								config.deviceAddress = AppCore.targetDeviceAddress;
								config.wps.setup = WpsInfo.PBC;
								config.groupOwnerIntent = 0;
								connect(config);
								
								mCount = 0;

								return;
							}
							
							// normal case (show peer dialog)
							showPeerDialog();
							
						} else { // NFC case
							
							if(AppCore.homeNfcTag){
								NFCConnect();
								AppCore.homeNfcTag = false;
							}
							

						}
					} else {
						showPeerDialog();
						mCount = 0;
					}
				}
			};
		}
		return mDiscoverImpl;
	}

	/**
	 * Records the target first, so retries and NFCConnect use the same address, and then asks the
	 * P2P manager to connect. Success needs no action here. On failure the progress stops, the
	 * screen is marked disconnected and the reconnect prompt appears. Nothing happens without a
	 * P2P manager and channel.
	 */
	public void connect(WifiP2pConfig config) {
		AppCore.targetDeviceAddress = config.deviceAddress;
		
		if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {

			mApp.mP2pMan.connect(mApp.mP2pChannel, config, new ActionListener() {

				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure(int reason) {
					offProgress();
					disconnected();
					refreshPopup();

				}
			});
		}
	}

	/**
	 * Stops the progress and retry timer and removes the current P2P group; both outcomes of the
	 * removal are ignored.
	 */
	public void disconnect() {
		offProgress();
		
		if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {
			mApp.mP2pMan.removeGroup(mApp.mP2pChannel, new ActionListener() {
				@Override
				public void onSuccess() {
				}
				@Override
				public void onFailure(int reasonCode) {
				}
			});
		}
	}

	/**
	 * Offers the wireless settings screen so Wi-Fi Direct can be switched back on; Cancel finishes
	 * this activity.
	 */
	public void onChannelDisconnected() {
		AppCore.getInstance().showToast(this, getString(R.string.channel_is_probably_lost_premanently));
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setMessage("WiFi Direct down, please re-enable WiFi Direct").setCancelable(true)
				.setPositiveButton("Re-enable WiFi Direct", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						overridePendingTransition(0, 0);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
			android.app.AlertDialog info = builder.create();
			info.show();
	}

	/**
	 * While unlinked, the first NDEF tag (taggedOnce false) yields the printer address, starts a
	 * search whose end calls NFCConnect, and returns. While linked, NDEF intents are ignored.
	 * Other intents handle a "close_list" reset, a SEND during multi-select, a FIRST_MSG relaunch
	 * and a clipboard link.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String action = intent.getAction();
		
			if (!confirmConnection()) { 
				if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !taggedOnce){
					taggedOnce = true;
					if (mDialogRefresh != null ) {
						mDialogRefresh.dismiss();
					}
					String deviceAddress = " ";
					if(intent.getType() != null){
						intent.getType();
					}
					if(intent.getData() != null){
						deviceAddress = intent.getData().toString();
					}
					
					int actionNotNull = 0;
					
					// The address is parsed only when the tag's data string is exactly 38
					// characters long. If characters 21 and 22 are "a4", characters 24 to 37 are
					// appended to AppCore.MACAddressStrFull; otherwise characters 22 to 37 are
					// used as they are.
					if(deviceAddress.length() == 38){
						if(deviceAddress.substring(21, 23).equals("a4")){
							String tagText = deviceAddress.substring(24,38);
							AppCore.targetDeviceAddress = AppCore.MACAddressStrFull + tagText;
						}else{
							AppCore.targetDeviceAddress = deviceAddress.substring(22,38);
						}
						actionNotNull++;
					}
					
					// homeNfcTag sends the end of discovery to NFCConnect.
					if (actionNotNull > 0) {
						AppCore.homeNfcTag = true;
						ConnectionService.getInstance().startSearchDevice(MainActivity.this, getDiscoverImpl(),R.string.connecting);
					}
					
					return;
					
				}
				
			} else {
				if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
					return;
				}
			}
		if(intent.getAction()!=null && intent.getAction().equals("close_list")) {
			
			adapetReset();
			llGalleryPickArea.setVisibility(View.GONE);
		}
		
		
		if(AppCore.isMultiCheck){
			
			if ("android.intent.action.SEND".equals(intent.getAction())) {
				
				if (AppCore.isSwipe()) {AppCore.setSwipe(false);}
				
				sendMessage(12289, 27); 
			}
		}

		try {
			Class firstMsg = (Class)intent.getSerializableExtra("FIRST_MSG");
			if(firstMsg!=null){	//객체가 null일수도있음을 체크 . 
				// FIRST_MSG relaunches the activity that AppCore reports as current, and handling
				// stops here.
				Intent i = new Intent(this, AppCore.getInstance().getCurrentActivity().getClass());
				startActivity(i);
				overridePendingTransition(0, 0);
				return;	}
		} catch (Exception e) {
			e.printStackTrace();
			PLog.d(Log.getStackTraceString(new Throwable()));
		}

		if (!"".equals(readFromClipboard())) {
			checkClipBoard(intent, false);
		}

		// Reached only for an NDEF tag while unlinked and with taggedOnce already set. The tag is
		// opened as NfcA, sent one zero byte and closed, and a lost tag is only logged.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Tag mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			if (mTag != null) {

				NfcA n = null;
				try {
					n = NfcA.get(mTag);
					if (n != null) {
						byte[] c = { (byte) 0 };
						n.connect();
						n.transceive(c);
					}
					
				} catch (IOException e) {	// tag lost error
					PLog.d(e.toString() + "tag lost");
				} catch (Exception e) {
					PLog.d(e.toString());
				} finally {
					if (n != null) {
						try {
							n.close();
						} catch (IOException e) {
							PLog.d(e.toString());
						}
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Connects to the address parsed from the tag, with the same client-role push-button settings
	 * used elsewhere, after showing progress and closing the peer list.
	 */
	public void NFCConnect(){

		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = AppCore.targetDeviceAddress;
		config.wps.setup = WpsInfo.PBC;
		config.groupOwnerIntent = 0;
		
		String target_SSID = AppCore.targetDeviceAddress.substring(AppCore.targetDeviceAddress.length() - 5, AppCore.targetDeviceAddress.length());
		
		onProgress(getString(R.string.connecting) + "\nPRINTER-" + target_SSID.toUpperCase());
		
		if (peersDialog != null && peersDialog.isShowing()) {
			peersDialog.dismiss();
			peersDialog = null;
		}
		
		connect(config);
		
		bigPrintStatusText.setText(getString(R.string.connecting));

	}
	

	/**
	 * A single space means stop. Otherwise any previous progress dialog is replaced by a
	 * non-cancelable one, and a retry chain is scheduled that ticks every 30 s on the UI thread.
	 */
	private void onProgress(String message) {
	
		if (message.equals(" ")) {
			offProgress();
		}else {
			if (!isFinishing()) {
				
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(message);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
				progressDialog.show();
				
				if(mHandler_ProgressDialogOff == null){
					mHandler_ProgressDialogOff = new Handler();
				}
				// Removes earlier retry runnables, so only one chain runs at a time.
				mHandler_ProgressDialogOff.removeCallbacksAndMessages(null);

				// retries the connection every 30 seconds, gives up after 3 attempts
				Runnable retry = new Runnable() {
					@Override
					public void run() {
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								// Ticks 1, 2 and 3 (at 30, 60 and 90 s) each cancel the pending
								// P2P connect and search again after 1000 ms. Tick 4, at 120 s,
								// gives up: progress off, disconnected texts, reconnect prompt,
								// count reset to 0.
								mCount++;

								if(mCount > 3){
									offProgress();
									bigPrintStatusText.setText(getString(R.string.disconnected));
									AppCore.getInstance().showToast(MainActivity.this, getString(R.string.disconnected));
									setStatusTextNew();
									refreshPopup();
									mCount = 0;
									
									if(taggedOnce){
										taggedOnce = false;
									}

								}else{

									PLog.d("onProgress - retry " + mCount);
									if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {
										mApp.mP2pMan.cancelConnect(mApp.mP2pChannel, new ActionListener() {	
											@Override
											public void onSuccess() {
												PLog.d("onProgress - cancelConnect success");
												ConnectionService.getInstance().findP2pChannel(MainActivity.this, getDiscoverImpl(), R.string.searching, 1000, true);
											}
											@Override
											public void onFailure(int reason) {
												PLog.d("onProgress - cancelConnect fail");
												ConnectionService.getInstance().findP2pChannel(MainActivity.this, getDiscoverImpl(), R.string.searching, 1000, true);
											}
											
										});
									}
									// The runnable posts itself again; offProgress removes it, for
									// example when connected() runs.
									mHandler_ProgressDialogOff.postDelayed(this, 30000);
								}
							}
						});
					}
					
				};
				
				mHandler_ProgressDialogOff.postDelayed(retry, 30000);
				
			}
		}
	}

	/**
	 * Dismisses progressDialog without setting it to null and cancels the retry chain. mCount is
	 * left unchanged here, and the discovery callback reads it.
	 */
	private void offProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (mHandler_ProgressDialogOff != null) {
			mHandler_ProgressDialogOff.removeCallbacksAndMessages(null);
		}
	}
		
    /**
     * Releases what onCreate and later calls set up: the share intent, receiver, media observer,
     * pending extraction tasks, link loading dialog and handler callbacks. It then clears the
     * image drawables and the AppCore reference, and after super.onDestroy releases the message
     * channel and all tracked dialogs.
     */
    @Override
    protected void onDestroy()
    {

		AppCore.setActionIntent(null);
		
		if (mReceiver != null) {
			mReceiver.destroy();
			mReceiver = null;
		}
		
		if (mContentObserver != null) {
			getContentResolver().unregisterContentObserver(mContentObserver);
			mContentObserver = null;
		}
		
		if (mClipBoardTypeGetImagePathFromUrlTask != null){
			mClipBoardTypeGetImagePathFromUrlTask.cancel(true);
			mClipBoardTypeGetImagePathFromUrlTask = null;
		}
		
		if( mActionTypeGetImagePathFromUrlTask != null){
			mActionTypeGetImagePathFromUrlTask.cancel(true);
			mActionTypeGetImagePathFromUrlTask = null;
		}
		
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
			progressBar = null;
		}
		
		if(mHandler_Battery!=null) {
			mHandler_Battery.removeCallbacksAndMessages(null);
		}
		
		if (mHandler_ProgressDialogOff != null) {
			mHandler_ProgressDialogOff.removeCallbacksAndMessages(null);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		clearImageResource(mainPrintImg);
		clearImageResource(smallPrintStatusImg);
		
		AppCore.mainActivity = null;
    	
    	super.onDestroy();
    	releaseMessage();
    	destroyDialogList();
    }
	
	
    /**
     * Dismisses and removes dialogs from the head of the list until it is empty.
     */
    private void destroyDialogList() {

		for ( ; dialogList.size() > 0; )
		{
			Dialog dialog = dialogList.get(0);
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			dialogList.remove(0);

			PLog.d("destroyDoalogList: size = " + dialogList.size());
		}
	}
    
    /**
     * Back while expanded collapses the list outside multi-select, and in multi-select keeps it
     * open with the gallery button shown; both cases then cancel multi-select (P1 27). Back while
     * collapsed finishes the activity.
     */
    @Override
	public void onBackPressed() {
		
		if (AppCore.isSwipe()) {
			if (!AppCore.isMultiCheck) {
				callapseList();
				AppCore.setSwipe(false);
			} else {
				llGalleryPickArea.setVisibility(View.VISIBLE);
			}
			sendMessage(12289, 27);
		} else {
			finish();
			super.onBackPressed();
		}
	}
	
	/**
	 * Routes by CMessage.getMessageType: type 8192 goes to onCommand and 12288 to onEvent; any
	 * other type is not handled.
	 */
	@Override
	protected boolean onMessage(int mid, CParam p) {
		boolean b;
		switch(CMessage.getMessageType(mid)) {
		case 8192:
			b = onCommand(mid, p);
			break;
		case 12288:
			b = onEvent(mid, p);
			break;
		default:
			b = false;
		}
		return b;
	}
	
	/**
	 * No commands are handled; it returns false for every mid.
	 */
	private boolean onCommand(int mid, CParam p) {
		switch (mid) {
		}
		return false;
	}

	
	/**
	 * mid 12289 carries app events in P1: 19 shared text, 20 batch share, 21 image share, 12 mode
	 * change with the mode in P2, 27 multi-select cancel, 32 firmware check. mid 12290 carries 178
	 * (photo-type preference reset), 179 connected and 180 disconnected. Every path returns false.
	 */
	private boolean onEvent(int mid, CParam p) {
		switch (mid) {
		case 12289:
			switch (p.P1) {
			case 19:
				isSendMultiple = false;
				sendMultiplePhotos.clear();
				
				if(AppCore.getActionIntent() != null){
					// With no template or QR screen open, the shared text is handled at once.
					// Otherwise those screens are closed (P1 28 for the template); after 300 ms
					// the saved intent is restored if it was cleared, and then handled.
					if (!isActRunning(TemplateActivity.class) && AppCore.templateActivity == null && AppCore.qrActivity == null) {
						checkClipBoard(AppCore.getActionIntent(), true); 
					} else {
						final Intent intent = AppCore.getActionIntent();

						if (isActRunning(TemplateActivity.class) || AppCore.templateActivity != null) {
							sendMessage(12289, 28);
						}
						if (AppCore.qrActivity != null) {
							AppCore.qrActivity.finish();
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (AppCore.getActionIntent() == null) {
									AppCore.setActionIntent(intent);
								}
								checkClipBoard(AppCore.getActionIntent(), true); 
							}
						}, 300);
					}
				}
				
				break;
			case 20:	// 멀티갤러리
				isSendMultiple = true;
				if(AppCore.getActionIntent() != null){
					addGalleryImageToPrinting(AppCore.getActionIntent());
				}
				break;
			case 21:
				// Shared images follow the same pattern. TemplateActivity gets a fresh SEND intent
				// with the original type and stream, either at once or 300 ms after the open
				// screens close; in the delayed case the last template is first reset to 0.
				if (!isActRunning(TemplateActivity.class) && AppCore.templateActivity == null && AppCore.qrActivity == null) {
					Intent intentTemp = null;
					if (AppCore.getActionIntent() != null){
						intentTemp = AppCore.getActionIntent();
					}
					
					Intent intent = new Intent(this, TemplateActivity.class);
					if (intentTemp != null) {
						intent.setAction(Intent.ACTION_SEND);
						intent.setType(intentTemp.getType());
						intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) intentTemp.getParcelableExtra(Intent.EXTRA_STREAM));
					}
					startActivity(intent);
				} else {
					final Intent intent = AppCore.getActionIntent();
					
					if (isActRunning(TemplateActivity.class) || AppCore.templateActivity != null) {
						sendMessage(12289, 28);
					}
					if (AppCore.qrActivity != null) {
						AppCore.qrActivity.finish();
					}
					
					TypeDef.setLastTemplate(getApplicationContext(), 0);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent1 = new Intent(MainActivity.this, TemplateActivity.class);
							if (intent != null) {
								intent1.setAction(Intent.ACTION_SEND);
								intent1.setType(intent.getType());
								intent1.putExtra(Intent.EXTRA_STREAM, (Parcelable) intent.getParcelableExtra(Intent.EXTRA_STREAM));
							}
							startActivity(intent1);
						}
					}, 300);
				}
				overridePendingTransition(0, 0);
				break;
			case 12:
				if (adapter != null) {
					adapter.changeMode(p.P2, PhotoManager.getPhotos(this));
					adapter.notifyDataSetChanged();
				}
				break;
			case 27:
				multiSelectCancel();
				break;
			case 32:
				// The firmware check runs only while this screen is in front and linked, and not
				// while the urgent-update dialog is showing.
				if(AppCore.mainActivityIsRunning && confirmConnection()){    		   
					if(mDialogUrgentUpdate!=null){
						if(!mDialogUrgentUpdate.isShowing()){
							fwVersionCompareCreate();
						}
					}else{
						fwVersionCompareCreate();
					}
				}
				break;
			default:
				break;
			}
			break;
		case 12290:
			switch (p.P1) {
			case 178:
				AppCore.getInstance().setPrefSelectPhotoType(0);	
				break;
			case 179:
				offProgress();
				connected();
				break;
			case 180:
				disconnect();
				disconnected();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return false;

	}

	/**
	 * Shows the reconnect prompt after a failed or abandoned connection. It resets taggedOnce so a
	 * new tag can start over and closes the progress and peer dialogs; OK starts a new search.
	 */
	public void refreshPopup() {
		taggedOnce = false;
		
		if (mDialogRefresh != null && mDialogRefresh.isShowing()) {
			mDialogRefresh.dismiss();
		}
		
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		mDialogRefresh = new ReSearchDialog(this);
		mDialogRefresh.setTitleText(getString(R.string.alert_printer_disconnected));
		mDialogRefresh.setDesText(getString(R.string.alert_printer_disconnected_no_signal));
		mDialogRefresh.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ConnectionService.getInstance().startSearchDevice(MainActivity.this, getDiscoverImpl(),R.string.searching);
				if (mDialogRefresh != null && mDialogRefresh.isShowing()) {
					mDialogRefresh.dismiss();
				}
			}
		});
		
		mDialogRefresh.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mDialogRefresh != null && mDialogRefresh.isShowing()) {
					mDialogRefresh.dismiss();
				}
				
			}
		});
		
		if (peersDialog != null && peersDialog.isShowing()) {
			peersDialog.dismiss();
			peersDialog = null;
		}

		mDialogRefresh.show();
		
	}

	/**
	 * Converts dp to pixels and truncates the result; for example, 13 dp at density 2.0 gives 26
	 * px.
	 */
	private int setIntToDp(int num) {
		Resources r = getApplicationContext().getResources();

		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, num, r.getDisplayMetrics());

		return px;

	}

	private UrgentUpdateDialog mDialogUrgentUpdate = null;
	private HelpDialog mHelpDialog = null;


	
	/**
	 * Loads a fresh fade animation on each call. The title pulses only while no peer is linked,
	 * and its animation is cleared once a peer is linked.
	 */
	private void setMainAnimation(){
		fade_in_and_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_and_out);
		
		if(fade_in_and_out!=null){
			if (confirmConnection()) {
				bigInfoText.clearAnimation();
			}else {
				bigInfoText.startAnimation(fade_in_and_out);
			}
		}
		
	}
	
	//return true면 연결된상태.
	private boolean confirmConnection(){
		// Connected means AppCore reports a linked P2P peer; the socket state is not checked.
		WifiP2pDevice connectedDevice = AppCore.getInstance().getConnectedPeer();
		return connectedDevice!=null?true:false;
	}
	
	/**
	 * Folder name that checkExternalFolder looks for under the external storage root; whether it
	 * exists sets the test flag of the firmware check.
	 */
	private String checkTrigerFolder = "ysbjghjyjsi"; 
	
	/**
	 * A successful gallery pick becomes a type-1 Photo holding the returned URI string and opens
	 * TemplateActivity with CLEAR_TOP. A cancelled or failed pick shows a toast. Other request
	 * codes only reach super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( (requestCode == PICK_IMAGE) && (resultCode == RESULT_OK) && data != null ) {
			
			try {
				Photo saved_photo = new Photo();
				saved_photo.setImgType(1);
				saved_photo.setImgUri(data.getDataString());
				saved_photo.setIsChanged(false);
				
				PhotoManager.getInstance().setCurrentTargetPhoto(saved_photo);
				Intent intent = new Intent(this, TemplateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		} else if (requestCode == PICK_IMAGE) {
			Toast.makeText(this, getString(R.string.gallery_pick_fail), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Lower-cases the string and capitalises its first character, so "GALLERY" becomes "Gallery".
	 * The input needs at least one character.
	 */
	private String changeWordCase(String data){ 
		String changeWordType = data.toLowerCase();
		String transString = changeWordType.substring(0, 1);
		transString = transString.toUpperCase();
		return transString + changeWordType.substring(1);
	}

	/**
	 * Returns true only when the package is installed and not disabled by the system or the user.
	 * getApplicationEnabledSetting throws IllegalArgumentException for an unknown package, which
	 * ends in false.
	 */
	public static boolean isEnabledPkg(Context context, String packageName)
	{
	    try
	    {
	        PackageManager pm = context.getPackageManager();

	        int enable = pm.getApplicationEnabledSetting(packageName);

	        if (enable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || enable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
	            return false;
	        }

	        try
	        {
	            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        }
	        catch (NameNotFoundException | RuntimeException e)
	        {
	            return false;
	        }
	    } 
	    catch (IllegalArgumentException ex)
	    {
	        ex.printStackTrace();
	        return false;
	    }

	    return true;

	}
	
	/**
	 * Finishes each screen held in AppCore's static fields and clears each reference.
	 */
	private void finishOtherAcitivity() { 
		if (AppCore.printActivity != null) {
			AppCore.printActivity.finish();
			AppCore.printActivity = null;
		}
		if (AppCore.optionActivity != null) {
			AppCore.optionActivity.finish();
			AppCore.optionActivity = null;
		}
		
		if (AppCore.qrActivity != null) {
			AppCore.qrActivity.finish();
			AppCore.qrActivity = null;
		}
		if (AppCore.screenCaptureActivity != null) {
			AppCore.screenCaptureActivity.finish();
			AppCore.screenCaptureActivity = null;
		}
		if (AppCore.templateActivity != null) {
			AppCore.templateActivity.finish();
			AppCore.templateActivity = null;
		}
		
	}
	
	/**
	 * Runs on a worker thread. It reads the printer's firmware and TMD versions and strips "V" and
	 * dots from the firmware version, so "V1.2.3" becomes 123. A newer server firmware, or equal
	 * firmware with a newer TMD, shows the urgent-update dialog when the server marks it urgent.
	 * Otherwise a pending multi-select dialog is shown when one is ready. All UI work is posted to
	 * the UI thread.
	 */
	private void fwVersionCompareCreate(){
		
		Thread t = new Thread(new Runnable(){

			@Override
			public void run()
			{
				String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
				String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
				
				deviceFwVersionStr = deviceFwVersionStr.replaceAll("V", "");
				deviceFwVersionStr = deviceFwVersionStr.replaceAll("[.]", "");
				int deviceFwVersion = Integer.parseInt(deviceFwVersionStr);
				int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);
				
				int checkTestFw = 0;

				// The test flag is 1 when the folder named by checkTrigerFolder exists on external
				// storage, and 0 otherwise.
				if( checkExternalFolder() ) {
					checkTestFw = 1;
				} else {
					checkTestFw = 0;
				}
					
				
				// A nonzero result from the server check shows a network toast, and the version
				// comparison continues after it.
				if ( HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1, checkTestFw) != 0 ) {
					runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							//서버버전체크 에러메세지, 토스팝업  -  출력 여부와는 무관함 .
							AppCore.getInstance().showToast(MainActivity.this, getString(R.string.alert_fw_update_network_check));
						}
					});
				}
		    	
		    	if (HttpGetPacket.m_iFirmwareVersion > deviceFwVersion) {
		    				    		
		    		runOnUiThread(new Runnable(){
		    			@Override
						public void run()
		    			{
				    		if (HttpGetPacket.m_iUrgent == 1) {
				    			urgentUpdtePopup();
				    		}
				    		else if (isSendMultiple || adapter.getIsCheckedConfrim().length != 0) {
				    			if (isSendMultiple || AppCore.isMultiCheck || isMultiCheckPrintClick) {
				    				if (msDialog != null) {
				    					msDialog.show();
				    				}
								}
							}
		    			}
		    		});
		    	} else if (HttpGetPacket.m_iFirmwareVersion == deviceFwVersion) {
		    		if (HttpGetPacket.m_iTMDVersion > deviceTMDVersion) { //2차버전체크 
		    			
		    			runOnUiThread(new Runnable(){
		    				@Override
							public void run()
		    				{
					    		if (HttpGetPacket.m_iUrgent == 1) {
					    			urgentUpdtePopup();
					    		}
					    		else if (isSendMultiple || adapter.getIsCheckedConfrim().length != 0) {
					    			if (isSendMultiple || AppCore.isMultiCheck || isMultiCheckPrintClick) {
					    				if (msDialog != null) {
					    					msDialog.show();
					    				}
									}
								}
		    				}
		    			});
		    			
		    		} else { // 1차,2차버전체크수행했지만, 업데이트 버전없는경우 .
		    			
		    			runOnUiThread(new Runnable(){
		    				@Override
							public void run()
		    				{
		    		    		if (isSendMultiple || adapter.getIsCheckedConfrim().length != 0) {
		    		    			if (isSendMultiple || AppCore.isMultiCheck || isMultiCheckPrintClick) {
		    		    				if (msDialog != null) {
		    		    					msDialog.show();
		    		    				}
		    						}
		    					}
		    		    	}
		    			});
		    			
		    		}
		    	} else { // 1차버전체크수행했지만, 업데이트 버전없는경우  2차버전체크수행안됌.
		    		
		    		// In this branch the pending-dialog condition is checked on the worker thread
		    		// before posting, and again partly on the UI thread.
		    		if (isSendMultiple || adapter.getIsCheckedConfrim().length != 0) {
		    			runOnUiThread(new Runnable(){
		    				@Override
							public void run()
		    				{
		    					if (isSendMultiple || AppCore.isMultiCheck || isMultiCheckPrintClick) {
				    				if (msDialog != null) {
				    					msDialog.show();
				    				}
								}					    		
		    				}
		    			});
					}
		    		
		    	}
		    	
			}
			
		});
		t.start();
		
	}
	
	/**
	 * True when the path under external storage exists and is a directory.
	 */
	private boolean checkExternalFolder() {
		
		boolean result = false;
		
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ File.separator + checkTrigerFolder;
		
		File checkExternalFolder = new File(filePath);
		
		result = checkExternalFolder.isDirectory();
		
		return result;
	}
	
	
	/**
	 * Builds a new urgent-update dialog only when the server flags urgency and no such dialog is
	 * showing. OK opens OptionActivity with the "urgent_update" action. Cancel closes the dialog
	 * and shows the pending multi-select dialog, if there is one. The peer list is closed before
	 * the dialog appears.
	 */
	public void urgentUpdtePopup() {

		if (HttpGetPacket.m_iUrgent == 1) {
			if (mDialogUrgentUpdate == null || !mDialogUrgentUpdate.isShowing()) {
				mDialogUrgentUpdate = new UrgentUpdateDialog(MainActivity.this);
				mDialogUrgentUpdate.setTitleText(getString(R.string.required_updates));
				mDialogUrgentUpdate.setDesText(getString(R.string.alert_the_updates_have_been_added));
				mDialogUrgentUpdate.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent updateIntent = new Intent(MainActivity.this, OptionActivity.class);			
						updateIntent.setAction("urgent_update");
						startActivity(updateIntent);
						overridePendingTransition(0, 0);
						
						if (mDialogUrgentUpdate != null && mDialogUrgentUpdate.isShowing()) {
							mDialogUrgentUpdate.dismiss();
						}

					}
				});
				mDialogUrgentUpdate.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialogUrgentUpdate != null && mDialogUrgentUpdate.isShowing()) {
							mDialogUrgentUpdate.dismiss();
						}		
						if (msDialog != null) {
							msDialog.show();
						}
					}
				});
				if (peersDialog != null && peersDialog.isShowing()) {
					peersDialog.dismiss();
					peersDialog = null;
				}
				
				mDialogUrgentUpdate.show();
				
			} 
		} else {
			PLog.d(TAG, "Not Urgent");
		}
	}
	
	/**
	 * Grid layout whose vertical scrolling can be switched off. canScrollVertically returns false
	 * while it is disabled, so the grid does not scroll vertically then.
	 */
	public static class CustomGridLayoutManager extends GridLayoutManager {

		private boolean isScrollEnabled = true;

		public CustomGridLayoutManager(Context context, int col) {
			super(context, col);
		}

		public void setScrollEnabled(boolean flag) {
			this.isScrollEnabled = flag;
		}

		@Override
		public boolean canScrollVertically() {
			
			return isScrollEnabled && super.canScrollVertically();

		}

	}
	
}
