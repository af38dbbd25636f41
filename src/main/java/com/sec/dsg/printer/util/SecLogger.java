/*
 * Sends usage and status records to a separate logging provider app as an explicit broadcast. Each
 * public overload only fills in whichever of extra and value it lacks with null and picks the
 * usage or status action. It then hands off to the private insertLog, which sends only when
 * getVersionOfContextProviders reports version 2 or higher. The record is a ContentValues row that
 * always carries the caller's package name and the feature string, plus extra and value when
 * given. Nothing is cached, so every log call repeats the package lookup. The constants are the
 * strings callers pass as feature and extra.
 */
package com.sec.dsg.printer.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SecLogger {

    /**
     * Key under which the whole ContentValues row is attached to the broadcast intent; the
     * receiver reads the row from this one extra rather than from separate extras.
     */
    private static final String EXTRA_DATA = "data";
    /**
     * Used twice: as the package whose versionCode gates sending, and as the explicit target of
     * every broadcast through setPackage.
     */
    private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";
    /**
     * Action chosen when status is true, that is for every insertStatusLog overload.
     */
    private static final String REPORT_APP_STATUS_SURVEY = "com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY";
    /**
     * Action chosen when status is false, that is for every insertLog overload.
     */
    private static final String USE_APP_FEATURE_SURVEY = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    private static final String TAG = SecLogger.class.getSimpleName();

    /**
     * insertLog does not check feature or extra against any of these constants, so any string,
     * including one not declared here, is sent unchanged.
     */
    public static final String GSIM_MULTI_IMAGE_PRINT = "MULP";
    public static final String GSIM_MASKING_RATIO = "MASK";                 /* Selected ratio in Masking printing menu */
    public static final String SIZE_25x30 = "25x30";                        /* Selected size in Masking printing menu */
    public static final String SIZE_30x40 = "30x40";
    public static final String SIZE_40x50 = "40x50";
    public static final String SIZE_50x70 = "50x70";
    public static final String RATIO_3_4 = "3_4";                           /* 3:4 */
    public static final String RATIO_1_1 = "1_1";                           /* 1:1 */
    public static final String RATIO_9_16 = "9_16";                         /* 9:16 */

    public static final String GSIM_EXTENDED_HOME = "EXHM";                 /* Selected "Extended Home" menu */
    public static final String HELP_SUITABLE_TEMPLATES = "suitable templates";
    public static final String HELP_USING_PEN_DRAWING = "using pen drawing";
    public static final String HELP_QR_PLAY = "qr play";
    public static final String HELP_TAG_AND_PRINT = "tag and print";

    public static final String GSIM_USING_HELP_GUIDE = "HELP";              /* Application "Help guide" selected */
    public static final String MORE_PRINTING_HISTORY = "printing history";
    public static final String MORE_POSTING_TO_SNS = "posting to sns";
    public static final String MORE_PHOTO_TO_PRINT = "more photo to print";

    public static final String GSIM_FIRMWARE_UPDATE = "FOTA";               /* Firmware update */
    public static final String FOTA_DOWNLOAD_FROM_WEB_FAILED = "binary download from web failed";
    public static final String FOTA_UPDATE_TO_DEVICE_FAILED = "update firmware into device failed";
    public static final String FOTA_UPDATED_ALREADY = "fota updated already";
    public static final String FOTA_SUCCESSED = "fota successed";

    public static final String GSIM_USING_APP_2_APP = "2APP";               /* If user print photos using 3rd party application */

    public static final String LOGO_INSTAGRAM = "instagram";                 /* If user clicked the sns logo */
    public static final String LOGO_GOOGLE_PHOTO = "google photo";
    public static final String LOGO_YOUTUBE = "youtube";
    public static final String LOGO_WECHAT = "wechat";
    public static final String LOGO_QQ = "tencentqq";
    public static final String LOGO_DEFAULT = "default";
    public static final String GSIM_SNS_SERVICE_LOGO = "SNS0";

    public static final String GSIM_PEN_EDIT = "PENE";                       /* "Pen edit" menu selected */
    public static final String GSIM_ONE_PHOTO_PRINT_COMPLETED = "OPPC";      /* "One photo print completed" */

    public static final String GSIM_ID_PIC_PHOTO_SIZE = "IDP0";              /* "ID picture photo size" selected */

    public static final String GSIM_QR_EDIT = "QRED";                      /* "Edit QR" button pressed */

    public static final String GSIM_MORE_TASK_IN_PRINTING = "MORE";        /* More Task In Printing */
    public static final String GSIM_SHOW_ENLARGED_THUMBNAIL = "ENTH";      /* Show enlarged thumbnail */
    public static final String GSIM_PRINTING_CANCEL = "CANC";              /* Printer cancel */
    public static final String GSIM_USING_COPY_LINK = "LINK";              /* If User tap Copy link in share list */
    public static final String CANCEL_ALL = "all";                          /* Cancel the printing all photos (String) */
    public static final String CANCEL_ONE_BY_ONE = "one by one";             /* Cancel the printing only front photo (String) */
    public static final String GSIM_PAGE_COUNT = "PGCT";                    /* Packet Send count before cancel occur */
    public static final String GSIM_FW_VERSION = "SVER";                    /* Print device FW version */
    public static final String GSIM_TMD_VERSION = "TMDV";                    /* Print device TMD version */
    public static final String GSIM_BUY_PAPER = "BUYP";                      /* Check out shop for buy paper clicked */

    public static final String GSIM_ERROR_PAPER_MISMATCH = "PGMM";          /* If Page Mismatch error occurred */
    public static final String GSIM_ERROR_LOW_BATTERY = "LOWB";             /* Start Low battery */
    public static final String GSIM_ERROR_COOLING_NOW = "COOL";             /* Start Cooling now */
    public static final String GSIM_ERROR_HIGH_TEMP = "HITP";               /* Start high temperature */
    public static final String GSIM_ERROR_LOW_TEMP = "LOTP";                /* Start low temperature */
    public static final String GSIM_ERROR_MESSAGE = "EROR";                 /* Last error message */
    public static final String GSIM_AUTO_POWER_OFF = "ATPF";                /* Auto power off setting value */
    public static final String AUTO_OFF_3MIN = "3min";
    public static final String AUTO_OFF_5MIN = "5min";
    public static final String AUTO_OFF_10MIN = "10min";
    public static final String GSIM_START_PHOTO_PRINTING = "STPP";         /* Start PhotoPrinting */

    public static final String GSIM_FIRST_DEVICE_CONNECTION = "FDCN";
    public static final String GSIM_TERMS_AND_CONDISTIONS = "TERM ";

    public static final String GSIM_TEMPLATE_TO_PRINT = "TEMP";
    public static final String TEMPLATE_SNS = "sns";
    public static final String TEMPLATE_BASIC = "basic";
    public static final String TEMPLATE_ID_PICTURES = "id pictures";
    public static final String TEMPLATE_MASKING = "masking";
    public static final String TEMPLATE_NAME_CARD = "name card";

    /*
     ************************************************************
     * Error Message
     ************************************************************
     */
    public static final String ERROR_UNKNOWN_ERROR = "unknown error";
    public static final String ERROR_PAPER_JAM = "paper jam";
    public static final String ERROR_PAPER_MISMATCH = "paper mismatch";
    public static final String ERROR_PAPER_MISFEEDING = "paper misfeeding";
    public static final String ERROR_HIGH_TEMPERATURE = "high temperature";
    public static final String ERROR_LOW_TEMPERATURE = "low temperature";
    public static final String ERROR_LOW_BATTERY = "low battery";
    public static final String ERROR_NO_PAPER = "no paper";
    public static final String ERROR_DATA_ERROR = "data error";
    public static final String ERROR_BUSY = "busy";
    public static final String ERROR_SMART_SHEET_FAILED = "smart sheet failed";
    public static final String ERROR_SYSTEM_ERROR = "system error";
    public static final String ERROR_WFD_DISCONNECTED = "wfd disconnected";
    public static final String ERROR_DATA_CANCELLED = "data cancelled";
    public static final String ERROR_COOLING_NOW = "cooling now";
    public static final String ERROR_BATTERY_FAULT = "battery fault";

    /*
     ************************************************************
     * Usage Message
     ************************************************************
     */
    public static final String START_CLICK_PRINT_BUTTON = "click print button";
    public static final String START_TAG_PRINT = "tag print";


    /**
     * Sends a usage record with only app_id and feature; the extra and value keys are left out of
     * the row.
     */
    public static void insertLog(Context context, String feature) {
        insertLog(context, feature, null, null, false);
    }

    /**
     * Sends a usage record with both extra and value; passing null for either drops that key from
     * the row.
     */
    public static void insertLog(Context context, String feature, String extra, String value) {
        insertLog(context, feature, extra, value, false);
    }

    /**
     * Sends a usage record with an extra but no value key.
     */
    public static void insertLog(Context context, String feature, String extra) {
        insertLog(context, feature, extra, null, false);
    }

    /**
     * Same as the feature-only insertLog, but it sends on the status action instead of the usage
     * action.
     */
    public static void insertStatusLog(Context context, String feature) {
        insertLog(context, feature, null, null, true);
    }

    /**
     * Status counterpart of the four-argument insertLog.
     */
    public static void insertStatusLog(Context context, String feature, String extra, String value) {
        insertLog(context, feature, extra, value, true);
    }

    /**
     * Status counterpart of the three-argument insertLog.
     */
    public static void insertStatusLog(Context context, String feature, String extra) {
        insertLog(context, feature, extra, null, true);
    }

    /**
     * Single path behind all six public overloads; status selects the action. Example: the
     * provider reports versionCode 1, so the check fails and nothing is sent or logged. If the
     * provider is absent the version is -1 and the call is likewise a silent no-op.
     */
    private static void insertLog(Context context, String feature, String extra, String value, boolean status) {

        // The lookup happens on every call, so logging from a tight loop repeats a PackageManager
        // query each time.
        if (getVersionOfContextProviders(context) >= 2) {
            try {
                ContentValues row = new ContentValues();
                row.put("app_id", context.getPackageName());
                row.put("feature", feature);
                // A null extra leaves the key out of the row entirely instead of storing a null
                // value under it.
                if (extra != null)
                    row.put("extra", extra);
                if (value != null)
                    row.put("value", value);

                Intent i;
                if (status) {
                    i = new Intent(REPORT_APP_STATUS_SURVEY);
                } else {
                    i = new Intent(USE_APP_FEATURE_SURVEY);
                }
                // Restricting the intent to the logger package keeps other installed apps from
                // receiving the row.
                i.setPackage(LOGGER_PACKAGE);
                i.putExtra(EXTRA_DATA, row);
                context.sendBroadcast(i);
            } catch (Exception e) {
                PLog.e("Error while using insertLog");
                PLog.e(e.toString());
            }
        }
    }

    /**
     * Identifies the version of context providers on the device.
     *
     * @return Version of the context provider, -1 if failed to fetch version.
     */
    public static int getVersionOfContextProviders(Context c) {
        // Stays -1 when the provider package is not installed, and callers treat -1 as too old to
        // send.
        int version = -1;
        PackageInfo pInfo = null;
        try {
            // Only versionCode is read from the returned PackageInfo.
            pInfo = c.getPackageManager().getPackageInfo(
                    LOGGER_PACKAGE, PackageManager.GET_META_DATA);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            /*
			 * if context providers is not found, version will remain -1 which
			 * results default behaviour
			 */
            PLog.d("Could not find ContextProvider");
        }

        // Logged on every call, including the not-found case, where it prints -1.
        PLog.d("getVersionOfContextProviders : " + version);

        return version;
    }
}
