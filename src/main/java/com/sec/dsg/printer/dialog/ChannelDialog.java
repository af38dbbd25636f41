/*
 * Full-screen dimmed dialog that lets the user pick a channel from a spinner and confirm with one
 * button whose click handler the caller supplies. Callers set the title, starting channel and
 * listener before showing it, because onCreate copies those fields into the views once through
 * setLayout. The chosen spinner position is tracked in spinnerItem as the user changes it and read
 * back through getSpinnerItem, typically from the OK listener.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.DisplayUtil;

public class ChannelDialog extends Dialog {

	Activity parentActivity;

	FrameLayout rootLy;
	TextView titleText;

	TextView okBtn;
	View.OnClickListener okListener;
	private Spinner channelSpinner;

	String title;
	String des;
	/**
	 * Zero-based spinner position last reported by the selection listener; it stays 0 until the
	 * spinner reports a selection.
	 */
	int spinnerItem;

	int channel;

	public ChannelDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_channel);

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

		okBtn = (TextView) findViewById(R.id.okBtn);
		okBtn.setTypeface(AppFont.dialog_medium);
		titleText.setTypeface(AppFont.dialog_medium);
		titleText.setText(title + "");

		okBtn.setOnClickListener(okListener);

		channelSpinner = (Spinner) findViewById(R.id.ch_spinner);
		// Applies the value prepared by setChannel, so after setChannel(6) the spinner opens on
		// position 5.
		channelSpinner.setSelection(channel);
		channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinnerItem = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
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

	/**
	 * Returns a position, not a channel number; add 1 to get back the numbering that setChannel
	 * takes.
	 */
	public int getSpinnerItem() {
		return spinnerItem;
	}

	// spinner positions are zero-based, channel numbers start at 1
	public void setChannel(int m_intChannel) {
		channel = m_intChannel - 1;
	}

}
