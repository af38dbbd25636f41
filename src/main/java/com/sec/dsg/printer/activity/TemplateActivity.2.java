package com.sec.dsg.printer.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AbstractPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.NoTitleConfirmDialog;
import com.sec.dsg.printer.manager.OrientationManager;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.NfcUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.PhotoViewPager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import net.glxn.qrgen.core.scheme.VCard;

/**
 * Hosts the template pages. Messages go to the photo adapter first, then to the command or event
 * handlers here. An intent with action "from_nfc" also starts the tagging-to-print flow.
 */
public class TemplateActivity extends CActivity implements View.OnClickListener {

	// 이 변수는 static 이므로 종료되지 않는 한 계속 유지될 것임.
	private static boolean isExit = false;

	/**
	 * Static, so it outlives the activity. It holds the image URI of the last NFC tag and is reset
	 * by initNFCTagImage().
	 */
	private static String mNFCTagImgUri = null;
	private int mHashCode = 0;
	private boolean captureTagProcess = false;
	private boolean isTaggingSelectFit = false;

	private boolean isRunQRSetting = false;

	private TimerTask dashTask;
	private FrameAnimationImageView dash_view;
	private TextView doneBtn;
	private LinearLayout llBottomBtnsLy;
	private LinearLayout llEditBtn;
	private LinearLayout llPrintBtn;
	private LinearLayout llPrintListBtn;
	private LinearLayout llSpenBtn;
	private SpenPageDoc mSpenPageDoc;
	private NFCManager nfcManager;
	private FrameLayout pagerIndicatorLy;
	private Photo photo;
	private FrameLayout qrLy;
	private FrameLayout readyToPrintLy;
	private PhotoViewPager viewPager = null;
	private List<AbstractPhotoAdapterItem> mItemList = null;
	private int lastEditPos = -1;
	private int taggedOnce = 0;
	private boolean moveToTaskbackreservedNfcTaggingPhoto = false;
	private int oldPenHistory = 0;
	private boolean mBackPress = false;
	private long mClickTime = 0L;

	private void checkShareFile() {
		// Cleared first, so a shared path from an earlier intent doesn't survive.
		AppCore.mShareFile = "";
		// check share files
		Intent intent = null;
		String action = null;
		String type = null;

		if (AppCore.getActionIntent() == null)
			;
		// The intent stored in AppCore takes precedence over the activity's own intent.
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
						// With several images, only the first URI is used.
						imageUri = imageUris.get(0);
					}
				}

				if (imageUri != null) {
					// Matching is by substring, so any URI containing either text passes. Others
					// are dropped.
					if (imageUri.toString().contains("content://") || imageUri.toString().contains("file:///"))
						shareImage(imageUri);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHashCode = this.hashCode();

		mApp = (AppCore) getApplication();
		AppCore.templateActivity = this;

		// An NFC entry locks the orientation to the one OrientationManager reports. Rotating in
		// Preview mode would otherwise recreate the activity mid-flow.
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

			// checkTaggingIntent() needs orientationHold > 0. This raises it from 0 to 1 and never
			// higher here.
			if (AppCore.getInstance().orientationHold == 0) {
				AppCore.getInstance().orientationHold++;
			}
		}

		checkShareFile();

		create();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				// Only Preview mode is rebuilt on rotation. Edit and Pen modes keep the running
				// instance and its state.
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
		// When "pref_screen_ratio_set" is true, the system bars are left as they are. Every
		// setSystemUiVisibility call here uses the same check.
		if (hasFocus && !AppPreferences.getBooleanSharedPreferences(this, "pref_screen_ratio", "pref_screen_ratio_set"))
			getWindow().getDecorView().setSystemUiVisibility(uiOption);
	}

	private int uiOption;

	private void setHideSoftKeyArea(boolean value) {
		if (value) {
			// This local shadows the uiOption field, so the field keeps the value from create().
			// onWindowFocusChanged() reapplies that value. Passing false does nothing.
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
	 * Returning true consumes every key before the IME sees it. Only a Back release tells the
	 * adapter that the keyboard is hidden.
	 */
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				getPhotoAdapter().setHideKeyboard(false);
			}
		}

		return true;
	}

	@Override
	protected boolean onMessage(int iMsg, CParam param) {
		boolean bRet = false;

		// If the adapter handles the message, the activity's own handlers are skipped.
		if (getPhotoAdapter() != null && getPhotoAdapter().onMessage(iMsg, param) == true) {
			return true;
		}

		// The message type picks the command or event handler. Any other type returns false.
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
	 * Always returns false, even for handled commands.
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

							if (bChged == false && photo != null && photo.getvCard() != null && mVCard == null) {
								bChged = true;
							}

							if (bChged == false && photo != null && photo.getvCard() == null && mVCard != null) {
								bChged = true;
							}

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
					// Clears the card, hides the QR layer and rebuilds the activity.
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


	private boolean onEvent(int iMsg, CParam param) {

		switch (iMsg) {

			case 12289:
				switch (param.P1) {

					case 18:
						if (mCurrentMode == TypeDef.Mode.Edit) {
							// The QR layer is toggled only in Edit mode from page 3 on. P2 0 hides
							// it and keeps its space; P2 1 shows it. The fade runs only when the
							// layer was not already visible, so repeated shows don't restart it.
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

					// Same order as onCreate: the share check runs before the rebuild.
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
						// Only P2 == 1 hides the bars. Any other value leaves them as they are.
						setHideSoftKeyArea((param.P2 == 1 ? true : false));
						break;

				}
				break;

			case 12290:
				switch (param.P1) {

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

	private TypeDef.Mode mPreviousMode = TypeDef.Mode.Preview;
	private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;

	private AppCore mApp;

	private Vector<Dialog> dialogList = new Vector<Dialog>();

	private VCard mVCard = null;

	private void create() {

		mBackPress = false;
		// Holds a time one second ahead: a create() at 5000 ms stores 6000.
		mClickTime = System.currentTimeMillis();
		mClickTime += 1000;

		isTaggingSelectFit = false;

		setContentView(R.layout.activity_template);
		// Flags are read only after setContentView() installs the decor view. Extra bits are then
		// added for each SDK level that supports them.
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

		// Lays the content out as if the bars were hidden, with stable insets, so the layout
		// doesn't jump when the bars show.
		uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		if (!AppPreferences.getBooleanSharedPreferences(this, "pref_screen_ratio", "pref_screen_ratio_set"))
			getWindow().getDecorView().setSystemUiVisibility(uiOption);

		mItemList = new ArrayList<>();

		isRunQRSetting = false;

		mPreviousMode = TypeDef.Mode.Preview;
		mCurrentMode = TypeDef.Mode.Preview;

		AppCore.last_temp = TypeDef.getLastTemplate(getApplicationContext());
		AppCore.last_temp_mode = getLastMode();

		// With the preference set, padding comes from saved prefs, creating a ScreenRatio if
		// needed. Without it, a blank ScreenRatio is made only when getDisplayRatio() returns
		// false.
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

		setSharedPreferences();
		initView();

		checkCurrentTargetPhoto();
		initPenView();
		initReadToPrintView();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Fires every 50 ms after a 200 ms delay. The timer thread can't touch views, so each tick
		// is posted to the UI thread.
		Timer mTimer = new Timer();

		dashTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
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

		// A last_temp below 100 names a page to restore. The jump and the mode switch run 1000 ms
		// later (mode 1 is Edit, 2 is Pen, anything else stays Preview). Tagging is then checked
		// after them, so each branch checks it exactly once.
		if (AppCore.last_temp < 100) {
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
		// Blanks the saved texts of every template each time create() runs. commit() writes
		// synchronously.
		SharedPreferences.Editor editor;  // 변수 값을 저장하기 위한 Editor

		// namecard Settings
		editor = getPreferencesEditor("namecard");
		editor.putString("before_namecard_name", "");
		editor.putString("before_namecard_job", "");
		editor.putString("before_namecard_info", "");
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
		// PREF_SNS_PHOTO_TEXT must hold at least 4 keys.
		for (int i = 0; i < 4; i++) {
			editor.putString(AppPreferences.PREF_SNS_PHOTO_TEXT[i], "");
		}
		editor.putString("sns_photo_date", "");

		editor.commit();

		AppCore.getInstance().resetViewData();

	}

	public static void initNFCTagImage() {
		mNFCTagImgUri = null;
		isExit = false;
	}

	/**
	 * True only for a "from_nfc" intent whose current target photo URI equals the remembered one
	 * while isExit is set. Otherwise it remembers the current URI, so calling it has a side
	 * effect. A non-NFC intent clears both statics.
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
		// The && chain short-circuits, so isNFCTagImageSame() runs last and records the tagged URI
		// only when the first two checks pass. Tagging acts only when onCreate has raised
		// orientationHold above 0.
		if (getIntent().getAction() != null && getIntent().getAction().equals("from_nfc")
				&& AppCore.getInstance().orientationHold > 0 && !isNFCTagImageSame(getIntent())) {

			captureTagProcess = true;

			// 10건이 찼을 때는, 경고창을 보여주도록 함
			if (PrinterManager.getInstance().getActiviePrintCount() >= 10) {
				final NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(this, true);

				dialog.setDesText(getString(R.string.alert_photo_list_full));
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Declining clears the reservation. Each dialog is tracked in dialogList
						// until it is dismissed.
						AppCore.setReservedNfcTaggingPhoto(false);
						dialog.dismiss();
						dialogList.remove(dialog);
					}
				});
				dialogList.add(dialog);
				dialog.show();
			} else {
				WifiP2pDevice device = mApp.getConnectedPeer();

				moveToTaskbackreservedNfcTaggingPhoto = true;

				// The reservation is set before any connection attempt.
				AppCore.setReservedNfcTaggingPhoto(true);
				if (device != null) {
					// A different connected peer gets a warning, and a different unconnected one
					// starts a search. The same address falls through to the socket check.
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
							mApp.startSocketClient("10.192.168.1");
						}
					}
				} else {
					ConnectionService.getInstance().startSearchDevice(this, getDiscoverImpl(), R.string.searching);
				}

			}

		} else {

			// Not a fresh NFC tag, so no tagged photo stays reserved.
			AppCore.setReservedNfcTaggingPhoto(false);

		}

	}

	/**
	 * Edit, pen and print buttons are always enabled or disabled together.
	 */
	private void setEnabled_BottomBtn(boolean able){
		llEditBtn.setEnabled(able);
		llSpenBtn.setEnabled(able);
		llPrintBtn.setEnabled(able);
	}
}
