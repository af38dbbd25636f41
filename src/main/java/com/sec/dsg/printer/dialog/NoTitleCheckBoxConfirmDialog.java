/*
 * Shows a message with a checkbox image, a caption beside it and ok and cancel buttons in the
 * dialog_confirm_checkbox layout, with no title view. The message and the three click listeners
 * are stored by setters and wired into the views by setLayout when onCreate runs. The dialog never
 * changes the checkbox image on its own. A caller's check listener is expected to track the state
 * and call setCheckBox, which needs the views from setLayout and so works only after the dialog
 * has been created.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.DisplayUtil;

public class NoTitleCheckBoxConfirmDialog extends Dialog {

    FrameLayout rootLy;
    TextView desText;
    ImageView ivCheckBtn;
    TextView tvShowCheckMsg;

    TextView okBtn, cancelBtn;

    String title;
    String des;

    View.OnClickListener okListener, cancelListener, checkListener;

    Activity parentActivity;

    public NoTitleCheckBoxConfirmDialog(Activity context) {

        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.parentActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.dim);

        setContentView(R.layout.dialog_confirm_checkbox);

        setLayout();

    }



    public void dismiss(){
        super.dismiss();
    }

    private void setLayout() {

        rootLy = (FrameLayout) findViewById(R.id.rootLy);

        // Sizes come from the parent activity's resources, and the status bar height is subtracted
        // so the root fills the area below it.
        DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();

        rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));


        desText = (TextView)findViewById(R.id.desText);
        ivCheckBtn = (ImageView)findViewById(R.id.ivCheckBtn);
        tvShowCheckMsg = (TextView)findViewById(R.id.tvShowCheckMsg);

        okBtn = (TextView)findViewById(R.id.okBtn);
        okBtn.setTypeface(AppFont.dialog_medium);
        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(AppFont.dialog_medium);
        desText.setTypeface(AppFont.dialog_regular);


        desText.setText("" + des);
        // Only the caption's typeface is set here; its text comes from the layout.
        tvShowCheckMsg.setTypeface(AppFont.dialog_regular);

        ivCheckBtn.setOnClickListener(checkListener);
        okBtn.setOnClickListener(okListener);
        cancelBtn.setOnClickListener(cancelListener);

    }

    /**
     * True shows the checked drawable and false the unchecked one. Each call replaces whatever
     * image is current, so repeating it is harmless.
     */
    public void setCheckBox(boolean isCheck){
        if(isCheck)
            ivCheckBtn.setImageResource(R.drawable.checkbox_checked);
        else
            ivCheckBtn.setImageResource(R.drawable.checkbox_unchecked);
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

    public void setCheckListener(View.OnClickListener listener){
        checkListener = listener;
    }

}
