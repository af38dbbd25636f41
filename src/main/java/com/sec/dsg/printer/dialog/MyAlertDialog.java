/*
 * Shows a title, a message and two text buttons in the dialog_alert layout over a transparent
 * window background. Callers store texts and click listeners through the setters before the first
 * show. onCreate then calls setLayout, which finds the views, applies the AppFont typefaces and
 * copies the stored values in. Setters called after that point change only the fields, not the
 * views. hideTitle and hideCancel act on the views, so they need setLayout to have run.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppFont;

public class MyAlertDialog extends Dialog {

    TextView titleText;
    TextView desText;
    String title;


    String des;

    TextView okBtn;
    /**
     * An empty string means the button keeps its label from the layout; setLayout replaces the
     * label only when a non-empty text was set.
     */
    String ok = "";


    TextView cancelBtn;
    String cancel = "";

    View.OnClickListener okListener, cancelListener;

    Activity parentActivity;

    public MyAlertDialog(Activity context) {

        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.parentActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent drawable replaces the theme's window background, so only the layout's
        // own shapes are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_alert);

        setLayout();

    }

    public void dismiss(){
        super.dismiss();
    }

    private void setLayout() {

        titleText = (TextView) findViewById(R.id.titleText);
        desText = (TextView)findViewById(R.id.desText);
        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        okBtn = (TextView)findViewById(R.id.okBtn);
        okBtn.setTypeface(AppFont.dialog_medium);
        cancelBtn.setTypeface(AppFont.dialog_medium);
        titleText.setTypeface(AppFont.dialog_medium);
        desText.setTypeface(AppFont.dialog_regular);

        if(!"".equals(ok))
            okBtn.setText(ok);
        if(!"".equals(cancel))
            cancelBtn.setText(cancel);

        // Concatenating with "" turns an unset field into the text "null" instead of passing null
        // to the view.
        titleText.setText("" + title);
        desText.setText("" + des);

        cancelBtn.setOnClickListener(cancelListener);
        okBtn.setOnClickListener(okListener);
    }

    public void setOkBtnText(String ok){
        this.ok = ok;
    }

    public void setCancelBtnText(String cancel){
        this.cancel = cancel;
    }

    public void setTitleText(String title){
        this.title = title;
    }

    public void setDesText(String des){
        this.des = des;
    }

    public void setOkListener(View.OnClickListener listener){
        okListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener){
        cancelListener = listener;
    }

    public void hideTitle(){
        titleText.setVisibility(View.GONE);
    }

    public void hideCancel(){
        cancelBtn.setVisibility(View.GONE);
    }
}
