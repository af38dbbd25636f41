/*
 * Shows a full-screen dialog with the connected printer's name, firmware and TMD versions, printed
 * page count and battery icon, read from PrintConnectMgr's static fields, or a disconnected label
 * when AppCore has no connected peer. Three text views also count taps: the title leads to a
 * factory reset if a marker folder exists, the version text to an info request and a channel
 * dialog, and the device name text to a detailed info request and a detailed info dialog. The
 * title and version listeners share one counter.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.application.AppStatus;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.DisplayUtil;

import java.io.File;

public class AboutDeviceDialog extends Dialog {

	TextView appName_text;

	TextView appVersion_text;

	TextView cancelBtn;

	FrameLayout rootLy;

	Activity parentActivity;

	/**
	 * Shared by the title and version listeners, so taps on one move the other's progress; starts
	 * at 1.
	 */
	int count = 1;

	/**
	 * Tap counter for the device name text alone; it also starts at 1 and resets to 0 after it
	 * fires.
	 */
	int countName = 1;

	private String checkTrigerFolderFactoryReset = "ysbjgysb";

	public AboutDeviceDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_about_device);

		// setLayout must run first: setEvent writes appVersion_text, which only setLayout assigns.
		setLayout();
		setEvent();

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void setLayout() {

		rootLy = (FrameLayout) findViewById(R.id.rootLy);
		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
		rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,
				dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setTypeface(AppFont.dialog_medium);

		// Factory reset is only reachable when the trigger folder exists on external storage
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the folder exists. From count 1, the 4th tap reaches 5
				// and starts a toast per tap; the 9th reaches 10, toasts, sends the factory reset
				// and sets count to 0, so a later run needs 10 taps.
				if (checkExternalFolderFactoryReset()) {
					count++;

					if (count >= 5) {
						runGetFWLog(count);
					}
					if (count >= 10) {
						count = 0;
						AppCore.getInstance().showToast(parentActivity, "Factory Reset");
						PrinterManager.getInstance().factoryReset();
						delayGetInfo();
					}
				}
			}

			private void runGetFWLog(int i) {
				AppCore.getInstance().showToast(parentActivity, i + " touch");
			}
		});

		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setTypeface(AppFont.dialog_medium);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		appVersion_text = (TextView) findViewById(R.id.app_version_text);
		appVersion_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				count++;

				// Only exactly 2 sends the info request: the first tap from the initial 1, or the
				// second tap after a reset to 0.
				if (count == 2) {
					ConnectionService.getInstance().getInfoSend();
				}
				// Counts 3 to 5 toast 6 minus count, a countdown of 3, 2, 1.
				if (count >= 3 && count < 6) {
					runGetFWLog(count);
				}

				if (count >= 6) {
					count = 0;
					final ChannelDialog dialog = new ChannelDialog(parentActivity);
					dialog.setTitleText("SET CHANNEL");
					dialog.setChannel(PrintConnectMgr.m_intChannel);
					dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							byte auto_exp = 1;
							byte auto_power = 4;
							byte channel = 1;

							int getItem = dialog.getSpinnerItem();

							// Auto power-off minutes map to the byte sent: 10 gives 12, 5 gives 8,
							// anything else 4; auto_exp is always sent as 1.
							if(AppStatus.autoPowerOffMin==10){
								auto_power = 12;
							}else if(AppStatus.autoPowerOffMin==5){
								auto_power = 8;
							}else{
								auto_power = 4;
							}

							// The channel is the spinner position plus one, so positions 0 to 12
							// give 1 to 13; any other position keeps the default 1.
							switch (getItem) {
								case 0:
									channel = 1;
									break;
								case 1:
									channel = 2;
									break;
								case 2:
									channel = 3;
									break;
								case 3:
									channel = 4;
									break;
								case 4:
									channel = 5;
									break;
								case 5:
									channel = 6;
									break;
								case 6:
									channel = 7;
									break;
								case 7:
									channel = 8;
									break;
								case 8:
									channel = 9;
									break;
								case 9:
									channel = 10;
									break;
								case 10:
									channel = 11;
									break;
								case 11:
									channel = 12;
									break;
								case 12:
									channel = 13;
									break;
							}

							// Only the channel dialog closes; this dialog stays open.
							setinfoCES(auto_exp, auto_power, channel);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}

			private void runGetFWLog(int count) {
				AppCore.getInstance().showToast(parentActivity, (6 - count) + " 번 더 누르세요.");
			}
		});

		appName_text = (TextView) findViewById(R.id.device_name_text2);
		appName_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				countName++;

				// Same steps as the version taps, but on countName: the 1st tap sends the detailed
				// request, taps 2 to 4 toast a countdown, and the 5th opens
				// DetailedDeviceInfoDialog and resets countName.
				if (countName == 2) {
					ConnectionService.getInstance().getDetailedInfoSend();
				}

				if (countName >= 3 && countName < 6) {
					runGetFWLog(countName);
				}

				if (countName >= 6) {
					countName = 0;

					DetailedDeviceInfoDialog dialog = new DetailedDeviceInfoDialog(parentActivity);
					dialog.show();
				}
			}

			private void runGetFWLog(int count) {
				AppCore.getInstance().showToast(parentActivity, (6 - count) + " 번 더 누르세요.");
			}
		});

	}

	/**
	 * The Handler binds to the calling thread's Looper, the UI thread here; after 1000 ms it
	 * requests device info again and closes this dialog.
	 */
	private void delayGetInfo() {

		Handler sHandler = new Handler();

		sHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				ConnectionService.getInstance().getInfoSend();
				dismiss();

			}
		}, 1000);

	}

	private void setinfoCES(byte auto_exp, byte auto_power, byte channel) {
		ConnectionService.getInstance().setInfoSendCES(auto_exp, auto_power, channel);
	}

	/**
	 * Reads the state once, at creation; when disconnected, every field including the battery text
	 * shows the disconnected string and the icon is hidden.
	 */
	private void setEvent() {
		TextView deviceName_text = (TextView) findViewById(R.id.device_name_text);
		TextView fwVersion_text = (TextView) findViewById(R.id.fw_version_text);
		TextView tmdVersion_text = (TextView) findViewById(R.id.tmd_version_text);
		TextView printedNum_text = (TextView) findViewById(R.id.printed_number_text);
		TextView battery_text = (TextView) findViewById(R.id.battery_text);
		ImageView batteryImage = (ImageView) findViewById(R.id.battery_image);

		if (AppCore.getInstance().getConnectedPeer() != null) {
			WifiP2pDevice connectedDevice = AppCore.getInstance().getConnectedPeer();
			deviceName_text.setText(connectedDevice.deviceName);
			// That one firmware version gets a suffix appended; any other version is shown as
			// received.
			if (PrintConnectMgr.m_strFWVerion.equals("V.0.9.10")) {
				fwVersion_text.setText(PrintConnectMgr.m_strFWVerion + "_MWC2017");
			} else {
				fwVersion_text.setText(PrintConnectMgr.m_strFWVerion);
			}
			tmdVersion_text.setText(PrintConnectMgr.m_strTMDVerion);
			printedNum_text.setText(PrintConnectMgr.m_strTotalPage);

			// For example, a status of "2" gives level 3 and the battery_2 icon.
			int level = checkBatteryLevel(PrintConnectMgr.m_strBatteryStatus);

			if (level == 1) {
				batteryImage.setImageResource(R.drawable.battery_0);
			} else if (level == 2) {
				batteryImage.setImageResource(R.drawable.battery_1);
			} else if (level == 3) {
				batteryImage.setImageResource(R.drawable.battery_2);
			} else if (level == 4) {
				batteryImage.setImageResource(R.drawable.battery_3);
			} else if (level == 5) {
				batteryImage.setImageResource(R.drawable.battery_4);
			} else {
				batteryImage.setImageResource(R.drawable.battery_0);
			}

			battery_text.setVisibility(View.INVISIBLE);
			batteryImage.setVisibility(View.VISIBLE);
		} else {
			deviceName_text.setText(parentActivity.getString(R.string.disconnected));
			fwVersion_text.setText(parentActivity.getString(R.string.disconnected));
			tmdVersion_text.setText(parentActivity.getString(R.string.disconnected));
			printedNum_text.setText(parentActivity.getString(R.string.disconnected));
			battery_text.setText(parentActivity.getString(R.string.disconnected));

			battery_text.setVisibility(View.VISIBLE);
			batteryImage.setVisibility(View.INVISIBLE);
		}

		appVersion_text.setText("1.2.0");
	}

	/**
	 * Statuses 0 to 3 become levels 1 to 4 and any other integer becomes 5; a null or non-numeric
	 * string makes Integer.parseInt throw NumberFormatException, which is not caught here.
	 */
	private int checkBatteryLevel(String m_strBatteryStatus) {
		int returnBatNum = 0;

		int bat = Integer.parseInt(m_strBatteryStatus);

		if (bat == 0) {
			returnBatNum = 1;
		} else if (bat == 1) {
			returnBatNum = 2;
		} else if (bat == 2) {
			returnBatNum = 3;
		} else if (bat == 3) {
			returnBatNum = 4;
		} else {
			returnBatNum = 5;
		}

		return returnBatNum;
	}


	/**
	 * True only for a directory of that name directly under the external storage root; a plain
	 * file with that name gives false.
	 */
	private boolean checkExternalFolderFactoryReset() {
		boolean success = false;
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + checkTrigerFolderFactoryReset;
		File checkExternalFolder = new File(filePath);
		success = checkExternalFolder.isDirectory();

		return success;
	}


}
