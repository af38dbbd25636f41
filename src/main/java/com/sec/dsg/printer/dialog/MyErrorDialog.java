/*
 * Shows an error with a title, a message, an optional underlined clickable line and ok and cancel
 * buttons in the dialog_error layout, over the dim drawable. Texts and listeners are stored by the
 * setters and applied once in setLayout when onCreate runs, so they must be set before the first
 * show. Cancelling and pressing back each pass codes to sendMessage from CDialog before the normal
 * handling. The root view is sized from AppCore's display metrics, either to the whole screen or
 * to the screen less the status bar.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.common.CDialog;
import com.sec.dsg.printer.util.DisplayUtil;

import java.io.File;

public class MyErrorDialog extends CDialog {

    FrameLayout rootLy;
    TextView titleText;
    TextView desText;
    String title;


    String des;

    TextView desTextUnderLine;
    String desUnderLine;



    TextView okBtn;
    String okStr;

    View.OnClickListener okListener, cancelListener, underlineClickListener;

    TextView cancelBtn;

    Activity parentActivity;

    /**
     * Set by setDesTextUnderLineDelete. When true, setLayout hides the underlined line even if its
     * text was set.
     */
    boolean useUnderLineStr;

    /**
     * Only chooses the root size in setLayout; the window theme is picked by the constructor.
     */
    boolean mFullScreen = false;

    public MyErrorDialog(Activity context) {

        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.parentActivity = context;
    }

    public MyErrorDialog(Activity context, boolean bFullScreen) {

        // This constructor always uses the translucent full-screen theme, whatever bFullScreen is.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.parentActivity = context;
        mFullScreen = bFullScreen;
    }

    @Override public void cancel() {
        // Each cancel, whether started by code or by the framework, sends this message before the
        // dialog is cancelled.
        sendMessage(12289, 26);
        super.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.dim);

        setContentView(R.layout.dialog_error);

        setLayout();

    }


    @Override
    public void onBackPressed() {
        sendMessage(12289, 7, R.layout.dialog_error);
        super.onBackPressed();
    }

    public void dismiss(){
        super.dismiss();
    }

    private void setLayout() {
        rootLy = (FrameLayout) findViewById(R.id.rootLy);

        DisplayMetrics dm = AppCore.getInstance().getDisplayMetrics();

        // Example: on a 1080 x 2400 display with a 63-pixel status bar, the non-full-screen root
        // becomes 1080 x 2337, so it fits below the status bar.
        if(mFullScreen)
            rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
        else
            rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

        titleText = (TextView) findViewById(R.id.titleText);
        desText = (TextView)findViewById(R.id.desText);
        desTextUnderLine = (TextView)findViewById(R.id.desTextUnderLine);
        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(AppFont.dialog_medium);
        okBtn = (TextView)findViewById(R.id.okBtn);
        okBtn.setTypeface(AppFont.dialog_medium);
        titleText.setTypeface(AppFont.dialog_medium);
        desText.setTypeface(AppFont.dialog_regular);
        titleText.setText("" + title);
        desText.setText("" + des);

        // okStr has no default, so the ok label is always replaced; without setOkText it reads
        // "null".
        okBtn.setText(""+okStr);


        //밑줄
        desTextUnderLine.setText(""+desUnderLine);
        // OR-ing the flag keeps the paint flags already on the view and adds the underline.
        desTextUnderLine.setPaintFlags(desTextUnderLine.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        desTextUnderLine.setOnClickListener(underlineClickListener);
        // The underline text is shown only when it was set.
        desTextUnderLine.setVisibility(desUnderLine != null ? View.VISIBLE : View.GONE);

        cancelBtn.setOnClickListener(cancelListener);
        okBtn.setOnClickListener(okListener);


        // Checked last, so it overrides the visibility chosen from desUnderLine above.
        if(useUnderLineStr){
            desTextUnderLine.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String title){
        this.title = title;
    }

    public void setDesText(String des){
        this.des = des;
    }

    public void setDesTextUnderLine(String des){
        this.desUnderLine = des;
    }

    public void setOkText(String s){
        this.okStr = s;
    }

    public void setOkListener(View.OnClickListener listener){
        okListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener){
        cancelListener = listener;
    }

    public void setUnderlineClickListener(View.OnClickListener listener){
        underlineClickListener = listener;
    }

    public void hideTitle(){
        titleText.setVisibility(View.GONE);
    }

    private void createShareIntent(String packageName, String mimeType, String filePath) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        //set package
        shareIntent.setPackage(packageName);

        //set mimetype
        shareIntent.setType(mimeType);

        File f = new File(filePath);
        Uri photoUri = Uri.fromFile(f);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);

        //if the target app is not installed, open its store page
        try {
            parentActivity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }

    }


    //밑줄 텍스트를 숨김
    public void setDesTextUnderLineDelete(){
        // Takes effect only in setLayout, so it must be called before the first show.
        useUnderLineStr = true;
    }
}
