package com.sec.dsg.printer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.manager.OrientationManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.network.HttpGetPacket;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.PhotoViewPager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class TemplateActivity extends CActivity implements View.OnClickListener {
	private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;

	private AppCore mApp;

	private Vector<Dialog> dialogList = new Vector<Dialog>();

	private Photo photo;

	private PhotoViewPager viewPager = null;
	private AlertDialog peersDialog = null;

	private DonutProgress donutProgress;
	private FrameAnimationImageView dash_view;
	private TextView progressText;
	private FrameLayout readyToPrintLy, pagerIndicatorLy, qrLy;
	private ImageView qrImg;
	private ImageButton deleteQrBtn;
	private LinearLayout llBottomBtnsLy;
	private Thread mTagThread = null;
	private boolean isTaggingSelectFit = false;
	private int TaggedReadyToPrintProgress;
	private boolean mBackPress = false;
	private int mCount = 0;
	private static boolean isExit = false;

	private Handler mHandler_SearchDevice_PeerDialog = null;
	private Handler mHandler_SearchDevice_Wifi = null;
	private Handler mHandler_SearchDevice_WifiPeerDialog = null;
	private Handler mHandler_ProgressDialogOff = null;


	private void TaggedReadyToPrint() {
		readyToPrintLy.setVisibility(View.VISIBLE);
		pagerIndicatorLy.setVisibility(View.GONE);
		llBottomBtnsLy.setVisibility(View.GONE);
		dash_view.setVisibility(View.VISIBLE);

		if (photo.getvCard() == null)
			qrLy.setVisibility(View.GONE);

		TaggedReadyToPrintProgress = 0;
		donutProgress.setProgress(TaggedReadyToPrintProgress);
		donutProgress.setRotation(270);

		progressText.setText("3");

		isTaggingSelectFit = true;
		viewPager.setPagingEnabled(false);

		isExit = false;
		// Polls every 30 ms and adds 1 up to 101, so the 100th tick comes after about 100 × 30 =
		// 3000 ms, matching the "3" countdown. The static isExit is cleared just above so the new
		// loop runs; any path that sets it stops this thread.
		mTagThread = new Thread() {
			public void run() {
				try {
					while (!isExit) {
						Thread.sleep(30);
						// Re-applied on every tick so the user cannot swipe to another template
						// while the countdown runs.
						viewPager.setPagingEnabled(false);
						try {
							if (TaggedReadyToPrintProgress < 101) {
								TaggedReadyToPrintProgress++;
							}

							// The UI runnable reads TaggedReadyToPrintProgress when it runs, not
							// when it is posted, so it may see a later value than this tick
							// produced.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The donut gets progress × 3, e.g. tick 20 shows 60.
									donutProgress.setProgress(TaggedReadyToPrintProgress * 3);
									// Gives 3 for ticks 0–32, 2 for 33–65, 1 for 66–98 and 0 from
									// 99, when the text is cleared.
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

									// A back press ends the countdown and puts orientation back
									// under sensor control instead of starting a print.
									if (mBackPress) {
										isExit = true;
										OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
										OrientationManager.getInstance().setOrientationStatus(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
									} else if (TaggedReadyToPrintProgress == 100) {
										readyToPrintLy.setVisibility(View.GONE);
										dash_view.setVisibility(View.VISIBLE);

										setPhotoAdapterMode(TypeDef.Mode.Print);
										WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
										if (device != null) {
											if (mApp.mSocketCh != null) {
												// The firmware check runs on its own thread; every
												// UI action it triggers is posted back with
												// runOnUiThread.
												Thread t = new Thread(new Runnable() {
													@Override
													public void run() {

														// check firmware
														String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
														String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
														// Turns a version such as "V1.2.3" into 123 so it
														// can be compared as an integer with
														// HttpGetPacket.m_iFirmwareVersion.
														int deviceFwVersion = Integer.parseInt(deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", ""));
														int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);
														int checkTestFw = 0;
														if (checkExternalFolder())
															checkTestFw = 1;

														// A nonzero result only shows a toast about checking
														// the network; the version comparison below still
														// runs.
														if (HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1, checkTestFw) != 0) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	AppCore.getInstance().showToast(TemplateActivity.this, getString(R.string.alert_fw_update_network_check));
																}
															});
														}
														// With newer firmware, or equal firmware and a newer
														// TMD version, m_iUrgent == 1 shows the update popup
														// instead of printing. All other cases print
														// directly.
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

		SecLogger.insertLog(mApp.getApplicationContext(), "STPP", "tag print");
	}

	private void ReadyToPrint() {
		pagerIndicatorLy.setVisibility(View.GONE);
		llBottomBtnsLy.setVisibility(View.GONE);
		dash_view.setVisibility(View.GONE);

		// The QR code is shown only when a vCard exists and the current page is the photo's own
		// template type; page 2 never shows the QR layout.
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
				// Switches the adapter to Print mode, then prints 100 ms later on this thread's
				// looper.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						setPhotoAdapterMode(TypeDef.Mode.Print);
						print();
					}
				}, 100);

			} else
				mApp.startSocketClient("10.192.168.1");
		} else {
			ConnectionService.getInstance().startSearchDevice(this, getDiscoverImpl(), R.string.searching);
		}

		SecLogger.insertLog(mApp.getApplicationContext(), "STPP", "click print button");
	}

	/**
	 * Cancels every pending callback of the four search handlers; handlers that were never created
	 * are skipped.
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

	ConnectionService.DiscoverInterface mDiscoverImpl;

	/**
	 * Created once and reused, so every startSearchDevice call reports to the same listener.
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

					// For a reserved NFC-tagged photo, a successful search connects straight to
					// targetDeviceAddress. In every other case a positive mCount connects directly
					// and resets it to 0; otherwise the peer list is shown.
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

	private void showPeerDialog() {
		dismissProgressDialog();
		// An existing peer connection skips discovery results and only opens the socket.
		if (mApp.getConnectedPeer() != null)
			mApp.startSocketClient("10.192.168.1");
		else if (mApp.mPeers.size() == 1 && mApp.mPeers.get(0).deviceName.equals(AppPreferences.getLastConnectedPrinter(getApplicationContext()))) {
			WifiP2pDevice device = mApp.mPeers.get(0);
			AppCore.targetDeviceAddress = device.deviceAddress;

			// Keeps the last five characters of the address, e.g. "aa:bb:cc:dd:ee:ff" gives
			// "ee:ff", shown as "PRINTER-EE:FF".
			String target_SSID = AppCore.targetDeviceAddress.substring(AppCore.targetDeviceAddress.length() - 5, AppCore.targetDeviceAddress.length());
			createProgressDialog(getString(R.string.connecting_dot) + "\nPRINTER-" + target_SSID.toUpperCase());
			if (peersDialog != null && peersDialog.isShowing()) {
				peersDialog.dismiss();
				peersDialog = null;
			}

			connect(device.deviceAddress);
		} else if (mApp.mPeers.size() > 0) {
			// The bottom buttons stay disabled until the dialog is shown, or re-enabled at once if
			// it is not shown.
			setEnabled_BottomBtn(false);

			// A snapshot of the peers, so the indexes the dialog hands out keep pointing at the
			// same devices if mApp.mPeers changes while it is open.
			final List<WifiP2pDevice> dialog_mPeers = new ArrayList<WifiP2pDevice>();
			dialog_mPeers.addAll(mApp.mPeers);
			Collections.copy(dialog_mPeers, mApp.mPeers);
			String[] contents = new String[dialog_mPeers.size()];

			String lastConnected = AppPreferences.getLastConnectedPrinter(getApplicationContext());
			// The last connected printer is marked with a trailing " *".
			for (int i = 0; i < dialog_mPeers.size(); i++)
				if (dialog_mPeers.get(i).deviceName.equals(lastConnected))
					contents[i] = dialog_mPeers.get(i).deviceName + " *";
				else
					contents[i] = dialog_mPeers.get(i).deviceName;

			// An array, so the anonymous listeners can write to it. selectNum[0] starts at 0,
			// matching the item checked by default.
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

			builder.setNeutralButton(getString(R.string.refresh), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					destroyPeerDialog();
					ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);
				}
			});

			// Only one peer dialog exists at a time: the previous one is dismissed and dropped
			// from dialogList before a new one is built.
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
						peersDialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialogInterface) {
								setEnabled_BottomBtn(true);
							}
						});
						peersDialog.show();

						// AlertDialog buttons exist only after show(), so styling has to come
						// after that call.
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
			// No peers found: the preview UI is restored, and Preview mode is not forced while
			// editing.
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

	private void destroyPeerDialog() {
		if (peersDialog != null) {
			peersDialog.dismiss();
			dialogList.remove(peersDialog);
			peersDialog = null;
		}
	}
}
