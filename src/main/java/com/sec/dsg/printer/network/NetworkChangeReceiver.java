/*
 * On each network broadcast, records in AppCore.wifiStatus whether the Wi-Fi adapter is enabled,
 * forwards the broadcast's action and extras to ConnectionService, and has an already running
 * service show or hide its option menu to match.
 */
package com.sec.dsg.printer.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.sec.dsg.printer.application.AppCore;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Only WIFI_STATE_ENABLED counts as on; the enabling, disabling and unknown states all set
        // false.
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        {
            AppCore.getInstance().wifiStatus = true;
        }
        else
            AppCore.getInstance().wifiStatus = false;

        String action = intent.getAction();
        Intent startIntent = new Intent(context, ConnectionService.class);  // <-- Launch the ConnectionService
        startIntent.setAction(action);
        startIntent.putExtras(intent);  // Populate extras according to what came in our input intent
        context.startService(startIntent);

        // startService returns before a new service is created, so when this broadcast is the one
        // starting the service, getInstance is still null and the menu is not updated here.
        if(ConnectionService.getInstance() != null)
            ConnectionService.getInstance().setOptionMenuVisible(AppCore.getInstance().wifiStatus);
    }
}
