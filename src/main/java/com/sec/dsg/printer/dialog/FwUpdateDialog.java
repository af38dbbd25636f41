/*
 * Full-screen dimmed dialog that shows a title, a description, a version string and its size, with
 * a confirm and a cancel button whose handlers the caller supplies. Every text, the confirm label
 * and both listeners are only stored by the setters and copied into the views once when onCreate
 * runs setLayout, so they must be set before show().
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.DisplayUtil;

import java.io.File;

public class FwUpdateDialog extends Dialog {

	Activity parentActivity;

	FrameLayout rootLy;
	TextView titleText, desText;
	TextView versionName, versionSize;
	TextView okBtn, cancelBtn;
	View.OnClickListener okListener;
	View.OnClickListener cancelListener;

	String title;
	String des;
	/**
	 * Confirm-button label; unlike the other texts it is passed without the empty-string
	 * concatenation, so leaving it unset gives an empty label instead of the word "null".
	 */
	String btnStr;
	String versionStr, versionSizeStr;

	public FwUpdateDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_fw_update);

		setLayout();
	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

	private void setLayout() {

		rootLy = (FrameLayout) findViewById(R.id.rootLy);

		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();

		rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels
				- DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

		titleText = (TextView) findViewById(R.id.titleText);

		desText = (TextView) findViewById(R.id.desText);
		versionName = (TextView) findViewById(R.id.server_version);
		versionSize = (TextView) findViewById(R.id.server_version_size);

		okBtn = (TextView) findViewById(R.id.okBtn);
		okBtn.setTypeface(AppFont.dialog_medium);
		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setTypeface(AppFont.dialog_medium);
		titleText.setTypeface(AppFont.dialog_medium);
		desText.setTypeface(AppFont.dialog_regular);
		versionName.setTypeface(AppFont.dialog_light);
		versionSize.setTypeface(AppFont.dialog_light);

		titleText.setText(title + "");
		desText.setText(des + "");
		versionName.setText(versionStr + "");
		versionSize.setText(versionSizeStr + "");

		okBtn.setOnClickListener(okListener);
		cancelBtn.setOnClickListener(cancelListener);

		// Runs after the typeface and listener are applied and replaces whatever label the layout
		// gives the button.
		okBtn.setText(btnStr);
	}

	public void setTitleText(String title) {
		this.title = title;
	}

	public void setDesText(String des) {
		this.des = des;
	}

	public void setBtnText(String str) {
		btnStr = str;
	}

	public void setVersionText(String str) {
		this.versionStr = str;
	}

	public void setVersionSizeText(String str) {
		this.versionSizeStr = str;
	}

	public void setOkListener(View.OnClickListener listener) {
		okListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

	public void hideTitle() {
		titleText.setVisibility(View.GONE);
	}

	/**
	 * Sends the file at mediaPath to the given package with ACTION_SEND as a file Uri of the given
	 * MIME type; if no activity there handles it, it opens that package's Google Play details page
	 * with ACTION_VIEW instead.
	 */
	private void createShareIntent(String packageNmae, String type, String mediaPath) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setPackage(packageNmae);
		share.setType(type);
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			parentActivity.startActivity(share);
		} catch (ActivityNotFoundException e) {
			// This fallback start sits outside the try, so an ActivityNotFoundException raised
			// here propagates to the caller.
			parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=" + packageNmae)));
		}
	}
}
