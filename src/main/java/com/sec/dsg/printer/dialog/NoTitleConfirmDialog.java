/*
 * Shows a message with a single ok button in the dialog_confirm_notitle layout, over the dim
 * drawable. The message and ok listener are stored by the setters and applied by setLayout when
 * onCreate runs, so they must be set before the first show. A second constructor uses the
 * translucent full-screen theme, and its flag decides whether the root view covers the whole
 * display or the display less the status bar.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.DisplayUtil;

public class NoTitleConfirmDialog extends Dialog {

    FrameLayout rootLy;
    TextView desText;

    TextView okBtn;


    String des;

    View.OnClickListener okListener;
    /**
     * Read only in setLayout, where true gives the root a full-display size and its own background
     * color.
     */
    boolean mFullScreen = false;

    Activity parentActivity;

    public NoTitleConfirmDialog(Activity context) {

        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.parentActivity = context;
    }

    public NoTitleConfirmDialog(Activity context, boolean bFullScreen) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.parentActivity = context;
        mFullScreen = bFullScreen;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.dim);

        setContentView(R.layout.dialog_confirm_notitle);

        setLayout();

    }



    public void dismiss(){
        super.dismiss();
    }

    private void setLayout() {

        rootLy = (FrameLayout) findViewById(R.id.rootLy);

        DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();

        if(mFullScreen) {
            // In full-screen mode the root paints this color itself across the whole display.
            rootLy.setBackgroundColor(Color.parseColor("#a8000000"));
            rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
        }
        else
            rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

        desText = (TextView)findViewById(R.id.desText);

        okBtn = (TextView)findViewById(R.id.okBtn);
        okBtn.setTypeface(AppFont.dialog_medium);
        desText.setTypeface(AppFont.dialog_regular);

        // Without setDesText the message shows the text "null", because of the string
        // concatenation.
        desText.setText("" + des);

        okBtn.setOnClickListener(okListener);

    }

    public void setDesText(String des){
        this.des = des;
    }


    public void setOkListener(View.OnClickListener listener){
        okListener = listener;
    }

}
