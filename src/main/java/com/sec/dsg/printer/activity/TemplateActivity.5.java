package com.sec.dsg.printer.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AbstractPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.NoTitleConfirmDialog;
import com.sec.dsg.printer.manager.OrientationManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.HttpGetPacket;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.StorageCheckUtil;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.PhotoViewPager;
import java.util.Vector;

public class TemplateActivity extends CActivity implements View.OnClickListener {
    /**
     * These flags are static, so they are shared by every instance of this activity. In the code
     * here they are only ever set to true.
     */
    private static boolean isExit = false, isConnectedExit = false;
    private Photo photo;
    private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;
    /**
     * Holds the dialogs currently shown by this activity. Each one is removed when it is dismissed
     * through its OK button.
     */
    private Vector<Dialog> dialogList = new Vector<Dialog>();
    private PhotoViewPager viewPager = null;
    private FrameLayout pagerIndicatorLy;

    private FrameLayout qrLy;
    private FrameAnimationImageView dash_view;
    private LinearLayout llBottomBtnsLy;

    /**
     * The earliest time, in epoch milliseconds, at which the select-fit/print button accepts
     * another tap.
     */
    private long mClickTime = 0;

    private FrameLayout readyToPrintLy;
    private TextView tvTagTextArea;
    private FrameLayout flTagCountArea;
    private LinearLayout llFit2Area;
    private LinearLayout llSelectFitArea;
    private LinearLayout llCancelArea;
    private TextView tvCancelBtn;
    private TextView tvCancelBtn2;
    private TextView tvSelectFitAndPrintBtn;
    private TextView tvFit2ImageBtn;
    private TextView tvFit2PaperBtn;
    private boolean captureTagProcess = false;
    private boolean isTaggingSelectFit = false;

    private DonutProgress donutProgress;
    private TextView progressText;

    /**
     * Binds the ready-to-print overlay, restores the saved fit choice, and wires up the buttons
     * for the active layout variant.
     */
    private void initReadToPrintView() {
        readyToPrintLy = (FrameLayout) findViewById(R.id.readyToPrintLy);
        tvTagTextArea = (TextView) findViewById(R.id.tvTagTextArea);
        flTagCountArea = (FrameLayout) findViewById(R.id.flTagCountArea);
        llFit2Area = (LinearLayout) findViewById(R.id.llFit2Area);
        llSelectFitArea = (LinearLayout) findViewById(R.id.llSelectFitArea);
        llCancelArea = (LinearLayout) findViewById(R.id.llCancelArea);
        tvCancelBtn = (TextView) findViewById(R.id.tvCancelBtn);
        tvCancelBtn2 = (TextView) findViewById(R.id.tvCancelBtn2);
        tvSelectFitAndPrintBtn = (TextView) findViewById(R.id.tvSelectFitAndPrintBtn);
        tvFit2ImageBtn = (TextView) findViewById(R.id.tvFit2ImageBtn);
        tvFit2PaperBtn = (TextView) findViewById(R.id.tvFit2PaperBtn);
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        progressText = (TextView) findViewById(R.id.progressText);

        // True means fit-to-image was last chosen and false means fit-to-paper. The matching
        // button is drawn with its "_sel" drawable and the #37F0F0 text colour, the other with
        // "_nor" and #FAFAFA.
        if (AppPreferences.getBooleanSharedPreferences(this,
                "pref_screen_ratio",
                "pref_screen_selected_display_type")) {
            tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_sel, 0, 0);
            tvFit2ImageBtn.setTextColor(Color.parseColor("#37F0F0"));
            tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_nor, 0, 0);
            tvFit2PaperBtn.setTextColor(Color.parseColor("#FAFAFA"));

        } else {
            tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_nor, 0, 0);
            tvFit2ImageBtn.setTextColor(Color.parseColor("#FAFAFA"));
            tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_sel, 0, 0);
            tvFit2PaperBtn.setTextColor(Color.parseColor("#37f0f0"));
        }


        // When pref_screen_ratio_set is false, only a cancel button is offered. Otherwise the
        // select-fit/print controls are shown with their own cancel button.
        if (AppPreferences.getBooleanSharedPreferences(this,
                "pref_screen_ratio",
                "pref_screen_ratio_set") == false) {
            llFit2Area.setVisibility(View.GONE);
            llSelectFitArea.setVisibility(View.GONE);
            llCancelArea.setVisibility(View.VISIBLE);
            tvCancelBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!isExit) {
                        isExit = true;
                    }
                    if (!isConnectedExit) {
                        isConnectedExit = true;
                    }
                    // Cancelling sends the MATRIX ordinal, the same value that fit-to-image sends.
                    // The message carries an enum ordinal, so the receiver depends on ScaleType's
                    // declaration order.
                    sendMessage(12289, 31,
                            ImageView.ScaleType.MATRIX.ordinal());
                    readyToPrintLy.setVisibility(View.GONE);
                    showPagerIndicate(getPhotoAdapter());
                    dash_view.setVisibility(View.VISIBLE);
                    // Page 2 never shows the QR code. Other pages show it only when the photo has
                    // a vCard and the page index equals the photo's template type.
                    if (viewPager.getCurrentItem() == 2) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
                            setQrCode();
                            qrLy.setVisibility(View.VISIBLE);
                        } else {
                            qrLy.setVisibility(View.GONE);
                        }
                    }
                    // An adapter in Edited mode keeps the pager disabled. Any other adapter is put
                    // back into Preview.
                    if (getPhotoAdapter() != null && getPhotoAdapter().getCurrentMode() == TypeDef.Mode.Edited) {
                        viewPager.setEnabled(false);
                    } else {
                        setPhotoAdapterMode(TypeDef.Mode.Preview);
                    }
                    viewPager.setPagingEnabled(true);
                    // Edited mode keeps its current orientation. Every other mode is fixed to
                    // orientation 4 again.
                    if (mCurrentMode != TypeDef.Mode.Edited) {
                        OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, 4);
                        OrientationManager.getInstance().setOrientationStatus(4);
                    }
                    // Both tagging flags are cleared so that the next ready-to-print pass starts
                    // from scratch.
                    captureTagProcess = false;
                    isTaggingSelectFit = false;
                }
            });
        } else {
            llFit2Area.setVisibility(View.GONE);
            llSelectFitArea.setVisibility(View.VISIBLE);
            llCancelArea.setVisibility(View.GONE);
            // This cancel path does the same restoring steps as the one used when no ratio is set.
            tvCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!isExit) {
                        isExit = true;
                    }
                    if (!isConnectedExit) {
                        isConnectedExit = true;
                    }
                    sendMessage(12289, 31,
                            ImageView.ScaleType.MATRIX.ordinal());
                    readyToPrintLy.setVisibility(View.GONE);
                    showPagerIndicate(getPhotoAdapter());
                    dash_view.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() == 2) {
                        qrLy.setVisibility(View.GONE);
                    } else {
                        if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
                            setQrCode();
                            qrLy.setVisibility(View.VISIBLE);
                        } else {
                            qrLy.setVisibility(View.GONE);
                        }
                    }
                    if (getPhotoAdapter() != null && getPhotoAdapter().getCurrentMode() == TypeDef.Mode.Edited) {
                        viewPager.setEnabled(false);
                    } else {
                        setPhotoAdapterMode(TypeDef.Mode.Preview);
                    }
                    viewPager.setPagingEnabled(true);
                    if (mCurrentMode != TypeDef.Mode.Edited) {
                        OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, 4);
                        OrientationManager.getInstance().setOrientationStatus(4);
                    }
                    captureTagProcess = false;
                    isTaggingSelectFit = false;
                }
            });
            tvSelectFitAndPrintBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    long time = System.currentTimeMillis();
                    // Debounce: a tap is accepted only if at least 1000 ms have passed since the
                    // last accepted one. A tap at t=5000 sets mClickTime to 6000, so a tap at 5600
                    // is ignored and one at 6000 goes through.
                    if (time >= mClickTime) {
                        mClickTime = time + 1000;
                        viewPager.setPagingEnabled(false);
                        // This one button has two roles, chosen by its current label. The first
                        // tap, while it reads select_fit, opens the fit options and relabels it to
                        // print. The next accepted tap starts printing. The check compares against
                        // the localized string, so the label and the resource must stay identical.
                        if (getString(R.string.select_fit).equals(tvSelectFitAndPrintBtn.getText().toString())) {
                            if (!isExit) {
                                isExit = true;
                            }
                            if (!isConnectedExit) {
                                isConnectedExit = true;
                            }
                            llFit2Area.setVisibility(View.VISIBLE);
                            tvTagTextArea.setVisibility(View.GONE);
                            flTagCountArea.setVisibility(View.GONE);
                            llFit2Area.setVisibility(View.VISIBLE);
                            tvSelectFitAndPrintBtn.setText(getString(R.string.print));
                            tvSelectFitAndPrintBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_print, 0, 0);
                            captureTagProcess = false;
                            isTaggingSelectFit = true;
                            // Entering fit selection marks the photo as changed.
                            photo.setIsChanged(true);
                        } else {
                            // The button is disabled so that a second print request cannot start
                            // while this one is handled.
                            tvSelectFitAndPrintBtn.setEnabled(false);
                            if (getPhotoAdapter() != null) {
                                long mExternalSize = StorageCheckUtil.getExternalMemorySize();
                                // At least 10,240,000 bytes (about 9.8 MiB) of external storage
                                // must be free. Below that, only a toast is shown and nothing is
                                // printed.
                                if (mExternalSize < 10240000L) {
                                    Toast.makeText(TemplateActivity.this, getString(R.string.storage_fail),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // When 10 or more prints are active, a dialog refuses the new
                                    // one. The dialog is kept in dialogList until its OK button
                                    // removes it.
                                    if (PrinterManager.getInstance().getActiviePrintCount() >= 10) {
                                        NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(TemplateActivity.this, true);
                                        dialog.setDesText(getString(R.string.alert_photo_list_full));
                                        dialog.setOkListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                dialogList.remove(dialog);
                                            }
                                        });
                                        dialogList.add(dialog);
                                        dialog.show();
                                    } else {
                                        // The orientation is locked to the current one before the
                                        // version check starts, so the screen stays put while the
                                        // request is in flight.
                                        int previousOrientation = OrientationManager.getInstance()
                                                .getScreenOrientation(TemplateActivity.this);
                                        OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, previousOrientation);
                                        // Compare the printer's firmware and TMD versions with the server before printing
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
                                                String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
                                                // The firmware string has its "V" and dots removed
                                                // and is read as one integer, so "V1.0.5" becomes
                                                // 105. Both server versions are compared against
                                                // these integers.
                                                int deviceFwVersion = Integer.parseInt(deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", ""));
                                                int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);
                                                // The presence of the external test folder is passed
                                                // to the server as 1 or 0.
                                                int checkTestFw = checkExternalFolder() ? 1 : 0;
                                                int httpResult = HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1, checkTestFw);
                                                // A nonzero result only raises the network toast.
                                                // The version comparisons below still run on
                                                // whatever values HttpGetPacket currently holds.
                                                if (httpResult != 0) {
                                                    // This runs on a worker thread, so UI work is posted
                                                    // with runOnUiThread.
                                                    TemplateActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AppCore.getInstance().showToast(TemplateActivity.this, getString(R.string.alert_fw_update_network_check));
                                                        }
                                                    });
                                                }
                                                // A newer server firmware shows the urgent popup
                                                // only when m_iUrgent is 1. Otherwise printing goes
                                                // ahead.
                                                if (HttpGetPacket.m_iFirmwareVersion > deviceFwVersion) {
                                                    TemplateActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (HttpGetPacket.m_iUrgent == 1) {
                                                                urgentUpdtePopup(1);
                                                            } else {
                                                                ReadyToPrint();
                                                            }
                                                        }
                                                    });
                                                } else if (HttpGetPacket.m_iFirmwareVersion == deviceFwVersion) {
                                                    // With equal firmware, a newer server TMD version
                                                    // applies the same urgent-or-print rule.
                                                    if (HttpGetPacket.m_iTMDVersion > deviceTMDVersion) {
                                                        TemplateActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (HttpGetPacket.m_iUrgent == 1) {
                                                                    urgentUpdtePopup(1);
                                                                } else {
                                                                    ReadyToPrint();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        TemplateActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ReadyToPrint();
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    // The device firmware is newer than the server's, so
                                                    // no update prompt applies.
                                                    ReadyToPrint();
                                                }
                                            }
                                        });
                                        t.start();
                                    }
                                }
                            }
                        }
                    }
                }
            });
            tvFit2ImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_sel, 0, 0);
                    tvFit2ImageBtn.setTextColor(Color.parseColor("#37F0F0"));
                    tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_nor, 0, 0);
                    tvFit2PaperBtn.setTextColor(Color.parseColor("#FAFAFA"));
                    // Fit-to-image sends MATRIX and stores true. Fit-to-paper sends CENTER_CROP
                    // and stores false. The stored value picks the highlighted button the next
                    // time this view is set up.
                    sendMessage(12289, 31,
                            ImageView.ScaleType.MATRIX.ordinal());
                    AppPreferences.setBooleanSharedPreferences(TemplateActivity.this,
                            "pref_screen_ratio",
                            "pref_screen_selected_display_type", true);
                }
            });
            tvFit2PaperBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_nor, 0, 0);
                    tvFit2ImageBtn.setTextColor(Color.parseColor("#FAFAFA"));
                    tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_sel, 0, 0);
                    tvFit2PaperBtn.setTextColor(Color.parseColor("#37f0f0"));
                    sendMessage(12289, 31,
                            ImageView.ScaleType.CENTER_CROP.ordinal());
                    AppPreferences.setBooleanSharedPreferences(TemplateActivity.this,
                            "pref_screen_ratio",
                            "pref_screen_selected_display_type", false);
                }
            });
        }
    }

    /**
     * With a null adapter this method only logs. It only ever makes views visible and never hides
     * them. The page indicator appears outside Edit, Edited and Pen modes. The bottom buttons
     * appear outside Edit and Pen, so Edited mode shows the buttons without the indicator.
     */
    private void showPagerIndicate(final AbstractPhotoAdapterItem photoAdapter) {
        if (photoAdapter == null) {
            PLog.d("photo atapter is null");
            return;
        }
        PLog.d("mode " + mCurrentMode);
        if (mCurrentMode != TypeDef.Mode.Edit && mCurrentMode != TypeDef.Mode.Edited &&
                mCurrentMode != TypeDef.Mode.Pen) {
            pagerIndicatorLy.setVisibility(View.VISIBLE);
        }
        if (mCurrentMode != TypeDef.Mode.Edit && mCurrentMode != TypeDef.Mode.Pen) {
            llBottomBtnsLy.setVisibility(View.VISIBLE);
        }
    }

}
