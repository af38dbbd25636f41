/*
 * Runs as a started Android service that tracks Wi‑Fi Direct state, finds printer peers and drives
 * the socket exchange with a connected printer. System P2P broadcasts arrive through
 * onStartCommand and processIntent, which update the shared AppCore fields (channel, peers,
 * connection info). Once a group is formed with this device as client, onConnectionInfoAvailable
 * asks AppCore to start the socket client. Socket and printer events come back as numbered
 * Messages on a worker looper, where processMessage updates PrinterManager status and the current
 * photo, then refreshes the notification, sound, vibration and any open activity. Outgoing packets
 * are queued the same way through pushOutMessage, while photo and firmware bytes go over separate
 * TCP sockets on their own threads; the search helpers at the end chain channel lookup, peer
 * discovery and peer polling through three lazily created handlers.
 */
package com.sec.dsg.printer.network;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.IntroActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.ui.CService;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.printprotocol.PrintPacketProtocol;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.utils.MessageRow;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements the three P2P listener interfaces so the WifiP2pManager calls in this class can pass
 * the service itself as the callback target.
 */
public class ConnectionService extends CService implements WifiP2pManager.ChannelListener,
		WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {

	/**
	 * Set by the first _initialize and cleared in onDestroy, so getInstance returns null while no
	 * instance is running; callers such as pushOutMessage need the service to be up.
	 */
	private static ConnectionService _sinstance = null;

	public static ConnectionService getInstance() {
		return _sinstance;
	}

	private final static String TAG = "ConnectionService";
	/**
	 * Owns the looper shared by the P2P channel callbacks and mHandler, so peer lists, connection
	 * info and socket messages are handled on one thread in arrival order.
	 */
	private WorkHandler mWorkHandler;
	private MessageHandler mHandler;

	AppCore mApp;
	ConnectionManager mConnMan;

	/**
	 * Allows one re-initialize of the P2P channel in onChannelDisconnected; this class never sets
	 * it back to false, so the next disconnect stops the service.
	 */
	boolean retryChannel = false;

	private SoundPool mSoundPool = null;
	/**
	 * Sound ids stay -1 until load returns; setNotiSound plays only once all three are positive.
	 */
	private int mSoundBeep_Start = -1;
	private int mSoundBeep_Finish = -1;
	private int mSoundBeep_Error = -1;
	private Vibrator mVibrator = null;
	/**
	 * Maps printer error codes to the text logged in case 3003; code 50 is also the value this
	 * class assigns to errorCode when the P2P link drops or no peer is connected for a send.
	 */
	private HashMap<Integer, String> mErrorMessageHaspMap = new HashMap<Integer, String>();
	/**
	 * Selects one of the vibration arrays in onVibratorPattern; NONE matches none of its branches
	 * and vibrates nothing.
	 */
	private enum VIBRATOR_PATTERN {
		NONE,
		PATTERN_A,
		PATTERN_G,
		PATTERN_I,
	};
	private final long[] VIB_PATTERN_A = {0, 100};
	private final long[] VIB_PATTERN_G = {0, 75, 25, 75};
	private final long[] VIB_PATTERN_I = {0, 150, 80, 150};

	/**
	 * Delay in ms and attempt limit for each search stage: channel lookup, busy retry of
	 * discoverPeers, and peer-list polling. With 1000 ms and 30 attempts, findP2pChannel gives up
	 * on its 31st run, about 30 seconds after it starts.
	 */
	public static final int DELAY_FIND_P2P_CHANNEL = 1000;
	public static final int COUNT_FIND_P2P_CHANNEL = 30;
	public static final int DELAY_DISCOVER_PEER = 1000;
	public static final int COUNT_DISCOVER_PEER = 20;
	public static final int DELAY_RETRY_DISCOVER_PEER = 1000;
	public static final int COUNT_RETRY_DISCOVER_PEER = 30;

	/**
	 * Both onCreate and onStartCommand call this, so the static instance acts as the guard; only
	 * the first call after creation builds the worker looper, the P2P channel, the
	 * ConnectionManager, the error map and the sound and vibrator resources.
	 */
	private void _initialize() {
		if (_sinstance != null) {
			PLog.d("_initialize, already initialized, do nothing.");

		} else {
			_sinstance = this;

			// worker handler
			mWorkHandler = new WorkHandler(TAG);
			// Because mHandler runs on the worker looper, processMessage and every Handler it
			// creates with the no-argument constructor also run there, off the main thread.
			mHandler = new MessageHandler(mWorkHandler.getLooper());

			// app core
			mApp = (AppCore) getApplication();
			mApp.mP2pMan = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
			// Passing the worker looper delivers peer and connection-info callbacks to this
			// service on the same thread as processMessage.
			mApp.mP2pChannel = mApp.mP2pMan.initialize(this, mWorkHandler.getLooper(), null);
			PLog.d("_initialize, get p2p service and init channel !!!");

			mConnMan = new ConnectionManager(this);
			fileArrayList = new ArrayList<File>();
			
			initErrorHaspMap();
			
			// SoundPool.Builder exists from API 21; older systems use the constructor with up to 5
			// streams on the music stream.
			if (Build.VERSION.SDK_INT >= 21) {
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

				mSoundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();

			} else {
				mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			}

			// load returns an id at once and decodes the sound in the background.
			mSoundBeep_Start = mSoundPool.load(this, R.raw.mopr_start, 1);
			mSoundBeep_Finish = mSoundPool.load(this, R.raw.mopr_finish, 1);
			mSoundBeep_Error = mSoundPool.load(this, R.raw.mopr_error, 1);

			mVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
		}
	}
	
	/**
	 * Codes absent from this map, such as 6, make case 3003 log "unknown error" instead.
	 */
	private void initErrorHaspMap(){
		mErrorMessageHaspMap.put(1, "busy");
		mErrorMessageHaspMap.put(2, "paper jam");
		mErrorMessageHaspMap.put(3, "no paper");
		mErrorMessageHaspMap.put(4, "paper mismatch");
		mErrorMessageHaspMap.put(5, "data error");
		mErrorMessageHaspMap.put(7, "system error");
		mErrorMessageHaspMap.put(8, "low battery");
		mErrorMessageHaspMap.put(9, "battery fault");
		mErrorMessageHaspMap.put(10, "high temperature");
		mErrorMessageHaspMap.put(11, "low temperature");
		mErrorMessageHaspMap.put(12, "cooling now");
		mErrorMessageHaspMap.put(13, "data cancelled");
		mErrorMessageHaspMap.put(50, "wfd disconnected");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		_initialize();

		PLog.d("onCreate : done _initialize 이니셜 끝");
	}

	/**
	 * START_STICKY lets the system recreate the service after it is killed and call this with a
	 * null intent, which processIntent ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_initialize();

		processIntent(intent);

		return START_STICKY; // restarted
	}

	/**
	 * Quitting the worker looper drops messages and delayed runnables still queued on it; clearing
	 * the static instance lets a later onCreate initialize again.
	 */
	@Override
	public void onDestroy() {
		mErrorMessageHaspMap.clear();
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		if (mWorkHandler != null) {
			mWorkHandler.getLooper().quit();
		}
		_sinstance = null;
		
		super.onDestroy();
	}

	/**
	 * Dispatches on the intent action; a null intent or an unlisted action does nothing.
	 */
	private void processIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {

				// check wifi p2p is on
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
				if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {

					// update device info (this, peers)
					mApp.wifiOnFunc(true);

					// A fresh channel is created on each enable because the disabled branch below
					// sets it to null.
					mApp.mP2pChannel = mApp.mP2pMan.initialize(this, mWorkHandler.getLooper(), null);

					AppPreferences.setStringToPref(mApp, AppPreferences.PREF_NAME, "p2pEnabled", "1");
				} else {
					mApp.wifiOnFunc(false);
					// clear device info
					mApp.mThisDevice = null;
					mApp.mP2pChannel = null;
					// Uses the peer list itself as the lock, as onPeersAvailable and
					// retryDiscoverPeer do.
					synchronized (mApp.mPeers) {
						mApp.mPeers.clear();
					}

					AppPreferences.setStringToPref(mApp, AppPreferences.PREF_NAME, "p2pEnabled", "0");

				}
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				if (mApp.mP2pMan != null) {
					mApp.mP2pMan.requestPeers(mApp.mP2pChannel, this);
				}
			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				if (mApp.mP2pMan != null) {
					NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
					// The owner or client role is not known at this point; requestConnectionInfo
					// delivers it to onConnectionInfoAvailable on the worker looper.
					if (networkInfo.isConnected()) {
						sendMessage(12290, 193, 0);

						mApp.mP2pMan.requestConnectionInfo(mApp.mP2pChannel, this);
					} else {
						// Disconnect path: clears connection state and closes the socket client
						// before settling the photo being printed.
						mApp.mP2pConnected = false;
						mApp.mP2pInfo = null;
						// stop socket work
						mConnMan.closeClient();
						AppCore.getInstance().device_status_cooling = false;
						try {
							
							if(PrinterManager.getInstance().getPrintingPhoto() != null){
								// A photo still PRINTING at disconnect is counted as printed; any
								// other status becomes ERROR. Either way errorCode becomes 50, the
								// map entry for a dropped link.
								if(PrinterManager.getInstance().getPrintingPhoto().getPrintStatus().equals(Photo.PrintStatus.PRINTING)){
									PrinterManager.getInstance().getPrintingPhoto().setPrintStatus(Photo.PrintStatus.PRINTED);
									PrinterManager.getInstance().setPrinted();
								}else {
									PrinterManager.getInstance().getPrintingPhoto().setPrintStatus(Photo.PrintStatus.ERROR);
								}
								
								PrinterManager.getInstance().errorCode = 50;
							}
								
							// Status changes and the notification is refreshed only on the first
							// disconnect, so repeated broadcasts do not re-post it.
							if (PrinterManager.getInstance().status != PrinterManager.STATUS.DISCONNECTED) {
								PrinterManager.getInstance().status = PrinterManager.STATUS.DISCONNECTED;
								setNotiBackground();
							}

						} catch (Exception e) {
							e.printStackTrace();
				            PLog.e(Log.getStackTraceString(new Throwable()));
						}
						// Sent on every disconnect broadcast, and also by case 1002 when the
						// socket client fails.
						sendMessage(12290, 180);
					}
				}
			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
				// Reads the extra without a null check; its device name becomes the sender name on
				// outgoing MessageRows.
				mApp.mThisDevice = (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				mApp.mDeviceName = mApp.mThisDevice.deviceName;
				PLog.d("processIntent: WIFI_P2P_THIS_DEVICE_CHANGED_ACTION " + mApp.mThisDevice.deviceName);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
				if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					setOptionMenuVisible(true);
				} else {
					setOptionMenuVisible(false);
				}
			}
		}
	}

	/**
	 * The first disconnect re-creates the channel; a later one tells the main activity and stops
	 * the service.
	 */
	@Override
	public void onChannelDisconnected() {
		if (!retryChannel) {
			PLog.d("onChannelDisconnected : retry initialize() ");

			mApp.mP2pChannel = mApp.mP2pMan.initialize(this, mWorkHandler.getLooper(), null);
			retryChannel = true;

			
		} else {
			PLog.d("onChannelDisconnected : stop self, ask user to re-enable.");
			if (AppCore.mainActivity != null) {
				AppCore.mainActivity.onChannelDisconnected();
			}

			stopSelf();
		}
	}

	/**
	 * Replaces the shared peer list with only those devices from this scan whose names contain one
	 * of the four substrings; contains is case-sensitive, so other devices never reach mPeers.
	 */
	@Override
	public void onPeersAvailable(WifiP2pDeviceList peerList) {

		synchronized (mApp.mPeers) {

			mApp.mPeers.clear();

			// store only printer peers
			for (WifiP2pDevice d : peerList.getDeviceList()) {
				String deviceName = d.deviceName;
				if(deviceName.contains("SMP") || deviceName.contains("IMAGESTAMP") || deviceName.contains("IMAGE STAMP") || deviceName.contains("PRINTER"))
				{
					mApp.mPeers.add(d);
				}
			}
		}

		// The remaining checks only log the connected peer and group role; the socket client is
		// started from onConnectionInfoAvailable.
		PLog.d("onPeersAvailable : update peer list...");

		WifiP2pDevice connectedPeer = mApp.getConnectedPeer();
		if (connectedPeer != null) {

			PLog.d("onPeersAvailable : exist connected peer : " + connectedPeer.deviceName);

			if (mApp.mSocketCh != null) {
			}

		} else {
			PLog.d("커넥티드피어가 Null");
		}
		
		if (mApp.mP2pInfo != null) {
			if (connectedPeer != null) {
				if (mApp.mP2pInfo.groupFormed && mApp.mP2pInfo.isGroupOwner) {
					PLog.d("onPeersAvailable : device is groupOwner: startSocketServer");
				} else if (mApp.mP2pInfo.groupFormed && connectedPeer != null) {
					PLog.d("onConnectionInfoAvailable: device is client, connect to group owner: startSocketClient ");
				}
			}
		}
	}

	/**
	 * Acts only when a group owner address is known. As a client it asks AppCore to open the
	 * socket to the owner's address; in either role it stores the info as connected, runs
	 * AppCore's first-connection check and saves the connected peer's name as the last printer. A
	 * group owner starts no socket here.
	 */
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {

		if (info != null && info.groupOwnerAddress != null && info.groupOwnerAddress.getHostAddress() != null) {

			// After the group negotiation, we can determine the group owner.

			if (info.groupFormed && !info.isGroupOwner) {
				PLog.d(" onConnectionInfoAvailable: device is client, connect to group owner: startSocketClient 클라이언트로 동작! ");
				mApp.startSocketClient(info.groupOwnerAddress.getHostAddress());
			}

			mApp.mP2pConnected = true;
			mApp.mP2pInfo = info;

			mApp.checkFirstDeviceConnection();

			// The name is saved only when AppCore reports a connected peer.
			if (AppCore.getInstance().getConnectedPeer() != null) {				
				String connectedDeviceName = AppCore.getInstance().getConnectedPeer().deviceName;
				AppPreferences.setLastConnectedPrinter(getApplicationContext(), connectedDeviceName);
			}

		}

	}

	private void enableStartChatActivity() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Messages sent to this handler are processed by processMessage on the worker looper.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Does nothing when the option screen is not open.
	 */
	public void setOptionMenuVisible(boolean visible) {
		if (AppCore.getInstance().optionActivity != null) {
			AppCore.getInstance().optionActivity.setDeviceInfoMenuVisible(visible);
		}
	}
	// ::::::::::::::::::- 핸들러 (수신획득, 큐삽입) -::::::::::::::::::
	final class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	}

	//
	// UI 변화를 요구하지 않는 꾸준한 동작처리 (큐 이벤트)
	//
	private void processMessage(Message msg) {
		// Dispatches on msg.what: most 1xxx codes forward to ConnectionManager, 2xxx report socket
		// failures, and 3xxx carry printer replies and events that change PrinterManager state and
		// user feedback. Unlisted codes have no effect.
		switch (msg.what) {

		// 소켓 서버메시지 시그널
		case 1001:
			PLog.d("processMessage: startServerSelector...");
			// A non-negative result counts as success.
			if (mConnMan.startServerSelector() >= 0) {
				enableStartChatActivity();
			}
			break;

		// 클라이언트메시지 시그널
		case 1002:
			PLog.d("processMessage: startClientSelector...");
			// msg.obj must be a non-null host string, since it is logged through toString and then
			// cast.
			PLog.d("OS Msg : MSG_STARTCLIENT  -  클라이언트로 선택 콜백 :  Msg.what " + msg.what + "   " + msg.obj.toString());
			// On success the first outgoing packet is a GET INFO request, then the printer is
			// marked ready and the user gets the notification and vibration pattern I; a negative
			// result sends the same failure message as a P2P disconnect.
			if (mConnMan.startClientSelector((String) msg.obj) >= 0) {
				getInstance().getInfoSend();
				enableStartChatActivity();
				PrinterManager.getInstance().status = PrinterManager.STATUS.READY_TO_PRINT;
				setNotiBackground();
				onVibratorPattern(VIBRATOR_PATTERN.PATTERN_I);
				sendMessage(12290, 179);
			} else {
				PLog.d("DEBUG - OS Msg : SOCKET CONNECTING FAIL // 소켓 연결에 실패 -1");
				sendMessage(12290, 180);
			}
			break;

		// 소켓 아웃푸시 시그널 - 출력
		case 1005:
			PLog.d("processMessage: onPushOutData...");
			// Set before the push; messages from pushOutMessage carry arg1 = 0 because it never
			// sets it.
			mConnMan.setCommandType(msg.arg1);
			onPushOutData((byte[]) msg.obj);
			break;

		// 소켓 Accept 시그널 - 소켓 활성서버에 들어온 클라이언트 채널
		case 1006:
			PLog.d("processMessage:  onNewClient...");
			mConnMan.onNewClient((SocketChannel) msg.obj);
			break;

		// 소켓 Connected 시그널 - 연결된 접속채널
		case 1007:
			PLog.d("processMessage:  onFinishConnect...");
			mConnMan.onFinishConnect((SocketChannel) msg.obj);
			break;

		// 소켓 인푸시 시그널 - OUT Event 가 발생한 채널(채널객체, Bundle 로 부터 얻은 데이터)
		case 1008:
			PLog.d("processMessage:  onPullIndata ...");
			// The received bytes travel in the message Bundle under "DATA", while obj holds the
			// channel.
			onPullInData((SocketChannel) msg.obj, msg.getData());
			break;

		case 1009:
			PLog.d("processMessage: onActivityRegister to chat fragment...");
			break;

		case 1010:
			PLog.d("processMessage: MSG_WAIT...");
			onPopMsg("이미지 전송 중. 다른 프로토콜은 대기");
			break;

		case 2001:
			PLog.d("processMessage: onSelectorError...");
			mConnMan.onSelectorError();
			break;

		case 2002:
			PLog.d("processMessage: onBrokenConn...");
			mConnMan.onBrokenConn((SocketChannel) msg.obj);
			break;

		case 3001: // MSG_ERROR_MSG_ACK

			PLog.d("processMessage: MSG_ERROR_MSG_ACK...");

			// Expects a photo in progress; it is marked PRINTING before TCPSender opens the image
			// socket. TCPSender connects synchronously, so this looper can wait up to its 2-minute
			// connect timeout.
			PrinterManager.getInstance().getPrintingPhoto().setPrintStatus(Photo.PrintStatus.PRINTING);

			TCPSender();
			onPopMsg("DATA Transfer!");
			break;

		case 3002: // MSG_SEND_START 데이터 수신 시작시.
			PLog.d("processMessage: MSG_SEND_START...");

			onPopMsg("NOTI_RECV_START");

			break;

		case 3003: // MSG_ERROR_OCCUR - 오류 발생시
			PLog.d("processMessage: MSG_ERROR_OCCUR...");
			// The printer's error code arrives in arg1. Example: 12 logs "cooling now", adds a
			// COOL entry, and 10 ms later sets COOLING_MODE, plays the error beep and shows the
			// cooling notification.
			final int error_msg = msg.arg1;
			onPopMsg("ERROR" + Integer.toString(error_msg));
			
			//error_msg는 프린터 에러코드로 해줘야함.
			if(mErrorMessageHaspMap!= null){
				String errorExtra = mErrorMessageHaspMap.get(error_msg);
				if(errorExtra == null){
					SecLogger.insertLog(getApplicationContext(), "EROR", "unknown error");
				}else{
					SecLogger.insertLog(getApplicationContext(), "EROR", errorExtra);
				}
				
				
				// Only these five codes add a second log entry tagged with
				// PrintConnectMgr.m_strYearMonthFirmware.
				switch (error_msg) {
				case 4:
					SecLogger.insertLog(getApplicationContext(), "PGMM", PrintConnectMgr.m_strYearMonthFirmware);
					break;
				case 8:
					SecLogger.insertLog(getApplicationContext(), "LOWB", PrintConnectMgr.m_strYearMonthFirmware);
					break;
				case 10:
					SecLogger.insertLog(getApplicationContext(), "HITP", PrintConnectMgr.m_strYearMonthFirmware);
					break;
				case 11:
					SecLogger.insertLog(getApplicationContext(), "LOTP", PrintConnectMgr.m_strYearMonthFirmware);		
					break;
				case 12:
					SecLogger.insertLog(getApplicationContext(), "COOL", PrintConnectMgr.m_strYearMonthFirmware);
					break;

				default:
					break;
				}
			}	
			
			
			PrinterManager.getInstance().errorCode = msg.arg1;
			if (PrinterManager.getInstance().getPrintingPhoto() != null) {
				PrinterManager.getInstance().getPrintingPhoto().setPrintStatus(Photo.PrintStatus.ERROR);
			}

			// Created on the worker looper, so the delayed body runs there and reaches the print
			// screen only through runOnUiThread.
			Handler hanler = new Handler();
			hanler.postDelayed(new Runnable() {
				public void run() {
					if (AppCore.getInstance().printActivity != null) {
						AppCore.getInstance().printActivity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									if(AppCore.printActivity != null && !AppCore.printActivity.isFinishing()){
										AppCore.getInstance().printActivity.errorDialog(error_msg);	
									}
									
								} catch (Exception e) {
									e.printStackTrace();
						            PLog.e(Log.getStackTraceString(new Throwable()));
								}
								
								if (PrinterManager.getInstance().getPrintingPhoto() != null) {
								}

							}
						});

					}

					// Codes without a branch here, such as 7 or 9, leave the status unchanged but
					// still trigger the error beep, vibration and notification refresh.
					if (error_msg == 3) {
						PrinterManager.getInstance().status = PrinterManager.STATUS.NO_PAPER;
					} else if (error_msg == 6) {
						PrinterManager.getInstance().status = PrinterManager.STATUS.MISSFEEDING;
					} else if (error_msg == 8) {
						PrinterManager.getInstance().status = PrinterManager.STATUS.LOW_BATTERY;
					} else if (error_msg == 12) {
						PrinterManager.getInstance().status = PrinterManager.STATUS.COOLING_MODE;
					} else if (error_msg == 2) {
						PrinterManager.getInstance().status = PrinterManager.STATUS.JAM;
					} else if (error_msg == 4) {
						PrinterManager.getInstance().status = PrinterManager.STATUS.MISMATCH;
					} else if (error_msg == 5) {
						PrinterManager.getInstance().status = PrinterManager.STATUS.DATA_ERROR;
						//프린터 통신 에러 케이스 
					}

					if (AppCore.mainActivity != null && !AppCore.mainActivity.isFinishing()) {
						AppCore.getInstance().mainActivity.printerStatusChanged();
					}

					setNotiSound(0);
					onVibratorPattern(VIBRATOR_PATTERN.PATTERN_G);
					setNotiBackground();

				}
			}, 10);
			
			
			break;

		case 3004: // MSG_RECV_END - 수신완료
			PLog.d("processMessage: NOTI_RECV_END...");

			onPopMsg("NOTI_RECV_END : ");

			break;

		case 3005: // MSG_LED_STATE - 상태
			PLog.d("processMessage: NOTI_LED_SCENE...");
			final int led_scene = msg.arg1;
			onPopMsg("LED : " + Integer.toString(led_scene));

			break;

		case 3006: // COMMAND_ACK_GET_INFO  - 정보 획득 성공시
			PLog.d("processMessage: COMMAND_ACK_GET_INFO...");

			// The raw system-info bytes go to ConnectionManager before the option screen's
			// updateCheckCreate runs.
			byte[] systemStruct = (byte[]) msg.obj;
			mConnMan.setDeviceSystemInfo(systemStruct); // 데이터 세팅

			if(AppCore.optionActivity != null){
				AppCore.optionActivity.updateCheckCreate();
			}

			onPopMsg("COMMAND_ACK_GET_INFO /ErrorNo : " + msg.arg1 + " /SYS Data : " + bytesToHex(systemStruct));
			
			sendMessage(12289, 32);
			break;

		case 3007: // MSG_PRINT_START - 프린트 상태
			PLog.d("processMessage: NOTI_PRINT_START...");

			onPopMsg("NOTI_PRINT_START : ");
			// 3007 and 3008 each pass their own case number to setNotiSound to select the start or
			// finish beep.
			sendMessage(12290, 177);
			setNotiSound(3007);

			break;

		case 3008: // MSG_PRINT_FINISH - 프린트 종료
			PLog.d("processMessage: NOTI_PRINT_END...");

			onPopMsg("NOTI_PRINT_END : ");
			sendMessage(12290, 178);
			SecLogger.insertLog(mApp.getApplicationContext(), "PGCT", PrintConnectMgr.m_strYearMonthFirmware);
			// Counts the print in PrinterManager on the printer's finish notice; the disconnect
			// path does so only for a photo still PRINTING.
			PrinterManager.getInstance().setPrinted();
			setNotiSound(3008);
			onVibratorPattern(VIBRATOR_PATTERN.PATTERN_A);

			break;

		case 3009: // MSG_UPGRADE_START - 업데이트 상태 시작
			PLog.d("processMessage: NOTI_UPG_START...");

			if (AppCore.optionActivity != null) {
				AppCore.optionActivity.startUpdate();
			}

			break;

		case 3010: // MSG_UPGRADE_FINISH - 업데이트 종결
			PLog.d("processMessage: NOTI_UPG_END...");

			if (AppCore.optionActivity != null) {
				AppCore.optionActivity.endUpdate();
			}

			break;

		case 3011: // MSG_COOLING_START - 쿨링모드 켜짐
			PLog.d("processMessage: NOTI_COOLING_START ...");

			onPopMsg("NOTI_COOLING_START  : ");

			// Both the AppCore cooling flag and COOLING_MODE are set; 3012 and a P2P disconnect
			// clear the flag.
			AppCore.getInstance().device_status_cooling = true;
			PrinterManager.getInstance().status = PrinterManager.STATUS.COOLING_MODE;
			if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
				AppCore.getInstance().mainActivity.printerStatusChanged();
			}

			// The print screen's cooling indicator switches 500 ms later via runOnUiThread, after
			// the status and main screen are updated.
			Handler coolhandler = new Handler();
			coolhandler.postDelayed(new Runnable() {
				public void run() {
					if(AppCore.printActivity != null){
						AppCore.printActivity.runOnUiThread(new Runnable() {
							public void run() {
								if(AppCore.printActivity != null){
									AppCore.printActivity.setCoolingStatus(true);
								}
								
							}
						});
					}

				}
			}, 500);

			setNotiBackground();

			break;

		case 3012: // MSG_COOLING_FINISH - 쿨링모드 끔
			PLog.d("processMessage: NOTI_COOLING_END ...");

			onPopMsg("NOTI_COOLING_END  : ");
			AppCore.getInstance().device_status_cooling = false;

			// Leaving cooling returns to READY_TO_PRINT when every print is finished and to
			// PRINTING otherwise; the battery-low and paper-empty end cases use the same rule.
			if (PrinterManager.getInstance().isAllPrintFinished()) {
				PrinterManager.getInstance().status = PrinterManager.STATUS.READY_TO_PRINT;
			} else {
				PrinterManager.getInstance().status = PrinterManager.STATUS.PRINTING;
			}

			if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
				AppCore.getInstance().mainActivity.printerStatusChanged();
			}

			Handler coolhandler2 = new Handler();
			coolhandler2.postDelayed(new Runnable() {
				public void run() {
					if(AppCore.printActivity != null){
						AppCore.printActivity.runOnUiThread(new Runnable() {
							public void run() {
								if(AppCore.printActivity != null){
									AppCore.printActivity.setCoolingStatus(false);
								}
								
							}
						});

					}

				}
			}, 500);

			setNotiBackground();

			break;

		case 3013: // MSG_BAT_LOW_START - 배터리 부족 시작
			PLog.d("processMessage: NOTI_BAT_LOW_START ...");
			onPopMsg("NOTI_BAT_LOW_START  : ");

			PrinterManager.getInstance().status = PrinterManager.STATUS.LOW_BATTERY;
			// This class writes only 0 and 1 here: 0 at low-battery start, 1 at its end.
			PrintConnectMgr.m_nBatteryStatus = 0; //하단 바 

			if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
				AppCore.getInstance().mainActivity.printerStatusChanged();
			}

			setNotiBackground();

			setNotiSound(0);
			onVibratorPattern(VIBRATOR_PATTERN.PATTERN_G);

			break;

		case 3014: // MSG_BAT_LOW_FINISH - 배터리 부족 종결
			PLog.d("processMessage: NOTI_BAT_LOW_END ...");
			onPopMsg("NOTI_BAT_LOW_END  : ");

			PrintConnectMgr.m_nBatteryStatus = 1;
			
			if (PrinterManager.getInstance().isAllPrintFinished()) {
				PrinterManager.getInstance().status = PrinterManager.STATUS.READY_TO_PRINT;
			} else {
				PrinterManager.getInstance().status = PrinterManager.STATUS.PRINTING;
			}

			if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
				AppCore.getInstance().mainActivity.printerStatusChanged();
			}

			setNotiBackground();
			break;

		case 3015: // NOTI_PAPER_EMPTY_START - 용지 없음 시작
			PLog.d("processMessage: NOTI_PAPER_EMPTY_START ...");
			onPopMsg("NOTI_PAPER_EMPTY_START  : ");

			// Paper-empty sets errorCode 3 and NO_PAPER at once, then waits 1500 ms before the
			// dialog, shown only if a photo is still being printed; the runnable writes NO_PAPER
			// again, overriding any status set during the wait.
			PrinterManager.getInstance().status = PrinterManager.STATUS.NO_PAPER;
			PrinterManager.getInstance().errorCode = 3;

			if (PrinterManager.getInstance().getPrintingPhoto() != null) {
				PrinterManager.getInstance().getPrintingPhoto().setPrintStatus(Photo.PrintStatus.ERROR);
			}

			Handler hanler2 = new Handler();
			hanler2.postDelayed(new Runnable() {
				public void run() {
					if (AppCore.getInstance().printActivity != null && PrinterManager.getInstance().getPrintingPhoto() != null) {
						AppCore.getInstance().printActivity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									if(AppCore.printActivity != null && !AppCore.printActivity.isFinishing()){
										AppCore.getInstance().printActivity.errorDialog(3);	
									}
									
								} catch (Exception e) {
									e.printStackTrace();
						            PLog.e(Log.getStackTraceString(new Throwable()));
								}
								if (PrinterManager.getInstance().getPrintingPhoto() != null) {
								}
							}
						});

					}

					// errorCode -> 용지없는 케이스 NO_PAPER ERROR 
					PrinterManager.getInstance().status = PrinterManager.STATUS.NO_PAPER;

					if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
						AppCore.getInstance().mainActivity.printerStatusChanged();
					}

					setNotiBackground();
					setNotiSound(0);
					onVibratorPattern(VIBRATOR_PATTERN.PATTERN_G);

				}
			}, 1500);
			
			break;

		case 3016: // NOTI_PAPER_EMPTY_END - 용지 없음 끝
			PLog.d("processMessage: NOTI_PAPER_EMPTY_END ...");
			onPopMsg("NOTI_PAPER_EMPTY_END  : ");

			if (PrinterManager.getInstance().isAllPrintFinished()) {
				PrinterManager.getInstance().status = PrinterManager.STATUS.READY_TO_PRINT;
			} else {
				PrinterManager.getInstance().status = PrinterManager.STATUS.PRINTING;
			}

			if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
				AppCore.getInstance().mainActivity.printerStatusChanged();
			}

			setNotiBackground();
			break;

		case 3017: // 업그레이드 시작 - 파일 전송 시작
			PLog.d("업그레이드 진행! 파일전송 시작!");
			
			// Firmware bytes are sent on a separate socket from FwFileSender's thread.
			fwFileSender();

			if (AppCore.optionActivity != null) {
				AppCore.getInstance().optionActivity.runOnUiThread(new Runnable() {
					public void run() {

					}
				});

			}

			break;

		case 3018: // MSG_ERROR_OCCUR_UPDATE
			PLog.d("processMessage: MSG_ERROR_OCCUR_UPDATE...");

			// The upgrade error popup appears 500 ms later and only if the option screen exists
			// then.
			Handler hanlerupgrade = new Handler();
			hanlerupgrade.postDelayed(new Runnable() {
				public void run() {
					if (AppCore.getInstance().optionActivity != null) {
						AppCore.getInstance().optionActivity.runOnUiThread(new Runnable() {
							public void run() {
								AppCore.getInstance().optionActivity.errorCheckPopup();
							}
						});

					}

				}
			}, 500);

			break;
		case 3019: // NOTI_PAPER_JAM  - 용지된 끼인 경우
			PLog.d("processMessage: NOTI_PAPER_JAM ...");
			onPopMsg("NOTI_PAPER_JAM  : ");
			// Jam, misfeed, data error and mismatch share one pattern: a fixed errorCode (2, 6, 5,
			// 4), immediate photo ERROR, then a 500 ms delayed dialog, status change and
			// notification. Data error (3021) leaves the photo status and plays no sound or
			// vibration.
			onPopMsg("ERROR" + Integer.toString(2));

			PrinterManager.getInstance().errorCode = 2;
			if (PrinterManager.getInstance().getPrintingPhoto() != null) {
				PrinterManager.getInstance().getPrintingPhoto().setPrintStatus(Photo.PrintStatus.ERROR);
			}

			Handler jammHandler = new Handler();
			jammHandler.postDelayed(new Runnable() {
				public void run() {
					if (AppCore.getInstance().printActivity != null) {
						AppCore.getInstance().printActivity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									if(!AppCore.printActivity.isFinishing()){
										AppCore.getInstance().printActivity.errorDialog(2);	
									}
									
								} catch (Exception e) {
									e.printStackTrace();
						            PLog.e(Log.getStackTraceString(new Throwable()));
								}
								if (PrinterManager.getInstance().getPrintingPhoto() != null) {
								}
							}
						});
					}
					
					PrinterManager.getInstance().status = PrinterManager.STATUS.JAM;
					if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
						AppCore.getInstance().mainActivity.printerStatusChanged();
					}

					setNotiBackground();

					setNotiSound(0);
					onVibratorPattern(VIBRATOR_PATTERN.PATTERN_G);
				}
			}, 500);
			
			break;
		case 3020: // NOTI_MISSFEEDING
			PLog.d("processMessage: NOTI_MISSFEEDING ...");
			// Code 6 has no entry in the error map, so misfeeding logs its own text here.
			SecLogger.insertLog(getApplicationContext(), "EROR", "paper misfeeding");
			onPopMsg("NOTI_MISSFEEDING  : ");
			onPopMsg("ERROR" + Integer.toString(6));

			PrinterManager.getInstance().errorCode = 6;

			Photo tempPhoto = PrinterManager.getInstance().getPrintingPhoto();
			if (tempPhoto != null) {
				tempPhoto.setPrintStatus(Photo.PrintStatus.ERROR);
			}

			Handler misFeedingHandler = new Handler();
			misFeedingHandler.postDelayed(new Runnable() {
				public void run() {
					if (AppCore.getInstance().printActivity != null) {
						AppCore.getInstance().printActivity.runOnUiThread(new Runnable() {
							public void run() {

								try {
									if(!AppCore.printActivity.isFinishing()){
										AppCore.getInstance().printActivity.errorDialog(6);	
									}
									
								} catch (Exception e) {
									e.printStackTrace();
						            PLog.e(Log.getStackTraceString(new Throwable()));
								}
								if (PrinterManager.getInstance().getPrintingPhoto() != null) {
								}
								
							}
						});
					}
					PrinterManager.getInstance().status = PrinterManager.STATUS.MISSFEEDING;
					if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
						AppCore.getInstance().mainActivity.printerStatusChanged();
					}
					setNotiBackground();
					
					setNotiSound(0);
					onVibratorPattern(VIBRATOR_PATTERN.PATTERN_G);

				}
			}, 500);
			
			break;
		case 3021: // NOTI_DATA_ERROR
			PLog.d("processMessage: NOTI_DATA_ERROR ...");

			onPopMsg("NOTI_DATA_ERROR  : ");
			PrinterManager.getInstance().errorCode = 5;

			Handler dataErrethanler = new Handler();
			dataErrethanler.postDelayed(new Runnable() {
				public void run() {
					if (AppCore.getInstance().printActivity != null) {
						AppCore.getInstance().printActivity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									if(!AppCore.printActivity.isFinishing()){
										AppCore.getInstance().printActivity.errorDialog(5);	
									}
				
									
								} catch (Exception e) {
									e.printStackTrace();
						            PLog.e(Log.getStackTraceString(new Throwable()));
								}
							}
						});

					}
					//error-code 프린트 통신상 에러 핸들링 

					PrinterManager.getInstance().status = PrinterManager.STATUS.DATA_ERROR;

					if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
						AppCore.getInstance().mainActivity.printerStatusChanged();
					}

					setNotiBackground();

				}
			}, 500);
			
			break;
		case 3022: // NOTI_MISMATCH
			PLog.d("processMessage: NOTI_MISMATCH ...");

			onPopMsg("NOTI_MISMATCH  : ");

			onPopMsg("ERROR" + Integer.toString(4));
			PrinterManager.getInstance().errorCode = 4;

			if (PrinterManager.getInstance().getPrintingPhoto() != null) {
				PrinterManager.getInstance().getPrintingPhoto().setPrintStatus(Photo.PrintStatus.ERROR);
			}

			Handler mismatchHandler = new Handler();
			mismatchHandler.postDelayed(new Runnable() {
				public void run() {
					if (AppCore.getInstance().printActivity != null) {
						AppCore.getInstance().printActivity.runOnUiThread(new Runnable() {
							public void run() {
								
								try {
									if(!AppCore.printActivity.isFinishing()){
										AppCore.getInstance().printActivity.errorDialog(4);	
									}
									
								} catch (Exception e) {
									e.printStackTrace();
						            PLog.e(Log.getStackTraceString(new Throwable()));
								}
								if (PrinterManager.getInstance().getPrintingPhoto() != null) {
								}
							}

						});

					}

					PrinterManager.getInstance().status = PrinterManager.STATUS.MISMATCH;
					if (AppCore.getInstance().mainActivity != null && !AppCore.getInstance().mainActivity.isFinishing()) {
						AppCore.getInstance().mainActivity.printerStatusChanged();
					}

					setNotiBackground();

					setNotiSound(0);
					onVibratorPattern(VIBRATOR_PATTERN.PATTERN_G);

				}
			}, 500);
			
			break;
		case 3023:
			PLog.d("processMessage: COMMAND_ACK_GET_DETAILED_INFO...");

			byte[] detailedInfoStruct = (byte[]) msg.obj;
			for (int i = 0; i < detailedInfoStruct.length; ++i) {
			}

			// Detailed info goes only to ConnectionManager and the message list; no screen is
			// notified.
			mConnMan.setDeviceSystemDetailedInfo(detailedInfoStruct);
			onPopMsg("COMMAND_ACK_GET_DETAILED_INFO /ErrorNo : " + msg.arg1 + " /SYS Data : " + bytesToHex(detailedInfoStruct));

			break;
		}
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first. Example: {0x0A, -1} gives
	 * "0AFF", since -1 & 0xFF is 255, whose nibbles are 15 and 15.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// Masking turns a negative byte into 0..255, so v >>> 4 and v & 0x0F both stay within
			// 0..15.
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Indexed by nibble value 0..15 in bytesToHex.
	 */
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

// ::::::::::::::::::- 메시지 획득 -::::::::::::::::::
	private String onPopMsg(String msgStr){
		
		// Uses the platform default charset; the row, labeled "MSG_POP", goes into the app message
		// list through shiftInsertMessage.
		byte[] msg_byte = msgStr.getBytes();
		MessageRow rowChat = new MessageRow("MSG_POP", msg_byte, null);
		mApp.shiftInsertMessage(rowChat);
		return msgStr;		
	}

	//프로토콜에 들어오는 데이터를 추출해서 큐에 삽입함.
	private String onPullInData(SocketChannel schannel, Bundle bundle) {
		// 데이터 변환
		byte[] dataByteArray = bundle.getByteArray("DATA");
		String data = new String(dataByteArray);
		// 교환된 데이터에 따라 적절한 처리절차로 이특
		mConnMan.onDataIn(schannel, dataByteArray);

		if (dataByteArray[6] != 0x02) {
			MessageRow row = MessageRow.parseMessageRow(dataByteArray);
			// 리스트에 추가삽입
			mApp.shiftInsertMessage(row);
		}

		return data;
	}

//::::::::::::::::::- 메시지 출력 -::::::::::::::::::
	private void onPushOutData(byte[] data) {
		// 전송할 데이터를 ConnMan 에 등록한다.
		if (mConnMan.pushOutData(data) == 1) {

			WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
			if (device == null) {
				PrinterManager.getInstance().errorCode = 50;

				Photo tempPhoto = PrinterManager.getInstance().getPrintingPhoto();
				if (tempPhoto != null) {
					tempPhoto.setPrintStatus(Photo.PrintStatus.ERROR);
				}


				if (AppCore.printActivity != null) {
					AppCore.getInstance().printActivity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								if(!AppCore.printActivity.isFinishing()){
									AppCore.getInstance().printActivity.errorDialog(50);	
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								PLog.e(Log.getStackTraceString(new Throwable()));
							}

							PrinterManager.getInstance().status = PrinterManager.STATUS.DISCONNECTED;
							ConnectionService.this.setNotiBackground();

							if (PrinterManager.getInstance().getPrintingPhoto() != null) {
							}
						}

					});

				}
			}

		}

	}

	/**
	 * show Notification
	 * 
	 * @param str
	 *            String
	 */
	public void showNotificationStatus(String str, Activity className) {
		// Needs non-empty text and an activity, whose class goes into the launch intent; otherwise
		// nothing is posted.
		if (className == null || "".equals(str) || str == null) {
			return;
		}

		String notiStr = str;
		Intent intent = mApp.getLauchActivityIntent(IntroActivity.class, notiStr, className.getClass());

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// on each call.
		PendingIntent pendingIntent = PendingIntent.getActivity(ConnectionService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
			Notification notification = new Notification.Builder(this)
			.setContentTitle(getString(R.string.app_name))
		.setSmallIcon(R.drawable.ic_stat_ic_launcher_2)
		.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
		.setContentText(notiStr)
		.setContentIntent(pendingIntent)
		.build();
		
		// The fixed id 1 makes each status replace the previous notification.
		nm.notify(1, notification); // Show Notification

		PLog.d("DEBUG - showNotificationStatus() - notiStr : " + notiStr);
	}

	/**
	 * Vibrates only in vibrate ringer mode, while setNotiSound plays only in normal mode, so the
	 * user gets at most one of the two and nothing in silent mode. Repeat index -1 plays the
	 * pattern once.
	 */
	private void onVibratorPattern(VIBRATOR_PATTERN pattern) {

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (mVibrator != null && am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			if (pattern == VIBRATOR_PATTERN.PATTERN_A) {
				mVibrator.vibrate(VIB_PATTERN_A, -1);
			} else if (pattern == VIBRATOR_PATTERN.PATTERN_G) {
				mVibrator.vibrate(VIB_PATTERN_G, -1);
			} else if (pattern == VIBRATOR_PATTERN.PATTERN_I) {
				mVibrator.vibrate(VIB_PATTERN_I, -1);
			}
		}
	}

	/**
	 * Converts a WifiP2pDevice status constant to a label; other values give text such as "Unknown
	 * = 7".
	 */
	public static String getDeviceStatus(int deviceStatus) {
		String s = "Unknown";
		switch (deviceStatus) {
		case WifiP2pDevice.AVAILABLE:
			s = "Available";
			break;
		case WifiP2pDevice.INVITED:
			s = "Invited";
			break;
		case WifiP2pDevice.CONNECTED:
			s = "Connected";
			break;
		case WifiP2pDevice.FAILED:
			s = "Failed";
			break;
		case WifiP2pDevice.UNAVAILABLE:
			s = "Unavailable";
			break;
		default:
			s = "Unknown = " + deviceStatus;
			break;
		}
		return s;
	}

	/**
	 * Posts the bytes to the worker looper as message 1005, so the send runs on that thread.
	 */
	public void pushOutMessage(byte[] jsonstring) {
		Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
		msg.what = 1005;
		msg.obj = jsonstring;
		ConnectionService.getInstance().getHandler().sendMessage(msg);

	}
	//정보를 보내는 멤버 함수
	// ::::::::::::::::::::::::::::::::::::::: GET INFO SEND
	// ::::::::::::::::::::::::::::::::::::::::::::::::::::::::

	public void setInfoSend(byte auto_exp, byte auto_power) {

		// Sets the static command fields on PrintPacketProtocol before each INFO packet is built.
		PrintPacketProtocol.m_nCMD_ID = 11;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 2;

		// Copies the builder output into a zeroed buffer of the fixed packet size, so shorter
		// output is padded with zeros; output longer than m_nPacket_Size would throw.
		byte[] sendbyte = new byte[PrintPacketProtocol.m_nPacket_Size];
		byte[] readbyte = PrintPacketProtocol.SEND_COMMAND_SET_INFO(auto_exp, auto_power);

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = (byte) readbyte[i];
		}

		// 데이터 큐 생성
		MessageRow row = new MessageRow(mApp.mDeviceName, sendbyte, "SetInfo");

		Arrays.toString(row.mMsg);

		pushOutMessage(sendbyte);

	}

	// SET INFO 신호 파라메터 (프린트모드)
	public void setInfoSendPrintMode(byte print_mode) {

		// Same steps as setInfoSend, with the print-mode builder.
		PrintPacketProtocol.m_nCMD_ID = 11;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 2;

		byte[] sendbyte = new byte[PrintPacketProtocol.m_nPacket_Size];
		byte[] readbyte = PrintPacketProtocol.SEND_COMMAND_SET_INFO_PRINT_MODE(print_mode);

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = (byte) readbyte[i];
		}

		// 데이터 큐 생성
		MessageRow row = new MessageRow(mApp.mDeviceName, sendbyte, "SetInfo");

		Arrays.toString(row.mMsg);
		pushOutMessage(sendbyte);
	}
	
	public void setInfoSendCES(byte auto_exp, byte auto_power, byte channel) {

		// Same steps as setInfoSend, with a channel byte added by the CES builder.
		PrintPacketProtocol.m_nCMD_ID = 11;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 2;

		byte[] sendbyte = new byte[PrintPacketProtocol.m_nPacket_Size];
		byte[] readbyte = PrintPacketProtocol.SEND_COMMAND_SET_INFO_CES(auto_exp, auto_power, channel);

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = (byte) readbyte[i];
		}

		// 데이터 큐 생성
		MessageRow row = new MessageRow(mApp.mDeviceName, sendbyte, "SetInfo");

		Arrays.toString(row.mMsg);
		pushOutMessage(sendbyte);
	}
	
	public void getInfoSend() {

		// Sent after each successful socket connect in case 1002; the reply comes back as case
		// 3006.
		PrintPacketProtocol.m_nCMD_ID = 11;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 2;

		byte[] sendbyte = new byte[PrintPacketProtocol.m_nPacket_Size];
		byte[] readbyte = PrintPacketProtocol.SEND_COMMAND_GET_INFO();

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = (byte) readbyte[i];
		}

		// 데이터 큐 생성
		MessageRow row = new MessageRow(mApp.mDeviceName, sendbyte, "GetInfo");

		Arrays.toString(row.mMsg);
		pushOutMessage(sendbyte);
	}

	// ::::::::::::::::::::::::::::::::::::::: GETDETAILED INFO SEND 
	public void getDetailedInfoSend() {

		// Does not set the static command fields, so the builder sees whatever the last INFO call
		// left there.
		byte[] sendbyte = new byte[PrintPacketProtocol.m_nPacket_Size];
		byte[] readbyte = PrintPacketProtocol.SEND_DETAILED_PRINTER_INFO();

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = (byte) readbyte[i];
		}

		// 데이터 큐 생성
		MessageRow row = new MessageRow(mApp.mDeviceName, sendbyte, "GetInfoDetail");

		Arrays.toString(row.mMsg);
		pushOutMessage(sendbyte);
		
	}

	/**
	 * Runs only while a photo is queued. Resolves the printer host, connects on port 1234 with a
	 * 120000 ms (2 minute) connect timeout and the same read timeout, and hands the socket to
	 * FileSender; an IOException marks the photo ERROR. The connect blocks the calling thread.
	 */
	public void TCPSender() {

		Photo printingPhoto = PrinterManager.getInstance().getPrintingPhoto();
		if (printingPhoto != null) {

			try {
				InetAddress.getByName(AppCore.printerHost);
				
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(AppCore.printerHost, 1234), 120000);
				socket.setSoTimeout(120000);

				FileSender fs = new FileSender(socket);
				fs.start();

			} catch (IOException e) {
				printingPhoto.setPrintStatus(Photo.PrintStatus.ERROR);
				e.printStackTrace();
	            PLog.e(Log.getStackTraceString(new Throwable()));
			}
		}
	}

	/**
	 * Streams the printing photo's file over the socket on its own thread; any exception marks the
	 * photo CANCELED, whereas a failed connect in TCPSender marks it ERROR.
	 */
	class FileSender extends Thread {
		Socket socket;
		DataOutputStream dos;
		FileInputStream fis;
		BufferedInputStream bis;

		public FileSender(Socket socket) {
			this.socket = socket;
			try {
				dos = new DataOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
	            PLog.e(Log.getStackTraceString(new Throwable()));
			}
		}

		@Override
		public void run() {

			Photo printingPhoto = PrinterManager.getInstance().getPrintingPhoto();
			if (printingPhoto != null) {

				OutputStream fOut = null;
				try {
					File nowFile = new File(printingPhoto.getImgUri()); // get File through Path
					Uri fileUri = Uri.fromFile(nowFile);

					// getBitmap opens the file first, so a file that cannot be opened fails here
					// and goes to the catch before any bytes are sent.
					MediaStore.Images.Media.getBitmap(AppCore.getInstance().getContentResolver(), fileUri); // get bitmap image

					fis = new FileInputStream(nowFile);
					bis = new BufferedInputStream(fis);

					// The buffer covers the whole file, and the loop writes whatever each read
					// returns until end of stream.
					int nSize = (int) nowFile.length();
					byte[] data = new byte[nSize];

					int buff;
					while ((buff = bis.read(data)) != -1) {

						dos.write(data, 0, buff);
					}

				} catch (Exception e) {
					printingPhoto.setPrintStatus(Photo.PrintStatus.CANCELED);
					e.printStackTrace();
		            PLog.e(Log.getStackTraceString(new Throwable()));
				} finally {
					try {
						if (fOut != null) {
							fOut.flush();
							fOut.close();
						}
						// Closing the socket's output stream closes the socket itself.
						if (dos != null) {
							dos.flush();
							dos.close();
						}
						if (bis != null) {
							bis.close();
							bis.close();
						}
						if (fis != null) {
							fis.close();
							fis.close();
						}

					} catch (IOException e) {
						e.printStackTrace();
	                    PLog.e(Log.getStackTraceString(new Throwable()));
					}
				}
			}

		}
	}

	public ArrayList<File> fileArrayList;
	/**
	 * Connects on the same port 1234 as image sends but with no timeout, then hands the bytes to
	 * FwFileSender; null firmware data sends nothing.
	 */
	public void fwFileSender() {

		byte[] fwData = PrinterManager.getInstance().getFwFileData();

		
		if (fwData != null) {
			
			try {
				InetAddress ia = InetAddress.getByName(AppCore.printerHost);
				Socket socket = new Socket(ia, 1234);

				FwFileSender fs = new FwFileSender(socket, fwData);
				fs.start();


			} catch (IOException e) {
				e.printStackTrace();
	            PLog.e(Log.getStackTraceString(new Throwable()));
			}
		}
	}

	/**
	 * Static, so it keeps no reference to the service; it writes the whole firmware array in one
	 * call, then flushes and closes, which closes the socket.
	 */
	static class FwFileSender extends Thread {
		Socket socket;
		DataOutputStream dos;
		FileInputStream fis;
		BufferedInputStream bis;
		byte[] fwfile;

		public FwFileSender(Socket socket, byte[] fwData) {
			this.socket = socket;
			try {
				dos = new DataOutputStream(socket.getOutputStream());
				fwfile = fwData;
			} catch (IOException e) {
				e.printStackTrace();
	            PLog.e(Log.getStackTraceString(new Throwable()));
			}
		}

		@Override
		public void run() {
			if (fwfile != null) {

				try {
					dos.write(fwfile, 0, fwfile.length);
					dos.flush();
					dos.close();

				} catch (Exception e) {
					e.printStackTrace();
		            PLog.e(Log.getStackTraceString(new Throwable()));
				} finally {
					if (dos != null) {
						try {
							dos.flush();
						} catch (IOException e) {
							e.printStackTrace();
							PLog.e(Log.getStackTraceString(new Throwable()));
						}
						try {
							dos.close();
						} catch (IOException e) {
							e.printStackTrace();
							PLog.e(Log.getStackTraceString(new Throwable()));
						}
					}
				}
			}

		}
	}

	/**
	 * Maps the current status to notification text; PRINTING appends PrinterManager's progress
	 * text. MISMATCH, DATA_ERROR and any other unlisted status leave the previous notification in
	 * place.
	 */
	public void setNotiBackground(){
		if(PrinterManager.getInstance().status == PrinterManager.STATUS.DISCONNECTED){
			if(getInstance() != null)
				showNotificationStatus(getString(R.string.main_title_disconnected), AppCore.getInstance().getCurrentActivity());
		}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.READY_TO_PRINT){
			if(getInstance() != null)
				showNotificationStatus(getString(R.string.main_title_ready_to_print), AppCore.getInstance().getCurrentActivity());
		}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.PRINTING){
			if(getInstance() != null){
				String status = PrinterManager.getInstance().getPritingStatusText();
				showNotificationStatus(getString(R.string.printing_dot)+status, AppCore.getInstance().getCurrentActivity());
			}
		}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.COOLING_MODE){
			if(getInstance() != null)
				showNotificationStatus(getString(R.string.main_title_cooling), AppCore.getInstance().getCurrentActivity());
		}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.NO_PAPER){
			if(getInstance() != null)
				showNotificationStatus(getString(R.string.main_title_no_paper), AppCore.getInstance().getCurrentActivity());
		}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.LOW_BATTERY){
			if(getInstance() != null)
				showNotificationStatus(getString(R.string.main_title_low_battery), AppCore.getInstance().getCurrentActivity());
		}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.MISSFEEDING){
			if(getInstance() != null)
				showNotificationStatus(getString(R.string.main_title_miss_feeding), AppCore.getInstance().getCurrentActivity());
		}else if(PrinterManager.getInstance().status == PrinterManager.STATUS.JAM){
			if(getInstance() != null)
				showNotificationStatus(getString(R.string.main_title_paper_jam), AppCore.getInstance().getCurrentActivity());
		}
	}
		
	
	/**
	 * 3007 plays the start beep, 3008 the finish beep, and every other value, including the 0 used
	 * by error paths, the error beep. Nothing plays until all three loads returned positive ids,
	 * or outside normal ringer mode.
	 */
	private void setNotiSound(int iStat) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (mSoundPool != null && mSoundBeep_Start > 0 && mSoundBeep_Finish > 0 && mSoundBeep_Error > 0
				&& am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			if (iStat == 3007) {

				mSoundPool.play(mSoundBeep_Start, 1.0f, 1, 0, 0, 1.0f);

			} else if (iStat == 3008) {

				mSoundPool.play(mSoundBeep_Finish, 1.0f, 1, 0, 0, 1.0f);

			} else {
				mSoundPool.play(mSoundBeep_Error, 1.0f, 1, 0, 0, 1.0f);
			}
		}
	}

	/**
	 * Routes CService messages by type: 8192 to onCommand, 12288 to onEvent; any other type is
	 * reported unhandled.
	 */
	@Override
	protected boolean onMessage(int mid, CParam param) {

		boolean handled = false;

		switch (CMessage.getMessageType(mid)) {
		case 8192:
			handled = onCommand(mid, param);
			break;
		case 12288:
			handled = onEvent(mid, param);
			break;
		}

		return handled;
	}

	/**
	 * Matches no ids and returns false.
	 */
	private boolean onCommand(int mid, CParam param) {
		boolean handled = false;

		switch (mid) {

		}

		return handled;
	}

	/**
	 * Matches no ids and returns false.
	 */
	private boolean onEvent(int mid, CParam param) {
		boolean handled = false;

		switch (mid) {
		default:
			break;
		}

		return handled;
	}
	
	
	//Discover 관련 코드 
	public interface DiscoverInterface {
		/**
		 * onEnd reports the final search result; onStart receives the progress text once per
		 * findP2pChannel call.
		 */
		void onEnd(boolean succeeded);
		void onStart(String message);
	}
	
	/**
	 * Each handler is created on the thread that first uses it; each restart of its stage removes
	 * that handler's pending callbacks, so one chain per stage runs at a time.
	 */
	private Handler mDiscoverHandler = null;
	private Handler mPeerHandler = null;
	private Handler mFindChannelHandler = null;
	/**
	 * If Wi‑Fi is off and a hotspot is on, only a toast is shown and neither onStart nor onEnd is
	 * called; if Wi‑Fi is off otherwise, it is enabled and each channel poll waits 1000 ms. With
	 * Wi‑Fi already on, polling starts with no delay.
	 */
	public void startSearchDevice(final Activity activity, final DiscoverInterface discover, final int progressContentId) {
		final WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			if (mApp.mP2pMan != null) {
				findP2pChannel(activity, discover, progressContentId, 0, false);
			} else {
				discover.onEnd(false);
			}
		} else {
			if (ApManager.isApOn(activity)) {
				AppCore.getInstance().showToast(activity, getString(R.string.hotspot_error));
			} else {
				wifiManager.setWifiEnabled(true);
				findP2pChannel(activity, discover, progressContentId, DELAY_FIND_P2P_CHANNEL, false);
			}
		}
	}

	public void findP2pChannel(final Activity activity, final DiscoverInterface discover, final int progressContentId, final int delay, final boolean fixedTarget) {
		try {
			discover.onStart(getString(progressContentId));

			if (mFindChannelHandler == null) {
				mFindChannelHandler = new Handler();
			} else {
				mFindChannelHandler.removeCallbacksAndMessages(null);
			}

			// The same Runnable instance is reposted, so its count persists across tries; with
			// delay 1000 the 31st run reports failure about 30 seconds in, and with delay 0 the
			// retries follow each other without pause.
			mFindChannelHandler.postDelayed(new Runnable() {
				int count = 0;

				@Override
				public void run() {
					count++;

					if (count > COUNT_FIND_P2P_CHANNEL) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								discover.onEnd(false);
							}
						});
						PLog.d("findP2pChannel fail");
					} else if (mApp.mP2pMan == null || mApp.mP2pChannel == null) {

						PLog.d("findP2pChannel retry " + count);

						mFindChannelHandler.postDelayed(this, delay);
					} else { // Success
						// Success resets the busy-retry counter before the first discoverPeers
						// call.
						mDiscoverPeerCount = 0;
						discoverPeers(activity, discover, 0, fixedTarget);
					}
				}
			}, delay);
		} catch (Exception e) {
			discover.onEnd(false);
			PLog.d("findP2pChannel fail");
			e.printStackTrace();
	        PLog.e(Log.getStackTraceString(new Throwable()));
		}
	}

	/**
	 * Counts discoverPeers failures since the last successful channel lookup, across all retries
	 * of one search.
	 */
	int mDiscoverPeerCount = 0;

	/**
	 * Posts one discoverPeers attempt after delay. Success moves to retryDiscoverPeer; reason 2,
	 * WifiP2pManager.BUSY, retries after 1000 ms until the counter passes 20, so the 21st failure
	 * ends the search, and any other reason ends it at once.
	 */
	private void discoverPeers(final Activity activity, final DiscoverInterface discover, final int delay, final boolean fixedTarget) {
		try {
			if (mDiscoverHandler == null) {
				mDiscoverHandler = new Handler();
			} else {
				mDiscoverHandler.removeCallbacksAndMessages(null);
			}

			Runnable discoverRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if (mApp.mP2pChannel == null) {
							PLog.d("mApp.mP2pChannel is null, so mP2pMan should be initialized");
							activity.runOnUiThread(new Runnable() {
								public void run() {
									discover.onEnd(false);
								}
							});
						} else {
							mApp.mP2pMan.discoverPeers(mApp.mP2pChannel, new WifiP2pManager.ActionListener() {
								@Override
								public void onSuccess() {
									PLog.d("Discovery succeed... ");

									retryDiscoverPeer(activity, discover, fixedTarget);
								}

								@Override
								public void onFailure(int reasonCode) {
									PLog.e("Discovery failed !!! " + reasonCode);

									mDiscoverPeerCount++;
									if (reasonCode == 2) {
										if (mDiscoverPeerCount > COUNT_DISCOVER_PEER) {
											activity.runOnUiThread(new Runnable() {
												public void run() {
													discover.onEnd(false);
												}
											});
										} else {
											PLog.d("Wifi is busy. discoverPeers retry " + mDiscoverPeerCount);
											discoverPeers(activity, discover, DELAY_DISCOVER_PEER, fixedTarget);
										}
									} else {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												discover.onEnd(false);
											}
										});
									}
								}
							});
						}
					} catch (Exception e) {
						PLog.e("Discovery failed !!!");
						e.printStackTrace();
				        PLog.e(Log.getStackTraceString(new Throwable()));
						activity.runOnUiThread(new Runnable() {
							public void run() {
								discover.onEnd(false);
							}
						});
						e.printStackTrace();
				        PLog.e(Log.getStackTraceString(new Throwable()));
					}
				}
			};
			mDiscoverHandler.postDelayed(discoverRunnable, delay);
		}
		catch(Exception e) {
			PLog.e("Discovery failed !!!");
			e.printStackTrace();
	        PLog.e(Log.getStackTraceString(new Throwable()));
			activity.runOnUiThread(new Runnable() {
				public void run() {
					discover.onEnd(false);
				}
			});
			e.printStackTrace();
	        PLog.e(Log.getStackTraceString(new Throwable()));
		}
	}


	/**
	 * Polls the peer list every 1000 ms, the first run immediately. Without a reserved NFC photo
	 * or fixed target, success needs a connected peer or any listed peer; otherwise the target
	 * address must be in mPeers. After 30 failed runs the 31st reports failure.
	 */
	private void retryDiscoverPeer(final Activity activity, final DiscoverInterface discover, final boolean fixedTarget) {
		if (mPeerHandler == null) {
			mPeerHandler = new Handler();
		} else {
			mPeerHandler.removeCallbacksAndMessages(null);
		}

		mPeerHandler.post(new Runnable() {
			int count = 0;

			@Override
			public void run() {
				count++;

				// A reserved NFC photo or a fixed target selects the stricter rule in the else
				// branch.
				if(!AppCore.getReservedNfcTaggingPhoto() && !fixedTarget) {
					if(mApp.getConnectedPeer() == null && mApp.mPeers.size() == 0) {
						if (count > COUNT_RETRY_DISCOVER_PEER) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									discover.onEnd(false);
									PLog.d("retryDiscoverPeer fail. reservedNfcTaggingPhoto = false");
								}
							});
							
						} else {
							mPeerHandler.postDelayed(this, DELAY_RETRY_DISCOVER_PEER);
							PLog.d("retryDiscoverPeer " + count);
						}
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								discover.onEnd(true);
								PLog.d("retryDiscoverPeer success.   reservedNfcTaggingPhoto = false.");
							}
						});
					}
				} else {
					Boolean isTargetContained = false;
					// Scans mPeers under its lock because onPeersAvailable replaces the list from
					// the worker looper.
					synchronized (mApp.mPeers) {
						for(WifiP2pDevice device : mApp.mPeers) {
							if(device.deviceAddress.equals(AppCore.targetDeviceAddress)) {
								isTargetContained = true;
							}
						}
					}
					if (mApp.getConnectedPeer() == null && mApp.mPeers.size() == 0 || !isTargetContained) {
						if (count > COUNT_RETRY_DISCOVER_PEER) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									discover.onEnd(false);
									PLog.d("retryDiscoverPeer fail.  reservedNfcTaggingPhoto = true.");
								}
							});
						} else {
							mPeerHandler.postDelayed(this, DELAY_RETRY_DISCOVER_PEER);
							PLog.d("retryDiscoverPeer " + count);
						}
					} else {
						PLog.d("retryDiscoverPeer success");
						activity.runOnUiThread(new Runnable() {
							public void run() {
								discover.onEnd(true);
								PLog.d("retryDiscoverPeer success.   reservedNfcTaggingPhoto = true.");
							}
						});
					}
				}
		
			}
		});
	}
}
