/*
 * Full-screen dimmed dialog that lists printer readings such as voltages, temperatures, tuning
 * values, firmware versions, Wi-Fi channel, MAC address and manufacture date. onCreate first finds
 * every view in setLayout and then fills them in setEvent, reading static fields of
 * PrintConnectMgr and AppCore. Because the strings are copied once at creation, the dialog shows a
 * snapshot of what those shared fields held when it was first shown, and later changes to them do
 * not appear while it stays open. The cancel button dismisses it and nothing is returned to the
 * caller.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.DisplayUtil;

public class DetailedDeviceInfoDialog extends Dialog {

	Activity parentActivity;

	FrameLayout rootLy;

	TextView detailedBatteryVoltage;
	TextView detailedTemperatureTph;
	TextView detailedTemperatureMech;
	TextView detailedTphVoltage;
	TextView detailedTotalPrinted;
	TextView detailedErrorOccur;
	TextView detailePrintStatus;
	TextView detailedBatteryTemperature;
	TextView detailedMcalTune;
	TextView detailedSensorTune;
	TextView detailedFwVersion;
	TextView detailedTmdVersion;
	TextView detailedWifiChannel;
	TextView detailedMismatchCount;
	TextView detailedMacAddress;
	TextView detailedManufactureDate;
	TextView cancelBtn;

	public DetailedDeviceInfoDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_detailed_info);

		// setEvent writes into the TextViews that setLayout looks up, so these two calls must stay
		// in this order or setEvent would use unassigned fields.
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

		// Root height is the screen height minus the status bar, so the dimmed layout fills the
		// area beneath it.
		rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels
				- DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setTypeface(AppFont.dialog_medium);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		detailedBatteryVoltage = (TextView) findViewById(R.id.detail_battery_volt);
		detailedTemperatureTph = (TextView) findViewById(R.id.detail_temp_tph);
		detailedTemperatureMech = (TextView) findViewById(R.id.detail_temp_mech);
		detailedTphVoltage = (TextView) findViewById(R.id.detail_tph_voltage);
		detailedTotalPrinted = (TextView) findViewById(R.id.detail_total_printed);
		detailedErrorOccur = (TextView) findViewById(R.id.detail_error_status);
		detailePrintStatus = (TextView) findViewById(R.id.detail_print_status);
		detailedBatteryTemperature = (TextView) findViewById(R.id.detail_battery_temp);
		detailedMcalTune = (TextView) findViewById(R.id.detail_mcal_tune);
		detailedSensorTune = (TextView) findViewById(R.id.detail_sensor_tune);
		detailedFwVersion = (TextView) findViewById(R.id.detail_fw_version);
		detailedTmdVersion = (TextView) findViewById(R.id.detail_tmd_version);
		detailedWifiChannel = (TextView) findViewById(R.id.detail_wifi_channel);
		detailedMismatchCount = (TextView) findViewById(R.id.detail_mismatch_count);
		detailedMacAddress = (TextView) findViewById(R.id.detail_mac_address);
		detailedManufactureDate = (TextView) findViewById(R.id.manufactureDate);
	}

	private void setEvent() {

		detailedBatteryVoltage.setText(PrintConnectMgr.m_strBatteryVoltage);
		// Temperatures get a °C suffix; the other readings are shown exactly as the stored
		// strings, with no unit added.
		detailedTemperatureTph.setText(PrintConnectMgr.m_strTemperatureTph + "°C");
		detailedTemperatureMech.setText(PrintConnectMgr.m_strTemperatureMech + "°C");
		detailedTphVoltage.setText(PrintConnectMgr.m_strTphVoltage);
		detailedTotalPrinted.setText(PrintConnectMgr.m_strTotalPrinted);
		detailedErrorOccur.setText(PrintConnectMgr.m_strErrorOccur);
		detailePrintStatus.setText(PrintConnectMgr.m_strPrintStatus);
		detailedBatteryTemperature.setText(PrintConnectMgr.m_strBatteryTemperature + "°C");
		detailedMcalTune.setText(PrintConnectMgr.m_strMcalTune);
		detailedSensorTune.setText(PrintConnectMgr.m_strSensorTune);
		detailedFwVersion.setText(PrintConnectMgr.m_strFWVerion);
		detailedTmdVersion.setText(PrintConnectMgr.m_strTmdVersion);
		detailedWifiChannel.setText(PrintConnectMgr.m_strWifiChannel);
		detailedMismatchCount.setText(PrintConnectMgr.m_strMismatchCount);
		// The MAC address comes from AppCore's target device address rather than from the values
		// PrintConnectMgr holds.
		detailedMacAddress.setText(AppCore.targetDeviceAddress);
		// Year and month are joined with a spaced slash, so fields "21" and "3" show as "21 / 3";
		// a null part reads "null".
		detailedManufactureDate.setText(PrintConnectMgr.m_strYear + " / " + PrintConnectMgr.m_strMonth);
	}
}
