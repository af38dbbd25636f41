package com.sec.dsg.printer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AbstractPhotoAdapterItem;
import com.sec.dsg.printer.adapter.NameCardPhotoAdapterItem;
import com.sec.dsg.printer.adapter.SnsPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.MyAlertDialog;
import com.sec.dsg.printer.dialog.NoTitleConfirmDialog;
import com.sec.dsg.printer.dialog.ReSearchDialog;
import com.sec.dsg.printer.manager.OrientationManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.network.HttpGetPacket;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.StorageCheckUtil;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.PhotoViewPager;
import java.util.List;
import java.util.Vector;
import net.glxn.qrgen.core.scheme.VCard;

public class TemplateActivity extends CActivity implements View.OnClickListener {

    private Handler mHandler_TPL_Con_Disconnect = null;
    private Handler mHandler_TPL_Con_Search = null;
    private Handler mHandler_TPL_Con_Connect = null;

    private Handler mHandler_TPL_Search = null;
    private Handler mHandler_TPL_Connect = null;

    private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;
    private FrameAnimationImageView dash_view;
    private SnsPhotoAdapterItem snsAdapter = null;
    private Vector<Dialog> dialogList = new Vector<>();

    private VCard mVCard = null;
    private PhotoViewPager viewPager = null;
    private List<AbstractPhotoAdapterItem> mItemList = null;

    private AppCore mApp;
    private AlertDialog peersDialog = null;
    private FrameLayout readyToPrintLy;
    private int taggedOnce = 0;
    private int oldPenHistory = 0;
    private SpenPageDoc mSpenPageDoc;
    private NameCardPhotoAdapterItem cardAdapter = null;
    private boolean mBackPress = false;
    private boolean captureTagProcess = false;
    private Photo photo;

    /**
     * Acts only while custom input is active on the name card. It then hides the card keyboard and
     * passes false to the current adapter.
     */
    public void hideKey() {
        if (cardAdapter != null) {
            if (cardAdapter.getSuctomInputStatus()) {
                cardAdapter.setHideKeyboard();
                getPhotoAdapter().setHideKeyboard(false);
            }
        }
    }

    /**
     * Returns true when the back key is handled here, and false when the activity should run the
     * default back action.
     */
    private boolean backPressed() {
        boolean AppReturn = true;
        if (mCurrentMode == TypeDef.Mode.Edit || mCurrentMode == TypeDef.Mode.Pen) {
            boolean isDialogShow = false;
            // A confirm dialog is needed if the adapter reports pending edits or the pen object
            // count differs from oldPenHistory.
            if (getPhotoAdapter().isDialogEditCancel())
                isDialogShow = true;

            if (!isDialogShow)
                if (mSpenPageDoc != null && oldPenHistory != mSpenPageDoc.getObjectCount(true))
                    isDialogShow = true;

            // The next three checks catch a vCard that was added, removed or changed. A change is
            // detected by comparing toString() output.
            if (!isDialogShow)
                if (photo != null && photo.getvCard() != null && mVCard == null)
                    isDialogShow = true;

            if (!isDialogShow)
                if (photo != null && photo.getvCard() == null && mVCard != null)
                    isDialogShow = true;

            if (!isDialogShow)
                if (photo != null && photo.getvCard() != null && mVCard != null && !mVCard.toString().equals(photo.getvCard().toString()))
                    isDialogShow = true;

            if (!isDialogShow) {
                backEdit(mCurrentMode);

            } else {
                final MyAlertDialog dialogPhotoEditCancel = new MyAlertDialog(TemplateActivity.this);
                dialogPhotoEditCancel.setTitle("");
                dialogPhotoEditCancel.setDesText(getString(R.string.edit_cancel_q));
                dialogPhotoEditCancel.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPhotoEditCancel.dismiss();
                        dialogList.remove(dialogPhotoEditCancel);

                        // Only the page at index 3 resets the calendar on snsAdapter before
                        // leaving edit.
                        if (viewPager.getCurrentItem() == 3) {
                            snsAdapter.resetCalendar();
                        }
                        backEdit(mCurrentMode);
                    }
                });

                dialogPhotoEditCancel.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPhotoEditCancel.dismiss();
                        dialogList.remove(dialogPhotoEditCancel);
                    }
                });

                // Every dialog is tracked in dialogList, and each of its buttons removes it again.
                dialogList.add(dialogPhotoEditCancel);
                if (!dialogPhotoEditCancel.isShowing()) {
                    dialogPhotoEditCancel.show();
                    dialogPhotoEditCancel.hideTitle();
                }
            }
        } else if (mCurrentMode == TypeDef.Mode.Edited) {

            resetEditDataAlertDialog();
        } else {

            // Leaving from Preview records template 200 and mode 0, then lets super.onBackPressed
            // run.
            TypeDef.setLastTemplate(this.getApplicationContext(), 200);
            setLastMode(0);
            AppReturn = false;
            mBackPress = true;
        }
        return AppReturn;
    }


    @Override
    public void onBackPressed() {
        if (!backPressed()) super.onBackPressed();
    }

    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        PLog.d("DEBUG - onNewIntent() - action : " + action);

        // The guards run in this order: only NFC discovery actions, no tag already being
        // processed, enough storage (NDEF only), then no tag already accepted.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            PLog.d("DEBUG - ignore other intent. action = " + action);
            return;
        }

        // Ignore duplicated tagging while a tag is being processed.
        if (captureTagProcess) {
            PLog.d("DEBUG - duplicated NFC Tagging.  Just ignore current tagging.");
            return;
        }

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // The free size from getExternalMemorySize must be at least 10240000. Smaller values
            // reject the tag before taggedOnce changes.
            if (StorageCheckUtil.getExternalMemorySize() < 10240000L) {

                Toast.makeText(this, this.getString(R.string.storage_fail), Toast.LENGTH_SHORT).show();
                PLog.d("DEBUG - " + this.getString(R.string.storage_fail));
                return;
            }
        }

        // taggedOnce acts as a one-tag gate. Dismissing the queue-full, other-device or re-search
        // dialog sets it back to 0.
        if (taggedOnce != 0) {
            PLog.d("DEBUG - taggedOnce is not 0. Ignore current intent.  taggedOnce = " + taggedOnce);
            return;
        }

        dismissReSearchDialog();

        // Tags in Edit or Pen mode only show a notice and clear the reservation.
        if (mCurrentMode == TypeDef.Mode.Edit) {
            AppCore.setReservedNfcTaggingPhoto(false);
            Toast.makeText(this, this.getString(R.string.nfc_tagging_in_edit_mode_notice_msg), Toast.LENGTH_SHORT).show();
            PLog.d("DEBUG - " + this.getString(R.string.nfc_tagging_in_edit_mode_notice_msg));
        } else if (mCurrentMode == TypeDef.Mode.Pen) {
            AppCore.setReservedNfcTaggingPhoto(false);
            Toast.makeText(this, this.getString(R.string.nfc_tagging_in_pen_mode_notice_msg), Toast.LENGTH_SHORT).show();
            PLog.d("DEBUG - " + this.getString(R.string.nfc_tagging_in_pen_mode_notice_msg));

        } else {
            int activiePrintCount = PrinterManager.getInstance().getActiviePrintCount();
            // At 10 or more active prints the tag is refused. The dialog's OK button clears the
            // tag state.
            if (activiePrintCount >= 10) {
                createPhotoQueueFullDialog();
                PLog.d("DEBUG - Can't print because fo MAX photoQueue. photoQueue : " + activiePrintCount);
            } else {
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                    String targetDeviceAddress = this.getMacAddressByIntent(intent);
                    // An unreadable tag returns before taggedOnce is incremented, so the next tag
                    // is still accepted.
                    if (targetDeviceAddress == null) {
                        PLog.d("DEBUG - invalid tag info. stop tagging process.");
                        return;
                    }
                    AppCore.targetDeviceAddress = targetDeviceAddress;
                    AppCore.setReservedNfcTaggingPhoto(true);
                } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    String[] techList = tag.getTechList();
                    String searchedTech = Ndef.class.getName();

                    for (String tech : techList) {
                        if (searchedTech.equals(tech)) {
                            break;
                        }
                    }
                }

                // Locks the current orientation for the print flow. Cancel in the re-search dialog
                // releases it back to sensor, except in Edited mode.
                int iScreenOri = OrientationManager.getInstance().getScreenOrientation(this);
                OrientationManager.getInstance().setFixedOrientation(this, iScreenOri);

                taggedOnce++;
                readyToPrintLy.setVisibility(View.GONE);
                showPagerIndicate(getPhotoAdapter());
                dash_view.setVisibility(View.VISIBLE);

                if (peersDialog != null && peersDialog.isShowing()) {
                    peersDialog.dismiss();
                    peersDialog = null;
                }

                // tag and print.
                startTPLConnection();
            }
        }
    }

    // Extracts the printer MAC address from the tag data.
    private String getMacAddressByIntent(@NonNull Intent intent) {

        // Accepts only data of exactly 38 characters, otherwise returns null.
        String targetDeviceAddress = null;
        String data = intent.getData() != null ? intent.getData().toString() : null;
        if (data == null) {
            PLog.e("intent.getData() is null. Invalid status. ");
        } else if (data.length() != 38) {
            PLog.e("intent.getData() length is not 38.  Invalid status. data = " + data);
        } else {
            String checkFirst = data.substring(21, 23);
            if (checkFirst == null) {
                PLog.e("checkFirst is null. Invalid status.");
            } else {
                // When characters 21–22 are "a4", the 14 characters from index 24 are appended to
                // AppCore.MACAddressStrFull. Otherwise the 16 characters from index 22 are used as
                // they are.
                if (checkFirst.equals("a4")) {
                    String tagText = data.substring(24, 38);
                    targetDeviceAddress = AppCore.MACAddressStrFull + tagText;
                } else {
                    targetDeviceAddress = data.substring(22, 38);
                }
                PLog.d("targetDeviceAddress = " + targetDeviceAddress);
            }
        }
        return targetDeviceAddress;
    }

    private void createPhotoQueueFullDialog() {
        NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(TemplateActivity.this, true);
        dialog.setDesText(TemplateActivity.this.getString(R.string.alert_photo_list_full));
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCore.setReservedNfcTaggingPhoto(false);
                taggedOnce = 0;
                dialog.dismiss();
                dialogList.remove(dialog);
                captureTagProcess = false;
            }
        });

        dialogList.add(dialog);
        dialog.show();
    }

    private ReSearchDialog mReSearchDialog = null;

    private void createReSearchDialog() {

        // Only one re-search dialog exists at a time. Dismissing the old one also resets the tag
        // state.
        dismissReSearchDialog();

        final ReSearchDialog dialog = new ReSearchDialog(this);
        dialog.setTitleText(getString(R.string.alert_printer_disconnected));
        dialog.setDesText(getString(R.string.alert_printer_disconnected_no_signal));
        // Not cancelable, so only the OK and Cancel buttons close it, and both reset the tag state
        // through dismissReSearchDialog.
        dialog.setCancelable(false);

        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search starts before the dismiss, and the dismiss then re-arms tagging.
                ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.connecting);
                dismissReSearchDialog();
            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissReSearchDialog();

                dismissProgressDialog();

                readyToPrintLy.setVisibility(View.GONE);
                showPagerIndicate(getPhotoAdapter());
                dash_view.setVisibility(View.VISIBLE);

                if (getPhotoAdapter() != null && getPhotoAdapter().getCurrentMode() == TypeDef.Mode.Edited) {
                    viewPager.setEnabled(false);
                } else {
                    setPhotoAdapterMode(TypeDef.Mode.Preview);
                }

                if (mCurrentMode != TypeDef.Mode.Edited) {
                    OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    OrientationManager.getInstance().setOrientationStatus(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });

        // Re-enables the bottom buttons that refreshPopup disabled, once the dialog is visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setEnabled_BottomBtn(true);
            }
        });

        // Neither branch here shows the dialog, so the show listener never fires and the buttons
        // are re-enabled directly.
        if (isFinishing() || dialog.isShowing()) {
            setEnabled_BottomBtn(true);

        } else {
            // Center the dialog and show it.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // show() can throw when the activity window is no longer valid. The error is logged,
            // and the dialog is still tracked below.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }
        }

        dialogList.add(dialog);

        mReSearchDialog = dialog;
    }

    /**
     * Besides closing the dialog, this clears taggedOnce, the tag reservation and
     * captureTagProcess. Returns true only if a dialog was held.
     */
    private boolean dismissReSearchDialog() {

        boolean isDismissed = false;
        if (null != mReSearchDialog) {
            if (mReSearchDialog.isShowing()) {
                mReSearchDialog.dismiss();
            }
            dialogList.remove(mReSearchDialog);
            mReSearchDialog = null;

            taggedOnce = 0;
            AppCore.setReservedNfcTaggingPhoto(false);
            captureTagProcess = false;
            isDismissed = true;
        }

        return isDismissed;
    }


    private void removeHandlerAll_TPL() {
        if (mHandler_TPL_Con_Disconnect != null) {
            mHandler_TPL_Con_Disconnect.removeCallbacksAndMessages(null);
        }

        if (mHandler_TPL_Con_Search != null) {
            mHandler_TPL_Con_Search.removeCallbacksAndMessages(null);
        }

        if (mHandler_TPL_Con_Connect != null) {
            mHandler_TPL_Con_Connect.removeCallbacksAndMessages(null);
        }

        if (mHandler_TPL_Search != null) {
            mHandler_TPL_Search.removeCallbacksAndMessages(null);
        }

        if (mHandler_TPL_Connect != null) {
            mHandler_TPL_Connect.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reached only after a tag is accepted. A peer counts as connected only when mSocketCh is also
     * set; a peer without a socket takes the second branch, and no peer at all takes the last.
     */
    private void startTPLConnection() {
        // Connected to the tagged device: check the firmware and print.
        // Connected to another device: refuse, or disconnect and search again.
        // Not connected: search for the device.

        WifiP2pDevice connectedPeer = AppCore.getInstance().getConnectedPeer();
        // Cancels delayed disconnect or search runs left from an earlier tag, so they cannot fire
        // during this attempt.
        removeHandlerAll_TPL();

        if (connectedPeer != null && mApp.mSocketCh != null) {
            if (!connectedPeer.deviceAddress.equals(AppCore.targetDeviceAddress)) {
                // The OK button here resets only taggedOnce; the tag reservation stays as it was.
                if (connectedPeer.status == WifiP2pDevice.CONNECTED) {

                    // Still connected to a different device: do not print.
                    NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(TemplateActivity.this, true);
                    dialog.setDesText(TemplateActivity.this.getString(R.string.alert_connect_to_other_device_in_connected_status));
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialogList.remove(dialog);
                            taggedOnce = 0;
                        }
                    });

                    dialogList.add(dialog);
                    dialog.show();
                } else {

                    dismissProgressDialog();
                    removeHandlerAll_SearchDevice();

                    this.createProgressDialog(TemplateActivity.this.getString(R.string.connecting));

                    if (mHandler_TPL_Con_Disconnect == null)
                        mHandler_TPL_Con_Disconnect = new Handler();

                    // Disconnect runs after 1000 ms and the new search after 4000 ms, so the
                    // search starts 3 s after the disconnect. Both handlers are reused and were
                    // cleared by removeHandlerAll_TPL.
                    mHandler_TPL_Con_Disconnect.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disconnect();
                        }
                    }, 1000);

                    if (mHandler_TPL_Con_Search == null)
                        mHandler_TPL_Con_Search = new Handler();

                    mHandler_TPL_Con_Search.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);
                        }
                    }, 4000);
                }
            } else {

                if (mApp.mSocketCh == null) {
                    mApp.startSocketClient("10.192.168.1");
                }

                // Compare the device firmware with the latest version before printing.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
                        String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
                        // Strips "V" and dots, so "V1.2.3" becomes "123" and parses to 123. Any
                        // other non-digit left in either version string makes parseInt throw on
                        // this thread.
                        deviceFwVersionStr = deviceFwVersionStr.replaceAll("V", "");
                        deviceFwVersionStr = deviceFwVersionStr.replaceAll("[.]", "");
                        int deviceFwVersion = Integer.parseInt(deviceFwVersionStr);
                        int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);

                        int tmp = 0;
                        if (checkExternalFolder()) tmp = 1;

                        // A nonzero result only shows a toast. The comparison below runs either
                        // way.
                        if (HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1, tmp) != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppCore.getInstance().showToast(TemplateActivity.this, TemplateActivity.this.getString(R.string.alert_fw_update_network_check));
                                }
                            });
                        }
                        // A newer server firmware, or equal firmware with a newer TMD version,
                        // leads to the urgent popup when m_iUrgent is 1 and to printTagAndPrint
                        // otherwise. Every other case goes straight to ReadyToPrint.
                        if (HttpGetPacket.m_iFirmwareVersion > deviceFwVersion) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (HttpGetPacket.m_iUrgent == 1) {
                                        urgentUpdtePopup(0);
                                    } else {
                                        printTagAndPrint();
                                    }
                                }
                            });
                        } else if (HttpGetPacket.m_iFirmwareVersion == deviceFwVersion) {
                            if (HttpGetPacket.m_iTMDVersion > deviceTMDVersion) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (HttpGetPacket.m_iUrgent == 1) {
                                            urgentUpdtePopup(0);
                                        } else {
                                            printTagAndPrint();
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReadyToPrint();
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ReadyToPrint();
                                }
                            });
                        }
                    }
                });
                t.start();
            }
        } else if (connectedPeer != null && mApp.mSocketCh == null) {
            // Peer is known but no socket yet: open it, then print.

            mApp.startSocketClient("10.192.168.1");
            // Gives the socket client 100 ms after start before switching to Print mode and
            // printing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPhotoAdapterMode(TypeDef.Mode.Print);
                    print();
                }
            }, 100);
        } else {
            dismissProgressDialog();
            removeHandlerAll_SearchDevice();

            this.createProgressDialog(TemplateActivity.this.getString(R.string.searching));

            if (mHandler_TPL_Search == null) {
                mHandler_TPL_Search = new Handler();
            }

            // No known peer: the progress dialog shows at once, and the search starts 4000 ms
            // later.
            mHandler_TPL_Search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);
                }
            }, 4000);
        }

    }

    /**
     * Buttons are disabled right away and re-enabled when the dialog shows. captureTagProcess is
     * cleared before the posted dialog appears.
     */
    public void refreshPopup() {
        setEnabled_BottomBtn(false);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createReSearchDialog();
            }
        });
        captureTagProcess = false;
    }

    /**
     * Returns null when the pager or list is missing or the list is empty. Otherwise the current
     * pager index is used as the list index.
     */
    private AbstractPhotoAdapterItem getPhotoAdapter() {
        if (viewPager == null || mItemList == null || mItemList.size() == 0)
            return null;

        return mItemList.get(viewPager.getCurrentItem());
    }

    private void setPhotoAdapterMode(TypeDef.Mode mode) {
        setPhotoAdapterMode(mode, false);
    }

    /**
     * Does nothing when there is no current adapter.
     */
    private void setPhotoAdapterMode(TypeDef.Mode mode, boolean isBackkey) {
        if (getPhotoAdapter() != null)
            getPhotoAdapter().setPhotoAdapterMode(mode, isBackkey);
    }

}
