package com.sec.dsg.printer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.UrgentUpdateDialog;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.network.HttpGetPacket;

import java.io.File;
import java.util.Locale;

/**
 * Template screen whose preview overlays (pager indicator, bottom buttons, QR area) toggle on a
 * single tap. Taps and clicks are ignored while the current time is earlier than mClickTime.
 */
public class TemplateActivity extends CActivity implements View.OnClickListener{
    private Photo photo;
    
    private LinearLayout llBottomBtnsLy;

    private FrameLayout qrLy, pagerIndicatorLy;

    private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;
    private AlertDialog peersDialog = null;


    private long mClickTime = 0;

    private boolean isTaggingSelectFit = false;


    private UrgentUpdateDialog mDialogUrgentUpdate = null;

    /**
     * Name of the folder checked under external storage by checkExternalFolder().
     */
    private String checkTrigerFolder = "ysbjghjyjsi";

    @Override
    public void onClick(View v) {
        if (getPhotoAdapter() != null ) {
            long time = System.currentTimeMillis();
            // mClickTime starts at 0, so nothing is blocked until it is set to a later time.
            if (time >= mClickTime) {
                // The bottom-bar button and the matching indicator button open the same template,
                // indexes 0 to 5.
                switch (v.getId()) {
                    case R.id.basicBtnLy:
                    case R.id.indicator_basic_btn:
                        goToTamplate(0);
                        break;
                    case R.id.maskBtnLy:
                    case R.id.indicator_mask_btn:
                        goToTamplate(1);
                        break;
                    case R.id.idpictureBtnLy:
                    case R.id.indicator_id_btn:
                        goToTamplate(2);
                        break;
                    case R.id.SNSBtnLy:
                    case R.id.indicator_sns_btn:
                        goToTamplate(3);
                        break;
                    case R.id.namecardBtnLy:
                    case R.id.indicator_namecard_btn:
                        goToTamplate(4);
                        break;
                    case R.id.grayBtnLy:
                    case R.id.indicator_gray_btn:
                        goToTamplate(5);
                        break;
                }
            }
        }
    }

    private String getLocationCode(){
        Locale locale ;
        // From API 24 the configuration holds a locale list, and the first entry is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API레벨이 24(Nougat)이상인 경우
            locale = getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getApplicationContext().getResources().getConfiguration().locale;
        }
        // Language and country joined by an underscore, e.g. "ko_KR".
        return locale.toString();
    }

    private void setinfoPrintMode(byte flag){
        ConnectionService.getInstance().setInfoSendPrintMode(flag);
    }


    /**
     * Shows the dialog only when HttpGetPacket.m_iUrgent is 1, and never stacks a second one while
     * one is showing. action 0 makes Cancel call printTagAndPrint(); any other value makes it call
     * ReadyToPrint().
     */
    public void urgentUpdtePopup(final int action) {
        if(HttpGetPacket.m_iUrgent==1){
            if (mDialogUrgentUpdate == null || !mDialogUrgentUpdate.isShowing()) {
                mDialogUrgentUpdate = new UrgentUpdateDialog(this);

                mDialogUrgentUpdate.setTitleText(getString(R.string.required_updates));
                mDialogUrgentUpdate.setDesText(getString(R.string.alert_the_updates_have_been_added));

                // Not cancelable, so the user has to press OK or Cancel.
                mDialogUrgentUpdate.setCancelable(false);
                mDialogUrgentUpdate.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK closes the main activity and this one and opens OptionActivity with
                        // the "urgent_update" action, with no transition animation.
                        if(AppCore.mainActivity!=null)AppCore.mainActivity.finish();
                        Intent i = new Intent(TemplateActivity.this, OptionActivity.class);
                        i.setAction("urgent_update");
                        TemplateActivity.this.startActivity(i);
                        TemplateActivity.this.overridePendingTransition(0, 0);
                        // Cleared before finish() so AppCore no longer holds this activity.
                        AppCore.templateActivity = null;
                        finish();

                        if(mDialogUrgentUpdate != null && mDialogUrgentUpdate.isShowing())
                            mDialogUrgentUpdate.dismiss();
                    }
                });

                mDialogUrgentUpdate.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialogUrgentUpdate != null && mDialogUrgentUpdate.isShowing()) {
                            mDialogUrgentUpdate.dismiss();
                        }
                        if(action==0)printTagAndPrint();
                        else ReadyToPrint();
                    }
                });

                // The peers dialog is closed so it is not left open under the update dialog.
                if(peersDialog!=null&&peersDialog.isShowing()) {
                    peersDialog.dismiss();
                    peersDialog=null;
                }

                mDialogUrgentUpdate.show();
            }
        }



    }

    private boolean checkExternalFolder(){
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        filePath += checkTrigerFolder;
        File checkExternalFolder = new File(filePath);
        // False when the path is missing or is a plain file.
        return checkExternalFolder.isDirectory();

    }

    /**
     * While isTaggingSelectFit is set, every callback returns false and changes nothing.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {

            if(isTaggingSelectFit)
                return false;
            else
                setEnabled_BottomBtn(true);



            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(!isTaggingSelectFit) {
                // The bottom buttons stay disabled from tap-up until onSingleTapConfirmed finishes
                // the toggle. Each path below enables them again, either at once or when an
                // animation ends.
                setEnabled_BottomBtn(false);
                return super.onSingleTapUp(e);
            }else
                return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(!isTaggingSelectFit) {
                long time = System.currentTimeMillis();
                // Overlays toggle only in Preview mode. Otherwise the buttons are just enabled
                // again.
                if (time >= mClickTime && mCurrentMode == TypeDef.Mode.Preview) {
                    if (pagerIndicatorLy.getVisibility() == View.VISIBLE) {
                        Animation slideOut_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_top);
                        Animation slideOut_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
                        slideOut_top.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // GONE is set only when the animation ends, so the views stay
                                // drawn while they slide out.
                                pagerIndicatorLy.setVisibility(View.GONE);
                                setEnabled_BottomBtn(true);
                            }
                        });

                        slideOut_bottom.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                llBottomBtnsLy.setVisibility(View.GONE);
                            }
                        });

                        pagerIndicatorLy.startAnimation(slideOut_top);
                        llBottomBtnsLy.startAnimation(slideOut_bottom);
                        // The QR area is hidden only when there is no vCard. If there is one, it
                        // keeps its current state.
                        if(photo.getvCard()==null)qrLy.setVisibility(View.GONE);
                    } else {
                        Animation slideIn_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
                        Animation slideIn_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);

                        slideIn_top.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                setEnabled_BottomBtn(true);
                            }
                        });

                        // Made visible before the slide-in starts so the animation can be seen.
                        pagerIndicatorLy.setVisibility(View.VISIBLE);
                        llBottomBtnsLy.setVisibility(View.VISIBLE);
                        pagerIndicatorLy.startAnimation(slideIn_bottom);
                        llBottomBtnsLy.startAnimation(slideIn_top);
                        if(photo.getvCard()==null)qrLy.setVisibility(View.GONE);
                        else qrLy.setVisibility(View.VISIBLE);
                    }
                } else {
                    setEnabled_BottomBtn(true);
                }
            }
            // The tap is never reported as consumed.
            return false;
        }
    }
}
