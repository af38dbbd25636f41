/*
 * Full-screen dimmed message dialog showing a title, a description and one button whose click
 * handler the caller provides. Text and listener must be set before show(), since onCreate builds
 * the views and copies those fields into them once through setLayout; later setter calls do not
 * change what is displayed.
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

public class ConfirmDialog extends Dialog {

	Activity parentActivity;

	FrameLayout rootLy;
	TextView titleText, desText;

	TextView okBtn;
	View.OnClickListener okListener;

	String title;
	String des;

	public ConfirmDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_confirm);

		setLayout();
	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

	private void setLayout() {

		rootLy = (FrameLayout) findViewById(R.id.rootLy);

		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();

		// Width is the full screen and height the screen minus the status bar, so the dimmed root
		// covers everything below the status bar.
		rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,
				dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

		titleText = (TextView) findViewById(R.id.titleText);
		desText = (TextView) findViewById(R.id.desText);
		okBtn = (TextView) findViewById(R.id.okBtn);

		okBtn.setTypeface(AppFont.dialog_medium);
		titleText.setTypeface(AppFont.dialog_medium);
		desText.setTypeface(AppFont.dialog_regular);

		titleText.setText(title + "");
		// A description that was never set appears as the text "null", because concatenating with
		// an empty string turns null into that word.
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
		titleText.setVisibility(View.GONE);
	}

}
