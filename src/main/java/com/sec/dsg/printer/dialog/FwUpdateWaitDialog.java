/*
 * A full-screen wait dialog that shows only a title and a description over a dimmed background.
 * The caller stores both strings through the setters before the dialog is shown, and onCreate
 * inflates the layout and copies them into the two text views through setLayout.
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

public class FwUpdateWaitDialog extends Dialog {
	/**
	 * Source of display metrics and status bar height when the root layout is sized.
	 */
	Activity parentActivity = null;
	FrameLayout rootLy;

	TextView titleText;
	TextView desText;
	String title;
	String des;
	View.OnClickListener okListener;

	public FwUpdateWaitDialog(Activity context) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		this.parentActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.dim);
		/**
		 * layout
		 **/
		setContentView(R.layout.dialog_fw_update_wait);
		setLayout();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Sizes the root to the full screen width and to the height minus the status bar. The title
	 * and description are read only here, so the setters must be called before the dialog is first
	 * shown, because later calls do not reach the views.
	 */
	private void setLayout() {
		rootLy = (FrameLayout) findViewById(R.id.rootLy); {
			DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
			rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));
		}

		titleText = (TextView) findViewById(R.id.titleText);
		desText = (TextView) findViewById(R.id.desText);

		titleText.setTypeface(AppFont.dialog_medium);
		desText.setTypeface(AppFont.dialog_regular);

		titleText.setText(""+title);
		desText.setText(""+des);
	}

	public void setTitleText(String title) {
		this.title = title;
	}
	public void setDesText(String des) {
		this.des = des;
	}

	public void setOkListener(View.OnClickListener listener) {
		this.okListener = listener;
	}

	/**
	 * titleText is assigned in setLayout, so this works only after onCreate has run.
	 */
	public void hideTitle() {
		titleText.setVisibility(View.GONE);
	}
}
