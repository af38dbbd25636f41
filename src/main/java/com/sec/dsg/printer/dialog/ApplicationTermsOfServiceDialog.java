/*
 * Shows the legal text string resource as HTML in a scrolling full-screen dialog whose OK button
 * closes it. On close it scrolls the text back to the top, so a reshown instance starts at the
 * beginning.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.DisplayUtil;

import java.util.Locale;

public class ApplicationTermsOfServiceDialog extends Dialog {

	static final String TAG = ApplicationTermsOfServiceDialog.class.getName();

	FrameLayout rootLy;

	Activity parentActivity;

	/**
	 * Null until setLayout runs; dismiss uses it without a check, so dismiss needs onCreate to
	 * have run.
	 */
	private ScrollView mScrollView = null;

	int count = 1;

	public ApplicationTermsOfServiceDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets the dim behind the dialog window to 0.2.
		lp.dimAmount=0.2f;
		getWindow().setAttributes(lp);

		setContentView(R.layout.dialog_application_terms_of_service);

		setLayout();
	}

	@Override
	public void dismiss() {

		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		super.dismiss();
	}

	@Override
	public void show() {

		super.show();
	}

	private void setLayout() {

		rootLy = (FrameLayout) findViewById(R.id.rootLy);
		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
		rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,
				dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

		mScrollView = (ScrollView)findViewById(R.id.id_datos_scrollview);

		TextView titleText = (TextView)findViewById(R.id.titleText);
		titleText.setTypeface(AppFont.dialog_medium);

		final TextView tvBody = (TextView)findViewById(R.id.tvBody);
		tvBody.setTypeface(AppFont.dialog_regular);

		// The resource holds HTML markup, which Html.fromHtml renders below.
		String strContent = parentActivity.getString(R.string.legal_delivery);

		// Only the exact locale "ko_KR" keeps &nbsp; entities. Every other locale, including plain
		// "ko", gets ordinary spaces so lines can wrap.
		if (! Locale.getDefault().toString().equals("ko_KR")) {
			strContent = strContent.replace("&nbsp;", " ");
		}

		Spanned result;

		// API 24 and up use the flags overload; FROM_HTML_MODE_LEGACY keeps the rendering of the
		// one-argument call used below that level.
		if (Build.VERSION.SDK_INT >= 24) {
			result = Html.fromHtml(strContent, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(strContent);
		}

		tvBody.setText(result);

		TextView okBtn = (TextView)findViewById(R.id.okBtn);
		okBtn.setTypeface(AppFont.dialog_medium);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
