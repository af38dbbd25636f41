/*
 * Shows a title, a message and ok and cancel buttons in the dialog_reserch layout, over the dim
 * drawable. Texts and listeners are stored by the setters and copied into the views by setLayout
 * when onCreate runs, so they must be set before the first show. hideTitle acts on a view found
 * there, so it only works afterwards.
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

public class ReSearchDialog extends Dialog {

    FrameLayout rootLy;
    TextView titleText;
    TextView desText;
    String title;


    String des;


    TextView okBtn;



    TextView cancelBtn;

    View.OnClickListener okListener, cancelListener;

    Activity parentActivity;

    public ReSearchDialog(Activity context) {

        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.parentActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.dim);

        setContentView(R.layout.dialog_reserch);

        setLayout();

    }

    public void dismiss(){
        super.dismiss();
    }

    private void setLayout() {

        rootLy = (FrameLayout) findViewById(R.id.rootLy);

        DisplayMetrics dm = AppCore.getInstance().getDisplayMetrics();

        // Unlike the other dialogs here, no status bar height is subtracted: the root takes the
        // full width and height from AppCore's display metrics.
        rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));

        titleText = (TextView) findViewById(R.id.titleText);
        desText = (TextView)findViewById(R.id.desText);
        okBtn = (TextView)findViewById(R.id.okBtn);
        okBtn.setTypeface(AppFont.dialog_medium);
        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(AppFont.dialog_medium);
        titleText.setTypeface(AppFont.dialog_medium);
        desText.setTypeface(AppFont.dialog_regular);


        // An unset title or message is shown as the text "null" through the concatenation.
        titleText.setText("" + title);
        desText.setText("" + des);

        // Either listener may be null, in which case the button does nothing on click.
        okBtn.setOnClickListener(okListener);
        cancelBtn.setOnClickListener(cancelListener);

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

}
