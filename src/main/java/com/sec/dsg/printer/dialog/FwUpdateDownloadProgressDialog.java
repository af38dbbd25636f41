/*
 * Full-screen dimmed dialog that reports download progress with a progress bar, a percentage,
 * downloaded and total sizes and the version being fetched, plus a cancel button whose handler the
 * caller supplies. Title, description, version texts and the listener must be set before show(),
 * since setLayout copies them into views once during onCreate. While the download runs, the caller
 * pushes numbers through setStatus, setTotalStatus and setMaxStatus, then redraws the labels with
 * setPercentStatus, setTotalSizeStatus and setNowSizeStatus, which format the stored values.
 */
package com.sec.dsg.printer.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.DisplayUtil;

public class FwUpdateDownloadProgressDialog extends Dialog {

	Activity parentActivity;

	FrameLayout rootLy;
	TextView titleText, desText, percentCount;
	TextView totalSize, nowSize, versionNameText, totalSizeText;
	ProgressBar progressBar;
	View.OnClickListener cancelListener;
	TextView cancelBtn;

	String title;
	String des;
	String versionNameStr, versionSizeStr;

	int progressStatus;
	float totalSizeStatus;
	float nowSizeStatus;
	int maxStatus;

	public FwUpdateDownloadProgressDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_fw_download);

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

		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setTypeface(AppFont.dialog_medium);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_fw_download);
		percentCount = (TextView) findViewById(R.id.download_percent);
		totalSize = (TextView) findViewById(R.id.total_size);
		nowSize = (TextView) findViewById(R.id.now_size);

		versionNameText = (TextView) findViewById(R.id.version_text);
		totalSizeText = (TextView) findViewById(R.id.version_size);
		titleText.setTypeface(AppFont.dialog_medium);
		desText.setTypeface(AppFont.dialog_regular);
		versionNameText.setTypeface(AppFont.dialog_light);
		totalSizeText.setTypeface(AppFont.dialog_light);
		titleText.setText(title + "");
		desText.setText(des + "");
		versionNameText.setText(versionNameStr + "");
		totalSizeText.setText(versionSizeStr + "");
		cancelBtn.setOnClickListener(cancelListener);
		progressBar.setProgress(progressStatus);
		progressBar.setMax(maxStatus);
	}

	public void setTitleText(String title) {
		this.title = title;
	}

	public void setDesText(String des) {
		this.des = des;
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

	public void setStatus(int progress, float downloadedSize) {
		progressStatus = progress;
		// progressBar is assigned in onCreate, so this method and setMaxStatus may only be called
		// after the dialog has been shown; setTotalStatus only stores its value.
		progressBar.setProgress(progressStatus);
		// The downloaded size is only stored here; it reaches the screen when setNowSizeStatus is
		// called.
		nowSizeStatus = downloadedSize;
	}

	public void setTotalStatus(float status) {
		totalSizeStatus = status;
	}

	public void setPercentStatus() {
		// Shows the stored progress followed by a percent sign, so 42 gives "42%"; the raw
		// progress value is printed, so it reads as a percentage only when the maximum is 100.
		percentCount.setText(String.format("%s%%", String.valueOf(progressStatus)));
	}

	// unit 1 shows megabytes, anything else shows bytes
	@SuppressLint("DefaultLocale")
	public void setTotalSizeStatus(int ndx) {
		if (ndx == 1) {
			// The value is printed as given with two decimals, so the caller must pass it already
			// in megabytes; 3.456 shows as "/ 3.46 " plus the megabyte string, and the decimal
			// mark follows the default locale.
			totalSize.setText(String.format(
					"/ %s " + parentActivity.getString(R.string.mega_byte),
					String.format("%.2f", totalSizeStatus)));
		} else {
			// The cast drops the fraction, so 1024.9 shows as "/ 1024 Byte".
			totalSize.setText(String.format("/ %s Byte",
					String.format("%d", (int) totalSizeStatus)));
		}
	}

	public void setNowSizeStatus(int ndx) {
		if (ndx == 1) {
			nowSize.setText(String.format("%s " + parentActivity.getString(R.string.mega_byte),
					String.format("%.2f", nowSizeStatus)));
		} else {
			nowSize.setText(String.format("%s Byte", String.format("%d", (int) nowSizeStatus)));
		}
	}

	public void setMaxStatus(int status) {
		maxStatus = status;
		progressBar.setMax(maxStatus);
	}

	public void setVersionText(String str) {
		this.versionNameStr = str;
	}

	public void setVersionSizeText(String str) {
		this.versionSizeStr = str;
	}

	public void hideTitle() {
		titleText.setVisibility(View.GONE);
	}

}
