package com.sec.dsg.printer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppColor;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.dialog.AddTagDialog;
import com.sec.dsg.printer.dialog.GetLocationBaiduDialog;
import com.sec.dsg.printer.dialog.GetLocationDialog;
import com.sec.dsg.printer.dialog.MyAlertDialog;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.util.AppUtils;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.NfcUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AutoTimeOff;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.scheme.VCard;

/**
 * The activity is itself the TextWatcher added to every tag field that addTag creates, so typing
 * in any row moves the one shared byte counter.
 */
public class QRActivity extends AppCompatActivity implements TextWatcher {
    /**
     * Subtracted from the VCard's byte length before it is compared with QR_MAX_SIZE or shown. For
     * example, a 120-byte VCard shows as 82.
     */
    private static final int QR_DEFAULT_SIZE = 38;
    /**
     * Upper bound for the shown count. A VCard of up to 238 bytes passes, because 238 - 38 = 200.
     */
    private static final int QR_MAX_SIZE = 200;
    /**
     * Request code for the location request made by requestPermission. Its result always ends in
     * init, whether it was granted or denied.
     */
    private static final int RC_PERMISSIONS = 2909;
    /**
     * Handled in onRequestPermissionsResult, where a grant selects button 1 of the add-tag dialog.
     * requestPermission in this class only sends RC_PERMISSIONS.
     */
    public static final int RC_PERMISSIONS2 = 2910;

    /**
     * Taken from AppCore.templateActivity in onCreate. Its VCard seeds the rows, and its QR date
     * is the default for date rows.
     */
    private Photo mCurrentPhoto;
    /**
     * At most this many rows may be checked at once. The check listener unchecks the eleventh, and
     * setTagCntText never shows more than 10.
     */
    private static final int TAG_MAX_SIZE = 10;
    /**
     * Every row addTag built, in creation order, which matches the child order of tagLy. getVcard,
     * setTagCntText and onBackPressed walk this list.
     */
    private ArrayList<LinearLayout> itemTagView = new ArrayList<>();
    /**
     * State of the select-all control. The row check listener also sets it when all rows, or 10
     * rows, become checked.
     */
    private boolean allcheckBool = false;

    private TextView tagCountText;
    private TextView tagCount;
    private TextView allCheck;
    private TextView textsizecount;
    private TextView tvHelpText;
    private TextView qrCode;

    private ImageButton ibHelp;

    private ImageView qrImg;
    private LinearLayout tagLy;

    /**
     * Side length in pixels of the square QR bitmap, set in onCreate from 115 dp.
     */
    private int qrSize;
    /**
     * Set when a date or location dialog opens and cleared when it is dismissed, so a quick second
     * tap does not open another dialog.
     */
    private boolean prevent_double_tab;
    /**
     * Incremented each time a location row gets past its lookup stage in addTag. The lookups read
     * 0 as "first location row" and 1 as "second".
     */
    public int checkLocation = 0;
    /**
     * Set false when the location permission is denied. parseVCard then skips the stored location
     * values.
     */
    public boolean mPermissionLocation = true;
    // 테그 오버 경고 창
    private MyAlertDialog mDialog = null;

    /**
     * Switched on in onResume and off in onPause, so it is active only while this screen is in
     * front.
     */
    private AutoTimeOff autoTimeOff = new AutoTimeOff();


    /**
     * Stays 0 unless onCreate sets it, and onBackPressed treats 0 as "no delay".
     */
    private long mTimeBackFinish = 0;  // 이 시각 전에는 뒤로가기를 무시
    /**************************
     *  NFC
     **************************/
    NFCManager nfcManager = null;

    // 위치

    private MyAlertDialog mDialog_LocationPermission = null;

    /**
     * Tag types. Each one is an index into tagImaIds and tagHintIds and is stored as the row
     * view's tag, which getVcard reads back.
     */
    private static final int TAG_DATE = 0;
    private static final int TAG_LOC = 1;
    private static final int TAG_WEB = 2;
    private static final int TAG_PHONE = 3;
    private static final int TAG_EMAIL = 4;
    private static final int TAG_MEMO = 5;

    /**
     * Recycled before each regeneration and again in onDestroy.
     */
    private Bitmap qrBitmap;
    /**
     * Both arrays are indexed by the TAG_ constants, so their order must follow the constants:
     * date, location, web, phone, email, memo.
     */
    private int[] tagImaIds = {R.drawable.qr_code_ic_date, R.drawable.qr_code_ic_location, R.drawable.qr_code_ic_link, R.drawable.qr_code_ic_phone, R.drawable.qr_code_ic_email, R.drawable.qr_code_ic_memo};
    private int[] tagHintIds = {R.string.date_hint, R.string.loc_hint, R.string.web_hint, R.string.phone_hint, R.string.email_hint, R.string.hint_input_text};
    private AddTagDialog mAddTagDialog;

    /**
     * Bytes in use beyond QR_DEFAULT_SIZE. generateQRCode resets it from the whole VCard, and
     * onTextChanged shifts it by each edit's byte delta in between.
     */
    private int textSizeSum = 0;
    /**
     * Byte length of the edited text just before a change, recorded by beforeTextChanged.
     */
    private int textSizeStart = 0;
    /**
     * Byte length of the edited text just after a change, recorded by onTextChanged.
     */
    private int textSizeEnd = 0;

    /**
     * A single Toast reused for every message, so a new message replaces the one showing instead
     * of queueing behind it.
     */
    private Toast mToast = null;

    /**
     * Without a photo from the template screen there is nothing to tag, so the activity closes at
     * once with no transition. Otherwise the views are set up before init, because init's addTag
     * calls need tagLy, the counters and the help bubble.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionLocation = true;
        setContentView(R.layout.activity_qr);
        if (AppCore.templateActivity != null && AppCore.templateActivity.getPhoto() != null) {
            mCurrentPhoto = AppCore.templateActivity.getPhoto();
            // dip2px turns 115 dp into pixels for this screen's density.
            qrSize = DisplayUtil.dip2px(this, 115);

            // Created empty so afterTextChanged and showToast can always reuse it.
            mToast = Toast.makeText(QRActivity.this, "", Toast.LENGTH_SHORT);

            initView();
            // Without the permission, init waits for onRequestPermissionsResult. That handler
            // calls init on grant and on denial alike.
            if (!checkPermission()) {
                requestPermission();
            } else {
                init();
            }
            // A touch anywhere on the screen closes the help bubble. Returning false lets the
            // touch reach the views underneath.
            container = (ViewGroup) findViewById(R.id.qr_activity_view);
            container.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (qrHelpSpeechTextView.isShown()) {
                        invisibleQrHelp();
                    }
                    return false;
                }
            });
            // Shared warning shown when an eleventh row would be checked, either by select-all or
            // by a single row's check box.
            mDialog = new MyAlertDialog(this);
            mDialog.setTitleText("");
            mDialog.setDesText(getString(R.string.you_can_add_until_10_tags));
            mDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            Intent intent = getIntent();
            /**************************
             *  회전된 템플릿에서 진입한 경우 800ms 동안 뒤로가기 무시
             **************************/
            if (intent != null && (intent.getIntExtra("template_rotation", 0) == 1 || intent.getIntExtra("template_rotation", 0) == 3)) {
                // The rotation extra is read twice. Only the values 1 and 3 set the delay.
                mTimeBackFinish = System.currentTimeMillis() + 800;
            }

            // NFC is handled only on devices that report NFC support. Otherwise nfcManager stays
            // null, and onResume and onPause skip it.
            if (NfcUtil.isNfcSupport(QRActivity.this)) {
                nfcManager = new NFCManager(QRActivity.this);
            }
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onResume() {
        // Publishes this instance through AppCore.qrActivity while the screen is in use. onDestroy
        // clears it again.
        super.onResume();
        autoTimeOff.autoTimeOn();
        if (nfcManager != null) {
            nfcManager.enable();
        }

        AppCore.qrActivity = this;
    }

    @Override
    protected void onPause() {
        // Pairs with onResume: NFC and autoTimeOff are turned off whenever the screen leaves the
        // foreground.
        super.onPause();
        autoTimeOff.autoTimeOff();
        if (nfcManager != null) {
            nfcManager.disable();
        }
    }

    /**
     * Builds the starting rows. A photo without a stored VCard gets a checked date row, a web row
     * when the photo has a URL, and a location lookup when permission allows. Otherwise the stored
     * VCard is split back into rows. These rows are built with init true, so the check listener
     * only tests the total byte size.
     */
    private void init() {
        if (mCurrentPhoto == null) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            if (mCurrentPhoto.getvCard() == null) {
                addTag(TAG_DATE, null, true, true);
                if (!TextUtils.isEmpty(mCurrentPhoto.getUrl())) {
                    addTag(TAG_WEB, mCurrentPhoto.getUrl(), true, true);
                }
                if (checkPermission()) {
                    // initLocation adds a location row later, from a callback, once an address is
                    // known.
                    initLocation();
                }
            } else {
                VCard vCard = mCurrentPhoto.getvCard();
                parseVCard(vCard);
            }
        }
    }

    /**
     * Inverts getVcard. Each field is split on " / " and every piece becomes a checked row of the
     * matching type. A title of "d1 / d2" gives two date rows. Rows come out grouped by type, in
     * the order date, location, web, phone, email, memo.
     */
    private void parseVCard(VCard vCard) {
        if (!TextUtils.isEmpty(vCard.getTitle())) {
            String[] dates = vCard.getTitle().split(" / ");
            for (String str : dates) {
                addTag(TAG_DATE, str, true, true);
            }
        }

        if (!TextUtils.isEmpty(vCard.getAddress())) {
            String[] loc = vCard.getAddress().split(" / ");
            for (String str : loc) {
                // When location permission was denied, stored addresses are dropped. The saved
                // VCard loses them once the user leaves.
                if (mPermissionLocation) {
                    addTag(TAG_LOC, str, true, true);
                }
            }
        }

        if (!TextUtils.isEmpty(vCard.getWebsite())) {
            String[] webList = vCard.getWebsite().split(" / ");
            for (String str : webList) {
                addTag(TAG_WEB, str, true, true);
            }
        }

        if (!TextUtils.isEmpty(vCard.getPhoneNumber())) {
            String[] phoneList = vCard.getPhoneNumber().split(" / ");
            for (String str : phoneList) {
                addTag(TAG_PHONE, str, true, true);
            }
        }

        if (!TextUtils.isEmpty(vCard.getEmail())) {
            String[] emailList = vCard.getEmail().split(" / ");
            for (String str : emailList) {
                addTag(TAG_EMAIL, str, true, true);
            }
        }

        if (!TextUtils.isEmpty(vCard.getNote())) {
            String[] memo = vCard.getNote().split(" / ");
            for (String str : memo) {
                addTag(TAG_MEMO, str, true, true);
            }
        }

    }

    /**
     * Looks up and styles the fixed views and wires the select-all, help, back and add buttons. It
     * must run before any addTag call, because addTag uses tagLy, tagCountText, textsizecount and
     * qrHelpSpeechTextView.
     */
    private void initView() {
        qrCode = (TextView) findViewById(R.id.textView);
        qrCode.setTypeface(AppFont.regular);

        // Only the el_GR locale gets the smaller 14 sp title text.
        if (getLocationCode().equals("el_GR")) {
            qrCode.setTextSize(14);
        }
        qrImg = (ImageView) findViewById(R.id.qrImg);
        tagLy = (LinearLayout) findViewById(R.id.tagLy);
        tagCountText = (TextView) findViewById(R.id.tagCountText);
        tagCountText.setTypeface(AppFont.medium);
        tagCount = (TextView) findViewById(R.id.tagCount);
        tagCount.setTypeface(AppFont.regular);
        allCheck = (TextView) findViewById(R.id.allCheck);
        allCheck.setTypeface(AppFont.regular);
        textsizecount = (TextView) findViewById(R.id.textsizecount);


        allcheckBool = false;
        allCheck.setCompoundDrawablesWithIntrinsicBounds(0, allcheckBool ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked, 0, 0);

        // Turning select-all on checks rows from the top until 10 have been visited, then shows
        // the limit dialog and stops. Turning it off unchecks every row. Each setChecked call runs
        // that row's check listener, which can uncheck the row again when the bytes do not fit.
        allCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrHelpSpeechTextView.isShown()) {
                    invisibleQrHelp();
                }
                allcheckBool = !allcheckBool;


                allCheck.setCompoundDrawablesWithIntrinsicBounds(0, allcheckBool ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked, 0, 0);

                int checkCnt = 0;
                for (LinearLayout tagView : itemTagView) {
                    if (allcheckBool) {
                        // checkCnt goes up once per visited row, so get(checkCnt) is the current
                        // row. With 12 rows, rows 0 to 9 are checked and the dialog opens at row
                        // 10.
                        if (checkCnt <= 9) {
                            CheckBox tagCheck = (CheckBox) itemTagView.get(checkCnt).findViewById(R.id.tagCheck);
                            if (!tagCheck.isChecked()) {
                                setTagChecked(tagView, allcheckBool);
                            }
                            checkCnt++;
                        } else {
                            if (!mDialog.isShowing()) {
                                mDialog.show();
                                mDialog.hideTitle();
                                mDialog.hideCancel();
                            }
                            break;
                        }
                    } else {
                        setTagChecked(tagView, allcheckBool);
                    }
                }
            }
        });

        // qr 헬프
        qrHelpSpeechTextView = (TextView) findViewById(R.id.qr_txt_msg);
        // The help bubble starts hidden. It is shown only through the help button, and most taps
        // on the screen hide it again.
        qrHelpSpeechTextView.setVisibility(View.INVISIBLE);
        qrHelpSpeechLayout = (LinearLayout) findViewById(R.id.qr_txt_msg_layout);
        qrHelpSpeechLayout.setVisibility(View.INVISIBLE);
        qrHelpSpeechTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invisibleQrHelp();
            }
        });

        tvHelpText = (TextView) findViewById(R.id.tvHelpText);
        tvHelpText.setTypeface(AppFont.regular);

        // The help button toggles the bubble.
        ibHelp = (ImageButton) findViewById(R.id.ibHelp);
        ibHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrHelpSpeechTextView.isShown()) {
                    invisibleQrHelp();
                } else {
                    visibleQrHelp();
                }
            }
        });


        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        assert backBtn != null;
        // The back arrow goes through onBackPressed, so the VCard is saved and the rotation delay
        // still applies.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(QRActivity.this, v);
                onBackPressed();
            }
        });
        Button btn = (Button) findViewById(R.id.button);
        btn.setTypeface(AppFont.regular);
        assert btn != null;
        // Each tap builds a new AddTagDialog. onRequestPermissionsResult uses the latest one for
        // RC_PERMISSIONS2.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrHelpSpeechTextView.isShown()) {
                    invisibleQrHelp();
                }
                mAddTagDialog = new AddTagDialog(QRActivity.this);
                mAddTagDialog.show();
            }
        });
    }

    private LinearLayout qrHelpSpeechLayout;
    private TextView qrHelpSpeechTextView;

    /**
     * Brings the bubble in front of the tag rows so it is not drawn underneath them.
     */
    private void visibleQrHelp() {
        qrHelpSpeechTextView.setVisibility(View.VISIBLE);
        qrHelpSpeechLayout.setVisibility(View.VISIBLE);
        qrHelpSpeechLayout.bringToFront();
        qrHelpSpeechTextView.bringToFront();
    }

    private void invisibleQrHelp() {
        qrHelpSpeechTextView.setVisibility(View.INVISIBLE);
        qrHelpSpeechLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports whether str_Text would still fit when its bytes are added to the current VCard. The
     * rule is VCard bytes + text bytes - 38 <= 200. For example, a 150-byte VCard and a 30-byte
     * text give 142, which passes. Lengths use the platform default charset, which on Android is
     * UTF-8, so a Hangul character counts 3.
     */
    private boolean setTextTagEdit(String str_Text) {
        boolean firstcheck = false;

        int editstr = 0;
        int editTotalStr = 0;

        VCard vcardFirst = getVcard();

        editstr = str_Text.getBytes().length;
        editTotalStr = vcardFirst.toString().getBytes().length + editstr;

        if (editTotalStr - QR_DEFAULT_SIZE <= QR_MAX_SIZE) {
            firstcheck = true;
        }

        return firstcheck;
    }


    /**
     * Creates one tag row of type tagNum with optional starting text param, sets its check state
     * to check, and appends it. init marks rows built from startup or stored data, and for those
     * the check listener only tests total size. For a location row the first call may start an
     * asynchronous lookup and return without building anything; the row is built later by another
     * addTag call.
     */
    private void addTag(final int tagNum, String param, final boolean check, final boolean init) {
        final LinearLayout tagView = (LinearLayout) getLayoutInflater().inflate(R.layout.item_tag_ly, null);
        // Touching outside the row's field hides the soft keyboard.
        AppUtils.setAutoHideSoftKeyboardOutsideTouch(this, tagView);

        tagView.setSoundEffectsEnabled(false);
        // The tag type is stored on the row view, because getVcard and other code only see the
        // LinearLayout.
        tagView.setTag(tagNum);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qrHelpSpeechTextView.isShown()) {
                    invisibleQrHelp();
                }
            }
        });

        final ImageView tagImg = (ImageView) tagView.findViewById(R.id.tagImg);
        final EditText tagEdit = (EditText) tagView.findViewById(R.id.tagEdit);
        final CheckBox tagCheck = (CheckBox) tagView.findViewById(R.id.tagCheck);


        tagImg.setImageResource(tagImaIds[tagNum]);
        tagEdit.setHint(tagHintIds[tagNum]);
        tagEdit.setHintTextColor(AppColor.colorQREditDisable);
        tagEdit.setTypeface(AppFont.regular);
        // Every row shares this activity as its TextWatcher, so edits in any field update
        // textSizeSum.
        tagEdit.addTextChangedListener(this);

        tagEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        if (param != null) {
            tagEdit.setText(param);
        }
        // Rows that start unchecked also start with their field disabled. The check listener
        // enables the field when the row becomes checked.
        if (!check) {
            tagEdit.setEnabled(false);
        }

        // Runs on every change of this row's check box, whether it came from the user, from
        // select-all, or from setChecked in this class. It recounts the checked rows, syncs the
        // select-all icon, and then keeps the 10-row limit and the byte limit, unchecking the row
        // again when either one fails.
        tagCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemTagView != null) {
                    // The count already includes this row's new state, and it is not capped, so 11
                    // means this row went over the limit.
                    int check_count = setTagCntText();
                    if (qrHelpSpeechTextView.isShown()) {
                        invisibleQrHelp();
                    }


                    // While select-all is on, any unchecked row turns it off. While it is off, it
                    // turns on once every row, or 10 rows, are checked.
                    if (allcheckBool) {
                        if (!tagCheck.isChecked()) {
                            allcheckBool = false;
                            allCheck.setCompoundDrawablesWithIntrinsicBounds(0, allcheckBool ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked, 0, 0);
                        }
                    } else if (check_count == itemTagView.size() || check_count == TAG_MAX_SIZE) {
                        allcheckBool = true;
                        allCheck.setCompoundDrawablesWithIntrinsicBounds(0, allcheckBool ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked, 0, 0);
                    } else {
                        allcheckBool = false;
                        allCheck.setCompoundDrawablesWithIntrinsicBounds(0, allcheckBool ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked, 0, 0);
                    }

                    if (isChecked) {
                        // Unchecking here runs this listener again with isChecked false. That run
                        // disables the field and regenerates the QR without this row.
                        if (check_count > TAG_MAX_SIZE) {
                            if (!mDialog.isShowing()) {
                                mDialog.show();
                                mDialog.hideTitle();
                                mDialog.hideCancel();
                            }
                            tagCheck.setChecked(false);
                            setTagCntText();
                        } else if (!init) {

                            // Regenerating first brings textSizeSum up to date for the VCard with
                            // this row included. The test at the end relies on that value.
                            generateQRCode(getVcard());

                            if (setTextTagEdit(tagEdit.getText().toString())) {
                                // A web row checked with an empty field is given the hint text as
                                // its content, but only when that text also fits.
                                if (tagNum == TAG_WEB) {
                                    if (setTextTagEdit(getString(R.string.web_hint))) {
                                        if ("".equals(tagEdit.getText().toString())) {
                                            tagEdit.setText(R.string.web_hint);
                                            tagEdit.setSelection(tagEdit.getText().length());
                                            tagEdit.setEnabled(true);
                                            tagEdit.setTextColor(AppColor.colorQREditEnable);
                                        }
                                    } else {
                                        // The hint text would overflow. The row is unchecked
                                        // again, its field is disabled and greyed, and any hint
                                        // text it holds is removed so it does not stay as content.
                                        showToast(getString(R.string.error_qr_max_byte));

                                        if (tagNum == TAG_WEB && getString(R.string.web_hint).equals(tagEdit.getText().toString())) {
                                            tagEdit.setText("");
                                        }

                                        tagCheck.setChecked(false);
                                        setTagCntText();
                                        tagEdit.setEnabled(false);
                                        tagEdit.setTextColor(AppColor.colorQREditDisable);
                                    }

                                }


                            } else {
                                // The row's own text would overflow, so the row is rolled back the
                                // same way.
                                showToast(getString(R.string.error_qr_max_byte));
                                if (tagNum == TAG_WEB && getString(R.string.web_hint).equals(tagEdit.getText().toString())) {
                                    tagEdit.setText("");
                                }
                                tagCheck.setChecked(false);
                                setTagCntText();
                                tagEdit.setEnabled(false);
                                tagEdit.setTextColor(AppColor.colorQREditDisable);
                            }

                            int editstr = tagEdit.getText().toString().getBytes().length;
                            int p = getCalText(tagNum, getVcard());
                            if (tagNum == TAG_WEB) {
                            }

                            editstr += p;


                            // Final decision, using the counter from the generateQRCode call
                            // above. Both tests stand for the same 200-byte budget, since 238 is
                            // 200 plus the 38 that generateQRCode subtracts. setChecked(true) on a
                            // box that is already checked does not run the listener again.
                            if (textSizeSum <= QR_MAX_SIZE && getVcard().toString().getBytes().length <= 238) {
                                tagCheck.setChecked(true);
                                setTagCntText();
                                tagEdit.setEnabled(true);
                                tagEdit.setTextColor(AppColor.colorQREditEnable);
                                generateQRCode(getVcard());

                            } else {
                                tagCheck.setChecked(false);
                                setTagCntText();
                                // Any web text is dropped, not just the hint text, when the row is
                                // rolled back.
                                if (tagNum == TAG_WEB) {
                                    tagEdit.setText("");
                                }

                                showToast(getString(R.string.error_qr_max_byte));
                                allcheckBool = false;
                                allCheck.setCompoundDrawablesWithIntrinsicBounds(0, !allcheckBool ? R.drawable.checkbox_unchecked : R.drawable.checkbox_checked, 0, 0);
                                generateQRCode(getVcard());
                            }

                        } else {
                            // For rows from startup or stored data, only the total VCard size is
                            // tested. There are no hint or per-text checks.
                            if (!(getVcard().toString().getBytes().length > 238)) {
                                tagCheck.setChecked(true);
                                tagEdit.setEnabled(true);
                                tagEdit.setTextColor(AppColor.colorQREditEnable);
                                generateQRCode(getVcard());
                            } else {
                                tagCheck.setChecked(false);
                                setTagCntText();
                                showToast(getString(R.string.error_qr_max_byte));
                                allcheckBool = false;
                                allCheck.setCompoundDrawablesWithIntrinsicBounds(0, !allcheckBool ? R.drawable.checkbox_unchecked : R.drawable.checkbox_checked, 0, 0);
                            }

                        }
                    } else {
                        // When unchecked, a web row that still holds only the hint text is
                        // emptied, so that text is not taken for a real address if the row is
                        // checked again.
                        if (tagNum == TAG_WEB && getString(R.string.web_hint).equals(tagEdit.getText().toString())) {
                            tagEdit.setText("");
                        }

                        tagEdit.setEnabled(false);
                        tagEdit.setTextColor(AppColor.colorQREditDisable);
                        generateQRCode(getVcard());
                    }
                }
            }
        });


        // view 구성
        if (tagNum == TAG_DATE) {
            // The date field cannot take focus or a keyboard. The date changes only through the
            // pickers opened by a tap.
            tagEdit.setFocusable(false);
            // The pickers' listeners capture this Calendar, so it keeps the last date and time
            // picked for this row.
            final Calendar calendar = Calendar.getInstance();
            // A given text is first parsed as a locale date-time and then as a locale date. When
            // both fail, the photo's QR date is shown instead. A date-only match is shown in
            // date-only format.
            if (param != null && param.length() > 0) {
                Date date = null;
                try {
                    date = DateFormat.getDateTimeInstance().parse(param);
                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }
                if (date == null) {
                    try {
                        date = DateFormat.getDateInstance().parse(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                    // Neither format matched, so the row falls back to the photo's QR date.
                    // calendar is left at the current time.
                    if (date == null) {
                        long photoDate = getPhotoQRDate(mCurrentPhoto);
                        Date date1 = new Date(photoDate);
                        tagEdit.setText(DateFormat.getDateTimeInstance().format(date1));
                    } else {
                        calendar.setTime(date);
                        tagEdit.setText(DateFormat.getDateInstance().format(date));
                    }

                } else {
                    if (date == null) {
                        date = new Date(getPhotoQRDate(mCurrentPhoto));
                    } else {
                        calendar.setTime(date);
                    }


                    // 맨 처음 한번만 들어옴
                    if (init) {
                        // Rows from startup or stored data always show the parsed date. Other rows
                        // show it only when the counter still has room for its bytes.
                        tagEdit.setText(DateFormat.getDateTimeInstance().format(date));
                        textsizecount.setText(textSizeSum + " / " + QR_MAX_SIZE + " " + getString(R.string.qr_byte));
                    } else {
                        int date_byte = DateFormat.getDateTimeInstance().format(date).getBytes().length;
                        if (textSizeSum + date_byte > QR_MAX_SIZE) {
                            tagEdit.setText("");
                        } else {
                            tagEdit.setText(DateFormat.getDateTimeInstance().format(date));
                            textSizeSum -= date_byte;
                            textsizecount.setText(textSizeSum + " / " + QR_MAX_SIZE + " " + getString(R.string.qr_byte));
                        }
                    }


                }
            } else {
                // A date row without text takes the photo's QR date and is left empty when its
                // bytes would overflow the counter.
                long date = getPhotoQRDate(mCurrentPhoto);
                calendar.setTimeInMillis(date);
                int date_byte = DateFormat.getDateTimeInstance().format(date).getBytes().length;
                if (textSizeSum + date_byte > QR_MAX_SIZE) {
                    tagEdit.setText("");
                } else {
                    tagEdit.setText(DateFormat.getDateTimeInstance().format(new Date(date)));
                    textSizeSum -= date_byte;
                    textsizecount.setText(textSizeSum + " / " + QR_MAX_SIZE + " " + getString(R.string.qr_byte));
                }
            }
            // Opens a date picker and, once a date is chosen, a time picker. The picked value is
            // accepted only when its formatted text fits within the byte limit.
            tagEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (qrHelpSpeechTextView.isShown()) {
                        invisibleQrHelp();
                    }
                    if (!prevent_double_tab) {
                        prevent_double_tab = true;
                        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // Only year, month and day change here. The hour and minute stay
                                // from the earlier value until the time picker sets them.
                                calendar.set(year, monthOfYear, dayOfMonth);
                                // The time picker starts at the calendar's current hour and
                                // minute, in 12-hour mode because the last argument is false.
                                TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        // Seconds are zeroed, so a picked time has no leftover
                                        // seconds from the earlier value.
                                        calendar.set(Calendar.SECOND, 0);
                                        if (setTextTagEdit(DateFormat.getDateTimeInstance().format(new Date(calendar.getTimeInMillis())))) {
                                            // The accepted time is also stored as the photo's QR
                                            // date, so later date rows without text start from it.
                                            setPhotoQRDate(mCurrentPhoto, calendar.getTimeInMillis());
                                            tagEdit.setText(DateFormat.getDateTimeInstance().format(new Date(calendar.getTimeInMillis())));
                                        } else {
                                            showToast(getString(R.string.error_qr_max_byte));
                                        }
                                    }

                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

                                // Cancelling the time picker still applies the chosen date,
                                // keeping the earlier hour and minute.
                                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (setTextTagEdit(DateFormat.getDateTimeInstance().format(new Date(calendar.getTimeInMillis())))) {
                                            setPhotoQRDate(mCurrentPhoto, calendar.getTimeInMillis());
                                            tagEdit.setText(DateFormat.getDateTimeInstance().format(new Date(calendar.getTimeInMillis())));
                                        } else {
                                            showToast(getString(R.string.error_qr_max_byte));
                                        }
                                    }
                                });
                                // Dismissing either picker regenerates the QR, so the image always
                                // follows the field.
                                tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                        generateQRCode(getVcard());
                                    }
                                });
                                tpd.setAccentColor(AppColor.primary);
                                tpd.show(getFragmentManager(), getString(R.string.set_date));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The date picker's dismiss clears the double-tap guard. The time
                                // picker it opens does not set the guard again.
                                prevent_double_tab = false;

                                generateQRCode(getVcard());
                            }
                        });
                        dpd.setAccentColor(AppColor.primary);
                        dpd.show(getFragmentManager(), getString(R.string.set_date));
                    }
                }
            });

        } // 날짜
        else if (tagNum == TAG_LOC) {
            // Only location rows after the first go through a lookup here. The very first location
            // row is built directly from param or from whatever currentLocation holds.
            if (checkLocation > 0) {
                if (AppCore.getInstance().isGooglePlay()) {
                    // The geocoder blocks, so the lookup runs off the UI thread, and the tag is
                    // built when its address is in. A given param needs no lookup.
                    if (param == null && !locationRefreshed) {
                        // locationRefreshed is true only during the nested addTag call, so that
                        // call skips the lookup and builds the row. Resetting it afterwards lets
                        // the next location row start its own lookup.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLocation();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        locationRefreshed = true;
                                        addTag(tagNum, null, check, init);
                                        locationRefreshed = false;
                                    }
                                });
                            }
                        }).start();
                        return;
                    }
                } else {
                    // On the Baidu path the client is started here only for the second location
                    // row without text. Its listener then adds a checked row once an address comes
                    // in. After that, mLocClient is non-null and later rows skip this branch.
                    if (mLocClient == null && checkLocation == 1 && param == null) {
                        refreshLocationBaidu();
                        return;
                    }
                }

            }
            // Counted only when the row is actually built, so a call that returned early for a
            // lookup does not count twice.
            checkLocation++;
            // The address field cannot take focus. It changes only through the location dialog
            // opened by a tap.
            tagEdit.setFocusable(false);

            InputFilter[] FilterArray = new InputFilter[1];
            // Addresses are limited to 40 characters. This limits characters; the byte limit is
            // kept separately by afterTextChanged.
            FilterArray[0] = new InputFilter.LengthFilter(40);  // 설정
            tagEdit.setFilters(FilterArray);

            // A freshly looked-up address is used when no param is given. On the Baidu path it is
            // cleared after use, so a later location tag does not pick up the same address again.
            if (param == null && currentLocation != null && currentLocation.length() > 0) {
                tagEdit.setText(currentLocation);

                if (AppCore.getInstance().isGooglePlay() == false && mLocClient != null) {
                    currentLocation = null;
                }
            } else {
                // Used when param is given or no looked-up address is waiting. With neither, the
                // field stays empty.
                tagEdit.setText(param);
            }


            // A tap opens the location dialog that matches the lookup path, passing it this row's
            // field and the current byte count. Dismissing it regenerates the QR and clears the
            // double-tap guard.
            tagEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (qrHelpSpeechTextView.isShown()) {
                        invisibleQrHelp();
                    }
                    if (!prevent_double_tab) {
                        prevent_double_tab = true;
                        if (AppCore.getInstance().isGooglePlay()) {
                            GetLocationDialog getLocationDialog = new GetLocationDialog(QRActivity.this, tagEdit, textSizeSum);
                            getLocationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    prevent_double_tab = false;

                                    generateQRCode(getVcard());
                                }
                            });
                            getLocationDialog.show();
                        } else {
                            GetLocationBaiduDialog getLocationBaiduDialog = new GetLocationBaiduDialog(QRActivity.this, tagEdit, textSizeSum);
                            getLocationBaiduDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    prevent_double_tab = false;

                                    generateQRCode(getVcard());
                                }
                            });
                            getLocationBaiduDialog.show();
                        }

                    }


                }
            });

        }  // 위치
        else {
            // 텍스트 수정

            if (tagNum == TAG_WEB) {
                // Each text type gets its own keyboard and character cap: web 40 with a URI
                // keyboard, memo 60 over up to two lines, email 40 and phone 30. These cap
                // characters, not bytes; the byte budget is checked in afterTextChanged.
                tagEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(40);  // 웹 사이트 설정
                tagEdit.setFilters(FilterArray);

            } else if (tagNum == TAG_MEMO) {
                tagEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                tagEdit.setSingleLine(false);
                tagEdit.setMaxLines(2);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(60);  // 메모장 설정
                tagEdit.setFilters(FilterArray);
            } else if (tagNum == TAG_EMAIL) {
                tagEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(40);  // 이메일 설정
                tagEdit.setFilters(FilterArray);

            } else if (tagNum == TAG_PHONE) {
                tagEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(30);  // 전화번호 숫자 설정
                tagEdit.setFilters(FilterArray);
            }

            // The Done key hides the keyboard and regenerates the QR. Returning true for Done
            // stops the default editor action. Other actions pass through.
            tagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean isHandled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tagEdit.getWindowToken(), 0);
                        generateQRCode(getVcard());
                        isHandled = true;
                    }
                    return isHandled;
                }
            });

            // A layout change of the field while it is the input-method target triggers a
            // regeneration. This keeps the QR in step with typing before Done is pressed.
            tagEdit.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (tagEdit.isInputMethodTarget()) {
                        generateQRCode(getVcard());
                    }

                }
            });

            // 입력창 터치시
            tagEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // A press on the field regenerates the QR and hides the help bubble. Returning
                    // false keeps the normal focus and cursor handling.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        generateQRCode(getVcard());
                        if (qrHelpSpeechTextView.isShown()) {
                            invisibleQrHelp();
                        }

                    }
                    return false;
                }
            });

        } // 텍스트

        // The row joins the list and the layout before its check state is set, so the check
        // listener's count and getVcard already include it.
        itemTagView.add(tagView);
        tagLy.addView(tagView);
        setTagCntText();
        // This runs the check listener whenever the new state differs from the box's current one.
        // A row with check false therefore stays unchecked with a disabled field.
        tagCheck.setChecked(check);
    }

    /**
     * Counts the " / " separators in the VCard field for the given tag type, which is one less
     * than the number of joined values. A null field or an unknown type gives 0.
     */
    private int getCalText(int tagNum, VCard vcardSum) {
        int p = 0;

        if (tagNum == TAG_WEB) {
            if (vcardSum.getWebsite() != null) {
                String calText_web = vcardSum.getWebsite();
                p = getDuplicationCount(calText_web);

            }
        } else if (tagNum == TAG_MEMO) {
            if (vcardSum.getNote() != null) {
                String calText_note = vcardSum.getNote();
                p = getDuplicationCount(calText_note);
            }
        } else if (tagNum == TAG_DATE) {
            if (vcardSum.getTitle() != null) {
                String calText_title = vcardSum.getTitle();
                p = getDuplicationCount(calText_title);
            }
        } else if (tagNum == TAG_EMAIL) {
            if (vcardSum.getEmail() != null) {
                String calText_email = vcardSum.getEmail();
                p = getDuplicationCount(calText_email);
            }
        } else if (tagNum == TAG_PHONE) {
            if (vcardSum.getPhoneNumber() != null) {
                String calText_phoneNumber = vcardSum.getPhoneNumber();
                p = getDuplicationCount(calText_phoneNumber);
            }
        } else if (tagNum == TAG_LOC) {
            if (vcardSum.getAddress() != null) {
                String calText_address = vcardSum.getAddress();
                p = getDuplicationCount(calText_address);
            }
        }


        return p;
    }

    // " / " 구분자 개수
    private int getDuplicationCount(String calText_str) {
        int calTextCount = 0;
        Pattern pattern = Pattern.compile(" / ");
        Matcher matcher = pattern.matcher(calText_str);

        while (matcher.find()) {
            calTextCount++;
        }
        return calTextCount;
    }

    /**
     * A null photo is ignored, so nothing is stored.
     */
    private void setPhotoQRDate(Photo photo, long date) {
        if (photo != null) {
            photo.setQRDate(date);
        }
    }

    /**
     * A stored QR date of 0 means "not set", and then the photo's own date from AppCore is used
     * instead. The photo must not be null.
     */
    private long getPhotoQRDate(Photo photo) {
        long date;
        if (photo.getQRDate() != 0) {
            date = photo.getQRDate();
        } else {
            date = AppCore.getInstance().getPhotoDate(photo);
        }
        return date;
    }

    /**
     * Counts the checked rows and shows the count as "n/10", capped at 10 on screen. It returns
     * the uncapped count, so the check listener can detect an eleventh row.
     */
    private int setTagCntText() {
        int check_num = 0;
        for (int i = 0; i < itemTagView.size(); i++) {
            CheckBox tagCheck = (CheckBox) itemTagView.get(i).findViewById(R.id.tagCheck);
            if (tagCheck.isChecked()) {
                check_num++;
            }
        }
        // With 11 checked rows the label still reads "10/10".
        tagCountText.setText((check_num > 10 ? 10 : check_num) + "/" + TAG_MAX_SIZE);
        return check_num;
    }

    /**
     * Adds one unchecked row with a disabled field per requested type, in list order. It then
     * turns select-all off unless 10 rows are checked.
     */
    public void addTags(ArrayList<Integer> tags) {
        for (Integer tagId : tags) {
            addTag(tagId, null, false, false);
        }

        if (setTagCntText() < TAG_MAX_SIZE) {
            allcheckBool = false;
            allCheck.setCompoundDrawablesWithIntrinsicBounds(0, allcheckBool ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked, 0, 0);
        }

    }

    /**
     * Setting the box runs that row's check listener whenever the state actually changes.
     */
    private void setTagChecked(LinearLayout tagView, boolean isChecked) {
        CheckBox tagCheck = (CheckBox) tagView.findViewById(R.id.tagCheck);
        tagCheck.setChecked(isChecked);
    }

    /**
     * Renders the VCard as the QR image and resets the byte counter from its full length. For
     * example, a 120-byte VCard shows "82 / 200". The image is square, qrSize wide, UTF-8, drawn
     * in the app's text and background colours, with low error correction and a margin of 1.
     */
    private void generateQRCode(VCard vcard) {
        // QR code 만든는게 여기

        if (vcard.toString().getBytes().length > 238) {

        }

        // The counter is rebuilt from the whole VCard here. Any drift from the per-edit deltas of
        // the TextWatcher is dropped at each regeneration.
        textSizeSum = vcard.toString().getBytes().length;

        textSizeSum -= QR_DEFAULT_SIZE;

        textsizecount.setText(textSizeSum + " / " + QR_MAX_SIZE + " " + getString(R.string.qr_byte));

        // The previous bitmap is recycled before the new one is made, so repeated regenerations do
        // not keep old bitmaps alive.
        CommonUtils.recycleBitmap(qrBitmap);
        qrBitmap = QRCode.from(vcard).withCharset("UTF-8").withSize(qrSize, qrSize).withColor(AppColor.mainText, AppColor.background)
                .withErrorCorrection(ErrorCorrectionLevel.L).withHint(EncodeHintType.MARGIN, 1).bitmap();


        qrImg.setImageBitmap(qrBitmap);

    }

    /**
     * Created lazily by initLocation or refreshLocationBaidu and stopped in onDestroy. Whether it
     * is null also decides which branch addTag takes for location rows on the Baidu path.
     */
    private LocationClient mLocClient = null;
    private LocationManager mLocationManager;
    private String mLocationProvider;

    /**
     * Address from the last lookup. addTag uses it for a location row built without text, and on
     * the Baidu path it is cleared after use.
     */
    private String currentLocation;
    /**
     * True only while addTag is re-entered after refreshLocation, so that call builds the row
     * instead of looking up again.
     */
    private boolean locationRefreshed;

    /**
     * Starts the first location lookup. With isGooglePlay it runs GetLocationTask on the thread
     * pool. Otherwise the photo's EXIF position is reverse-geocoded through the Baidu GeoCoder,
     * or, without EXIF data, the Baidu location client is started. Both paths end in a callback
     * that adds a checked location row.
     */
    private void initLocation() {

        if (AppCore.getInstance().isGooglePlay()) {
            mGetLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (checkPermission()) {
                boolean bExif = readingExif(mCurrentPhoto);
                // The Baidu paths run only while no location row exists yet. When checkLocation is
                // above 0, nothing is started.
                if (bExif && checkLocation == 0) {

                    // The GeoCoder is made once and reused. onDestroy destroys it.
                    if (mSearch == null) {
                        mSearch = GeoCoder.newInstance();
                        mSearch.setOnGetGeoCodeResultListener(mGeoCoderListener);
                    }
                    LatLng ptCenter = new LatLng(exif_lat, exif_lon);
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));


                } else if (!bExif && checkLocation == 0) {
                    if (mLocClient == null) {
                        mLocClient = new LocationClient(this);
                        mLocClient.registerLocationListener(new BDLocationListener() {
                            @Override
                            public void onReceiveLocation(BDLocation bdLocation) {
                                String strAddress = bdLocation.getAddrStr();
                                if (strAddress != null && strAddress.length() > 0) {
                                    currentLocation = strAddress;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addTag(TAG_LOC, null, true, false);
                                        }
                                    });
                                }
                                // The client is stopped after the first result, so one start adds
                                // at most one location row.
                                mLocClient.stop();
                            }

                            @Override
                            public void onConnectHotSpotMessage(String s, int i) {

                            }
                        });
                        LocationClientOption option = new LocationClientOption();
                        option.setOpenGps(true);
                        option.setCoorType("bd09ll");
                        option.setScanSpan(3000);
                        option.setIsNeedAddress(true);
                        mLocClient.setLocOption(option);

                    }
                    mLocClient.start();


                }
            } else {
                requestPermission();
            }
        }


    }

    /**
     * Only fine location is checked. Both the startup request and the location lookups depend on
     * it.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * No request is sent while the activity is finishing, for example after onCreate found no
     * photo.
     */
    private void requestPermission() {
        if (!isFinishing()) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, RC_PERMISSIONS);
        }
    }

    /**
     * Results are ignored while finishing. For RC_PERMISSIONS, init runs either way; a denial only
     * clears mPermissionLocation, so stored addresses are skipped and no lookup starts. For
     * RC_PERMISSIONS2, a grant selects button 1 of the add-tag dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isFinishing()) {

            switch (requestCode) {
                case RC_PERMISSIONS: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mPermissionLocation = true;
                        init();
                    } else {
                        mPermissionLocation = false;
                        // 위치버튼을 사용하지 않는다.
                        // 거부 했을때
                        init();
                    }
                }
                break;
                case RC_PERMISSIONS2: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mPermissionLocation = true;
                        mAddTagDialog.setSelectedButton(1);
                    } else {
                        // When no rationale should be shown after a denial, the system will not
                        // ask again. In that case a dialog offers to open this app's settings
                        // page. It is built once and reused.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(QRActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (mDialog_LocationPermission == null) {
                                mDialog_LocationPermission = new MyAlertDialog(this);
                                mDialog_LocationPermission.setTitleText(getString(R.string.app_name));
                                mDialog_LocationPermission.setOkBtnText(getString(R.string.setting));
                                mDialog_LocationPermission.setDesText(getString(R.string.permission_location));
                                mDialog_LocationPermission.setCancelBtnText(getString(R.string.cancel));
                                mDialog_LocationPermission.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog_LocationPermission.dismiss();
                                        // Opening the settings page is wrapped in a try so that a
                                        // failure to start it, such as no matching activity, is
                                        // only logged.
                                        try {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" + getPackageName())); // 해당 앱의 패키지는 "package:" 로 시작함.
                                            startActivity(intent);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            PLog.e(Log.getStackTraceString(new Throwable()));
                                        }
                                    }
                                });
                                mDialog_LocationPermission.setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog_LocationPermission.dismiss();
                                    }
                                });
                            }
                            mDialog_LocationPermission.show();
                        }
                        // 위치버튼을 사용하지 않는다.
                        mPermissionLocation = false;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 변경 전 입력된 값 변경 전 총 글자 수 추출
        checkTotalByte(textSizeStart);
        // Records the field's byte length before the change. onTextChanged subtracts it to get the
        // change's delta.
        textSizeStart = s.toString().getBytes().length;
    }

    private void checkTotalByte(int sizeBefore) {
        if (textSizeSum + sizeBefore > QR_MAX_SIZE) {
        }
    }

    /**
     * Adds the edit's byte delta to the shared counter. For example, "ab" becoming "ab가" adds 3 in
     * UTF-8. All rows share textSizeStart, so the delta relies on each edit's beforeTextChanged
     * running right before its onTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 현재 까지 입력된 값의 총 글자수를 추출 ( 한글자 씩 증가)
        this.textSizeEnd = s.toString().getBytes().length;
        int nowTextSize = this.textSizeEnd - this.textSizeStart;
        this.textSizeSum = this.textSizeSum + nowTextSize;
    }

    /**
     * Shows the counter after every edit. When it is over 200, the toast is shown, the last
     * character of the field is removed and the keyboard is hidden. The removal runs the watcher
     * again and subtracts that character's bytes. It removes the just-typed character only when
     * typing happens at the end of the text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        textsizecount.setText(textSizeSum + " / " + QR_MAX_SIZE + " " + getString(R.string.qr_byte));
        if (textSizeSum > QR_MAX_SIZE) {
            if (mToast == null) {
                mToast = Toast.makeText(QRActivity.this, "", Toast.LENGTH_SHORT);
                mToast.setText(R.string.error_qr_max_byte);
                mToast.show();
            } else {
                mToast.setText(R.string.error_qr_max_byte);
                mToast.show();
            }
            // An empty field has nothing to remove, for example when the counter was already over
            // the limit before the edit.
            if (s.length() > 0) {
                s.delete(s.length() - 1, s.length());
            }
            if (textSizeSum > QR_MAX_SIZE) {
            }
            // The keyboard is hidden from whichever view has focus, because the Editable does not
            // say which field it belongs to.
            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
    }

    /**
     * A single task instance, started by initLocation and cancelled in onDestroy. An AsyncTask can
     * run only once, so each activity gets one lookup through it.
     */
    private AsyncTask<URL, Integer, Boolean> mGetLocationTask = new GetLocationTask();

    ViewGroup container;

    /**
     * Baidu reverse geocoder, made on first use in initLocation. It reports back through
     * mGeoCoderListener.
     */
    private GeoCoder mSearch = null;

    /**
     * Forward geocoding is never requested, so only the reverse result matters. A reverse result
     * with no error and a non-empty address becomes currentLocation and adds a checked location
     * row. runOnUiThread builds the row on the UI thread whichever thread delivers the result.
     */
    private OnGetGeoCoderResultListener mGeoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            if (reverseGeoCodeResult != null) {
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    String strAddress = reverseGeoCodeResult.getAddress();
                    if (strAddress != null && strAddress.length() > 0) {
                        currentLocation = strAddress;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addTag(TAG_LOC, null, true, false);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Builds a new VCard named "QR" from the checked rows in list order. Values of the same type
     * are joined with " / ", so two checked phone rows "123" and "456" give "123 / 456". An empty
     * first value is replaced by the next one, because isEmpty treats it as unset. Unchecked rows
     * are left out.
     */
    private VCard getVcard() {
        VCard johnDoe = new VCard("QR");

        for (LinearLayout tagView : itemTagView) {
            EditText tagEdit = ((EditText) tagView.findViewById(R.id.tagEdit));
            CheckBox tagCheck = ((CheckBox) tagView.findViewById(R.id.tagCheck));
            if (tagCheck.isChecked()) {
                if ((Integer) tagView.getTag() == TAG_DATE) {
                    if (TextUtils.isEmpty(johnDoe.getTitle())) {
                        johnDoe.setTitle(tagEdit.getText().toString());
                    } else {
                        johnDoe.setTitle(johnDoe.getTitle() + " / " + tagEdit.getText().toString());
                    }
                } else if ((Integer) tagView.getTag() == TAG_LOC) {
                    if (TextUtils.isEmpty(johnDoe.getAddress())) {
                        johnDoe.setAddress(tagEdit.getText().toString());
                    } else {
                        johnDoe.setAddress(johnDoe.getAddress() + " / " + tagEdit.getText().toString());
                    }
                } else if ((Integer) tagView.getTag() == TAG_WEB) {
                    if (TextUtils.isEmpty(johnDoe.getWebsite())) {
                        johnDoe.setWebsite(tagEdit.getText().toString());
                    } else {
                        johnDoe.setWebsite(johnDoe.getWebsite() + " / " + tagEdit.getText().toString());
                    }
                } else if ((Integer) tagView.getTag() == TAG_PHONE) {
                    if (TextUtils.isEmpty(johnDoe.getPhoneNumber())) {
                        johnDoe.setPhoneNumber(tagEdit.getText().toString());
                    } else {
                        johnDoe.setPhoneNumber(johnDoe.getPhoneNumber() + " / " + tagEdit.getText().toString());
                    }
                } else if ((Integer) tagView.getTag() == TAG_EMAIL) {
                    if (TextUtils.isEmpty(johnDoe.getEmail())) {
                        johnDoe.setEmail(tagEdit.getText().toString());
                    } else {
                        johnDoe.setEmail(johnDoe.getEmail() + " / " + tagEdit.getText().toString());
                    }
                } else if ((Integer) tagView.getTag() == TAG_MEMO) {
                    if (TextUtils.isEmpty(johnDoe.getNote())) {
                        johnDoe.setNote(tagEdit.getText().toString());
                    } else {
                        johnDoe.setNote(johnDoe.getNote() + " / " + tagEdit.getText().toString());
                    }
                }
            }
        }

        return johnDoe;
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored until the rotation delay has passed. When no delay was set, it
        // is never ignored.
        if (mTimeBackFinish <= 0 || System.currentTimeMillis() >= mTimeBackFinish) {
            int check_num = 0;
            for (int i = 0; i < itemTagView.size(); i++) {

                CheckBox tagCheck = (CheckBox) itemTagView.get(i).findViewById(R.id.tagCheck);
                EditText tagEdit = (EditText) itemTagView.get(i).findViewById(R.id.tagEdit);
                // Only checked rows with text count. A VCard whose checked rows are all empty is
                // saved as null.
                if (tagCheck.isChecked() && tagEdit.getText().length() > 0) {
                    check_num++;
                }
            }


            if (check_num > 0) {
                // When something was saved, a "QRED" entry is logged and the current VCard is
                // handed to the template screen. Otherwise the template's VCard is cleared.
                SecLogger.insertLog(getApplicationContext(), "QRED");
                if (AppCore.templateActivity != null) {
                    AppCore.templateActivity.setVCard(getVcard());
                }
            } else {

                if (AppCore.templateActivity != null) {
                    AppCore.templateActivity.setVCard(null);
                }
            }

            super.onBackPressed();
        }
    }

    /**
     * Releases what this screen holds: the QR bitmap, the location task (interrupting it if it is
     * running), the Baidu client and geocoder, and the AppCore.qrActivity reference.
     */
    @Override
    protected void onDestroy() {
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        mGetLocationTask.cancel(true);
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }

        AppCore.qrActivity = null;
        super.onDestroy();
    }

    /**
     * Runs the first location lookup for the isGooglePlay path. In the background it
     * reverse-geocodes the EXIF position, or the last network location when the photo has no EXIF
     * data, into a space-separated address. On the UI thread it then adds a checked location row
     * with that address.
     */
    public class GetLocationTask extends AsyncTask<URL, Integer, Boolean> {
        /**
         * Last network position read in doInBackground, kept on the task.
         */
        double lat;
        double lon;
        /**
         * Starts empty and stays empty when no position is found, and onPostExecute then adds no
         * row. Each part is followed by a space, so "A", null, "B", "7" gives "A B 7 ".
         */
        String address = "";

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            boolean bRtn = true;
            if (checkPermission()) {
                // Only the first location row uses the photo's EXIF position. One address result
                // is requested.
                if (readingExif(mCurrentPhoto) && checkLocation == 0) {
                    Geocoder geocoder = new Geocoder(QRActivity.this);
                    try {
                        List<Address> addresses = geocoder.getFromLocation(exif_lat, exif_lon, 1);
                        if (addresses.size() > 0) {
                            address = (addresses.get(0).getAdminArea() == null ? "" : (addresses.get(0).getAdminArea() + " "))
                                    + (addresses.get(0).getLocality() == null ? "" : addresses.get(0).getLocality() + " ")
                                    + (addresses.get(0).getThoroughfare() == null ? "" : addresses.get(0).getThoroughfare() + " ")
                                    + (addresses.get(0).getFeatureName() == null ? "" : addresses.get(0).getFeatureName() + " ");
                        } else {
                            // The geocoder found nothing, so the result is false and no row is
                            // added.
                            bRtn = false;
                        }
                    } catch (IOException e) {
                        bRtn = false;
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                } else if (checkLocation == 0 || !readingExif(mCurrentPhoto)) {
                    // Here the photo has no EXIF data. A location row already exists, so no lookup
                    // is done.
                    if (checkLocation > 0) {
                        address = "";
                    } else {
                        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        mLocationProvider = LocationManager.NETWORK_PROVIDER; // 네트워크로 부터 위치 수신
                        // The last known network position can be null, for example when none has
                        // been recorded. The address then stays empty and no row follows.
                        Location location = mLocationManager.getLastKnownLocation(mLocationProvider);

                        if (location != null) {
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                            Geocoder geocoder = new Geocoder(QRActivity.this);
                            try {
                                List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                                if (addresses.size() > 0) {
                                    address = (addresses.get(0).getAdminArea() == null ? "" : (addresses.get(0).getAdminArea() + " "))
                                            + (addresses.get(0).getLocality() == null ? "" : addresses.get(0).getLocality() + " ")
                                            + (addresses.get(0).getThoroughfare() == null ? "" : addresses.get(0).getThoroughfare() + " ")
                                            + (addresses.get(0).getFeatureName() == null ? "" : addresses.get(0).getFeatureName() + " ");
                                } else {
                                    bRtn = false;
                                }
                            } catch (IOException e) {
                                bRtn = false;
                                e.printStackTrace();
                                PLog.e(Log.getStackTraceString(new Throwable()));
                            }
                        }
                    }


                }
            } else {
                requestPermission();
            }
            return bRtn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so the row can be added directly. A true result with an empty
            // address adds nothing.
            if (result) {
                if (address != null && address.length() > 0) {
                    currentLocation = address;
                    addTag(TAG_LOC, null, true, false);
                }
            }

        }

    }

    /**
     * Decimal degrees from the photo's EXIF GPS data, negative for south and west. They are
     * written by readingExif, which also runs on worker threads.
     */
    public double exif_lat;
    public double exif_lon;

    /**
     * Reads the GPS position from the photo's share file when there is one, or else from its image
     * URI. It returns true only when a latitude attribute exists, and then fills exif_lat and
     * exif_lon. An IOException while opening the file counts as no position.
     */
    private boolean readingExif(Photo exifPhoto) {
        boolean bRtn = false;
        try {
            ExifInterface exifInterface = null;
            if (exifPhoto.getShareFile() != null) {
                exifInterface = new ExifInterface(exifPhoto.getShareFile());
            } else {
                exifInterface = new ExifInterface(exifPhoto.getImgUri());
            }
            String strLati = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String strLongti = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            if (strLati != null) {
                exif_lat = convertToDegree(strLati);
                exif_lon = convertToDegree(strLongti);
                // EXIF stores coordinates as positive values with a separate reference letter, so
                // "S" and "W" flip the sign.
                if ("S".equals(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) {
                    exif_lat = -exif_lat;
                }
                if ("W".equals(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) {
                    exif_lon = -exif_lon;
                }
                bRtn = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        }

        return bRtn;
    }

    /**
     * Turns an EXIF degree, minute, second string of three "numerator/denominator" parts into
     * decimal degrees. For example, "37/1,30/1,3600/100" gives 37 + 30/60 + 36/3600 = 37.51. The
     * input must have three comma-separated parts, each with a "/".
     */
    private Double convertToDegree(String stringDMS) {
        Double result = null;
        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        Double D0 = new Double(stringD[0]);
        Double D1 = new Double(stringD[1]);
        Double FloatD = D0 / D1;

        String[] stringM = DMS[1].split("/", 2);
        Double M0 = new Double(stringM[0]);
        Double M1 = new Double(stringM[1]);
        Double FloatM = M0 / M1;

        String[] stringS = DMS[2].split("/", 2);
        Double S0 = new Double(stringS[0]);
        Double S1 = new Double(stringS[1]);
        Double FloatS = S0 / S1;

        result = new Double(FloatD + (FloatM / 60) + (FloatS / 3600));

        return result;
    }

    /**
     * Starts the Baidu client used for later location rows, creating it and its listener on first
     * use. Each fix with an address sets currentLocation and adds a checked location row, and the
     * client stops after every fix. Another start is needed for the next row.
     */
    public void refreshLocationBaidu() {
        if (mLocClient == null) {
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    String strAddress = bdLocation.getAddrStr();
                    if (strAddress != null && strAddress.length() > 0) {
                        currentLocation = strAddress;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addTag(TAG_LOC, null, true, false);
                            }
                        });
                    }
                    mLocClient.stop();
                }

                @Override
                public void onConnectHotSpotMessage(String s, int i) {

                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(3000);
            option.setIsNeedAddress(true);
            mLocClient.setLocOption(option);

        }
        mLocClient.start();
    }

    /**
     * addTag runs this on a worker thread. It sets currentLocation every time, to an empty string
     * when nothing was found. addTag then falls back to param.
     */
    public void refreshLocation() {
        // Stays empty whenever no address is found. The assignment at the end then clears any
        // earlier address.
        String address = "";

        if (checkPermission()) {
            // The branches depend on EXIF data and checkLocation. The first row with EXIF uses the
            // photo's position. With EXIF, the second row uses the last network position and later
            // rows get nothing. Without EXIF, row 0 uses the network position and later rows get
            // nothing.
            if (readingExif(mCurrentPhoto) && checkLocation == 0) {
                Geocoder geocoder = new Geocoder(QRActivity.this);
                try {
                    List<Address> addresses = geocoder.getFromLocation(exif_lat, exif_lon, 1);
                    if (addresses != null && addresses.size() > 0) {
                        address = addressText(addresses.get(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }
            } else if (checkLocation != 1 && readingExif(mCurrentPhoto)) {
                address = "";
            } else if (checkLocation > 0) {
                // Reached with checkLocation 1 and EXIF data, or any count above 0 without it.
                // readingExif runs again here, so the photo's EXIF is read up to three times per
                // call.
                if (readingExif(mCurrentPhoto)) {
                    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    mLocationProvider = LocationManager.NETWORK_PROVIDER; // 네트워크로 부터 위치 수신

                    Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
                    if (location != null) {
                        double lat = location.getLatitude();
                        double lon = location.getLongitude();
                        Geocoder geocoder = new Geocoder(QRActivity.this);
                        try {
                            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                            if (addresses != null && addresses.size() > 0) {
                                address = addressText(addresses.get(0));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            PLog.e(Log.getStackTraceString(new Throwable()));
                        }
                    }
                } else {
                    address = "";
                }
            } else {
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                mLocationProvider = LocationManager.NETWORK_PROVIDER; // 네트워크로 부터 위치 수신

                Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
                if (location != null) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    Geocoder geocoder = new Geocoder(QRActivity.this);
                    try {
                        List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                        if (addresses != null && addresses.size() > 0) {
                            address = addressText(addresses.get(0));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                }
            }
        } else {
            requestPermission();
        }

        // Written on the worker thread. addTag reads it in the runnable that runOnUiThread posts
        // after this method returns.
        currentLocation = address;
    }

    /**
     * Region, city, street and number, space-separated, leaving out the parts the address lacks.
     */
    private static String addressText(Address a) {
        return (a.getAdminArea() == null ? "" : a.getAdminArea() + " ")
                + (a.getLocality() == null ? "" : a.getLocality() + " ")
                + (a.getThoroughfare() == null ? "" : a.getThoroughfare() + " ")
                + (a.getFeatureName() == null ? "" : a.getFeatureName());
    }

    /**
     * Reuses the single Toast, so a new message replaces the one on screen.
     */
    private void showToast(String toastStr) {
        if (mToast == null) {
            mToast = Toast.makeText(QRActivity.this, toastStr, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(toastStr);
        }
        mToast.show();
    }

    /**
     * Returns the primary UI locale as a string such as "el_GR". From Android N it reads the first
     * entry of the locale list, and before that the single locale field.
     */
    private String getLocationCode() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getApplicationContext().getResources().getConfiguration().locale;
        }

        return locale.toString();
    }
}
