/*
 * Shared numeric and string constants for the printer app. Most are Message.what codes: 1001–1010
 * for connection control, 2001–2002 for connection errors, 3001–3023 for packet commands and
 * notifications, and 5000–5004 for update and download progress. The rest cover update and
 * firmware targets, image filter indices, command types, a permission request code and sizes.
 * Small numbers are reused across groups: 0 is MSG_NULL, UPDATE_TMD, NORMAL_FW and
 * FILTER_ORIGINAL. A value therefore only means something alongside the constant group it came
 * from.
 */
package com.sec.dsg.printer.utils;

public class Constants {

    //Server Constants
    public static final int MSG_STARTSERVER = 1001;
    public static final int MSG_STARTCLIENT = 1002;
    public static final int MSG_CONNECT = 1003;
    public static final int MSG_DISCONNECT = 1004;
    /**
     * AutoTimeOff sends this code with msg.obj set to the byte array to write.
     */
    public static final int MSG_PUSHOUT_DATA = 1005;
    public static final int MSG_NEW_CLIENT = 1006;
    public static final int MSG_FINISH_CONNECT = 1007;
    public static final int MSG_PULLIN_DATA = 1008;
    public static final int MSG_REGISTER_ACTIVITY = 1009;
    public static final int MSG_WAIT = 1010;

    public static final int MSG_SELECT_ERROR = 2001;

    public static final int MSG_BROKEN_CONN = 2002;

    /**
     * These two values fill the gaps at 3006 and 3023 in the packet numbering below. Together they
     * make the 30xx codes run from 3001 to 3023 with no repeats.
     */
    public static final int COMMAND_ACK_GET_INFO = 3006;
    public static final int COMMAND_ACK_GET_DETAILED_INFO = 3023;


    public static final String MSG_CONTENT = "msg";
    public static final String MSG_SENDER = "sender";
    public static final String MSG_TIME = "time";

    public static final String CAT_LOCATION = "LocationRule";
    public static final String LAB_HOME = "HomeRule";
    public static final String LAB_WORK = "WorkRule";
    public static final String LAB_OTHER = "OtherRule";
    public static final String ACT_CREATE = "Create";
    public static final String ACT_DELETE = "Delete";


    // packet
    public static final int MSG_ERROR_MSG_ACK_OK = 3001;
    public static final int NOTI_RECV_START = 3002;
    public static final int MSG_ERROR_OCCUR = 3003;
    public static final int NOTI_RECV_END = 3004;
    public static final int NOTI_LED_SCENE = 3005;

    public static final int NOTI_PRINT_START = 3007;
    public static final int NOTI_PRINT_END = 3008;
    public static final int NOTI_UPG_START = 3009;
    public static final int NOTI_UPG_END = 3010;
    public static final int NOTI_COOLING_START = 3011;
    public static final int NOTI_COOLING_END = 3012;
    public static final int NOTI_BAT_LOW_START = 3013;
    public static final int NOTI_BAT_LOW_END = 3014;
    public static final int NOTI_PAPER_EMPTY_START = 3015;
    public static final int NOTI_PAPER_EMPTY_END = 3016;
    public static final int MSG_ERROR_MSG_ACK_OK_UPG = 3017;
    public static final int MSG_ERROR_OCCUR_UPDATE = 3018;
    public static final int NOTI_PAPER_JAM = 3019;
    public static final int NOTI_MISSFEEDING = 3020;
    public static final int NOTI_DATA_ERROR = 3021;
    public static final int NOTI_MISMATCH = 3022;

    /**
     * The update codes run from 5000 to 5004, with 5002 declared separately below.
     */
    public static final int MSG_DEVICE_PREPARING_UPDATE = 5000;
    public static final int MSG_PROGRESSIVEBAR_DOWNLOAD = 5001;
    public static final int MSG_DEVICE_PREPARING_UPDATE_TMD = 5003;
    public static final int MSG_DEVICE_UPDATE_FAIL = 5004;

    public static final int MSG_DOWNLOAD_COMPLETE = 5002;

    public static final int UPDATE_TMD = 0;
    public static final int UPDATE_FW = 1;

    public static final int NORMAL_FW = 0;
    public static final int TEST_FW = 1;

    public static final int MSG_NULL = 0;

    /**
     * Resolved at class load from this class's Java package, so it yields
     * com.sec.dsg.printer.utils and not the application id returned by Context.getPackageName.
     */
    public static final String PACKAGE_NAME = Constants.class.getPackage().getName();

    /**
     * 10240000 is 10000 × 1024 bytes.
     */
    public static final int STORAGE_SIZE = 10240000; //10000kb

    /**
     * 512 × 1024 = 524288, so the default, FW and TMD command types are 524288, 524289 and 524290.
     */
    public static final int COMMAND_TYPE_DEFAULT = 512*1024;
    public static final int COMMAND_TYPE_FW = 512*1024 + 1;
    public static final int COMMAND_TYPE_TMD = 512*1024 + 2;


    /**
     * Filter ids run contiguously from 0 to 12, so they can index a 13-entry array in this order.
     */
    public static final int FILTER_ORIGINAL = 0;
    public static final int FILTER_SEPIA = 1;
    public static final int FILTER_HDR = 2;
    public static final int FILTER_RETRO = 3;
    public static final int FILTER_BLACK_WHITE = 4;
    public static final int FILTER_INSTAFIX = 5;
    public static final int FILTER_INVERT = 6;
    public static final int FILTER_TESTINO = 7;
    public static final int FILTER_ANSEL = 8;
    public static final int FILTER_CYANO = 9;
    public static final int FILTER_GEORGIA = 10;
    public static final int FILTER_SAHARA = 11;
    public static final int FILTER_XPRO = 12;

    /**
     * Android hands this code back to the permission result callback, which uses it to match the
     * storage permission request.
     */
    public static final int MY_PERMISSION_REQUEST_STORAGE = 9999;

    public static final int MSG_SIZE = 50;

}
