/*
 * Runs the printer settings screen. It builds every option row, keeps a Wi-Fi Direct switch in
 * step with the peer held by AppCore, sends the chosen auto power-off time to the printer through
 * ConnectionService, and drives the firmware and TMD update flow. Update checks run on worker
 * threads that query HttpGetPacket and post results back with runOnUiThread. A newer version opens
 * an FwUpdateDialog whose OK button either downloads the binary into app-private storage or,
 * through m_Msghandler, passes the stored file to PrinterManager. Device searches report through
 * one shared DiscoverInterface, onProgress keeps a progress dialog up with a 30-second retry timer
 * that offProgress cancels, and dialogs kept in dialogList are closed by connected() and
 * onDestroy.
 */
package com.sec.dsg.printer.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppColor;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.application.AppStatus;
import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.AboutDeviceDialog;
import com.sec.dsg.printer.dialog.ApplicationTermsOfServiceDialog;
import com.sec.dsg.printer.dialog.ConfirmDialog;
import com.sec.dsg.printer.dialog.FwUpdateDialog;
import com.sec.dsg.printer.dialog.FwUpdateDownloadProgressDialog;
import com.sec.dsg.printer.dialog.FwUpdateErrorDialog;
import com.sec.dsg.printer.dialog.FwUpdateWaitDialog;
import com.sec.dsg.printer.dialog.HelpDialog;
import com.sec.dsg.printer.dialog.MyAlertDialog;
import com.sec.dsg.printer.dialog.OpenSourceLicencesDialog;
import com.sec.dsg.printer.dialog.ReSearchDialog;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.network.HttpGetPacket;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.NfcUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.utils.AutoTimeOff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class OptionActivity extends CActivity {

    /**
     * True while minLy, the 3/5/10 minute chooser, is visible. Almost every click handler calls
     * closeAutoPowerPopup first when this is set, so the chooser never stays open behind another
     * action, and onBackPressed closes it before leaving the screen.
     */
    private boolean isAutoPowerPopup = false;
    /**
     * The connection state the Wi-Fi row and switch last asked for, which is not always the real
     * link. initView seeds it from confirmConnection(), the row click flips it, and the switch
     * listener copies its checked value into it.
     */
    private boolean isFlWiFiDirectConnection = false;
    /**
     * Peer picker built in showPeerDialog. It is set to null when one of its buttons is used, and
     * it is dismissed before a direct connect or before the re-search popup is shown.
     */
    private AlertDialog peersDialog;
    /**
     * Indeterminate progress dialog, created once by onProgress and then reused. offProgress hides
     * it and onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;
    private Switch wifiSwitch;
    private LinearLayout minLy;
    private TextView minText;
    /**
     * Badge on the update row. The version checks show it when the server version is newer than
     * the printer's and hide it when it is not; disconnected() and endUpdate() also hide it.
     */
    private TextView newUpdateTextCircle;
    private Switch lastPrintSaveSwitch;
    private TextView min3text;
    private TextView min5text;
    private TextView min10text;
    private TextView nfcStatusTextView;
    private TextView aboutImageStampTextView;
    private FrameLayout aboutDeviceBtn;
    private FrameLayout updateBtn;

    private TextView updateTitle;
    private TextView autoPowerOffTitle;
    private ScrollView scrollView;
    private TextView getLog;
    private FrameLayout nfcBtn, deviceInfoLayout;

    private AppCore mApp;
    /**
     * Created on the first getDiscoverImpl() call and reused for every later search, so all
     * searches report to the same onStart/onEnd logic.
     */
    ConnectionService.DiscoverInterface mConnectionImpl;
    private FwUpdateDownloadProgressDialog fwUpdateDownloadProgressDialog;
    private FwUpdateWaitDialog updateWaitDialog;
    private FwUpdateErrorDialog fwUpdateErrorDialog;

    /**
     * Handler for the 30-second connect retry in onProgress. Its callbacks are cleared with
     * removeCallbacksAndMessages(null) both when a new progress starts and in offProgress, so at
     * most one retry chain is pending.
     */
    private Handler mHandler_ProgressDialogOff = null;

    /**
     * Bytes of the last binary read from internal storage for message 5000 or 5003. They are
     * passed to PrinterManager and can be fetched again with getFwFile().
     */
    byte[] fwData;
    /**
     * Stop flag for the download loop in fwDownloadStart. The progress dialog's cancel button,
     * disconnected() and a failed download set it. When it is set, the loop deletes the partial
     * file and no 5002 message is posted afterwards.
     */
    public boolean m_bProcessExit = false;

    /**
     * One help dialog shared by four help rows. Each row passes its own number to setEvent before
     * show(), and onResume dismisses it whenever the screen comes back.
     */
    HelpDialog helpDialog = null;
    private boolean nfcStatus = false; // true : on , false : off;

    /**
     * Tap counter for the hidden log row. It starts at 1, so the toasts begin on the fourth tap
     * after launch.
     */
    int count = 1;
    private OpenSourceLicencesDialog mDialogOpenSource = null;
    private ApplicationTermsOfServiceDialog mDialogAppTerms = null;

    NFCManager nfcManager = null;

    private AutoTimeOff autoTimeOff = new AutoTimeOff();
    /**
     * Guard that keeps the about-device and update flows from opening twice. Each path clears it
     * when its dialog is dismissed or when it ends in a toast or an error popup.
     */
    private boolean mDialogShow = false;
    /**
     * Dialogs the screen opened and may need to close. connected() dismisses every entry and
     * onDestroy empties the list; the dialogs' own handlers remove them as they close.
     */
    private Vector<Dialog> dialogList = new Vector<Dialog>();

    /**
     * Name of a directory under the external storage root. When that directory exists,
     * checkExternalFolder() returns true and update checks pass 1 instead of 0 as their
     * test-version argument.
     */
    private String checkTrigerFolder = "ysbjghjyjsi";

    private ReSearchDialog mDialogRefresh = null;
    /**
     * Retry counter for onProgress, which raises it every 30 seconds and gives up after three
     * retries. onEnd reads it: a value above zero means a retry is running, so it reconnects
     * straight to AppCore.targetDeviceAddress instead of showing the picker.
     */
    private int mCount = 0;

    /**
     * Set when an NFC tag starts a search, so further tags are ignored until it is cleared.
     * Success, connect failure, disconnect, a picker cancel, the refresh popup and the retry
     * give-up all clear it.
     */
    private boolean taggedOnce = false;
    /**
     * Result of spenCheck(). It picks the layout with or without the pen row, and it decides
     * whether initView wires puBtn.
     */
    boolean isSpenFeatureEnabled;

    /**
     * onCreate has an order: the pen check chooses the layout, initView looks up views, and only
     * then do the NFC status and dialogs that touch those views run.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Must run before setContentView, because both the layout choice and the puBtn wiring in
        // initView read isSpenFeatureEnabled.
        spenCheck();

        if(isSpenFeatureEnabled)
            setContentView( R.layout.activity_option );
        else
            setContentView( R.layout.activity_option_no_pen );

        // initView has to come before getNfcStatus, which writes to nfcBtn and nfcStatusTextView,
        // both looked up in initView.
        initView();
        setGlobalFont( findViewById( R.id.rootLy ) );
        mApp = (AppCore) getApplication();
        AppCore.optionActivity = this;
        helpDialog = new HelpDialog( OptionActivity.this, 0 );
        if (helpDialog.isShowing()){
            helpDialog.dismiss();
        }
        getNfcStatus(getApplicationContext());


        // The licence and terms dialogs are each shown and dismissed once here. The oslBtn and
        // atosBtn handlers then call show() on these same instances instead of building new ones.
        if( mDialogOpenSource == null ) {
            mDialogOpenSource = new OpenSourceLicencesDialog( OptionActivity.this );
            mDialogOpenSource.show();
            mDialogOpenSource.dismiss();
        }
        if( mDialogAppTerms == null ) {
            mDialogAppTerms = new ApplicationTermsOfServiceDialog( OptionActivity.this );
            mDialogAppTerms.show();
            mDialogAppTerms.dismiss();
        }

        // nfcManager stays null on devices without NFC; onResume and onPause null-check it before
        // enabling or disabling it.
        if (NfcUtil.isNfcSupport(this)) {
            nfcManager = new NFCManager(this);
            PLog.d("DEBUG - onCreate: nfcManager is created. ");
        }
        showInternalFile();
    }

    /**
     * Each time the screen comes to the front it refreshes the printer info and row colours,
     * re-registers itself with AppCore, and runs a badge-only update check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppCore.optionActivityIsRunning = true;

        // When connected, this requests the printer info and refreshes the power-off labels from
        // AppStatus.
        getFwUpdateStatusCheck();
        setDeviceInfoTextColor();

        AppCore.optionActivity = this;
        AppCore.getInstance().setCurrentActivity( AppCore.optionActivity );

        helpDialog.dismiss();

        if ( nfcManager != null )
            nfcManager.enable( );

        // Paired with autoTimeOff() in onPause, so the timer runs only while this screen is in the
        // foreground.
        autoTimeOff.autoTimeOn();
        // A silent check: it can only show or hide the update badge and never opens a dialog.
        updateCheckCreate();

        checkConnection();
    }

    /**
     * One second after resume, this shows "disconnected" in the power-off label if no peer is
     * connected. When a peer is connected it leaves the label as initView or the events set it.
     */
    private void checkConnection() {

        final Handler handler = new Handler();
        // This Handler is created on the UI thread during onResume, so the delayed check runs
        // there and may touch views.
        handler.postDelayed( new Runnable( ) {
            @Override
            public void run() {
                if( !confirmConnection() ) {
                    minText.setText(getString(R.string.disconnected));
                }
            }
        }, 1000);

    }

    /**
     * onPause undoes onResume. It marks the screen as not running, closes the minute chooser, and
     * turns off NFC dispatch and the auto-off timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // While this is false, onEvent skips the urgent update check and connected() skips its
        // info request.
        AppCore.optionActivityIsRunning = false;
        if( isAutoPowerPopup ) closeAutoPowerPopup();
        if ( nfcManager != null )
            nfcManager.disable( );
        autoTimeOff.autoTimeOff();
    }

    /**
     * Routes messages by CMessage.getMessageType(): type 8192 goes to onCommand and type 12288 to
     * onEvent. Both handlers return false, so every message is reported as not accepted.
     */
    @Override
    protected boolean onMessage( int mid, CParam p ) {
        boolean accepted = false;

        int messageType = CMessage.getMessageType( mid );
        switch( messageType ) {
            case 8192 :
                accepted = onCommand( mid, p );
                break;
            case 12288 :
                accepted = onEvent( mid, p );
                break;
        }
        return accepted;
    }

    /**
     * No command ids are handled; every call returns false.
     */
    private boolean onCommand( int mid, CParam p ) {
        switch( mid ) {
        }
        return false;
    }

    /**
     * Handles two events. 12289 with P1 32 may run the urgent update check and then redraws the
     * power-off labels. 12290 with P1 179 or 180 calls connected() or disconnected().
     */
    private boolean onEvent( int mid, CParam p ) {
        switch( mid ) {
            case 12289:
                switch( p.P1 ) {
                    case 32:
                        // The urgent check needs all three: a connected peer,
                        // HttpGetPacket.m_iUrgent equal to 1, and this screen in the foreground.
                        if(confirmConnection() && HttpGetPacket.m_iUrgent == 1 && AppCore.optionActivityIsRunning )
                            fwVersionCompareCreateUrgent();

                        minText.setText( AppStatus.autoPowerOffMin + getString( R.string.min ) );

                        // Highlight rule, also used in initView, connected() and
                        // getFwUpdateStatusCheck: 10 highlights min10text, 5 highlights min5text,
                        // and any other value, 3 included, highlights min3text.
                        if( AppStatus.autoPowerOffMin == 10 ) {
                            min10text.setTextColor( AppColor.primary );
                            min5text.setTextColor( AppColor.mainText );
                            min3text.setTextColor( AppColor.mainText );
                        } else if( AppStatus.autoPowerOffMin == 5 ) {
                            min10text.setTextColor( AppColor.mainText );
                            min5text.setTextColor( AppColor.primary );
                            min3text.setTextColor( AppColor.mainText );
                        } else {
                            min10text.setTextColor( AppColor.mainText );
                            min5text.setTextColor( AppColor.mainText );
                            min3text.setTextColor( AppColor.primary );
                        }
                        break;
                }
                break;
            case 12290:
                switch( p.P1 ) {
                    case 179:
                        connected();
                        break;
                    case 180:
                        disconnected();
                        break;
                }
                break;
        }
        return false;
    }
    /**
     * Walks the view tree depth-first and gives every TextView the regular option font. A root
     * that is null or not a ViewGroup is left alone.
     */
    private void setGlobalFont( View view ) {
        if( view != null && view instanceof ViewGroup ) {
            ViewGroup vg = (ViewGroup) view;
            int vgCnt = vg.getChildCount();
            for( int i = 0; i < vgCnt; i++ ) {
                View v = vg.getChildAt( i );
                // EditText extends TextView, so the cast is valid for both branches of the test.
                if( v instanceof TextView || v instanceof EditText ) {
                    ((TextView) v).setTypeface( AppFont.option_regular );
                }
                // The recursion also runs for children that are not groups, which return at once,
                // so nested groups at any depth are covered.
                setGlobalFont( v );
            }
        }
    }
    /**
     * Looks up every row and attaches its handler. Handlers may use views assigned further down,
     * such as minText, because they run only after initView has returned.
     */
    private void initView() {
        peersDialog = null;
        TextView textView = (TextView) findViewById( R.id.textView );
        textView.setTypeface( AppFont.option_medium );

        ImageButton backBtn = (ImageButton) findViewById( R.id.backBtn );
        // If the main screen no longer exists it is started before this one finishes, so the back
        // arrow never leaves the app without a screen. AppCore.optionActivity is cleared to match.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();

                if( AppCore.mainActivity == null ) startActivity(new Intent(OptionActivity.this, MainActivity.class));
                finish();
                AppCore.optionActivity = null;
            }
        });

        nfcBtn = (FrameLayout) findViewById( R.id.nfcBtn );
        nfcBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                if( isAutoPowerPopup ) closeAutoPowerPopup();
                // Opens the NFC settings page on API levels above 16 and the general wireless
                // settings page otherwise. Nothing opens when the device has no adapter, but
                // message 12289/27 is sent in every case.
                NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter( OptionActivity.this );
                if( mAdapter != null ) {
                    if (Build.VERSION.SDK_INT > 16) {
                        startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                        overridePendingTransition(0, 0);
                    } else {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        overridePendingTransition(0, 0);
                    }
                }
                sendMessage(12289, 27);
            }
        } );
        wifiSwitch = (Switch) findViewById( R.id.wifiSwitch );
        assert wifiSwitch != null;
        // The initial state is set before the listener is attached, so opening the screen does not
        // start a search or a disconnect.
        wifiSwitch.setChecked( confirmConnection() );
        wifiSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean b ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                // Clears AppCore's reserved NFC photo flag. onEnd tests this flag before it shows
                // the peer picker after a search.
                AppCore.setReservedNfcTaggingPhoto( false );
                isFlWiFiDirectConnection = b;

                if( isFlWiFiDirectConnection ) {

                    // Turning on starts a device search only when no peer is connected; the search
                    // reports through getDiscoverImpl().
                    if( !confirmConnection() ) {
                        try {
                            ConnectionService.getInstance().startSearchDevice( OptionActivity.this, getDiscoverImpl(), R.string.searching );
                        } catch( Exception e ) {
                            e.printStackTrace();
                            PLog.e(Log.getStackTraceString(new Throwable()));
                        } finally {
                            // Puts the switch back to the real connection state. setChecked runs
                            // this same listener again whenever the value changes.
                            wifiSwitch.setChecked( confirmConnection() );
                        }
                    }
                } else {
                    // Turning off disconnects at once when PrinterManager reports every print
                    // finished. While printing and still connected it asks first, and only the
                    // dialog's OK button disconnects.
                    if( printFinishedCheck() ) {
                        disconnect();
                        wifiSwitch.setChecked( confirmConnection() );
                        minText.setText(getString(R.string.disconnected));
                    } else {
                        if( confirmConnection() ) {
                            final MyAlertDialog dialog = new MyAlertDialog( OptionActivity.this );
                            dialog.setTitleText(getString(R.string.disconnect_notice));
                            dialog.setDesText(getString(R.string.option_disconnect_warning));
                            // OK disconnects, tells the main screen that the printer status
                            // changed, and calls ConnectionService.setNotiBackground() before
                            // closing.
                            dialog.setOkListener(new View.OnClickListener( ) {
                                @Override
                                public void onClick( View v ) {
                                    disconnect();
                                    if( AppCore.mainActivity != null ) {
                                        AppCore.mainActivity.printerStatusChanged();
                                    }
                                    ConnectionService.getInstance().setNotiBackground();
                                    dialog.dismiss( );
                                    dialogList.remove(dialog);
                                }
                            } );
                            dialog.setCancelListener(new View.OnClickListener( ) {
                                @Override
                                public void onClick( View v ) {
                                    wifiSwitch.setChecked( confirmConnection() );
                                    dialog.dismiss( );
                                    dialogList.remove(dialog);
                                }
                            } );
                            // 다이얼로그 바깥 부분 눌러서 나가질 경우의 처리
                            dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    wifiSwitch.setChecked( confirmConnection() );
                                    dialogList.remove(dialog);
                                }
                            } );
                            // The dialog goes into dialogList so that connected() or onDestroy can
                            // close it. Its dismiss listener also runs after OK or cancel, so the
                            // switch is re-synced on every way out.
                            if( !dialog.isShowing() ) {
                                dialogList.add(dialog);
                                dialog.show();
                            }
                        }
                    }
                }
            }
        } );
        // Tapping the whole row toggles the requested state itself rather than reading the switch.
        FrameLayout flWiFiDirectConnection = (FrameLayout) findViewById( R.id.flWiFiDirectConnection );
        isFlWiFiDirectConnection = confirmConnection();
        flWiFiDirectConnection.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                isFlWiFiDirectConnection = !isFlWiFiDirectConnection;
                // setChecked also runs the switch listener above whenever the checked state
                // changes, so that listener's search or disconnect logic runs too.
                wifiSwitch.setChecked( isFlWiFiDirectConnection );
                if( isFlWiFiDirectConnection ) {
                    if( !confirmConnection() ) {
                        ConnectionService.getInstance().startSearchDevice( OptionActivity.this, getDiscoverImpl(),
                                R.string.searching );
                    }
                } else {
                    if( printFinishedCheck() ) {
                        disconnect();
                        wifiSwitch.setChecked( confirmConnection() );
                    }
                }
            }
        } );
        // Stored under the boolean preference "option_last_print_save". Both the switch and its
        // row write this key and then send message 12289/12/0.
        lastPrintSaveSwitch = (Switch) findViewById( R.id.lastPrintSaveSwitch );
        assert lastPrintSaveSwitch != null;
        boolean lastPrintSaveCheck = AppPreferences.getBooleanSharedPreferences( getApplicationContext(), AppPreferences.PREF_NAME, "option_last_print_save" );
        if( lastPrintSaveCheck ) lastPrintSaveSwitch.setChecked( true );
        else lastPrintSaveSwitch.setChecked( false );
        lastPrintSaveSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean b ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                AppPreferences.setBooleanSharedPreferences( getApplicationContext(), AppPreferences.PREF_NAME, "option_last_print_save", b );
                sendMessage( 12289, 12, 0 );
            }
        } );
        // The row reads the stored value and stores its inverse. Its setChecked call also runs the
        // switch listener, which writes the same value and sends the message once more.
        FrameLayout flLastPrintSave = (FrameLayout) findViewById( R.id.flLastPrintSave );
        flLastPrintSave.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                boolean isChecked = AppPreferences.getBooleanSharedPreferences( getApplicationContext(), AppPreferences.PREF_NAME, "option_last_print_save" );
                if( isChecked == false ) lastPrintSaveSwitch.setChecked( true );
                else lastPrintSaveSwitch.setChecked( false );
                AppPreferences.setBooleanSharedPreferences( getApplicationContext(), AppPreferences.PREF_NAME, "option_last_print_save", !isChecked );
                sendMessage( 12289, 12, 0 );
            }
        } );

        minText = (TextView) findViewById( R.id.minText );
        minText.setTypeface( AppFont.option_regular );
        min3text = (TextView) findViewById( R.id.min3text );
        min3text.setTypeface( AppFont.option_regular );
        min5text = (TextView) findViewById( R.id.min5text );
        min5text.setTypeface( AppFont.option_regular );
        min10text = (TextView) findViewById( R.id.min10text );
        min10text.setTypeface( AppFont.option_regular );
        // Each choice label is its number resource followed by the minute unit. minText shows the
        // current value in the same form.
        min3text.setText( getString(R.string.three_min) + getString(R.string.min) );
        min5text.setText( getString( R.string.five_min ) + getString(R.string.min) );
        min10text.setText(getString(R.string.ten_min) + getString(R.string.min));
        minLy = (LinearLayout) findViewById( R.id.minLy );

        // minText and the highlight start from AppStatus.autoPowerOffMin. When a peer is
        // connected, the PrintConnectMgr mapping further down may overwrite both AppStatus and the
        // label.
        minText.setText( AppStatus.autoPowerOffMin + getString( R.string.min ) );
        if( AppStatus.autoPowerOffMin == 10 ) {
            min10text.setTextColor( AppColor.primary );
            min5text.setTextColor( AppColor.mainText );
            min3text.setTextColor( AppColor.mainText );
        } else if( AppStatus.autoPowerOffMin == 5 ) {
            min10text.setTextColor( AppColor.mainText );
            min5text.setTextColor( AppColor.primary );
            min3text.setTextColor( AppColor.mainText );
        } else {
            min10text.setTextColor( AppColor.mainText );
            min5text.setTextColor( AppColor.mainText );
            min3text.setTextColor( AppColor.primary );
        }
        // The chooser opens only when a peer is connected; openAutoPowerPopup does nothing
        // otherwise.
        minText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                openAutoPowerPopup();
            }
        } );
        min10text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Each minute choice saves the value in AppStatus, logs it under "ATPF", sends
                // setinfo with first byte 0x01 and a power byte (0x0c for 10, 0x08 for 5, 0x04 for
                // 3), then updates the label and highlight and closes the chooser.
                SecLogger.insertLog(getApplicationContext(), "ATPF", "10min");
                AppStatus.setAutoPowerOffMin( 10 );
                setinfo( (byte) 0x01, (byte) 0x0c );
                minText.setText( "10" + getString( R.string.min ) );
                min10text.setTextColor( AppColor.primary );
                min5text.setTextColor( AppColor.mainText );
                min3text.setTextColor( AppColor.mainText );
                closeAutoPowerPopup();
            }
        } );
        min5text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                AppStatus.setAutoPowerOffMin( 5 );
                SecLogger.insertLog(getApplicationContext(), "ATPF", "5min");
                setinfo( (byte) 0x01, (byte) 0x08 );
                minText.setText( "5" + getString( R.string.min ) );
                min10text.setTextColor( AppColor.mainText );
                min5text.setTextColor( AppColor.primary );
                min3text.setTextColor( AppColor.mainText );
                closeAutoPowerPopup();
            }
        } );
        min3text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                AppStatus.setAutoPowerOffMin( 3 );
                SecLogger.insertLog(getApplicationContext(), "ATPF", "3min");
                setinfo( (byte) 0x01, (byte) 0x04 );
                minText.setText( "3" + getString( R.string.min ) );
                min10text.setTextColor( AppColor.mainText );
                min5text.setTextColor( AppColor.mainText );
                min3text.setTextColor( AppColor.primary );
                closeAutoPowerPopup();
            }
        } );

        // Opens the device information dialog once at a time. Its dismiss listener clears
        // mDialogShow so the row works again.
        aboutDeviceBtn = (FrameLayout) findViewById( R.id.aboutDeviceBtn );
        aboutDeviceBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( !mDialogShow ) {

                    mDialogShow = true;
                    if( isAutoPowerPopup ) closeAutoPowerPopup();
                    final AboutDeviceDialog aboutDeviceDialog = new AboutDeviceDialog( OptionActivity.this );
                    aboutDeviceDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mDialogShow = false;
                        }
                    } );
                    dialogList.add(aboutDeviceDialog);
                    aboutDeviceDialog.show();
                }
            }
        } );
        // Update flow. After 300 ms it needs a connected peer and all prints finished, and then it
        // checks the production or the test channel depending on checkExternalFolder(). goToUpdate
        // repeats the same logic without the delay.
        updateBtn = (FrameLayout) findViewById( R.id.updateBtn );
        updateBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( !mDialogShow ) {

                    mDialogShow = true;
                    if( isAutoPowerPopup ) closeAutoPowerPopup( );

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInternalFile();
                            if( confirmConnection() ) {
                                if( PrinterManager.getInstance().isAllPrintFinished() )
                                {
                                    // The test-folder branch passes 1 to fwVersionCompare;
                                    // otherwise 0 is passed. In both cases mDialogShow is cleared
                                    // later by fwVersionCompare's outcome or by the update
                                    // dialog's dismiss listener.
                                    if(checkExternalFolder()) {
                                        updateCheckTestVersion();
                                    }
                                    else {
                                        updateCheck();
                                    }
                                }
                                else {
                                    errorCheckPopupPrint();
                                    mDialogShow = false;
                                }
                            } else {
                                AppCore.getInstance().showToast(OptionActivity.this, getString(R.string.check_printer_power_and_wifi_connection_plase));
                                mDialogShow = false;
                            }
                        }
                    }, 300);
                }
            }
        } );
        // Starts hidden. Only a version check that finds a newer firmware or TMD shows it.
        newUpdateTextCircle = (TextView) findViewById( R.id.updateNum ); //새로운 업데이트 텍스트 동그라미
        newUpdateTextCircle.setVisibility( View.INVISIBLE );

        // The buy-paper row is hidden but still wired. Its handler starts a VIEW intent from a
        // worker thread, with the locale code from getLocationCode() appended as the code query
        // parameter.
        FrameLayout buyPaper = (FrameLayout) findViewById( R.id.buyPaperBtn );
        buyPaper.setVisibility( View.GONE );
        buyPaper.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                Thread t = new Thread( new Runnable() {
                    @Override
                    public void run() {
                        String locCode = getLocationCode(); // locale code, e.g. en_US

                        SecLogger.insertLog(getApplicationContext(), "BUYP");

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://paper.vendor.example/MobilePhotoPrinter/bridge.html?code=" + locCode));
                        startActivity(intent);
                    }
                } );
                t.start();
            }
        } );
        // Each help row sets its own event number on the shared helpDialog, shows it, and starts
        // its video. This row is removed on devices without NFC.
        FrameLayout tpBtn = (FrameLayout) findViewById( R.id.tpBtn );
        tpBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                helpDialog.setEvent( OptionActivity.this, 1 );
                helpDialog.show();
                helpDialog.showVideo();
            }
        } );
        if (!NfcUtil.isNfcSupport(this)) {
            tpBtn.setVisibility(View.GONE);
        }
        FrameLayout stBtn = (FrameLayout) findViewById( R.id.stBtn );
        stBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                helpDialog.setEvent( OptionActivity.this, 3 );
                helpDialog.show();
                helpDialog.showVideo();
            }
        } );
        // puBtn exists only in the pen layout chosen in onCreate, so it is looked up and wired
        // only when that layout was inflated.
        if(isSpenFeatureEnabled) {
            FrameLayout puBtn = (FrameLayout) findViewById(R.id.puBtn);
            puBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAutoPowerPopup) closeAutoPowerPopup();
                    helpDialog.setEvent(OptionActivity.this, 4);
                    helpDialog.show();
                    helpDialog.showVideo();
                }
            });
        }
        FrameLayout qpBtn = (FrameLayout) findViewById( R.id.qpBtn );
        qpBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                helpDialog.setEvent( OptionActivity.this, 2 );
                helpDialog.show();
                helpDialog.showVideo();
            }
        } );
        // Opens the manual from a worker thread. Builds for which isGooglePlay() is false, and the
        // zh language, open a fixed support address. Otherwise getBuypaperUrl(language) must
        // return 0, and m_strManualUrl is opened as it stands after that call; any other result
        // shows the network toast.
        FrameLayout mdBtn = (FrameLayout) findViewById( R.id.mdBtn );
        mdBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                Thread t = new Thread( new Runnable() {
                    @Override
                    public void run() {

                        /* 현재 단말 Locale 가져옴 */
                        String strLanguage = getLocaleLanguage().getLanguage();

                        if (!AppCore.getInstance().isGooglePlay()) {
                            HttpGetPacket.m_strManualUrl = "http://support.vendor.example/cn/support/";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpGetPacket.m_strManualUrl));
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        } else {
                            // Only the language part of the first locale is compared, so every zh
                            // region takes this branch.
                            if (strLanguage.equals("zh")) {
                                HttpGetPacket.m_strManualUrl = "http://support.vendor.example/cn/support/";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpGetPacket.m_strManualUrl));
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            } else if( HttpGetPacket.getBuypaperUrl( strLanguage ) == 0 ) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpGetPacket.m_strManualUrl));
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            } else {
                                AppCore.getInstance().showToast(OptionActivity.this, getString(R.string.alert_fw_update_network_check));
                            }
                        }
                    }
                } );
                t.start();
            }
        } );
        // Both dialogs were built and dismissed once in onCreate; these rows only show them again.
        FrameLayout oslBtn = (FrameLayout) findViewById(R.id.oslBtn);
        oslBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                mDialogOpenSource.show();
            }
        });
        FrameLayout atosBtn = (FrameLayout) findViewById(R.id.atosBtn);
        atosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                mDialogAppTerms.show();
            }
        });

        // Maps the printer's power string to minutes: "4" becomes 3, "8" becomes 5, and "12" or
        // "10" becomes 10. Any other string leaves AppStatus and the label as set above. Without a
        // connected peer the label says "disconnected".
        if( AppCore.getInstance().getConnectedPeer() != null ) {
            switch( PrintConnectMgr.m_strAutoPower ) {
                case "4":
                    AppStatus.setAutoPowerOffMin( 3 );
                    minText.setText( getString( R.string.three_min ) + getString( R.string.min ) );
                    break;
                case "8":
                    AppStatus.setAutoPowerOffMin( 5 );
                    minText.setText( getString( R.string.five_min ) + getString( R.string.min ) );
                    break;
                case "12":
                case "10":
                    AppStatus.setAutoPowerOffMin( 10 );
                    minText.setText( getString( R.string.ten_min ) + getString( R.string.min ) );
                    break;
            }
        }
        else {
            minText.setText(getString(R.string.disconnected));
        }
        // This row toggles the minute chooser, while minText only opens it. setDeviceInfoTextColor
        // disables this row when wifiStatus is false.
        deviceInfoLayout = (FrameLayout) findViewById( R.id.device_info_auto_power );
        deviceInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                else openAutoPowerPopup();
            }
        });


        aboutImageStampTextView      = (TextView) findViewById( R.id.about_image_stamp );
        updateTitle         = (TextView) findViewById( R.id.updateTitle );
        autoPowerOffTitle   = (TextView) findViewById( R.id.auto_power_off );
        scrollView          = (ScrollView) findViewById( R.id.scrollView );
        nfcStatusTextView   = (TextView) findViewById(R.id.nfcStatus);

        getLog = (TextView) findViewById( R.id.get_log );
        // Hidden tap counter. count starts at 1, so the fourth tap reaches 5 and shows the count
        // toast, and the ninth reaches 10, which shows the toast, resets count to 0 and starts the
        // firmware log transfer. After a reset, five taps reach 5 and ten reach 10.
        getLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( isAutoPowerPopup ) closeAutoPowerPopup();
                count++;
                if(count >= 5) runGetFWLog(count);
                if(count >= 10) {
                    count = 0;
                    AppCore.getInstance().showToast(OptionActivity.this, "F/W log transfer");
                    PrinterManager.getInstance().logReadyFunc( );
                }
            }
            private void runGetFWLog(int count) {
                AppCore.getInstance().showToast(OptionActivity.this, count+" 회 눌림");
            }
        });
    }

    /**
     * True only when the path under external storage is a directory; a plain file with the same
     * name gives false.
     */
    private boolean checkExternalFolder() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + checkTrigerFolder;
        File checkInternalFolder = new File(filePath);
        return checkInternalFolder.isDirectory();
    }

    /**
     * Argument 0 selects the normal channel and 1 the test channel. The same value goes straight
     * to HttpGetPacket.isUpdateFirmware as its third argument.
     */
    private void updateCheck() {
        fwVersionCompare(0);
    }

    private void updateCheckTestVersion() {
        fwVersionCompare(1);
    }

    /**
     * Badge-only version check, run from onResume. It is skipped when no peer is connected.
     */
    public void updateCheckCreate() {
        if( confirmConnection() ) {
            fwVersionCompareCreate();
        }
    }

    /**
     * Builds the firmware update dialog on the UI thread while a worker queries the server again
     * with type 1. The OK button needs all prints finished; it installs a file already stored, or
     * it downloads the file first through fwDownloadStart(1).
     */
    @SuppressLint("DefaultLocale")
    private void fwUpdateStart() {

        Thread t = new Thread( new Runnable() {

            @Override
            public void run() {

                // Every "V" and every dot is removed before parsing, so "V1.2.3" becomes 123. Any
                // other non-digit left over throws NumberFormatException on this worker thread.
                int deviceFwVersion = Integer.parseInt( PrintConnectMgr.m_strFWVerion.replaceAll("V", "").replaceAll("[.]", "") );
                int checkTestVersion = checkExternalFolder() ? 1 : 0;
                if( HttpGetPacket.isUpdateFirmware( deviceFwVersion, 1, checkTestVersion ) != 0 ) {
                    AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_fw_update_network_check ) );
                    SecLogger.insertLog(getApplicationContext(), "FOTA", "binary download from web failed");
                }
            }
        } );
        t.start();

        final FwUpdateDialog dialog = new FwUpdateDialog( OptionActivity.this );
        dialog.setTitleText( getString( R.string.update ) );
        dialog.setDesText( getString( R.string.new_fw_download ) );
        dialog.setVersionText( getString( R.string.fw_version_str ) + " : " + HttpGetPacket.m_strUpLoadVersion );
        // The size is shown in MiB with two decimals; for example, 3,145,728 bytes shows as "3.00"
        // followed by the unit string.
        dialog.setVersionSizeText( getString( R.string.version_size_str ) + " : " + String.format( "%.2f ", (float) HttpGetPacket.m_iDownLoadFileSize / ( 1024f * 1024f ) ) + getString(R.string.mega_byte) );
        // Looks in the app's files directory for the firmware file name. If the file is there, the
        // button offers install instead of download and OK skips the download.
        boolean fileDown = isFilePresent( HttpGetPacket.m_strFirmwarefile );

        if( fileDown ) {

            dialog.setBtnText( getString( R.string.now_install ).toUpperCase() );
            dialog.setDesText( getString( R.string.new_fw_now_install ) );
        }
        else {
            dialog.setBtnText( getString( R.string.down_load ) );
        }

        dialog.setCancelListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                dialog.dismiss();
            }
        } );
        // Copied into a local for the OK listener, so the choice made when the dialog opened holds
        // even if the file changes later.
        boolean finalFileDown = fileDown;
        dialog.setOkListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                if( printFinishedCheck() ) {

                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialogList.remove(dialog);
                    }
                    // Message 5000 reads the stored firmware and hands it to PrinterManager.
                    // fwDownloadStart instead downloads, then posts 5002, which reopens this
                    // dialog with the install button.
                    if( finalFileDown ) m_Msghandler.obtainMessage( 5000, 0, -1 ).sendToTarget();
                    else fwDownloadStart( 1 ); //다운 안됬으면 다운
                } else {
                    if(dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                        dialogList.remove(dialog);
                    }
                    errorCheckPopupPrint();
                }
            }
        } );
        // Clears mDialogShow on every way out, cancel and OK included, so the update row can be
        // used again.
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mDialogShow = false;
            }
        } );
        dialogList.add(dialog);
        // Failures of show() are only logged; the dialog stays in dialogList.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        }
    }
    /**
     * TMD counterpart of fwUpdateStart. The worker queries with type 0, the printer's TMD version
     * string is parsed as a plain integer, the size is shown in bytes, and OK installs via message
     * 5003 or downloads via fwDownloadStart(0).
     */
    private void tmdUpdateStart() {

        Thread t = new Thread( new Runnable() {
            @Override
            public void run() {
                String deviceFwVersionStr = PrintConnectMgr.m_strTMDVerion;
                // m_strTMDVerion must consist only of digits (an optional sign aside) or parseInt
                // throws on this worker thread.
                int deviceFwVersion = Integer.parseInt( deviceFwVersionStr );

                int checkTestVersion = checkExternalFolder() ? 1 : 0;
                if( HttpGetPacket.isUpdateFirmware( deviceFwVersion, 0, checkTestVersion ) != 0 ) {
                    AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_fw_update_network_check ) );
                    SecLogger.insertLog(getApplicationContext(), "FOTA", "binary download from web failed");
                }
            }
        } );
        t.start();

        for( int i = 0; i < getApplicationContext().getFilesDir().listFiles().length; i++ ) {
        }
        for( int i = 0; i < getApplicationContext().getFilesDir().list().length; i++ ) {
        }
        final FwUpdateDialog dialog = new FwUpdateDialog( OptionActivity.this );
        dialog.setTitleText( getString( R.string.update ) );
        dialog.setDesText( getString( R.string.new_tmd_download ) );
        dialog.setVersionText( getString( R.string.tmd_version_str ) + " : " + HttpGetPacket.m_strUpLoadVersionTMD);
        dialog.setVersionSizeText( getString( R.string.version_size_str ) + " : " + String.format("%d Byte", (int) HttpGetPacket.m_iDownLoadFileSizeTMD ));

        // Same existing-file test as the firmware dialog, but for the TMD file name.
        boolean fileDown = isFilePresent( HttpGetPacket.m_strTMDfile );
        if( fileDown ) {

            dialog.setBtnText( getString( R.string.now_install ).toUpperCase() );
            dialog.setDesText( getString( R.string.new_tmd_now_install ) );
        }
        else {
            dialog.setBtnText( getString( R.string.down_load ) );
        }

        dialog.setCancelListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                dialog.dismiss();
            }
        } );
        boolean finalFileDown = fileDown;
        // Like the firmware dialog, OK needs all prints finished; otherwise it closes the dialog
        // and shows the print-in-progress error.
        dialog.setOkListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                if( printFinishedCheck() ) {

                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    if( finalFileDown ) {
                        m_Msghandler.obtainMessage( 5003, 0, -1 ).sendToTarget();
                    } else fwDownloadStart( 0 ); //다운

                } else {
                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    errorCheckPopupPrint();
                }
            }
        } );
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mDialogShow = false;
            }
        } );
        try {
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Must be called on the UI thread, because it shows the progress dialog before starting the
     * worker. Type 1 downloads firmware from m_UpLoadUrlFirmware and type 0 downloads TMD from
     * m_UpLoadUrlTMD, each into an app-private file under the name the install step reads.
     */
    private void fwDownloadStart( final int updateType ) {

        fwProgressDialogInit( updateType );

        new Thread(new Runnable() {
            public void run() {

                InputStream in = null;
                FileOutputStream f = null;
                try {

                    // An IOException at any point up to the last write, including a malformed URL,
                    // lands in the catch below. That catch deletes the partial file and posts
                    // 5004.
                    URL updateUri;
                    if( updateType == 1 ) updateUri = new URL( HttpGetPacket.m_UpLoadUrlFirmware );
                    else updateUri = new URL( HttpGetPacket.m_UpLoadUrlTMD );

                    URLConnection urlConnection = updateUri.openConnection();
                    urlConnection.connect();

                    // getContentLength() is -1 when the server sends no length. The percentage
                    // guard below then reports 0 for every chunk.
                    final int file_size = urlConnection.getContentLength();
                    in = urlConnection.getInputStream();

                    // openFileOutput writes into the same files directory that isFilePresent and
                    // deleteInternalFile build their paths from.
                    if( updateType == 1 ) f = getApplicationContext().openFileOutput( HttpGetPacket.m_strFirmwarefile, Context.MODE_PRIVATE );
                    else f = getApplicationContext().openFileOutput( HttpGetPacket.m_strTMDfile, Context.MODE_PRIVATE );

                    byte[] buffer = new byte[ 1024 ];
                    int len1 = 0;
                    int now = 0;
                    // Reset before the loop so that a cancel from an earlier download does not
                    // stop this one.
                    m_bProcessExit = false;

                    // The total is shown in MiB for firmware (type 1) and in bytes for TMD (type
                    // 0), matching the units of the setStatus calls in the loop.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if( updateType == 1 ) {
                                fwUpdateDownloadProgressDialog.setTotalStatus( (float) file_size / ( 1024f * 1024f ) );
                                fwUpdateDownloadProgressDialog.setTotalSizeStatus( 1 );
                            }
                            else {
                                fwUpdateDownloadProgressDialog.setTotalStatus( (float) file_size );
                                fwUpdateDownloadProgressDialog.setTotalSizeStatus( 0 );
                            }

                        }
                    });


                    // read() returns -1 at end of stream, which ends the loop. Each chunk is at
                    // most 1024 bytes.
                    while( ( len1 = in.read( buffer ) ) > 0 ) {

                        f.write( buffer,0, len1 );
                        now += len1;

                        if( fwUpdateDownloadProgressDialog != null ) {

                            // Integer percentage; for example, 500,000 of 2,000,000 bytes gives
                            // 50,000,000 / 2,000,000 = 25. now * 100 is int arithmetic, so it
                            // stays exact only while now is below about 21.4 million bytes.
                            int nowPer = file_size > 0 ? now * 100 / file_size : 0;
                            fwUpdateDownloadProgressDialog.setMaxStatus( 100 );

                            if( updateType == 1 ) fwUpdateDownloadProgressDialog.setStatus( nowPer, (float) now / (1024f * 1024f) );
                            else fwUpdateDownloadProgressDialog.setStatus( nowPer, now );

                            runOnUiThread(new Runnable() {
                                public void run() {

                                    fwUpdateDownloadProgressDialog.setPercentStatus();
                                    if( updateType == 1 ) fwUpdateDownloadProgressDialog.setNowSizeStatus( 1 );
                                    else fwUpdateDownloadProgressDialog.setNowSizeStatus( 0 );
                                }
                            });
                        }
                        // Checked after each chunk. A cancel or a disconnect deletes the partial
                        // file and leaves the loop, and the flag then keeps the 5002 message from
                        // being posted.
                        if( m_bProcessExit ) {

                            if( updateType == 1 ) deleteFile( HttpGetPacket.m_strFirmwarefile );
                            else deleteFile( HttpGetPacket.m_strTMDfile );

                            break;
                        }
                    }

                    // Status is set to 100 once the loop ends, whether it finished or was
                    // cancelled.
                    if( updateType == 1 ) fwUpdateDownloadProgressDialog.setStatus( 100, (float) file_size / ( 1024f * 1024f ) );
                    else fwUpdateDownloadProgressDialog.setStatus( 100, file_size );

                    f.close();
                } catch( IOException e ) {
                    // A failed download is treated like a cancel: the flag blocks 5002, the
                    // partial file is removed, and 5004 closes the progress dialog and shows the
                    // network toast.
                    m_bProcessExit = true;
                    if( updateType == 1 ) deleteFile( HttpGetPacket.m_strFirmwarefile );
                    else deleteFile( HttpGetPacket.m_strTMDfile );
                    m_Msghandler.obtainMessage( 5004, 0, -1 ).sendToTarget();
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                    SecLogger.insertLog(getApplicationContext(), "FOTA", "binary download from web failed");
                } finally {
                    if( in != null ) {
                        try {
                            in.close();
                        } catch( IOException e ) {
                            e.printStackTrace();
                        }
                    }
                    if( f != null ) {
                        try {
                            f.close();
                        } catch( IOException e ) {
                            e.printStackTrace();
                        }
                    }
                }

                // Waits one second before closing the progress dialog, then also clears any
                // onProgress dialog and its retry timer.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }

                fwUpdateDownloadProgressDialog.dismiss();

                offProgress();

                // After a complete download, message 5002 reopens the matching update dialog; arg1
                // is 1 for firmware and 2 for TMD. The file now exists, so that dialog offers
                // install.
                if( !m_bProcessExit ){
                    if( updateType == 1 ) m_Msghandler.obtainMessage( 5002, 1, -1 ).sendToTarget();
                    else m_Msghandler.obtainMessage( 5002, 2, -1 ).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Builds a new progress dialog for each download. Type 1 shows the firmware version and a size
     * in MiB; any other type shows the TMD version and a size in bytes.
     */
    private void fwProgressDialogInit( int updateType ) {

        if( updateType == 1 ) {
            fwUpdateDownloadProgressDialog = new FwUpdateDownloadProgressDialog( OptionActivity.this );
            fwUpdateDownloadProgressDialog.setTitleText( getString( R.string.fw_update_download ) );
            fwUpdateDownloadProgressDialog.setDesText( getString( R.string.fw_update_download_contents ) );
            fwUpdateDownloadProgressDialog.setVersionText( getString( R.string.fw_version_str ) + " : "  + HttpGetPacket.m_strUpLoadVersion );
            fwUpdateDownloadProgressDialog.setVersionSizeText( getString( R.string.version_size_str ) + " : " + String.format("%.2f " + getString(R.string.mega_byte), (float) HttpGetPacket.m_iDownLoadFileSize / ( 1024f * 1024f ) ) );
        }
        else {
            fwUpdateDownloadProgressDialog = new FwUpdateDownloadProgressDialog( OptionActivity.this );
            fwUpdateDownloadProgressDialog.setTitleText( getString( R.string.tmd_update_download ) );
            fwUpdateDownloadProgressDialog.setDesText( getString( R.string.tmd_update_download_contents ) );
            fwUpdateDownloadProgressDialog.setVersionText( getString( R.string.tmd_version_str ) + " : " + HttpGetPacket.m_strUpLoadVersionTMD );
            fwUpdateDownloadProgressDialog.setVersionSizeText( getString( R.string.version_size_str ) + " : " + String.format("%d Byte", (int) HttpGetPacket.m_iDownLoadFileSizeTMD) );
        }
        // The back key cannot close it, so the cancel button, which also sets the stop flag, is
        // the only way for the user to end the download.
        fwUpdateDownloadProgressDialog.setCancelable( false );
        fwUpdateDownloadProgressDialog.setCancelListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                m_bProcessExit = true;
                fwUpdateDownloadProgressDialog.dismiss();
            }
        } );

        // Shown only when not already showing.
        if( !fwUpdateDownloadProgressDialog.isShowing() ) fwUpdateDownloadProgressDialog.show();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so every case below runs on the UI thread. Workers post here with
     * obtainMessage(...).sendToTarget().
     */
    @SuppressLint("HandlerLeak")
    public Handler m_Msghandler = new Handler( ) {
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
                // 5000: reads the stored firmware file on a worker and passes its bytes to
                // updateReadyFunc. A read failure is logged under "FOTA" and nothing is sent to
                // the printer.
                case 5000:

                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            InputStream inputStream = null;
                            try {
                                inputStream = getApplicationContext().openFileInput( HttpGetPacket.m_strFirmwarefile );
                                // The buffer is sized from available() and filled with a single
                                // read() call.
                                fwData = new byte[ inputStream.available() ];
                                inputStream.read( fwData );

                                PrinterManager.getInstance().updateReadyFunc( fwData );

                            } catch( FileNotFoundException e ) {
                                e.printStackTrace();
                                PLog.e(Log.getStackTraceString(new Throwable()));
                                SecLogger.insertLog(getApplicationContext(), "FOTA", "update firmware into device failed");
                            } catch( IOException e ) {
                                e.printStackTrace();
                                PLog.e(Log.getStackTraceString(new Throwable()));
                                SecLogger.insertLog(getApplicationContext(), "FOTA", "update firmware into device failed");
                            } finally {
                                if( inputStream != null ) {
                                    try {
                                        inputStream.close();
                                    } catch( IOException e ) {
                                        e.printStackTrace();
                                        PLog.e(Log.getStackTraceString(new Throwable()));
                                    }
                                }
                            }
                        }
                    } ).start();
                    break;
                // 5002: arg1 1 reopens the firmware dialog and any other value reopens the TMD
                // dialog.
                case 5002:

                    if( msg.arg1 == 1 ) fwUpdateStart();
                    else tmdUpdateStart();
                    break;
                // 5003: same as 5000 for the TMD file, handed to updateTMDReadyFunc.
                case 5003:

                    new Thread( new Runnable() {

                        @Override
                        public void run() {

                            InputStream inputStream = null;
                            try {
                                inputStream = getApplicationContext().openFileInput( HttpGetPacket.m_strTMDfile );
                                fwData = new byte[ inputStream.available() ];
                                inputStream.read( fwData );

                                PrinterManager.getInstance().updateTMDReadyFunc( fwData );

                            } catch( FileNotFoundException e ) {
                                e.printStackTrace();
                                PLog.e(Log.getStackTraceString(new Throwable()));
                                SecLogger.insertLog(getApplicationContext(), "FOTA", "update firmware into device failed");
                            } catch( IOException e ) {
                                e.printStackTrace();
                                PLog.e(Log.getStackTraceString(new Throwable()));
                                SecLogger.insertLog(getApplicationContext(), "FOTA", "update firmware into device failed");
                            } finally {
                                if( inputStream != null ) {
                                    try {
                                        inputStream.close();
                                    } catch( IOException e ) {
                                        e.printStackTrace();
                                        PLog.e(Log.getStackTraceString(new Throwable()));
                                    }
                                }
                            }
                        }
                    } ).start();
                    break;

                // 5004: download failure. It closes the download progress dialog if there is one
                // and shows a short network toast.
                case 5004:

                    if( fwUpdateDownloadProgressDialog != null ) fwUpdateDownloadProgressDialog.dismiss();
                    Toast.makeText( OptionActivity.this, getString( R.string.check_the_network ), Toast.LENGTH_SHORT ).show();
                    break;
            }

        }
    };

    /**
     * Manual update check behind a "processing" progress dialog. A worker compares the printer's
     * versions with the values HttpGetPacket holds after querying the server, then on the UI
     * thread opens the firmware dialog, the TMD dialog, or a toast that also clears mDialogShow.
     */
    private void fwVersionCompare( int checkTestVersion ) {

        onProgress( getString( R.string.processing ) );
        Thread t = new Thread( new Runnable() {

            @Override
            public void run() {

                String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
                String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
                // Same parse as fwUpdateStart: for example, "V1.0.5" becomes 105, and a server
                // m_iFirmwareVersion of 106 then opens the firmware dialog.
                int deviceFwVersion = Integer.parseInt( deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", "") );
                int deviceTMDVersion = Integer.parseInt( deviceTMDVersionStr );

                // The server is queried here, and again in the else-if below when the result is
                // not 4. The progress dialog closes whatever the result.
                int result = HttpGetPacket.isUpdateFirmware( deviceFwVersion, 1, checkTestVersion );

                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {
                        offProgress();
                    }
                } );

                // Result 4 only shows the network toast and logs nothing. Any other non-zero
                // result from the second query shows the same toast and is logged as a failed
                // download.
                if( result == 4 ) {

                    runOnUiThread( new Runnable() {

                        @Override
                        public void run() {
                            AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_fw_update_network_check ) );
                            mDialogShow = false;
                        }
                    } );
                }
                else if( HttpGetPacket.isUpdateFirmware( deviceFwVersion, 1, checkTestVersion ) == 0 ) {

                    // A newer firmware takes priority. TMD is compared only when the firmware
                    // versions are equal, and an older server firmware is reported as already up
                    // to date.
                    if( HttpGetPacket.m_iFirmwareVersion > deviceFwVersion ) {

                        runOnUiThread( new Runnable() {

                            @Override
                            public void run() {
                                setNewUpdateTextCircle( true );
                                fwUpdateStart();
                            }
                        } );
                    } else if( HttpGetPacket.m_iFirmwareVersion == deviceFwVersion ) {

                        // With equal firmware, a newer server TMD opens the TMD dialog. Otherwise
                        // the toast says the latest version is installed and the badge is hidden.
                        if( HttpGetPacket.m_iTMDVersion > deviceTMDVersion ) {

                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {

                                    setNewUpdateTextCircle( true );
                                    tmdUpdateStart();
                                }
                            } );
                        } else {

                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {

                                    setNewUpdateTextCircle( false );
                                    AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_latest_version ) );
                                    mDialogShow = false;
                                }
                            } );
                        }
                        SecLogger.insertLog(getApplicationContext(), "FOTA", "fota updated already");
                    } else {
                        // Reached when the server firmware is lower than the printer's, which is
                        // reported as already up to date.
                        if(HttpGetPacket.m_iFirmwareVersion < deviceFwVersion) {
                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {

                                    AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_latest_version ) );
                                    mDialogShow = false;
                                }
                            } );
                        }
                        else {

                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {

                                    AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_fw_update_network_check ) );
                                    mDialogShow = false;
                                }
                            } );
                        }
                        SecLogger.insertLog(getApplicationContext(), "FOTA", "binary download from web failed");
                    }
                } else {
                    AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_fw_update_network_check ) );
                    mDialogShow = false;
                    SecLogger.insertLog(getApplicationContext(), "FOTA", "binary download from web failed");
                }
            }
        });
        t.start();
    }
    /**
     * Silent variant of fwVersionCompare, with no progress dialog and no update dialog. It only
     * shows or hides the badge by the same firmware-then-TMD order, and a failed query shows the
     * network toast.
     */
    private void fwVersionCompareCreate() {

        Thread t = new Thread( new Runnable() {

            @Override
            public void run() {

                String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
                String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
                int deviceFwVersion = Integer.parseInt( deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", "") );
                int deviceTMDVersion = Integer.parseInt( deviceTMDVersionStr );

                // Unlike the manual check, this picks the channel from the test folder by itself.
                int checkTestVersion = checkExternalFolder() ? 1 : 0;

                if( HttpGetPacket.isUpdateFirmware( deviceFwVersion, 1, checkTestVersion ) == 0 ) {

                    if( HttpGetPacket.m_iFirmwareVersion > deviceFwVersion ) {

                        runOnUiThread( new Runnable() {

                            @Override
                            public void run() {

                                setNewUpdateTextCircle( true );
                            }
                        } );
                    } else if( HttpGetPacket.m_iFirmwareVersion == deviceFwVersion ) {

                        if( HttpGetPacket.m_iTMDVersion > deviceTMDVersion ) {

                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {

                                    setNewUpdateTextCircle( true );
                                }
                            } );
                        } else {

                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {

                                    setNewUpdateTextCircle( false );
                                }
                            } );
                        }
                    } else runOnUiThread( new Runnable() {

                        @Override
                        public void run() {

                            setNewUpdateTextCircle( false );
                        }
                    } );
                } else
                    AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_fw_update_network_check ) );
            }
        } );
        t.start();
    }
    /**
     * Urgent variant. When a newer firmware, or a newer TMD with equal firmware, is found, it
     * calls goToUpdate on the UI thread, which starts the full manual flow.
     */
    private void fwVersionCompareCreateUrgent() {

        Thread t = new Thread( new Runnable() {

            @Override
            public void run() {

                String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
                String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
                int deviceFwVersion = Integer.parseInt( deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", "") );
                int deviceTMDVersion = Integer.parseInt( deviceTMDVersionStr );

                int checkTestVersion = checkExternalFolder() ? 1 : 0;

                // Only a zero result leads on to the version comparison; any other result shows
                // the network toast.
                if( HttpGetPacket.isUpdateFirmware( deviceFwVersion, 1, checkTestVersion ) == 0 ) {

                    if( HttpGetPacket.m_iFirmwareVersion > deviceFwVersion ) {

                        runOnUiThread( new Runnable() {

                            @Override
                            public void run() {

                                goToUpdate();
                            }
                        } );
                    } else if( HttpGetPacket.m_iFirmwareVersion == deviceFwVersion ) {

                        if( HttpGetPacket.m_iTMDVersion > deviceTMDVersion ) {

                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {

                                    goToUpdate();
                                }
                            } );
                        } else {

                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {
                                }
                            } );
                        }
                    }
                } else
                    AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.alert_fw_update_network_check ) );
            }
        } );
        t.start();
    }

    /**
     * "Connected" here only means AppCore holds a connected Wi-Fi Direct peer; the socket state is
     * not checked.
     */
    private boolean confirmConnection() {
        WifiP2pDevice connectedDevice = AppCore.getInstance().getConnectedPeer();

	    if( connectedDevice != null ) {
		    return true;
	    }
        return false;
    }

    /**
     * Sends both setting bytes and then requests info again with getInfoSend(), the same request
     * that connected() and getFwUpdateStatusCheck() make.
     */
    private void setinfo( byte auto_exp, byte auto_power ) {
        ConnectionService.getInstance().setInfoSend( auto_exp, auto_power );
	    ConnectionService.getInstance().getInfoSend();
    }

    /**
     * Shows a progress dialog and arms a retry chain. Every 30 seconds the pending connect is
     * cancelled and the search restarts, up to three times; a fourth tick gives up. Each search's
     * onStart calls this again, which re-arms the 30-second delay but keeps mCount.
     */
    private void onProgress( String msg ) {

        // The dialog is built with AppCore.optionActivity as its context, so a missing or
        // finishing reference is pointed back at this activity first.
        if( AppCore.optionActivity == null || AppCore.optionActivity.isFinishing() ) {
            PLog.d( "onProgress: invalid status. OptionActivity already destroyed." );
            AppCore.optionActivity = this;
        }

        // A dialog that is already showing keeps its old message; only a hidden or new dialog gets
        // the new text.
        if( progressDialog != null && !progressDialog.isShowing() ) {
            progressDialog.setMessage( msg );
            progressDialog.setCancelable( false );
            progressDialog.setIndeterminate( true );
            progressDialog.getWindow().setBackgroundDrawableResource( R.drawable.dialog_bg );
            progressDialog.show();
        } else if( progressDialog == null ) {
            progressDialog = new ProgressDialog( AppCore.optionActivity );
            progressDialog.setMessage( msg );
            progressDialog.setCancelable( false );
            progressDialog.setIndeterminate( true );
            progressDialog.getWindow().setBackgroundDrawableResource( R.drawable.dialog_bg );
            progressDialog.show();
        }
        // A single-space message closes the dialog at once. offProgress runs before the timer is
        // armed below, so the retry chain is still scheduled.
        if( msg.equals( " " ) ) offProgress();

		if( mHandler_ProgressDialogOff == null ) {
			mHandler_ProgressDialogOff = new Handler();
		}
		// Clears any retry from an earlier call so that only one chain runs at a time.
		mHandler_ProgressDialogOff.removeCallbacksAndMessages( null );
		Runnable retry = new Runnable() {

            public void run() {

                runOnUiThread( new Runnable() {
                    public void run() {

                        // mCount counts ticks: ticks 1 to 3 cancel and re-search, and on tick 4
                        // mCount is 4, greater than 3, so the retry stops, mCount resets to 0, and
                        // the switch is synced to the real connection.
                        mCount++;
                        if( mCount > 3 ) {

                            PLog.d( "onProgress - retry fail" );
                            mCount = 0;
                            if( taggedOnce ) taggedOnce = false;
                            offProgress();
                            if( confirmConnection() ) wifiSwitch.setChecked( true );
                            else wifiSwitch.setChecked( false );
                            return;
                        } else {
                            PLog.d( "onProgress - retry " + mCount );

                            // try to cancel connection and restart.
                            if( mApp.mP2pMan != null && mApp.mP2pChannel != null ) {
                                // Success and failure both restart the search with findP2pChannel,
                                // so a failed cancel still leads to a new search.
                                mApp.mP2pMan.cancelConnect( mApp.mP2pChannel, new WifiP2pManager.ActionListener() {
                                    @Override
                                    public void onSuccess() {

                                        PLog.d( "onProgress - cancelConnect success" );
                                        ConnectionService.getInstance().findP2pChannel( OptionActivity.this, getDiscoverImpl(), R.string.searching, 1000, true );
                                    }
                                    @Override
                                    public void onFailure( int reason ) {
                                        PLog.d( "onProgress - cancelConnect fail" );
                                        ConnectionService.getInstance().findP2pChannel( OptionActivity.this, getDiscoverImpl(), R.string.searching, 1000, true );
                                    }
                                } );
                            }
                        }
                        // Re-posts this inner runnable, not retry, so later ticks run straight on
                        // the handler thread without another runOnUiThread hop.
                        mHandler_ProgressDialogOff.postDelayed( this, 30000 ); // 30초 후 재시도.
                    }
                });
            }
        };
		mHandler_ProgressDialogOff.postDelayed( retry, 30000 ); // 30초 후 재시도.
    }
    /**
     * Hides the progress dialog and drops any pending retry. Safe to call when neither exists,
     * because both are checked first.
     */
    private void offProgress() {

        if( progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
        if( mHandler_ProgressDialogOff != null ) mHandler_ProgressDialogOff.removeCallbacksAndMessages( null );
    }

    /**
     * Shows a non-cancelable waiting dialog on the UI thread. endUpdate() closes it, and so does
     * disconnected(), which also shows an update-failed toast.
     */
    public void startUpdate(){
	    runOnUiThread( new Runnable() {
            @Override
            public void run() {
                updateWaitDialog = new FwUpdateWaitDialog( OptionActivity.this );
                updateWaitDialog.setTitleText( getString( R.string.update ) );
                updateWaitDialog.setDesText( getString( R.string.alert_the_update_progress ) );
                updateWaitDialog.setCancelable( false );
                updateWaitDialog.show( );
            }
        } );
    }
    /**
     * Ends an update on the UI thread. It deletes both stored binaries, closes the waiting dialog,
     * shows the completion dialog, and records the uploaded version as the printer's firmware
     * version.
     */
    public void endUpdate() {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if(isFilePresent( HttpGetPacket.m_strFirmwarefile ) )
                    deleteInternalFile( HttpGetPacket.m_strFirmwarefile );
                if( isFilePresent( HttpGetPacket.m_strTMDfile ) )
                    deleteInternalFile( HttpGetPacket.m_strTMDfile );
                if( updateWaitDialog != null && updateWaitDialog.isShowing() ) updateWaitDialog.dismiss( );
                final FwUpdateErrorDialog dialog = new FwUpdateErrorDialog( OptionActivity.this );
                dialog.setTitleText( getString( R.string.update ) );
                dialog.setDesText( getString( R.string.alert_the_update_was_completed ) );
                dialog.setOkListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss( );
                        dialogList.remove(dialog);
                    }
                } );
                // Copied as a string, so the next version check parses the new value.
                PrintConnectMgr.m_strFWVerion = HttpGetPacket.m_strUpLoadVersion;
                setNewUpdateTextCircle( false );
                dialogList.add(dialog);
                dialog.show( );
                SecLogger.insertLog(getApplicationContext(), "FOTA", "fota successed");
            }
        } );
    }

    /* Connects to the printer whose address was read from an NFC tag. */
    public void NFCConnect() {
        // Connect settings for the NFC path: push-button WPS and groupOwnerIntent 0, the lowest
        // value in the 0–15 range, so the printer side is preferred as group owner.
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = AppCore.targetDeviceAddress;
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = 0;
        // The label uses the last five characters of the address: for example, "aa:bb:cc:dd:ee:ff"
        // gives "ee:ff", shown as "PRINTER-EE:FF". The address needs at least five characters.
        String target_SSID = AppCore.targetDeviceAddress.substring( AppCore.targetDeviceAddress.length()-5, AppCore.targetDeviceAddress.length() );
        onProgress( getString( R.string.connecting ) + "\nPRINTER-" + target_SSID.toUpperCase() );
        if( peersDialog != null && peersDialog.isShowing() ) peersDialog.dismiss();
        connect( config );
    }

    /**
     * Search callbacks. onStart shows the progress dialog. onEnd decides between connecting
     * straight away, showing the peer picker, connecting by NFC, or offering the re-search popup.
     */
    private ConnectionService.DiscoverInterface getDiscoverImpl() {
        if( mConnectionImpl == null )
            mConnectionImpl = new ConnectionService.DiscoverInterface(){
                @Override
                public void onStart( String msg ) {
                    onProgress( msg );
                }
                @Override
                public void onEnd( boolean bLostPeerIncluded ) {
                    offProgress();
                    // When the flag is true and no NFC flow is pending, a running retry (mCount
                    // above 0) reconnects to AppCore.targetDeviceAddress, or shows the picker if
                    // none is stored, and resets mCount. Without a retry the picker is shown.
                    if( bLostPeerIncluded ) {
                        if( !AppCore.getReservedNfcTaggingPhoto() && !AppCore.optionsNfcTag ) {
                            if( mCount > 0 ) {
                                WifiP2pConfig config = new WifiP2pConfig();
                                if( AppCore.targetDeviceAddress == null ) {
                                    mCount = 0;
                                    showPeerDialog();
                                    return;
                                }
                                String target_SSID = AppCore.targetDeviceAddress.substring( AppCore.targetDeviceAddress.length()-5, AppCore.targetDeviceAddress.length() );
                                onProgress( getString( R.string.connecting ) + "\nPRINTER-" + target_SSID.toUpperCase() );
                                config.deviceAddress = AppCore.targetDeviceAddress;
                                config.wps.setup = WpsInfo.PBC;
                                config.groupOwnerIntent = 0;
                                connect( config );
                                mCount = 0;
                                return;
                            }
                            showPeerDialog();
                        } else if( AppCore.optionsNfcTag ) {
                            NFCConnect();
                            AppCore.optionsNfcTag = false;
                        }
                    } else {
                        // When the flag is false, the switch goes off and a pending NFC tag leads
                        // to the re-search popup; otherwise the picker is shown, which reports
                        // "not found" when there are no peers.
                        wifiSwitch.setChecked( false );
                        if( AppCore.optionsNfcTag ) {
                            AppCore.optionsNfcTag = false;
                            refreshPopup();
                        } else showPeerDialog();
                    }
                }
            };
        return mConnectionImpl;
    }
    /**
     * Chooses among four outcomes. A connected peer starts the socket client. A single peer whose
     * name matches the last connected printer is connected at once. Several peers get a picker. No
     * peers gives a toast, switch off and the re-search popup.
     */
    private void showPeerDialog() {
        // Skipped when this screen has been cleared from AppCore or is finishing, because the
        // dialogs below need a live activity.
        if( AppCore.optionActivity != null && !AppCore.optionActivity.isFinishing() ) { //called by mApp(BroadcastReceiver) after AppCore.mainActivity is destroyed
            if( mApp.getConnectedPeer() != null ) {
                mApp.startSocketClient(AppCore.printerHost);
            } else if( mApp.mPeers.size() == 1 && mApp.mPeers.get( 0 ).deviceName.equals( AppPreferences.getLastConnectedPrinter( getApplicationContext() ) ) ) {
                // On the auto-connect branch, the progress label comes from
                // AppCore.targetDeviceAddress, which must be non-null, while the connect itself
                // uses the peer's own address.
                final WifiP2pDevice device = mApp.mPeers.get( 0 );
                if( AppCore.targetDeviceAddress == null ) { //mPeers has data and recent connect failed
                    refreshPopup();
                    return;
                }
                String target_SSID = AppCore.targetDeviceAddress.substring( AppCore.targetDeviceAddress.length()-5, AppCore.targetDeviceAddress.length() );
                onProgress( getString( R.string.connecting_dot ) + "\nPRINTER-" + target_SSID.toUpperCase() );
                if( peersDialog != null && peersDialog.isShowing() ) {
                    peersDialog.dismiss();
                }
                WifiP2pConfig config = new WifiP2pConfig();
                config.deviceAddress = device.deviceAddress;
                config.wps.setup = WpsInfo.PBC;
                config.groupOwnerIntent = 0;
                connect( config );
            } else if( mApp.mPeers.size() > 0 ) {
                // A copy of the peer list, so that later changes to mApp.mPeers do not shift the
                // indexes the OK button reads.
                final List<WifiP2pDevice> dialog_mPeers = new ArrayList<WifiP2pDevice>();
                dialog_mPeers.addAll( mApp.mPeers );
                Collections.copy( dialog_mPeers, mApp.mPeers );
                final String[] contents = new String[ dialog_mPeers.size() ];
                String lastConnected = AppPreferences.getLastConnectedPrinter( getApplicationContext() );
                for( int i=0; i<dialog_mPeers.size(); i++ ) {
                    // The entry whose name equals the last connected printer gets a trailing " *".
                    if( dialog_mPeers.get( i ).deviceName.equals( lastConnected ) ) {
                        contents[i] = dialog_mPeers.get( i ).deviceName + " *";
                    } else {
                        contents[ i ] = dialog_mPeers.get( i ).deviceName;
                    }
                }
                // Only index 0 is used. It starts at 0 to match the item preselected in
                // setSingleChoiceItems, and it is an array so the listener can write to it.
                final int[] selectNum = new int[ 2 ];
                AlertDialog.Builder b = new AlertDialog.Builder( OptionActivity.this );
                b.setTitle( getString( R.string.select_device ) );
                b.setSingleChoiceItems( contents, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int id ) {
                                selectNum[0] = id;
                            }
                        }
                        );
                // Here "this" is the activity, not a listener, so the NFC guide text is added only
                // on devices with NFC.
                if( NfcUtil.isNfcSupport( this ) ) {
                    final TextView textView = new TextView( this );
                    textView.setText( getString(R.string.search_dialog_guide));
                    textView.setPadding( 60, 0, 60, 0 );
                    textView.setTextColor( AppColor.secondText );
                    b.setView( textView );
                }


                // Connects to the chosen peer and shows a progress label built from the last five
                // characters of that peer's address.
                b.setPositiveButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        if( dialog_mPeers.size() > 0 ) {

                            WifiP2pConfig config = new WifiP2pConfig();
                            WifiP2pDevice device = dialog_mPeers.get( selectNum[ 0 ] );


                            PLog.d("" + device.deviceAddress);
                            config.deviceAddress = device.deviceAddress;
                            config.wps.setup = WpsInfo.PBC;
                            config.groupOwnerIntent = 0;

                            PLog.d(" 디바이스 어드레스 : " + device.deviceAddress + "  NAME " + device.deviceName);
                            connect( config );
                            String target_SSID = device.deviceAddress.substring( device.deviceAddress.length()-5, device.deviceAddress.length() );
                            onProgress( getString( R.string.connecting_dot ) + "\nPRINTER-" + target_SSID.toUpperCase() );
                        }
                        peersDialog = null;
                    }
                } );
                // Cancel stops the progress and retry, turns the switch off and clears the NFC tag
                // guard.
                b.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                offProgress();
                                wifiSwitch.setChecked( false );
                                taggedOnce = false;
                                peersDialog = null;
                            }
                        } );
                    }
                } );
                // Refresh drops this picker and starts a new search. The search's onEnd builds a
                // fresh picker.
                b.setNeutralButton( getString( R.string.refresh ), new DialogInterface.OnClickListener( ) {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        peersDialog.dismiss();
                        peersDialog = null;
                        ConnectionService.getInstance().startSearchDevice( OptionActivity.this, getDiscoverImpl(), R.string.searching );
                    }
                } );

                // The buttons are styled only after show(), because AlertDialog creates its
                // buttons when it is first shown.
                peersDialog = b.create();
                peersDialog.getWindow().setBackgroundDrawableResource( R.drawable.dialog_bg );
                peersDialog.setCancelable( false );
                peersDialog.show();
                peersDialog.getButton( AlertDialog.BUTTON_POSITIVE ).setTypeface( AppFont.dialog_medium );
                peersDialog.getButton( AlertDialog.BUTTON_POSITIVE ).setTextColor( Color.parseColor( "#60c2c6" ) );
                peersDialog.getButton( AlertDialog.BUTTON_NEGATIVE ).setTypeface( AppFont.dialog_medium );
                peersDialog.getButton( AlertDialog.BUTTON_NEGATIVE ).setTextColor( Color.parseColor( "#60c2c6" ) );
                peersDialog.getButton( AlertDialog.BUTTON_NEUTRAL ).setTypeface( AppFont.dialog_medium );
                peersDialog.getButton( AlertDialog.BUTTON_NEUTRAL ).setTextColor( Color.parseColor("#60c2c6" ) );
            } else { //Peer does not exist anymore
                AppCore.getInstance().showToast( OptionActivity.this, getString( R.string.device_not_found ) );
                wifiSwitch.setChecked( false );
                refreshPopup( );
            }
        } else PLog.d("showPeerDialog: Invalid status. OptionActivity is already destroyed." );
    }

    /**
     * Starts a Wi-Fi Direct connect and does nothing when the P2P manager or channel is missing.
     * Only failure is handled here; connected() runs when onEvent receives 12290 with P1 179.
     */
    public void connect( WifiP2pConfig config ) {
        // Stored first, so that retries in onEnd and the progress labels use this device even if
        // the connect fails.
        AppCore.targetDeviceAddress = config.deviceAddress;
        if( mApp.mP2pConnected && mApp.mSocketCh != null ) {
        }
        if( mApp.mP2pMan != null && mApp.mP2pChannel != null ) {
            mApp.mP2pMan.connect( mApp.mP2pChannel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess( ) {
                }
                @Override
                public void onFailure( int reason ) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            wifiSwitch.setChecked( false );
                            taggedOnce = false;
                        }
                    } );
                }
            } );
        }
    }

    /**
     * Removes the current P2P group. On success the NFC guard is cleared and the switch goes off
     * on the UI thread; a failure is only logged.
     */
    public void disconnect() {

        PLog.d("disconnect : removeGroup ");

        if( mApp.mP2pMan != null && mApp.mP2pChannel != null ) {
            mApp.mP2pMan.removeGroup( mApp.mP2pChannel, new WifiP2pManager.ActionListener() {

                @Override
                public void onFailure( int reasonCode ) {

                    PLog.d( "Disconnect failed. Reason : 1=error, 2=busy; " + reasonCode );
                }

                @Override
                public void onSuccess() {

                    PLog.d( "Disconnect succeed. " );

                    runOnUiThread( new Runnable() {

                        @Override
                        public void run() {

                            taggedOnce = false;
                            wifiSwitch.setChecked( false );
                        }
                    } );
                }
            } );
        }
    }

    /**
     * Applies a new connection on the UI thread: requests printer info if this screen is running,
     * closes the progress, turns the switch on, redraws the power-off labels, and dismisses every
     * tracked dialog.
     */
    public void connected() {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
	            taggedOnce = false;
	            if( AppCore.optionActivityIsRunning ) {
		            ConnectionService.getInstance().getInfoSend();
	            }
                offProgress();
                // The switch listener sees a connected peer here, so turning it on starts no new
                // search.
                wifiSwitch.setChecked( true );
                minText.setText( AppStatus.autoPowerOffMin + getString(R.string.min) );

                if( AppStatus.autoPowerOffMin == 10 ) {
                    min10text.setTextColor( AppColor.primary );
                    min5text.setTextColor( AppColor.mainText );
                    min3text.setTextColor( AppColor.mainText );
                } else if( AppStatus.autoPowerOffMin == 5 ) {
                    min10text.setTextColor( AppColor.mainText );
                    min5text.setTextColor( AppColor.primary );
                    min3text.setTextColor( AppColor.mainText );
                } else {
                    min10text.setTextColor( AppColor.mainText );
                    min5text.setTextColor( AppColor.mainText );
                    min3text.setTextColor( AppColor.primary );
                }

                for( int i = 0; i < dialogList.size(); i++ ) {

                    dialogList.get( i ).dismiss();
                }
            }
        } );
    }
    /**
     * The first back press only closes the minute chooser. Otherwise the main screen is started if
     * it no longer exists, and this one finishes.
     */
    @Override
    public void onBackPressed() {
        if( isAutoPowerPopup ) closeAutoPowerPopup();
        else {
            if( AppCore.mainActivity == null ) startActivity( new Intent( OptionActivity.this, MainActivity.class ) );
            finish();
            AppCore.optionActivity = null;
            super.onBackPressed();
        }
    }
    /**
     * Dismisses the progress dialog and every dialog still in dialogList, so none remains tied to
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppCore.optionActivity = null;
        if( progressDialog != null ) progressDialog.dismiss();
        destroyDialogList();
    }
    
    /**
     * Always takes the first entry, closes it if showing, and removes it until the list is empty.
     */
    private void destroyDialogList() {
        int dialogNum = dialogList.size();
        Dialog d;
        while( dialogList.size() > 0 ) {
            d = dialogList.get( 0 );
            if( d.isShowing() ) d.dismiss();
            dialogList.remove( 0 );
            PLog.d( "destroyDoalogList: size = " + dialogList.size() );
        }
    }
    
    /**
     * Hides the chooser without clearing the current selection or its highlight.
     */
    private void closeAutoPowerPopup() {
        isAutoPowerPopup = false;
        minLy.setVisibility( View.INVISIBLE );
    }
    /**
     * Opens only with a connected peer, so the chooser never offers a value that cannot be sent.
     */
    private void openAutoPowerPopup() {
	    WifiP2pDevice connectedDevice = AppCore.getInstance().getConnectedPeer();
	    if( connectedDevice != null ) {
            isAutoPowerPopup = true;
		    minLy.setVisibility( View.VISIBLE );
	    }
    }
    

    /**
     * Resets the UI for a lost connection on the UI thread. It also stops a running download and,
     * if an update was waiting, shows the update-failed toast.
     */
    public void disconnected() {

        runOnUiThread( new Runnable() {
            @Override
            public void run() {
	            wifiSwitch.setChecked(false);
                minText.setText(getString(R.string.disconnected));
                setNewUpdateTextCircle( false );
                // Makes a running fwDownloadStart loop delete its partial file and skip reopening
                // the update dialog.
                m_bProcessExit = true;
                if( updateWaitDialog != null && updateWaitDialog.isShowing() ) {
                    updateWaitDialog.dismiss();
                    Toast.makeText(OptionActivity.this, getString( R.string.alert_update_failed ), Toast.LENGTH_SHORT).show();
                }

            }
        } );
    }

    /**
     * Returns the bytes from the last 5000 or 5003 read, or null before any read.
     */
    public byte[] getFwFile(){
        return fwData;
    }

    public boolean printFinishedCheck() {

        return PrinterManager.getInstance().isAllPrintFinished();
    }

    public void errorCheckPopup() {

        final ConfirmDialog dialog = new ConfirmDialog( OptionActivity.this );
        dialog.setTitleText( getString( R.string.update ) );
        dialog.setDesText( getString(R.string.fw_update_failed ) );
        dialog.setOkListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                dialog.dismiss();
                dialogList.remove(dialog);
            }
        } );
        dialogList.add(dialog);
        dialog.show();
    }

    /**
     * Shows the can't-update-while-printing dialog and opens at most one at a time. It is tracked
     * in dialogList until its OK button removes it.
     */
    public void errorCheckPopupPrint() {

        if( fwUpdateErrorDialog == null || !fwUpdateErrorDialog.isShowing() ){

            fwUpdateErrorDialog = new FwUpdateErrorDialog( OptionActivity.this );
            fwUpdateErrorDialog.setTitleText( getString( R.string.update ) );
            fwUpdateErrorDialog.setDesText(  getString( R.string.alert_if_you_are_printing_it_can_not_be_updated ) );
            fwUpdateErrorDialog.setOkListener( new View.OnClickListener() {

                @Override
                public void onClick( View view ) {

                    fwUpdateErrorDialog.dismiss();
                    dialogList.remove( fwUpdateErrorDialog );
                }
            } );
            dialogList.add( fwUpdateErrorDialog );

            fwUpdateErrorDialog.show();
        }
    }

    public void setNewUpdateTextCircle( boolean bShow ) {
        if( bShow ) newUpdateTextCircle.setVisibility( View.VISIBLE );
        else newUpdateTextCircle.setVisibility( View.INVISIBLE );
    }

    /**
     * When connected, requests the printer info and then redraws the labels from AppStatus. A
     * delay of 0 still runs after the current UI message, so the label update waits until onResume
     * returns.
     */
    public void getFwUpdateStatusCheck() {

        if( confirmConnection() ) {

            ConnectionService.getInstance().getInfoSend();

            Handler handler = new Handler();
            handler.postDelayed( new Runnable() {

                @Override
                public void run() {
                    minText.setText( AppStatus.autoPowerOffMin + getString( R.string.min ) );

                    if( AppStatus.autoPowerOffMin == 10 ) {
                        min10text.setTextColor( AppColor.primary );
                        min5text.setTextColor( AppColor.mainText );
                        min3text.setTextColor( AppColor.mainText );
                    } else if( AppStatus.autoPowerOffMin == 5 ) {
                        min10text.setTextColor( AppColor.mainText );
                        min5text.setTextColor( AppColor.primary );
                        min3text.setTextColor( AppColor.mainText );
                    } else {
                        min10text.setTextColor( AppColor.mainText );
                        min5text.setTextColor( AppColor.mainText );
                        min3text.setTextColor( AppColor.primary );
                    }
                }
            }, 0);
        }
    }

	/**
	 * isOn is not read; the row state always follows AppCore's wifiStatus through
	 * setDeviceInfoTextColor.
	 */
	public void setDeviceInfoMenuVisible( boolean isOn ) {

        setDeviceInfoTextColor();
	}

    /**
     * Devices 화면 내 아이템 텍스트 색상을 변경한다.
     * Wifi-P2P 연결 시 Black(#343434),
     * Wifi-P2P 비 연결 시 Grey(#d9d9d9) - Auto Power Off 항목 아이템 클릭 불가.
     *
     */
    private void setDeviceInfoTextColor() {

        // Both branches pass the same wifiStatus to setClickable and setEnabled, so the update,
        // about-device and power-off rows are enabled exactly when wifiStatus is true; the
        // branches differ only in text colour.
        if(AppCore.getInstance().wifiStatus) {
            aboutImageStampTextView.setTextColor(Color.parseColor("#343434"));
            updateTitle.setTextColor(Color.parseColor("#343434"));
            autoPowerOffTitle.setTextColor(Color.parseColor("#343434"));

            updateBtn.setClickable( AppCore.getInstance().wifiStatus );
            updateBtn.setEnabled( AppCore.getInstance().wifiStatus );
            aboutDeviceBtn.setClickable( AppCore.getInstance().wifiStatus );
            aboutDeviceBtn.setEnabled( AppCore.getInstance().wifiStatus );
            deviceInfoLayout.setClickable( AppCore.getInstance().wifiStatus );
            deviceInfoLayout.setEnabled( AppCore.getInstance().wifiStatus );
        }
        else {
            aboutImageStampTextView.setTextColor(Color.parseColor("#d9d9d9"));
            updateTitle.setTextColor(Color.parseColor("#d9d9d9"));
            autoPowerOffTitle.setTextColor(Color.parseColor("#d9d9d9"));

            updateBtn.setClickable( AppCore.getInstance().wifiStatus );
            updateBtn.setEnabled( AppCore.getInstance().wifiStatus );
            aboutDeviceBtn.setClickable( AppCore.getInstance().wifiStatus );
            aboutDeviceBtn.setEnabled( AppCore.getInstance().wifiStatus );
            deviceInfoLayout.setClickable( AppCore.getInstance().wifiStatus );
            deviceInfoLayout.setEnabled( AppCore.getInstance().wifiStatus );
        }
    }

    /**
     * With no adapter the NFC row is hidden. Otherwise it is shown and labelled on or off, and the
     * nfcStatus field is updated only here.
     */
    public void getNfcStatus( Context context ) {

        NfcManager manager = (NfcManager) context.getSystemService( Context.NFC_SERVICE );
        NfcAdapter adapter = manager.getDefaultAdapter();

        if( adapter == null )  {
            nfcBtn.setVisibility( View.GONE );
        } else if( adapter.isEnabled() ) {
            if( nfcBtn.getVisibility() == View.GONE ) nfcBtn.setVisibility( View.VISIBLE );
            nfcStatus = true;
            nfcStatusTextView.setText( getString(R.string.on) );
        } else {
            if( nfcBtn.getVisibility() == View.GONE ) nfcBtn.setVisibility( View.VISIBLE );
            nfcStatus = false;
            nfcStatusTextView.setText( getString(R.string.off) );
        }
    }

    /**
     * Changes the on/off text only; the nfcStatus field keeps the value set by getNfcStatus.
     */
    public void setNfcStatus( boolean state ) {

        if( state ) nfcStatusTextView.setText( getString(R.string.on) );
        else nfcStatusTextView.setText( getString(R.string.off) );
    }

    /**
     * Initialises the Spen package and asks about feature 0. An unsupported-SDK error is passed to
     * processUnsupportedException; any other exception shows a toast and leaves the flag false,
     * its default.
     */
    private boolean spenCheck() {

        Spen spenPackage = new Spen();
        try {

            spenPackage.initialize(OptionActivity.this);
            isSpenFeatureEnabled = spenPackage.isFeatureEnabled(0);
        } catch (SsdkUnsupportedException e) {

            // Error handling
            if( processUnsupportedException(e) ) isSpenFeatureEnabled = false;
            else isSpenFeatureEnabled = true;
        } catch (Exception e1) {

            AppCore.getInstance().showToast(OptionActivity.this, getString(R.string.cannot_initialize_spen));
            e1.printStackTrace();
        }
        return isSpenFeatureEnabled;
    }
    private boolean processUnsupportedException(SsdkUnsupportedException e) {

        int errType = e.getType();
        // S Pen is treated as unavailable for every error type except 4
        if( errType == 0
                || errType == 1
                || errType == 2
                || errType == 3 ) return true;
        else if (errType == 4) return false;
        else return true;
    }

    /**
     * From API N the first entry of the locale list is used, and before that the single
     * configuration locale. toString() joins the language and country with an underscore.
     */
    private String getLocationCode() {

        Locale strLanguage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            strLanguage = getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        }
        else {
            strLanguage = getApplicationContext().getResources().getConfiguration().locale;
        }

        return strLanguage.toString();
    }

    /**
     * Same locale choice as getLocationCode, returned as a Locale so callers can read
     * getLanguage().
     */
    private Locale getLocaleLanguage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        }
        else {
            return getApplicationContext().getResources().getConfiguration().locale;
        }
    }

    /**
     * Paths are built from getFilesDir(), the directory openFileOutput writes to, so the
     * HttpGetPacket file names match what fwDownloadStart saved.
     */
    public boolean isFilePresent( String fileName ) {
        String path = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + fileName;

        File file = new File ( path );
        return file.exists();
    }

    /**
     * Returns false when the file is missing or cannot be deleted; endUpdate checks isFilePresent
     * first.
     */
    public boolean deleteInternalFile( String fileName ){

        String path = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + fileName;
        File file = new File(path);

        return file.delete();
    }
    public void showInternalFile( ) {

        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        File f = new File(path);

        for( int i = 0; i < fileList().length; i++ ) {
        }
    }

    /**
     * Replaces any open re-search popup. It also closes the progress and peer dialogs and clears
     * the NFC guard; OK starts a new search through the shared callbacks.
     */
    public void refreshPopup() {

        taggedOnce = false;
        if( mDialogRefresh != null && mDialogRefresh.isShowing() ) mDialogRefresh.dismiss( );
        if( progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
        mDialogRefresh = new ReSearchDialog( OptionActivity.this );
        mDialogRefresh.setTitleText( getString( R.string.alert_printer_disconnected ) );
        mDialogRefresh.setDesText( getString( R.string.alert_printer_disconnected_no_signal ) );
        mDialogRefresh.setOkListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {

                ConnectionService.getInstance().startSearchDevice( OptionActivity.this, getDiscoverImpl(), R.string.searching );
                if( mDialogRefresh != null && mDialogRefresh.isShowing() ) mDialogRefresh.dismiss();
            }
        } );
        mDialogRefresh.setCancelListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {

                if( mDialogRefresh != null && mDialogRefresh.isShowing() ) mDialogRefresh.dismiss();
            }
        } );

        if( peersDialog != null && peersDialog.isShowing() ) peersDialog.dismiss();
        mDialogRefresh.show();
    }

    /**
     * Handles NFC discovery intents. While not connected, the first tag is parsed into
     * AppCore.targetDeviceAddress and a search starts; the search's onEnd then calls NFCConnect.
     * While connected, NDEF intents are ignored.
     */
    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        String action = intent.getAction();

        // taggedOnce blocks further tags until the connect attempt finishes or is abandoned.
        if( !confirmConnection() ) {

            if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals( action ) && !taggedOnce ) {
                taggedOnce = true;

                if( mDialogRefresh != null ) mDialogRefresh.dismiss();
                int actionNotNull = 0;

                String NfcData = " ";
                String intentExtra = " ";

                // Both strings default to a single space, so a missing type or data URI is never
                // null. A single space also fails the length test below.
                if( intent.getType() != null ) intentExtra = intent.getType();
                if( intent.getData() != null ) NfcData = intent.getData().toString();

                // Only a data string of exactly 38 characters is used. If characters 21–22 equal
                // "a4", characters 24–37 (14 characters) are appended to
                // AppCore.MACAddressStrFull; otherwise characters 22–37 (16 characters) are taken
                // whole as the address.
                if( NfcData.length() == 38 ) {
                    if( NfcData.substring( 21, 23 ).equals( "a4" ) ) {
                        String tagText = NfcData.substring( 24, 38);
                        AppCore.targetDeviceAddress = AppCore.MACAddressStrFull + tagText;
                    } else {
                        String tagTextFull = NfcData.substring(22, 38);
                        AppCore.targetDeviceAddress = tagTextFull;
                    }
                    actionNotNull++;
                }

                // A tag that could not be parsed clears both NFC flags, so the next tag is handled
                // again.
                if(actionNotNull > 0) {

                    AppCore.optionsNfcTag = true;

                    ConnectionService.getInstance().startSearchDevice( OptionActivity.this, getDiscoverImpl(), R.string.connecting );
                } else {
                    AppCore.optionsNfcTag = false;
                    taggedOnce = false;
                }
                return;
            }
        } else if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals( action ) ) return;

        // Reached with an NDEF intent only while not connected and with taggedOnce already set.
        // The tag is then opened as NfcA, sent one zero byte, and closed.
        if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals( action ) ) {

            Tag mTag = intent.getParcelableExtra( NfcAdapter.EXTRA_TAG );
            NfcA n = null;
            if( mTag != null ) {
                try {
                    n = NfcA.get( mTag );
                    if( n != null )  {
                        // An IOException from connect or transceive is logged as a lost tag; the
                        // finally block still closes the connection.
                        byte[] c = { (byte) 0 };
                        n.connect( );
                        n.transceive( c );
                    }
                } catch( IOException e ) {
                    PLog.d( e.toString() + "tag lost" );
                    return;
                }
                catch( Exception e ) {
                    PLog.d( e.toString() );
                }
                finally {
                    if( n != null ) {
                        try {
                            n.close();
                        } catch( IOException e ) {
                            PLog.d( e.toString() );
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same checks as the update button but without its 300 ms delay. It is guarded by
     * mDialogShow and skipped once the activity is destroyed, because it is reached from the
     * urgent check's worker result.
     */
    private void goToUpdate() {

        if( !mDialogShow ) {

            mDialogShow = true;
            if( isAutoPowerPopup ) closeAutoPowerPopup( );

            if( !isDestroyed() ) {

                showInternalFile();
                if( confirmConnection() ) {
                    if( PrinterManager.getInstance().isAllPrintFinished() )
                    {
                        if(checkExternalFolder()) {
                            updateCheckTestVersion();
                        }
                        else {
                            updateCheck();
                        }
                    }
                    else {

                        errorCheckPopupPrint();
                        mDialogShow = false;
                    }
                } else {
                    AppCore.getInstance().showToast(OptionActivity.this, getString(R.string.check_printer_power_and_wifi_connection_plase));
                    mDialogShow = false;
                }
            }
        }
    }
}
