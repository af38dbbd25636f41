/*
 * Shows the open source licence text in a scrollable body with a title and an ok button, using the
 * dialog_open_source_licences layout. onCreate sets a dim background, lowers the window's dim
 * amount and builds the view in setLayout, which picks the body text by API level. The ok button
 * dismisses the dialog, and dismiss first scrolls the body back to the top. A reused instance
 * therefore opens at the start of the text next time.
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

public class OpenSourceLicencesDialog extends Dialog {

    FrameLayout rootLy;
    private ScrollView mScrollView = null;

    Activity parentActivity;

    public OpenSourceLicencesDialog(Activity context) {

        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.parentActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.dim);

        WindowManager.LayoutParams   lp = getWindow().getAttributes();

        // dimAmount runs from 0 for no dimming to 1 for fully black, so 0.2 only slightly darkens
        // what is behind the window.
        lp.dimAmount = 0.2f;

        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_open_source_licences);

        setLayout();

    }


    @Override
    public void dismiss() {
        // mScrollView is set only in setLayout, so this relies on onCreate having run.
        mScrollView.fullScroll(View.FOCUS_UP);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    private void setLayout() {

        rootLy = (FrameLayout) findViewById(R.id.rootLy);
        DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
        rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

        mScrollView = (ScrollView) findViewById(R.id.id_dosl_scrollview);

        TextView titleText = (TextView)findViewById(R.id.titleText);
        titleText.setTypeface(AppFont.dialog_medium);

        TextView tvBody = (TextView)findViewById(R.id.tvBody);
        tvBody.setTypeface(AppFont.dialog_regular);

        // Below API 26 the HTML licence body is parsed. From 26 on, a different string is shown as
        // plain text. Turning &nbsp; into plain spaces before parsing lets lines wrap at those
        // points.
        if(Build.VERSION.SDK_INT < 26) {
            String strContent = parentActivity.getString(R.string.open_source_license_body).replace("&nbsp;", " ");
            Spanned result;
            // The fromHtml overload that takes a flag exists from API 24; older releases need the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                result = Html.fromHtml(strContent, Html.FROM_HTML_MODE_LEGACY);
            else
                result = Html.fromHtml(strContent);
            tvBody.setText(result);
        }
        else{
            // No HTML parsing happens here, so the string is shown exactly as stored.
            tvBody.setText(parentActivity.getString(R.string.setting_opensoucelicencesdec));
        }

        TextView okBtn = (TextView)findViewById(R.id.okBtn);
        okBtn.setTypeface(AppFont.dialog_medium);
        // The listener calls this dialog's dismiss, so the scroll reset above also runs when ok is
        // tapped.
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

    }
}
