/*
 * Simulates a phone's Wi-Fi Direct with a single printer peer. The static fields inRange and
 * status are shared by every WifiP2pManager instance and by the test. Most manager calls post
 * their work to the main looper, so listeners and broadcasts fire only once that looper runs.
 * connect sets status to CONNECTED, removeGroup sets it back to AVAILABLE and lose sets it to
 * UNAVAILABLE; each of these changes goes through linkChanged, which broadcasts a peers-changed
 * intent at once and the connection-changed intent 100 ms later. requestPeers and
 * requestConnectionInfo read status when their posted task runs, not when they are called.
 */
package com.sec.dsg.printer;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Handler;
import android.os.Looper;

import com.sec.dsg.printer.application.AppCore;

import java.net.InetAddress;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The host's Wi-Fi Direct for runs and tests: one printer in range (the stand-in printer on this
 * machine). Discovery finds it, a connect links it with the printer as group owner at
 * AppCore.printerHost, and the system's broadcasts follow, as on a phone. Robolectric shadows
 * connect and requestConnectionInfo alone; this shadow does the rest.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiDirect extends ShadowWifiP2pManager {

    public static final String PRINTER_NAME = "SMP-200 Printer";
    /** What the printer's NFC tag gives by the app's rule, see activity.Phone.PRINTER_TAG. */
    public static final String PRINTER_ADDRESS = "a6:12:34:56:78:9a";

    /** Tests may take the printer out of range. */
    public static boolean inRange = true;
    /**
     * Shared link state read by requestPeers, requestConnectionInfo and linked. Because it is
     * static it outlives a test, which is why reset must restore it.
     */
    private static int status = WifiP2pDevice.AVAILABLE;

    /**
     * Robolectric calls this between tests. It also clears the parent shadow's state, puts the
     * printer back in range and leaves it unlinked.
     */
    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        inRange = true;
        status = WifiP2pDevice.AVAILABLE;
    }

    /**
     * True only between a successful connect and the next removeGroup or lose. After lose, status
     * is UNAVAILABLE, so this returns false.
     */
    public static boolean linked() {
        return status == WifiP2pDevice.CONNECTED;
    }

    @Implementation
    protected void discoverPeers(Channel c, final ActionListener l) {
        // The listener's success and the peers-changed broadcast run together on the main looper,
        // listener first. Discovery changes no state, since requestPeers builds its list from
        // inRange alone.
        post(new Runnable() {
            public void run() {
                if (l != null) {
                    l.onSuccess();
                }
                broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            }
        });
    }

    @Implementation
    protected void stopPeerDiscovery(Channel c, ActionListener l) {
        // Answers at once instead of posting, and changes no state.
        success(l);
    }

    @Implementation
    protected void requestPeers(Channel c, final WifiP2pManager.PeerListListener l) {
        post(new Runnable() {
            public void run() {
                ArrayList<WifiP2pDevice> list = new ArrayList<>();
                // Out of range, the listener is still called, but with an empty list.
                if (inRange) {
                    WifiP2pDevice d = new WifiP2pDevice();
                    d.deviceName = PRINTER_NAME;
                    d.deviceAddress = PRINTER_ADDRESS;
                    // The peer carries the shared status, so after a connect it is reported as
                    // CONNECTED. After lose, the list stays empty until a test sets inRange back
                    // to true, and the peer then shows UNAVAILABLE.
                    d.status = status;
                    list.add(d);
                }
                l.onPeersAvailable(new WifiP2pDeviceList(list));
            }
        });
    }

    @Implementation
    protected void connect(Channel c, final WifiP2pConfig config, final ActionListener l) {
        post(new Runnable() {
            public void run() {
                // Only the one known address is accepted. A config for any other address, or any
                // connect while inRange is false, fails with ERROR and leaves status untouched.
                if (!inRange || !PRINTER_ADDRESS.equals(config.deviceAddress)) {
                    if (l != null) {
                        l.onFailure(WifiP2pManager.ERROR);
                    }
                    return;
                }
                // The listener hears success before status changes and before linkChanged queues
                // its broadcasts.
                success(l);
                status = WifiP2pDevice.CONNECTED;
                linkChanged(true);
            }
        });
    }

    @Implementation
    protected void cancelConnect(Channel c, ActionListener l) {
        // Changes no state, so a connect already posted still completes.
        success(l);
    }

    @Implementation
    protected void removeGroup(Channel c, final ActionListener l) {
        post(new Runnable() {
            public void run() {
                if (status != WifiP2pDevice.CONNECTED) {
                    if (l != null) {
                        l.onFailure(WifiP2pManager.ERROR); // no group to remove, as on a phone
                    }
                    return;
                }
                success(l);
                // Back to AVAILABLE, so the printer can be found and connected again.
                status = WifiP2pDevice.AVAILABLE;
                linkChanged(false);
            }
        });
    }

    /** The printer went away: the link drops as when it is switched off. */
    public static void lose() {
        // Later requestPeers and connect calls see no printer until a test sets inRange true
        // again.
        inRange = false;
        // Only a live link changes: if nothing was linked, status stays as it was and no broadcast
        // is sent.
        if (status == WifiP2pDevice.CONNECTED) {
            status = WifiP2pDevice.UNAVAILABLE;
            linkChanged(false);
        }
    }

    @Implementation
    protected void requestConnectionInfo(Channel c, final WifiP2pManager.ConnectionInfoListener l) {
        post(new Runnable() {
            public void run() {
                WifiP2pInfo info = new WifiP2pInfo();
                // When unlinked, the listener gets a default WifiP2pInfo with groupFormed left
                // false.
                if (status == WifiP2pDevice.CONNECTED) {
                    info.groupFormed = true;
                    // Reports the phone as a client and the printer as group owner. The owner's
                    // address is resolved from AppCore.printerHost when the posted task runs.
                    info.isGroupOwner = false;
                    try {
                        info.groupOwnerAddress = InetAddress.getByName(AppCore.printerHost);
                    } catch (Exception e) {
                        // A failed lookup is thrown on the main looper instead of handing on a
                        // null address.
                        throw new IllegalStateException(e);
                    }
                }
                l.onConnectionInfoAvailable(info);
            }
        });
    }

    private static void linkChanged(boolean up) {
        Intent i = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // The detailed state and the state always match: CONNECTED with CONNECTED, or DISCONNECTED
        // with DISCONNECTED.
        i.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                13 /* TYPE_WIFI_P2P */, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // As the system does: the peer's new status first, the link's change a moment later.
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        final Intent link = i;
        // The delay runs on the main looper's clock, so the connection-changed broadcast arrives
        // only after that clock has moved on by 100 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                broadcast(link);
            }
        }, 100);
    }

    /**
     * Null-safe success callback shared by every call that reports success.
     */
    private static void success(final ActionListener l) {
        if (l != null) {
            l.onSuccess();
        }
    }

    /**
     * Sent through the test application, so any receiver it has registered gets the intent.
     */
    private static void broadcast(Intent i) {
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    /**
     * Queues work on the main looper; nothing runs until that looper is allowed to run.
     */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
