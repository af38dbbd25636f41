/*
 * Full-screen dimmed message dialog with a title, a description and one button whose click handler
 * the caller provides, built from the firmware-update error layout. The setters only store values;
 * onCreate copies them into the views once through setLayout, so they take effect only if called
 * before show().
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
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.DisplayUtil;

public class FwUpdateErrorDialog extends Dialog {

	Activity parentActivity;

	FrameLayout rootLy;
	TextView titleText, desText;

	TextView okBtn;
	View.OnClickListener okListener;

	String title;
	String des;

	public FwUpdateErrorDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_fw_update_error);

		setLayout();
	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

	private void setLayout() {

		rootLy = (FrameLayout) findViewById(R.id.rootLy);

		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();

		// Width is the whole screen and height the screen minus the status bar, leaving the status
		// bar uncovered by the dimmed root.
		rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels
				- DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

		titleText = (TextView) findViewById(R.id.titleText);

		desText = (TextView) findViewById(R.id.desText);

		okBtn = (TextView) findViewById(R.id.okBtn);
		okBtn.setTypeface(AppFont.dialog_medium);
		titleText.setTypeface(AppFont.dialog_medium);
		desText.setTypeface(AppFont.dialog_regular);
		titleText.setText(title + "");
		desText.setText(des + "");

		okBtn.setOnClickListener(okListener);
	}

	public void setTitleText(String title) {
		this.title = title;
	}

	public void setDesText(String des) {
		this.des = des;
	}

	public void setOkListener(View.OnClickListener listener) {
		okListener = listener;
	}

	public void hideTitle() {
		// titleText is looked up in onCreate, so hiding the title works only after the dialog has
		// been shown.
		titleText.setVisibility(View.GONE);
	}

}
