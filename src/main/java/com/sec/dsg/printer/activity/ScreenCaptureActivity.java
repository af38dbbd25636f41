package com.sec.dsg.printer.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sec.dsg.printer.application.AppCore;

/**
 * Translucent host of ScreenCaptureFragment, so the screen below is what gets captured. It is also
 * the manifest's entry for the printer's NFC tag when no screen of the app is in front (README:
 * "NFC tag entry"): it runs in a task of its own, so the app's task stays behind the screen that
 * is captured. The fragment's activity and permission results reach it through FragmentActivity.
 */
public class ScreenCaptureActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCore.screenCaptureActivity = this;

		// After a re-creation the fragment manager restores the fragment itself.
		if (savedInstanceState != null) {
			return;
		}

		Intent intent = getIntent();
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			String data = intent.getData() != null ? intent.getData().toString() : " ";
			// Only a tag of exactly 38 characters names a printer: characters 21-22 "a4" give
			// MACAddressStrFull + the 14 characters from 24, any other the 16 characters from 22.
			if (data.length() != 38) {
				finish();
				return;
			}
			if (data.substring(21, 23).equals("a4")) {
				AppCore.targetDeviceAddress = AppCore.MACAddressStrFull + data.substring(24, 38);
			} else {
				AppCore.targetDeviceAddress = data.substring(22, 38);
			}

			// The terms gate of IntroActivity comes first.
			if (!AppCore.getInstance().isTACAgree()) {
				startActivity(new Intent(this, IntroActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				finish();
				return;
			}

			// The screen can be captured from API 21 (MediaProjection), and the fragment captures
			// nothing while a template screen exists: then the tag links to the printer instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || AppCore.templateActivity != null) {
				Intent home = new Intent(this, MainActivity.class);
				if (AppCore.mainActivity == null) {
					home.setAction("from_nfc");
				} else {
					// A running home screen links on the tag itself (MainActivity.onNewIntent).
					home.setAction(intent.getAction());
					home.setData(intent.getData());
					home.putExtras(intent);
				}
				home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				finish();
				return;
			}
		}

		getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScreenCaptureFragment()).commit();
	}

	@Override
	protected void onDestroy() {
		if (AppCore.screenCaptureActivity == this) {
			AppCore.screenCaptureActivity = null;
		}
		super.onDestroy();
	}
}
