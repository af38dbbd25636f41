/*
 * Fetches firmware and TMD update details and the buy-paper and manual links over HTTP GET, and
 * parses the JSON replies into public static fields that other code reads afterwards. getHttp does
 * each request and encodes failures as the strings "2", "3" and "4"; the recMsgJson overloads turn
 * those and the body into result codes 0 (parsed), 4 (request failed), 5 (null input) or 10
 * (unusable reply). isUpdateFirmware tries a primary firmware server and falls back to the other
 * on any failure code. Every call blocks on the network, and because results live in static
 * fields, a later call replaces the values of an earlier one.
 */
package com.sec.dsg.printer.network;

import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.CookieManager;

import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.util.PLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPacket
{
    /**
     * Filled by recMsgJson(String, int) from the "map" object of the firmware reply; they keep
     * earlier values when a reply cannot be parsed.
     */
    public static int      m_iFirmwareVersion;
    public static int      m_iTMDVersion;
    public static int      m_iUrgent;

    public static String   m_UpLoadUrlFirmware;
    public static String   m_UpLoadUrlTMD;
    public static String   m_strUpLoadVersion;
    public static String   m_strUpLoadVersionTMD;
    public static String   m_strFirmwarefile;
    public static String   m_strTMDfile;

    /**
     * Set by recMsgJson(String); after any failure both hold the same fixed fallback address.
     */
    public static String   m_strBuyPaperUrl;
    public static String   m_strManualUrl;

    /**
     * Content lengths the servers report for the firmware and TMD files: -1 when no length is
     * given, unchanged when the size request fails.
     */
    public static float    m_iDownLoadFileSize;
    public static float    m_iDownLoadFileSizeTMD;

    public static String   json_fwupdate_map;
    public static String   json_get_url_map;

    public static int      m_iSeqIndex = 0;
    public static int      m_iResult;

    public static final String   SEVER_URL="http://api.printer-service.example:80/";
    // Base URLs of the two update servers and of the URL lookup; a run points them at the stand-in server (README).
    public static String   FW_GLOBAL_URL = System.getProperty("printer.fw.global", "https://firmware-global.example");
    public static String   FW_CN_URL = System.getProperty("printer.fw.cn", "https://firmware-cn.example");
    public static String   API_URL = System.getProperty("printer.api", "http://api-dev.printer-service.example");

    // 펌웨어 업데이트 체크
    public static final int RECV_FWUPDATE_CHECK                 = 101;
    /**
     * Of these codes, only RECV_FWUPDATE_CHECK above is used in this class, as the success marker
     * inside both recMsgJson overloads.
     */
    public static final int RECV_APPUPDATE_CHECK                = 111;
    public static final int RECV_DELETE_QRCODE_RES              = 211;

    public static final int RECV_SAVE_STEP03_RES                = 171;

    /**
     * A primary-server request (flag 0) that ends in "2", "3" or "4" is repeated once against the
     * other server. If the fallback also fails, "4" gives 4, while "2" or "3" give 10 because they
     * are not valid JSON.
     */
    public static int isUpdateFirmware(int iVer, int iUpdateType, int iFwUpdateMode)
    {
        String strData = SEND_FWUPDATE_CHECK_SMP(0, iVer, iFwUpdateMode);

        if(strData!=null)
            if("2".equals(strData)||"3".equals(strData)||"4".equals(strData)) strData = SEND_FWUPDATE_CHECK_SMP(1, iVer, iFwUpdateMode);

        return recMsgJson(strData, iUpdateType);
    }

    // Firmware version 정보 가져오기
    private static String SEND_FWUPDATE_CHECK_SMP(int flag, int iVer, int iFwUpdateMode)
    {
        String strUrl;

        if(AppCore.getInstance().isGooglePlay())
        {
            if(flag==0)
            {
                if(iFwUpdateMode==0)
                    strUrl = FW_GLOBAL_URL + "/smp_firmware/fw.txt";   // 실서버
                else
                    strUrl = FW_GLOBAL_URL + "/smp_firmware/test/test_fw.txt";  // Test서버
            }
            else
            {
                if(iFwUpdateMode==0)
                    strUrl = FW_CN_URL + "/smp_firmware/fw.txt";   // 실서버
                else
                    strUrl = FW_CN_URL + "/smp_firmware/test/test_fw.txt";  // Test서버
            }
        }
        else
        {
            if(flag==0)
            {
                if(iFwUpdateMode==0)
                    strUrl = FW_CN_URL + "/smp_firmware/fw.txt";  // 실서버
                else
                    strUrl = FW_CN_URL + "/smp_firmware/test/test_fw.txt";  // Test서버
            }
            else
            {
                if(iFwUpdateMode==0)
                    strUrl = FW_GLOBAL_URL + "/smp_firmware/fw.txt";  // 실서버
                else
                    strUrl = FW_GLOBAL_URL + "/smp_firmware/test/test_fw.txt";  // Test서버
            }
        }

        return getHttp(strUrl);
    }

    /**
     * Requests the link lookup for language lan and returns the codes of recMsgJson(String); the
     * link fields are set either way, to fallback values on failure.
     */
    public static int getBuypaperUrl(String lan)
    {
        String strData = SEND_BUYPAPER_CHECK(lan);
        PLog.i("*** isUpdateFirmware : " + strData);


        return recMsgJson(strData);
    }

    /**
     * Line breaks are stripped first because getHttp ends every line with "\n". The top-level
     * object needs a "map" entry whose text is parsed again as an object holding firmware,
     * firmware_url, tmd, tmd_url and urgent. A full parse also fetches both file sizes, two more
     * network round trips.
     */
    public static int recMsgJson(String strData, int updateType)
    {
        String  Json;
        JSONObject fw_tmd_update_json=null;
        JSONObject fw_tmd_update_data_map;

        int iProtocol = 0;

        // Null input gives 5 and the bare failure code "4" gives 4; "2" and "3" go on, fail JSON
        // parsing and give 10.
        if(strData==null) return 5;
        else if(strData.equals("4")) return 4;

        strData = strData.replace("\n", "");

        strData = strData.replace("\r","");

        PLog.i("*** recMsgJson : " + strData);

        Json = strData;

        try {
            fw_tmd_update_json = new JSONObject(Json);
            PLog.i("@@@@@ fw_tmd_update_json : " + fw_tmd_update_json);
        } catch (JSONException e) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        }

        if(fw_tmd_update_json!=null)
        {
            json_fwupdate_map = null;
            try {
                json_fwupdate_map = fw_tmd_update_json.getString("map");
            } catch (JSONException e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }
            if(json_fwupdate_map!=null)
            {
                try
                {
                    fw_tmd_update_data_map = new JSONObject(json_fwupdate_map );

                    // Cleared before reading, so a reply that fails partway leaves the URLs read
                    // so far set and the rest null, while version and name fields from an earlier
                    // reply may remain.
                    m_UpLoadUrlFirmware = null;
                    m_UpLoadUrlTMD = null;

                    m_UpLoadUrlFirmware = fw_tmd_update_data_map.getString("firmware_url");
                    // The version loses its dots to form a number: "1.2.3" becomes 123, and
                    // m_strUpLoadVersion becomes "V.1.2.3". A value that is still not numeric
                    // throws NumberFormatException, which the JSONException handler does not
                    // catch.
                    m_iFirmwareVersion = Integer.parseInt(fw_tmd_update_data_map.getString("firmware").replace(".",""));
                    m_strUpLoadVersion = "V." + fw_tmd_update_data_map.getString("firmware");
                    // The file name is the text after the last slash, so ".../fw/pkg.bin" gives
                    // "pkg.bin"; with no slash, lastIndexOf returns -1 and the whole URL is used.
                    int iPos = m_UpLoadUrlFirmware.lastIndexOf("/");
                    m_strFirmwarefile = m_UpLoadUrlFirmware.substring(iPos+1, m_UpLoadUrlFirmware.length());

                    m_iUrgent = Integer.parseInt(fw_tmd_update_data_map.getString("urgent"));

                    m_iTMDVersion = Integer.parseInt(fw_tmd_update_data_map.getString("tmd"));
                    m_UpLoadUrlTMD = fw_tmd_update_data_map.getString("tmd_url");
                    m_strUpLoadVersionTMD = fw_tmd_update_data_map.getString("tmd");

                    int iPosTMD = m_UpLoadUrlTMD.lastIndexOf("/");
                    m_strTMDfile = m_UpLoadUrlTMD.substring(iPosTMD+ 1, m_UpLoadUrlTMD.length());

                    PLog.i("$$$ firmware : " + fw_tmd_update_data_map.getString("firmware"));
                    PLog.i("$$$ tmd : " + fw_tmd_update_data_map.getString("tmd"));
                    PLog.i("$$$ firmware_url : " + fw_tmd_update_data_map.getString("firmware_url"));
                    PLog.i("$$$ tmd_url : " + fw_tmd_update_data_map.getString("tmd_url"));
                    PLog.i("$$$ urgent : " + fw_tmd_update_data_map.getString("urgent"));

                    PLog.i("AIAu m_UpLoadUrlFirmware :" + m_UpLoadUrlFirmware);
                    PLog.i("AIAu m_iFirmwareVersion :" + m_iFirmwareVersion);
                    PLog.i("AIAu m_strUpLoadVersion :" + m_strUpLoadVersion);
                    PLog.i("AIAu m_strFirmwarefile :" + m_strFirmwarefile);
                    PLog.i("AIAu m_UpLoadUrlTMD :" + m_UpLoadUrlTMD);

                    getFwFileSize(m_UpLoadUrlFirmware);
                    getTmdFileSize(m_UpLoadUrlTMD);

                    iProtocol = RECV_FWUPDATE_CHECK;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }
            }
        }

        // Only a fully parsed map sets RECV_FWUPDATE_CHECK and returns 0; a missing map, bad JSON
        // or a missing key leaves iProtocol at 0 and returns 10.
        switch (iProtocol) {

            case RECV_FWUPDATE_CHECK:
                PLog.i("AIAu m_UpLoadUrlFirmware :" + m_UpLoadUrlFirmware);
                PLog.i("AIAu m_iFirmwareVersion :" + m_iFirmwareVersion);
                PLog.i("AIAu m_strUpLoadVersion :" + m_strUpLoadVersion);
                PLog.i("AIAu m_strFirmwarefile :" + m_strFirmwarefile);
                return 0;
            default:
                return 10;
        }

    }

    /**
     * Handles the link lookup reply the same way as the firmware overload: it strips line breaks,
     * reads "map", then parses it for buypaper_url and manual. Returns 5 for null, 4 for "4", 0 on
     * success and 10 otherwise.
     */
    public static int recMsgJson(String strData)
    {

        String  Json;
        JSONObject get_access_url_json=null;
        JSONObject get_access_url_data_map;

        int iProtocol = 0;

        if(strData==null) return 5;
        else if(strData.equals("4")) return 4;

        strData = strData.replace("\n", "");
        strData = strData.replace("\r","");

        Json = strData;

        try {
            get_access_url_json = new JSONObject(Json);
        } catch (JSONException e) {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        }

        if(get_access_url_json!=null)
        {
            json_get_url_map = null;
            try {
                json_get_url_map = get_access_url_json.getString("map");
            } catch (JSONException e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }

            if(json_get_url_map!=null)
            {
                try
                {
                    get_access_url_data_map = new JSONObject(json_get_url_map );
                    m_strBuyPaperUrl = get_access_url_data_map.getString("buypaper_url");
                    m_strManualUrl = get_access_url_data_map.getString("manual");

                    iProtocol = RECV_FWUPDATE_CHECK;
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }
            }
        }

        switch (iProtocol)
        {
            case RECV_FWUPDATE_CHECK:
                return 0;
            // Both links are reset here even if buypaper_url was already read from the reply
            // before a later key failed.
            default:

                m_strBuyPaperUrl = "http://www.vendor-home.example/";
                m_strManualUrl = "http://www.vendor-home.example/";

                return 10;
        }
    }


    /**
     * lan goes into the query string as given, with no encoding; the fixed parameters select
     * protocol smp and os 0.
     */
    public static String SEND_BUYPAPER_CHECK(String lan)
    {
        String strUrl;
        String protocolSMP="smp";

        strUrl = API_URL + "/api.php?cmd=getUrl&protocol="+protocolSMP+"&os=0&lan="+lan;

        return getHttp(strUrl);
    }

    /**
     * Returns the body with "\n" after each line, an empty string when the reply has no entity, or
     * a code on failure: "2" for a socket timeout, "3" for a connection pool timeout, "4" for any
     * other exception. A non-empty body always ends in a newline, so it can never equal one of
     * these codes.
     */
    @NonNull
    public static String getHttp(String strUrl)
    {
        String strData;
        HttpClient Client = null;

        try {
            CookieManager.getInstance().setAcceptCookie(true);

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Connecting and each wait for data are limited to 5000 ms apiece.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            Client = new DefaultHttpClient(httpParameters);

            HttpGet httpget = new HttpGet(strUrl);

            HttpResponse response = Client.execute(httpget);
            HttpEntity httpEntity = response.getEntity();
            StringBuilder total = new StringBuilder();
            String line;

            if (httpEntity != null)
            {
                // Buffering the entity reads the whole response into memory before the lines are
                // split.
                BufferedHttpEntity buf = new BufferedHttpEntity(httpEntity);
                InputStream is = buf.getContent();

                // Read response into a buffered stream
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                while ((line = r.readLine()) != null) {
                    total.append(line).append("\n");
                }
                r.close();
                is.close();
            }

            strData = total.toString();
        }
        catch (SocketTimeoutException e)
        {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
            strData ="2";
        }
        catch (ConnectionPoolTimeoutException e)
        {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
            strData ="3";
        }
        catch (Exception ex) {
            ex.printStackTrace();
            strData ="4";
        }
        finally {
            // A new client is made per call, so its connection manager is shut down here on every
            // path, failures included.
            if (Client != null) Client.getConnectionManager().shutdown();
        }
        return strData;
    }


    /**
     * Opens a connection only to read the firmware file's declared length, stores it in
     * m_iDownLoadFileSize and returns that field. On IOException, a malformed URL included, the
     * field keeps its earlier value and that is returned.
     */
    public static float getFwFileSize(String sv_UpLoadUrl)
    {
        URL url;
        URLConnection conn;
        {
            try {
                url = new URL(sv_UpLoadUrl);
                conn = (URLConnection) url.openConnection();

                conn.connect();
                m_iDownLoadFileSize = conn.getContentLength();
                if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }

        }
        return m_iDownLoadFileSize;
    }

    /**
     * Works like getFwFileSize, but for the TMD file and the m_iDownLoadFileSizeTMD field.
     */
    public static float getTmdFileSize(String sv_UpLoadUrlTMD)
    {
        URL url;
        URLConnection conn;
        {
            try {
                url = new URL(sv_UpLoadUrlTMD);
                conn = (URLConnection) url.openConnection();

                conn.connect();
                m_iDownLoadFileSizeTMD = conn.getContentLength();
                if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }

        }
        return m_iDownLoadFileSizeTMD;
    }
}
