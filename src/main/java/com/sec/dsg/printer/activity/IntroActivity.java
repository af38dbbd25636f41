package com.sec.dsg.printer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.ApplicationTermsOfServiceDialog;
import com.sec.dsg.printer.utils.AppPreferences;

import java.util.ArrayList;

/**
 * The launcher. After the terms gate it hands what started the app to the home screen: a plain
 * start, a share from another app, a tap on the status notification or a failed capture.
 */
public class IntroActivity extends CActivity {

	private ApplicationTermsOfServiceDialog mDialogAppTerms = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		restoreScreenRatio();

		if (AppCore.getInstance().isTACAgree()) {
			startHome();
			return;
		}

		// OK on the terms agrees; back leaves the app.
		mDialogAppTerms = new ApplicationTermsOfServiceDialog(this);
		mDialogAppTerms.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mDialogAppTerms.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isFinishing()) {
					AppCore.getInstance().setTACAgree(true);
					startHome();
				}
			}
		});
		mDialogAppTerms.show();
	}

	@Override
	protected void onDestroy() {
		if (mDialogAppTerms != null && mDialogAppTerms.isShowing()) {
			mDialogAppTerms.setOnDismissListener(null);
			mDialogAppTerms.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected boolean onMessage(int mid, CParam param) {
		return false;
	}

	/**
	 * MainActivity runs once (singleTask), so a running home screen gets the intent in onNewIntent.
	 */
	private void startHome() {
		Intent intent = getIntent();
		String action = intent.getAction();
		Intent home = new Intent(this, MainActivity.class);

		if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			AppCore.setActionIntent(intent);
			home.setAction(action);
			home.putExtra("action", action);
			// A new MainActivity posts the event from its "action" extra; a running one gets it here.
			if (AppCore.mainActivity != null) {
				sendMessage(12289, getShareEvent(intent));
			}
		} else if (intent.hasExtra("FIRST_MSG")) {
			// The notification: MainActivity's onNewIntent brings back the screen shown last.
			home.putExtra("FIRST_MSG", intent.getSerializableExtra("FIRST_MSG"));
		} else {
			// A plain start or "fail_capture": the home screen with its grid reset.
			home.setAction("close_list");
		}

		startActivity(home);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * MainActivity's own rule for a shared intent: 21 opens the template screen on an image, 19
	 * makes a link card of text, 20 prints several images.
	 */
	private int getShareEvent(Intent intent) {
		String action = intent.getAction();
		ArrayList<? extends Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		if (Intent.ACTION_SEND_MULTIPLE.equals(action) && list != null && list.size() > 0
				&& list.get(0).toString().contains("com.google.android.apps.photos")) {
			return 21;
		} else if (intent.getType() != null && intent.getType().startsWith("image/")
				&& Intent.ACTION_SEND.equals(action)) {
			return 21;
		}
		return Intent.ACTION_SEND.equals(action) ? 19 : 20;
	}

	/**
	 * The screen padding that TemplateActivity saved in an earlier run; the multi-select and
	 * image dialogs read AppCore.mScreenRatio whenever it was saved.
	 */
	private void restoreScreenRatio() {
		if (AppCore.mScreenRatio == null
				&& AppPreferences.getBooleanSharedPreferences(this, "pref_screen_ratio", "pref_screen_ratio_set")) {
			AppCore.mScreenRatio = new AppCore.ScreenRatio();
			AppCore.mScreenRatio.setLeft(AppPreferences.getIntFromPref(this, "pref_screen_ratio", "pref_screen_ratio_padding_left"));
			AppCore.mScreenRatio.setTop(AppPreferences.getIntFromPref(this, "pref_screen_ratio", "pref_screen_ratio_padding_top"));
			AppCore.mScreenRatio.setRight(AppPreferences.getIntFromPref(this, "pref_screen_ratio", "pref_screen_ratio_padding_right"));
			AppCore.mScreenRatio.setBottom(AppPreferences.getIntFromPref(this, "pref_screen_ratio", "pref_screen_ratio_padding_bottom"));
		}
	}
}
