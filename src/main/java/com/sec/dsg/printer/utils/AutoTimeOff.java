/*
 * Keeps a printer connection alive by sending a fixed alive packet on a timer. autoTimeOn starts a
 * Timer whose first run is after 1 s and then every 50 s. Each run checks that AppCore has a
 * connected peer, builds the packet and posts it to the ConnectionService handler from the main
 * thread as MSG_PUSHOUT_DATA. autoTimeOff stops and clears the timer. autoTimeOff must run before
 * autoTimeOn is called again, since a second start overwrites the only Timer reference.
 */
package com.sec.dsg.printer.utils;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Message;

import com.arasthel.asyncjob.AsyncJob;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.printprotocol.PrintPacketProtocol;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class AutoTimeOff {

    Timer autoPowerTimer;


    public AutoTimeOff() { }

    public void autoTimeOn() {
        autoPowerTimer = new Timer();
        autoPowerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // When no peer is connected the tick does nothing, but the timer keeps running and
                // checks again 50 s later.
                if (confirmConnection()) {
                    sendAutoTimeOff();
                }
            }
        }, 1000, 50000);
    }

    public void autoTimeOff() {
        if (autoPowerTimer != null) {
            autoPowerTimer.cancel();
            autoPowerTimer.purge();
            autoPowerTimer = null;
        }
    }

    private void sendAutoTimeOff() {

        byte[] sendbyte = new byte[PrintPacketProtocol.m_nPacket_Size];
        byte[] readbyte = PrintPacketProtocol.SEND_ALIVE();
        // Copies the alive command into the front of a full-size packet, leaving the rest zero.
        // This requires SEND_ALIVE to be no longer than m_nPacket_Size, or the loop throws.
        for (int i = 0; i < (int) readbyte.length; i++)
            sendbyte[i] = readbyte[i];
        MessageRow row = new MessageRow(AppCore.getInstance().mDeviceName, sendbyte, "AutoTimeOff");
        Arrays.toString(row.mMsg);

        // Timer tasks run on the Timer's own background thread, so the send is moved onto the main
        // thread before touching the handler.
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
                msg.what = Constants.MSG_PUSHOUT_DATA;
                // The handler receives the padded byte array itself, not the MessageRow built
                // above.
                msg.obj = sendbyte;
                ConnectionService.getInstance().getHandler().sendMessage(msg);
            }
        });
    }

    /**
     * Connection is judged only by whether AppCore currently returns a non-null peer device.
     */
    private boolean confirmConnection() {
        WifiP2pDevice connectedDevice = AppCore.getInstance().getConnectedPeer();
        if (connectedDevice != null) {
            return true;
        } else {
            return false;
        }
    }
}
