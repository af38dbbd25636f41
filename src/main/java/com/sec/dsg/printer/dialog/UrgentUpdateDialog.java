/*
 * Dialog sized to the full display that shows a caller-supplied title and description, with OK and
 * cancel buttons whose click listeners also come from the caller. The setters only store values;
 * setLayout copies them into the views once, during onCreate. They must therefore be called before
 * the dialog is first shown, and later calls leave the views unchanged. hideTitle uses titleText,
 * which is assigned only in onCreate.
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
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;

public class UrgentUpdateDialog extends Dialog {
    Activity parentActivity;
    FrameLayout rootLy;

    TextView titleText;
    TextView desText;

    TextView okBtn;
    TextView cancelBtn;

    View.OnClickListener okListener;
    View.OnClickListener cancelListener;

    String title;
    String des;


    public UrgentUpdateDialog(Activity paremtActivity) {
        super(paremtActivity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.parentActivity = paremtActivity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.dim);
        setContentView(R.layout.dialog_urgent_update);
        setLayout();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setLayout() {
        rootLy = (FrameLayout) findViewById(R.id.rootLy);
        DisplayMetrics dm = AppCore.getInstance().getDisplayMetrics();
        // Display metrics come from AppCore rather than the parent activity, and the root is sized
        // to the full width and height.
        rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));

        titleText = (TextView) findViewById(R.id.titleText);
        desText = (TextView) findViewById(R.id.desText);

        okBtn = (TextView) findViewById(R.id.okBtn);
        okBtn.setTypeface(AppFont.dialog_medium);

        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(AppFont.dialog_medium);

        titleText.setTypeface(AppFont.dialog_medium);
        desText.setTypeface(AppFont.dialog_regular);

        // Concatenating with "" turns an unset null field into the text "null", so both setters
        // need to be called before show.
        titleText.setText("" + title);
        desText.setText("" + des);

        // A listener left null gives that button no click handling, and neither button dismisses
        // the dialog on its own.
        okBtn.setOnClickListener(okListener);
        cancelBtn.setOnClickListener(cancelListener);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setDesText(String des) {
        this.des = des;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Valid only after onCreate has run, that is after show, because titleText is null until
     * setLayout assigns it.
     */
    public void hideTitle(){
        titleText.setVisibility(View.GONE);
    }
}
