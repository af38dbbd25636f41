/*
 * Carries TCP traffic between the app and a peer over non-blocking NIO channels, either as a
 * client that connects to a host on port 12345 or as a server that listens on port 1080. Starting
 * one role first closes the other, and each role opens its own Selector that is handed to a
 * SelectorAsyncTask on the shared thread pool; the public onNewClient, onFinishConnect, onDataIn
 * and onBrokenConn methods update the channel state for channel events. Outgoing bytes go through
 * pushOutData, which picks sendDataToServer or pubDataToAllClients from the shared mApp.mIsServer
 * flag, and both end in writeData. Incoming client data is split, saved to a file or handed to a
 * new PrintConnectMgr, while the two setDeviceSystem methods decode device status byte arrays into
 * PrintConnectMgr static fields and preferences.
 */
package com.sec.dsg.printer.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.FileUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.utils.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Tcp connection manager
 * 
 * - server selector operation - server socket operation - client selector
 * operation - socket client operation - data publisher server -> clients :
 * server recv data -> server pub to all remote clients
 */
public class ConnectionManager {
    private static final String TAG = "PTP_ConnMan";
    /**
     * registered remote client in server: <ip, server-client-socket-channel> !!
     * mClientChannels now is only used in server
     */
    private Map<String, SocketChannel> mClientChannels = new HashMap<String, SocketChannel>();
    /**
     * client event selector
     */
    private Selector mClientSelector = null;
    /**
     * server event selector
     */
    private Selector mServerSelector = null;
    /**
     * server socket channel
     */
    private ServerSocketChannel mServerSocketChannel = null;

    /**
     * socket channel, either as server-client or main-client-to-server
     */
    private SocketChannel mClientSocketChannel = null;

    /**
     * Local end of the client socket. startClientSelectorInter stores its host name,
     * onFinishConnect stores its numeric address text, and closeClient resets it to null.
     */
    String mClientAddr = null;

    /**
     * Address text the server socket is bound to, or "Master" for the IPv4 wildcard; null while no
     * server runs.
     */
    String mServerAddr = null;
    /**
     * AppCore instance, for accessing the app context
     */
    AppCore mApp;
    /**
     * host connection service
     */
    ConnectionService mService;

    /**
     * Last value given to setCommandType. writeData reads it only after a failed write, so the
     * FOTA failure log reflects the most recently set command, not necessarily the bytes being
     * written.
     */
    private int mCommandType = 0;

    public boolean wifiStatus;

    /**
     * The cast throws ClassCastException if the service's Application is not an AppCore.
     */
    public ConnectionManager(ConnectionService service) {
        mService = service;
        mApp = (AppCore) mService.getApplication();
    }

    public void setCommandType(int type) {
        mCommandType = type;
    }

    /**
     * These JVM properties are read by the networking layer, which may cache them, so calling this
     * after sockets are already in use may not change the address family.
     */
    public void configIPV4() {
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    /**
     * The channel is non-blocking and bound to every local address on the given port; if bind
     * fails, for example because the port is taken, the channel is closed before the IOException
     * is rethrown.
     */
    public static ServerSocketChannel createServerSocketChannel(int port) throws IOException {
        ServerSocketChannel ssChannel = null;
        try {
            ssChannel = ServerSocketChannel.open();
            ssChannel.configureBlocking(false);
            ServerSocket serverSocket = ssChannel.socket();
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException e1) {
            if (ssChannel != null) {
                ssChannel.close();
            }
            throw e1;
        }
        return ssChannel;
    }

    /**
     * The connect is non-blocking, so the returned channel is usually still pending; callers must
     * complete it with finishConnect, as connectTo does.
     */
    public static SocketChannel createSocketChannel(String hostName, int port) throws IOException {
        SocketChannel sChannel = null;
        try {
            sChannel = SocketChannel.open();
            sChannel.configureBlocking(false);
            sChannel.connect(new InetSocketAddress(hostName, port));
        } catch (IOException e) {
            if (sChannel != null) {
                sChannel.close();
            }
            throw e;
        }
        return sChannel;
    }

    /**
     * Connects to the host, busy-waiting until the connection completes.
     */
    public SocketChannel connectTo(String hostname, int port) throws Exception {
        SocketChannel sChannel = createSocketChannel(hostname, port);
        try {
            // finishConnect returns false while the handshake is pending, so this loop spins the
            // calling thread with no timeout until the connection succeeds or throws.
            while (!sChannel.finishConnect())
                ;
        } catch (IOException e) {
            if (sChannel != null) {
                sChannel.close();
            }
            throw e;
        }
        return sChannel;
    }

    /**
     * Closes the server and starts the client selector, retrying once after
     * 500 ms if the first attempt fails.
     */
    public int startClientSelector(String host) {
        // Returns 0 on success or -1 when both attempts fail; the server side is always closed
        // first, even when connecting then fails.
        int result;
        closeServer();

        result = startClientSelectorInter(host);
        if (result == -1) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt during the pause is only printed, and the second attempt still
                // runs.
                e.printStackTrace();
            }
            result = startClientSelectorInter(host);
        }

        return result;
    }

    /**
     * Connects to port 12345 blocking in connectTo, then registers the channel for OP_READ.
     * Registration needs a non-blocking channel, which createSocketChannel provides. On any
     * failure the partial channel and selector are closed, the client fields and mApp.mSocketCh
     * are set to null, and -1 is returned.
     */
    private int startClientSelectorInter(String host) {
        SocketChannel sChannel = null;
        Selector clientSelector = null;
        try {
            sChannel = connectTo(host, 12345);
            clientSelector = Selector.open();
            sChannel.register(clientSelector, SelectionKey.OP_READ);
        } catch (Exception e) {
            e.printStackTrace();
            // This logs the stack of a new Throwable, meaning the current call site; the caught
            // exception itself is printed on the line above.
            PLog.e(Log.getStackTraceString(new Throwable()));
            if (sChannel != null) {
                try {
                    sChannel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (clientSelector != null) {
                try {
                    clientSelector.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            mApp.mSocketCh = null;
            mClientSelector = null;
            mClientSocketChannel = null;
            return -1;
        }
        // Fields are assigned only after registration succeeded, so a failed attempt never leaves
        // a half-set client.
        mClientSelector = clientSelector;
        // bind socket with app access interface
        mApp.mSocketCh = sChannel;
        mClientSocketChannel = sChannel;
        // getHostName on the local address may do a reverse name lookup on the calling thread.
        mClientAddr = mClientSocketChannel.socket().getLocalAddress().getHostName();
        mApp.clearMessages();
        PLog.d("startClientSelector : started: " + mClientSocketChannel.socket().getLocalAddress().getHostAddress());
        // From here the selector is driven by the task; closeClient closes the selector when the
        // client is torn down.
        new SelectorAsyncTask(mService, mClientSelector)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return 0;
    }

    // server operation
    public int startServerSelector() {
        ServerSocketChannel sServerChannel;
        int result = 0;
        closeClient();
        try {
            sServerChannel = createServerSocketChannel(1080);
            mServerSocketChannel = sServerChannel;
            mServerAddr = mServerSocketChannel.socket().getInetAddress().getHostAddress();
            // A socket bound with only a port reports the wildcard address. Only the IPv4 text
            // form is compared, so an IPv6 wildcard such as "::" is kept unchanged.
            if ("0.0.0.0".equals(mServerAddr)) {
                // bound to the wildcard address
                mServerAddr = "Master";
            }
            mServerSelector = Selector.open();
            // register op accept
            // and, obtain the selection key
            SelectionKey skey = sServerChannel.register(mServerSelector, SelectionKey.OP_ACCEPT);
            // attach user object to the selection key
            skey.attach("accept_channel");
            // Set only after registration succeeded. onBrokenConn, onDataIn, pubDataToAllClients
            // and pushOutData all read this flag to decide which role they act in.
            mApp.mIsServer = true;
            PLog.d("startServerSelector : started: " + sServerChannel.socket().getLocalSocketAddress().toString());
            new SelectorAsyncTask(mService, mServerSelector)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            PLog.e("startServerSelector : exception: " + e.toString());
            result = -1;
        }

        return result;
    }

    public void onSelectorError() {
        // Only logs; no channel or flag is reset here.
        PLog.e(" onSelectorError : do nothing for now.");
    }

    /**
     * Does nothing when no server channel exists.
     */
    public void closeServer() {
        if (mServerSocketChannel != null) {
            try {
                mServerSocketChannel.close();
                mServerSelector.close();
            } catch (Exception e) {
                // The finally block still runs before this return, so the role flag, fields and
                // client map are reset even when closing fails; only the selector close may be
                // skipped.
                return;
            } finally {
                mApp.mIsServer = false;

                mServerSocketChannel = null;
                mServerSelector = null;
                mServerAddr = null;
                mClientChannels.clear();
            }

        }
    }

    /**
     * client operation
     * 
     * close the channel and its selector, the relating state fields are reset
     * immediately for future use
     */
    public void closeClient() {
        // Does nothing when no client channel is set. As in closeServer, the finally block runs
        // even when close throws, so the fields are always reset to null.
        if (mClientSocketChannel != null) {
            try {
                mClientSocketChannel.close();
                mClientSelector.close();
            } catch (Exception e) {
                return;
            } finally {
                // channel is registered in selector, it is cancelled too
                mClientSocketChannel = null;
                mClientSelector = null;
                mClientAddr = null;
            }

        }
    }

    /**
     * Handles a broken connection and closes its channel.
     */
    public void onBrokenConn(SocketChannel schannel) {
        // if server, broken connection is removed from the server registry
        // if client, the client channel is closed
        try {
            // The map key is the remote host address, the same key onNewClient uses.
            String peeraddr = schannel.socket().getInetAddress().getHostAddress();
            if (mApp.mIsServer) {
                mClientChannels.remove(peeraddr);
                PLog.d("onBrokenConn : client down: " + peeraddr);
            } else {
                PLog.d("onBrokenConn : set null client channel after server down: " + peeraddr);
                // closeClient already closes the main client channel. The close below then has no
                // further effect, because closing a closed channel does nothing.
                closeClient();
            }
            schannel.close();
        } catch (Exception e) {
            // let the main activity disconnect
            PLog.e("onBrokenConn: close channel: " + e.toString());
            // Any exception from the address lookup or the close ends here, and the main activity
            // is told to disconnect if it exists.
            if (AppCore.mainActivity != null) {
                AppCore.mainActivity.disconnect();
            }
        }
    }

    /**
     * on server only: add in the registry table
     * 
     * @param schannel
     */
    public void onNewClient(SocketChannel schannel) {
        // Keyed by remote IP only, so a second connection from the same address replaces the first
        // in the map, and only the newest one receives published data.
        String ipaddr = schannel.socket().getInetAddress().getHostAddress();
        PLog.d("onNewClient : server added remote client: " + ipaddr);
        mClientChannels.put(ipaddr, schannel);
    }

    // client: connection established
    public void onFinishConnect(SocketChannel schannel) {
        // Records the channel and its local address but does not touch mClientSelector.
        String clientaddr = schannel.socket().getLocalAddress().getHostAddress();
        String serveraddr = schannel.socket().getInetAddress().getHostAddress();
        PLog.d("onFinishConnect : client connect to server succeed : " + clientaddr + " -> " + serveraddr);
        mClientSocketChannel = schannel;
        mClientAddr = clientaddr;
    }

    /**
     * Handles data received on a channel: the server forwards it to the other
     * clients; the client saves data longer than 64 bytes to a log file and
     * passes packets to the receive manager.
     */
    public void onDataIn(SocketChannel schannel, byte[] data) {
        // 이쪽으로 리턴왔으니까 이 데이터를 로컬 레시브 메니저에게 던지면 되겠네
        PLog.d("connection onDataIn : " + Arrays.toString(data));
        // As server, data is first forwarded to every other client and then fed to a fresh
        // PrintConnectMgr. Because a new receiver is built on each call, no receiver state carries
        // over between calls through this instance.
        if (mApp.mIsServer) {
            // server pub data to client
            pubDataToAllClients(data, schannel);
            // server in local recv mgr
            PrintConnectMgr receiveManager = new PrintConnectMgr();
            receiveManager.Recv_Packet_Data(data, (short)0x20);
            
        } else {
            PLog.d("서버가 아닙니다. : " + data);
            PrintConnectMgr receiveManager = new PrintConnectMgr();
            // The client branch splits on length: more than 64 bytes are saved whole to a file and
            // never reach the receiver, exactly 64 are split into two 32-byte packets, and
            // anything shorter, including an empty array, is passed on whole.
            if(data.length > 64) {
                AppCore.getInstance().checkMyPath();
                String file_path = PhotoManager.FWLOG_FILE_PATH;
                
                // The pattern yields 17 digits, so the file name is those digits plus ".txt"; two
                // payloads arriving in the same millisecond get the same name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                        Locale.getDefault());
                Date date = new Date();
                String strDate = dateFormat.format(date);
                String file_name = strDate + ".txt";

                FileUtil.saveLogTextToFileCache(mApp.getApplicationContext(), data, file_path, file_name);
            } else if(data.length == 64){
                // two 32-byte packets
                byte[] resultByte = new byte[32];
                byte[] resultByte2 = new byte[32];
                int j = 0;
                // Bytes 0 to 31 go to the first packet and bytes 32 to 63 to the second, with j
                // rebasing the second copy to index 0.
                for(int i = 0; i < 32; i++){
                    resultByte[i] = data[i];
                }
                
                for(int i = 32; i < 64; i++){
                    resultByte2[j] = data[i];
                    j++;
                }
                // the order of the two packets depends on byte 5 of the first one
                if(resultByte[5] == (byte)0x02){
                    receiveManager.Recv_Packet_Data(resultByte, (short) 0x20);
                    receiveManager.Recv_Packet_Data(resultByte2, (short) 0x20);
                } else {
                    receiveManager.Recv_Packet_Data(resultByte2, (short) 0x20);
                    receiveManager.Recv_Packet_Data(resultByte, (short) 0x20);
                }
            } else if (receiveManager.Recv_Packet_Data(data, (short) 0x20)) {
               
            }
        }

    }

    /**
     * Writes the data to the channel in chunks of up to 1024 bytes. On failure
     * the connection is treated as broken.
     * 
     * @return always 0
     */
    private int writeData(SocketChannel sChannel, byte[] jsonString) {
        // nwritten is never updated, so every caller receives 0 whether or not the write
        // succeeded.
        int nwritten;
        // reset written size
        nwritten = 0;
        ByteBuffer byteBuf = ByteBuffer.wrap(jsonString);
        InputStream byteInput = null;
        try {
            byteInput = new ByteArrayInputStream(jsonString);
            ReadableByteChannel inChannel = Channels.newChannel(byteInput);
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            int read = 0;
            // read returns -1 once the input is exhausted, so an empty array writes nothing. For
            // example, 2500 bytes are sent as chunks of 1024, 1024 and 452.
            while ((read = inChannel.read(buffer)) > 0) {

                ((Buffer) buffer).rewind();
                ((Buffer) buffer).limit(read);

                while (read > 0) {
                    // A non-blocking write may take fewer bytes or none at all, so this loop keeps
                    // writing, spinning while the send buffer is full, until the chunk's count
                    // reaches zero.
                    read -= sChannel.write(buffer);
                }

                ((Buffer) buffer).clear();
            }

            ((Buffer) byteBuf).clear();
        } catch (Exception w) {
            PLog.e("writeData: exception : " + w.toString());
            // The failed channel is handed to onBrokenConn, which drops it from the server map or
            // closes the client.
            onBrokenConn(sChannel);
            if(mApp != null) {
                // FOTA commands
                if(mCommandType == 524289 || mCommandType == 524290) {
                    SecLogger.insertLog(mApp, "FOTA", "update firmware into device failed");
                }
            }
        } finally {
            if (byteInput != null) {
                try {
                    byteInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }
            }
        }

        return nwritten;
    }

    /**
     * Server only: sends the data to every registered client except the one it
     * came from.
     * 
     * @param msg :
     *        data
     * 
     */
    private void pubDataToAllClients(byte[] msg, SocketChannel incomingChannel) {
        // A null incomingChannel excludes no one, so every registered client receives the data.
        PLog.d("pubDataToAllClients : isServer ? " + mApp.mIsServer + " msg: " + Arrays.toString(msg));
        // server will pub them
        if (mApp.mIsServer) {
            // A copy is walked, since a failed write removes its client from the map.
            for (SocketChannel s : new ArrayList<SocketChannel>(mClientChannels.values())) {
                // not to send back to who gives the data
                if (s != incomingChannel) {
                    String peeraddr = s.socket().getInetAddress().getHostAddress();
                    PLog.d("pubDataToAllClients : Server pub data to:  " + peeraddr);
                    writeData(s, msg);
                }
            }
        }
    }

    /**
     * Pushes data out: as client to the server, retrying once after a second if
     * sending fails; as server to all clients.
     * 
     * @return 1 as client, 0 as server
     */
    public int pushOutData(byte[] commandByte) {

        // Returns 1 in the client role whatever happens, and 0 in the server role.
        int res = 1;

        if (!mApp.mIsServer) { // 클라이언트에서만 Command를 보냄.
            // Because writeData always returns 0, this only reports failure when there is no
            // client channel at all; a failed write counts as success here.
            if(sendDataToServer(commandByte)==0) {
                PLog.d("$$$$$ 데이터 전송 완료");
            }
            else {
                PLog.d("$$$$$ 소켓이 끊어져 데이터를 보낼 수 없음");
                // A Handler built without arguments binds to the current thread's Looper, so this
                // path throws at runtime if called from a thread that has none.
                Handler h = new Handler();
                h.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        PLog.d("Device is NULL startSearchDevice ****** :" + AppCore.targetDeviceAddress);
                        // The delayed retry runs once, and its result is ignored.
                        sendDataToServer(commandByte);
                    }
                }, 1000);
            }
        }
        // server: push data to all clients
        else {
            // A null incoming channel means no client is skipped.
            pubDataToAllClients(commandByte, null);
            res = 0; // reset op
        }
        return res;
    }
    /**
     * client is always with only one target server
     * 
     * @param jsonString
     * @return 1 if there is no channel, otherwise 0
     */
    private int sendDataToServer(byte[] jsonString) {
        // Returns 1 only when no channel exists. A channel that is not connected also returns 0,
        // so the caller does not schedule a retry in that case.
        int res = 0;
        if (mClientSocketChannel == null) {
            PLog.d("sendDataToServer: channel not connected ! waiting...");
            res = 1;
        } else {
            // sending message
            if (mClientSocketChannel.isConnected()) {
                PLog.d("sendDataToServer: " + mClientAddr + " -> "
                        + mClientSocketChannel.socket().getInetAddress().getHostAddress() + " : "
                        + Arrays.toString(jsonString));
                PLog.d("###### mClientSocketChannel.socket().getPort():"
                        + mClientSocketChannel.socket().getPort());
                PLog.d("###### mClientSocketChannel.socket().getLocalPort():"
                        + mClientSocketChannel.socket().getLocalPort());
                
                res = writeData(mClientSocketChannel, jsonString);
            } else {
                PLog.d("데이터 보내려 할 때 소캣이 끊겨 있습니다.");
                res = 0;
            }
        }

        return res;
    }
    
    public void setDeviceSystemInfo(byte[] systemStruct){

        // Needs at least 16 bytes, since index 15 is read, or an ArrayIndexOutOfBoundsException is
        // thrown. Bytes 11 to 13 are not read.
        PrintConnectMgr.m_nAutoExposure = systemStruct[0];
        PrintConnectMgr.m_nAutoPower = systemStruct[1];
        PrintConnectMgr.m_nBatteryStatus = systemStruct[2];
        PrintConnectMgr.m_nFWVersion[0] = systemStruct[3];
        PrintConnectMgr.m_nFWVersion[1] = systemStruct[4];
        PrintConnectMgr.m_nTMDVersion[0] = systemStruct[5];
        PrintConnectMgr.m_nTMDVersion[1] = systemStruct[6];
        PrintConnectMgr.m_nLEDScene = systemStruct[7];
        // The page count is big-endian and unsigned, so bytes 0x01 and 0x2C give 256 + 44 = 300,
        // stored as "300".
        PrintConnectMgr.m_iTotalPrintCount = ((systemStruct[8] & 0xff)<<8) |  (systemStruct[9] & 0xff);
        PrintConnectMgr.m_strTotalPage =  String.format("%d", PrintConnectMgr.m_iTotalPrintCount);
        PrintConnectMgr.m_nChannel = systemStruct[10];
        // m_nChannel keeps the signed byte while m_intChannel is 0 to 255, so 0xA5 gives -91 and
        // 165 respectively.
        PrintConnectMgr.m_intChannel = systemStruct[10] & 0xff;
        PrintConnectMgr.m_nYear = systemStruct[14];
        PrintConnectMgr.m_nMonth = systemStruct[15];

        PrintConnectMgr.m_strYear = String.valueOf(PrintConnectMgr.m_nYear & 0xff);
        PrintConnectMgr.m_strMonth = String.valueOf(PrintConnectMgr.m_nMonth & 0xff);

        // The print mode comes from the last byte, so with exactly 16 bytes it is the same byte as
        // the month.
        PrintConnectMgr.m_nPrintMode = systemStruct[systemStruct.length -1];

        // FW str setting
        String resultGetFwVersion = HexUtil.byteArrayToHexString(PrintConnectMgr.m_nFWVersion);
        // Characters 1 to 3 of the hex text are used and the first is dropped; for example, "0123"
        // gives V.1.2.03. The text must be at least 4 characters long, or substring throws.
        String fwFirstStr = resultGetFwVersion.substring(1, 2);
        String fwSecondStr = resultGetFwVersion.substring(2, 3);
        String fwThiredStr = resultGetFwVersion.substring(3, 4);

        // Only uppercase letters A to F are mapped to 10 to 15; any other non-digit makes parseInt
        // below throw NumberFormatException.
        if(fwThiredStr.equals("A"))
            fwThiredStr = "10";
        if(fwThiredStr.equals("B"))
            fwThiredStr = "11";
        if(fwThiredStr.equals("C"))
            fwThiredStr = "12";
        if(fwThiredStr.equals("D"))
            fwThiredStr = "13";
        if(fwThiredStr.equals("E"))
            fwThiredStr = "14";
        if(fwThiredStr.equals("F"))
            fwThiredStr = "15";

        // Pads to two digits, so "3" becomes "03" while "12" stays as it is.
        if(Integer.parseInt(fwThiredStr) < 10){
            fwThiredStr = "0" +fwThiredStr;
        }

        PrintConnectMgr.m_strFWVerion =  String.format("V.%s.%s.%s", fwFirstStr, fwSecondStr, fwThiredStr);
        // TMD str setting
        String resultGetTmdVersion = HexUtil.byteArrayToHexString(PrintConnectMgr.m_nTMDVersion);
        PrintConnectMgr.m_strTMDVerion = resultGetTmdVersion;
        PrintConnectMgr.m_strBatteryStatus = String.format("%d", PrintConnectMgr.m_nBatteryStatus);
        PrintConnectMgr.m_strAutoPower = String.format("%d", PrintConnectMgr.m_nAutoPower);
        PrintConnectMgr.m_strYearMonthFirmware = PrintConnectMgr.m_strYear + "/" + PrintConnectMgr.m_strMonth+ " " + PrintConnectMgr.m_strFWVerion;
        
        PLog.d("토탈 프린트 페이지 : "+PrintConnectMgr.m_strTotalPage);
        PLog.d("펌웨어 버전 : "+PrintConnectMgr.m_strFWVerion);
        PLog.d("토탈 카운트 : "+PrintConnectMgr.m_iTotalPrintCount);
        PLog.d("오토파워 : "+PrintConnectMgr.m_strAutoPower);
        PLog.d("생산 년/월 : "+PrintConnectMgr.m_strYear + " / " + PrintConnectMgr.m_strMonth);
        PLog.d("프린트 모드 : PrintConnectMgr.m_nPrintMode:"+ String.valueOf(PrintConnectMgr.m_nPrintMode & 0xff));
        
        String savedVersion = AppPreferences.getStringFromPref(mApp, "pref_device_sw_version", "pref_device_sw_version");
        // A missing saved value counts as a change, so the SVER status log is written once for
        // each new firmware string.
        if(savedVersion == null || savedVersion.equals(PrintConnectMgr.m_strFWVerion) == false) {
            AppPreferences.setStringToPref(mApp, "pref_device_sw_version", "pref_device_sw_version", PrintConnectMgr.m_strFWVerion);
            SecLogger.insertStatusLog(mApp.getApplicationContext(), "SVER", PrintConnectMgr.m_strFWVerion);
        }
        
        savedVersion = AppPreferences.getStringFromPref(mApp, "pref_device_tmd_version", "pref_device_tmd_version");
        // Same check for the TMD hex string; its status log entry also carries the year, month and
        // firmware text.
        if(savedVersion == null || savedVersion.equals(PrintConnectMgr.m_strTMDVerion) == false) {
            AppPreferences.setStringToPref(mApp, "pref_device_tmd_version", "pref_device_tmd_version", PrintConnectMgr.m_strTMDVerion);
            SecLogger.insertStatusLog(mApp.getApplicationContext(), "TMDV", PrintConnectMgr.m_strYearMonthFirmware + " " + PrintConnectMgr.m_strTMDVerion);
        }
        
        String totalCount = AppPreferences.getStringFromPref(mApp, AppPreferences.PREF_NAME, "total_page_of_printed");
        // The page total is stored only when it differs from the saved one, and no status log is
        // written for it.
        if(totalCount == null || totalCount.equals(PrintConnectMgr.m_strTotalPage) == false) {
            AppPreferences.setStringToPref(mApp, AppPreferences.PREF_NAME, "total_page_of_printed", PrintConnectMgr.m_strTotalPage);
        }
    }

    public void setDeviceSystemDetailedInfo(byte[] systemStruct){

        // Needs at least 25 bytes, since index 24 is read. The firmware version bytes are
        // overwritten here too, but the firmware strings built by setDeviceSystemInfo are not
        // rebuilt.
        PrintConnectMgr.m_nBattery_Voltage[0] = systemStruct[0];
        PrintConnectMgr.m_nBattery_Voltage[1] = systemStruct[1];
        PrintConnectMgr.m_nBattery_Voltage[2] = systemStruct[2];
        PrintConnectMgr.m_nBattery_Voltage_percent = systemStruct[3];
        PrintConnectMgr.m_nTemperatureTph[0] = systemStruct[4];
        PrintConnectMgr.m_nTemperatureTph[1] = systemStruct[5];
        PrintConnectMgr.m_nTemperatureMech[0] = systemStruct[6];
        PrintConnectMgr.m_nTemperatureMech[1] = systemStruct[7];
        PrintConnectMgr.m_nTphVoltage[0] = systemStruct[8];
        PrintConnectMgr.m_nTphVoltage[1] = systemStruct[9];
        PrintConnectMgr.m_nTotalCount[0] = systemStruct[10];
        PrintConnectMgr.m_nTotalCount[1] = systemStruct[11];
        PrintConnectMgr.m_nErrorNo = systemStruct[12];
        PrintConnectMgr.m_nPrinterStatus = systemStruct[13];
        PrintConnectMgr.m_nBattery_temperature[0] = systemStruct[14];
        PrintConnectMgr.m_nBattery_temperature[1] = systemStruct[15];
        PrintConnectMgr.m_nMcal = systemStruct[16];
        PrintConnectMgr.m_nSensor = systemStruct[17];
        PrintConnectMgr.m_nFWVersion[0] = systemStruct[18];
        PrintConnectMgr.m_nFWVersion[1] = systemStruct[19];
        PrintConnectMgr.m_nTmd = systemStruct[20];
        PrintConnectMgr.m_nWifiChannel = systemStruct[21];
        PrintConnectMgr.m_nMismatchCount = systemStruct[22];
        PrintConnectMgr.m_nYear = systemStruct[23];
        PrintConnectMgr.m_nMonth = systemStruct[24];

        // BatteryVoltage Percent
        String batteryVoltageFirstStr = String.valueOf(PrintConnectMgr.m_nBattery_Voltage[0]&0xff);
        String batteryVoltageSecondStr = String.valueOf(PrintConnectMgr.m_nBattery_Voltage[1]&0xff);
        String batteryVoltageThirdStr = String.valueOf(PrintConnectMgr.m_nBattery_Voltage[2]&0xff);
        // Each byte is printed in decimal without padding, so bytes 3, 7, 5 give "3.75" while 3,
        // 10, 5 give "3.105".
        PrintConnectMgr.m_strBatteryVoltage = String.format("%s.%s%s", batteryVoltageFirstStr, batteryVoltageSecondStr, batteryVoltageThirdStr);
        PrintConnectMgr.m_strBatteryVoltagePercent = String.valueOf(PrintConnectMgr.m_nBattery_Voltage_percent & 0xff);

        //Temperature Tph
        PrintConnectMgr.m_strTemperatureTph =  String.format("%s.%s", PrintConnectMgr.m_nTemperatureTph[0]&0xff, PrintConnectMgr.m_nTemperatureTph[1]&0xff);
        PrintConnectMgr.m_strTemperatureMech =  String.format("%s.%s", PrintConnectMgr.m_nTemperatureMech[0]&0xff, PrintConnectMgr.m_nTemperatureMech[1]&0xff);

        //TPH Voltage
        String tphVoltageFirstStr = String.valueOf(PrintConnectMgr.m_nTphVoltage[0]&0xff);
        String tphVoltageSecondStr = String.valueOf(PrintConnectMgr.m_nTphVoltage[1]&0xff);
        PrintConnectMgr.m_strTphVoltage =  String.format("%s.%s", tphVoltageFirstStr, tphVoltageSecondStr);

        //Total printed
        PrintConnectMgr.m_strTotalPrinted =  String.valueOf((PrintConnectMgr.m_nTotalCount[1]& 0xff) | (PrintConnectMgr.m_nTotalCount[0] & 0xff) << 8);

        //Error occur
        PrintConnectMgr.m_strErrorOccur =  String.valueOf(PrintConnectMgr.m_nErrorNo&0xff);

        //Print Status (상태제공용)
        PrintConnectMgr.m_strPrintStatus =  String.valueOf(PrintConnectMgr.m_nPrinterStatus&0xff);

        //Battery Temperature
        PrintConnectMgr.m_strBatteryTemperature =  String.format("%s.%s", PrintConnectMgr.m_nBattery_temperature[0]&0xff, PrintConnectMgr.m_nBattery_temperature[1]&0xff);

        //Mcal Tune
        PrintConnectMgr.m_strMcalTune = getBooleanStatus(PrintConnectMgr.m_nMcal&0xff);

        //Sensor Tune
        PrintConnectMgr.m_strSensorTune = getBooleanStatus(PrintConnectMgr.m_nSensor&0xff);

        // Here the TMD value is a single byte in decimal, unlike the hex m_strTMDVerion built in
        // setDeviceSystemInfo.
        PrintConnectMgr.m_strTmdVersion = String.valueOf(PrintConnectMgr.m_nTmd&0xff);

        PrintConnectMgr.m_strWifiChannel = String.valueOf(PrintConnectMgr.m_nWifiChannel&0xff);

        PrintConnectMgr.m_strMismatchCount = String.valueOf(PrintConnectMgr.m_nMismatchCount&0xff);

        PrintConnectMgr.m_strMacAddress = String.valueOf(PrintConnectMgr.m_nMismatchCount&0xff);

        PrintConnectMgr.m_strYear = String.valueOf(PrintConnectMgr.m_nYear&0xff);
        PrintConnectMgr.m_strMonth = String.valueOf(PrintConnectMgr.m_nMonth&0xff);
    }

    /**
     * Only 1 maps to "true"; 0, 2 and 255 all give "false".
     */
    private String getBooleanStatus(int status){

        if(status==1){

            return "true";
        }else{

            return "false";
        }
    }
}
