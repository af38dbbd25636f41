package com.sec.dsg.printer.activity;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AbstractPhotoAdapterItem;
import com.sec.dsg.printer.animation.BounceInterpolator;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.view.PhotoViewPager;
import com.sec.dsg.printer.view.PopupMenuView;
import net.glxn.qrgen.core.scheme.VCard;

public class TemplateActivity extends CActivity implements View.OnClickListener {

    /**
     * -1 means no page has been edited yet. No valid pager position matches it.
     */
    private int lastEditPos = -1;

    private Photo photo;

    private PopupMenuView popupMenu = null;

    private PhotoViewPager viewPager = null;
    // indicator
    private ImageButton indicatorBasicBtn;
    private ImageButton indicatorMaskBtn;
    private ImageButton indicatorIDPictureBtn;
    private ImageButton indicatorSNSBtn;
    private ImageButton indicatorNamecardBtn;
    private ImageButton indicatorGrayBtn;

    private TextView indicatorBasicText;
    private TextView indicatorMaskText;
    private TextView indicatorIDPictureText;
    private TextView indicatorSNSText;
    private TextView indicatorNamecardText;
    private TextView indicatorGrayText;

    private ImageView sPenResultImageView;
    private TextView funcBtn;
    /**
     * True while the function popup is treated as open. It is cleared only by the hide branch of
     * showFuncBtn_PopupMenu.
     */
    private boolean func_clicked;

    public Photo getPhoto() {
        return photo;
    }

    /**
     * Requires photo to be set already, because the vCard is stored on the current Photo.
     */
    public void setVCard(VCard vCard) {
        this.photo.setvCard(vCard);
    }

    /**
     * Runs only while the function button is visible and the popup is marked open. Otherwise a
     * close would reset the button label when nothing was opened.
     */
    private void hideFuncBtn_PopupMenu() {
        if (funcBtn.getVisibility() == View.VISIBLE && this.func_clicked) {
            showFuncBtn_PopupMenu(false);
        }
    }

    /**
     * Opens or closes the function popup and keeps func_clicked in step with it. If no photo
     * adapter is available, it only logs and returns, leaving the popup and the flag untouched.
     */
    private void showFuncBtn_PopupMenu(boolean bShow) {

        AbstractPhotoAdapterItem abstractPhotoAdapterItem = getPhotoAdapter();
        if (abstractPhotoAdapterItem == null) {
            PLog.d("showFuncBtn_PopupMenu: abstractPhotoAdapterItem is null.");
            return;
        }
        // The adapter is looked up a second time here; the null check above covers only the first
        // lookup. Types 1 and 2 are the only ones that change the button label or open the popup.
        final int nType = getPhotoAdapter().getMType();
        // hide popup
        if (!bShow) {
            // Only types 1 and 2 get their button background and label restored. Any other type
            // still hides the popup and clears the flag, but leaves the button as it was.
            if (nType == 1) {
                funcBtn.setBackgroundResource(R.drawable.rtp_btn_normal_bg);
                funcBtn.setText(R.string.ratio);
            } else if (nType == 2) {
                funcBtn.setBackgroundResource(R.drawable.rtp_btn_normal_bg);
                funcBtn.setText(R.string.size);
            }
            popupMenu.setVisibility(View.GONE);
            this.func_clicked = false;
        } else {
            // Only the slide-in animation is started on the popup. For other types nothing becomes
            // visible.
            if (nType == 2 || nType == 1) {

                Animation popupMenuAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                Animation slide_in_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top_fade);
                BounceInterpolator interpol = new BounceInterpolator(0.2, 10.0);
                popupMenuAni.setInterpolator(interpol);
                popupMenu.startAnimation(slide_in_top);
                popupMenu.setVisibility(View.VISIBLE);
            }
            // The flag is set for every type, even when no popup was shown, so a later
            // hideFuncBtn_PopupMenu call still runs the hide branch and resets it.
            this.func_clicked = true;
        }

    }

    private void goToTamplate(int index) {
        setIndicator(index);
    }

    /**
     * Highlights the indicator for pos, moves the pager to that page and toggles the pen result
     * overlay.
     */
    private void setIndicator(int pos) {
        // Positions 0 to 5 map in order to Basic, Mask, IDPicture, SNS, Namecard and Gray. Each
        // case sets all six buttons and labels, so no highlight from an earlier call is left
        // behind.
        switch (pos) {
            case 0:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_sel_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                // The selected label is drawn in #37f0f0 and every other label in #fafafa.
                this.indicatorBasicText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 1:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_sel_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 2:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_sel_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 3:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_sel_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 4:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_sel_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_nor_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#37f0f0"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#fafafa"));
                break;
            case 5:
                this.indicatorBasicBtn.setImageResource(R.drawable.ready_print_ic_nor_01);
                this.indicatorMaskBtn.setImageResource(R.drawable.ready_print_ic_nor_02);
                this.indicatorIDPictureBtn.setImageResource(R.drawable.ready_print_ic_nor_03);
                this.indicatorSNSBtn.setImageResource(R.drawable.ready_print_ic_nor_04);
                this.indicatorNamecardBtn.setImageResource(R.drawable.ready_print_ic_nor_05);
                this.indicatorGrayBtn.setImageResource(R.drawable.ready_print_ic_sel_07);
                this.indicatorBasicText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorMaskText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorIDPictureText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorSNSText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorNamecardText.setTextColor(Color.parseColor("#fafafa"));
                this.indicatorGrayText.setTextColor(Color.parseColor("#37f0f0"));
                break;
        }

        // The pager is moved even when pos is outside 0..5. In that case the indicators above keep
        // their previous state. Passing false jumps straight to the page without scrolling.
        this.viewPager.setCurrentItem(pos, false);

        // The pen result overlay is shown only on the page last edited. Since lastEditPos starts
        // at -1, it stays hidden until an edit position is stored.
        if (this.lastEditPos == pos) {
            this.sPenResultImageView.setVisibility(View.VISIBLE);
        } else {
            this.sPenResultImageView.setVisibility(View.GONE);
        }

    }
}
