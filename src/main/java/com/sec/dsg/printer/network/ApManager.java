/*
 * Reads and switches the device's Wi-Fi hotspot by calling WifiManager methods that are not public
 * API, found by reflection on the manager's runtime class. Both methods report failure by
 * returning false instead of throwing.
 */
package com.sec.dsg.printer.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.sec.dsg.printer.util.PLog;

import java.lang.reflect.Method;

public class ApManager
{
    public static boolean isApOn(Context context)
    {
        WifiManager wifimanager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        boolean returnValue = false;

        try
        {
            // If isWifiApEnabled is missing, inaccessible or fails, the Throwable is dropped and
            // false is returned, the same result as a hotspot that is off.
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            returnValue = (Boolean) method.invoke(wifimanager);
        }
        catch (Throwable ignored)
        {
        }

        return returnValue;
    }

    /**
     * Turns the Wi-Fi hotspot on or off through the hidden setWifiApEnabled method.
     *
     * @param enabled {code true} to turn the hotspot on, {code false} to turn it off
     * @return {code true} if the operation succeeded, {code false} otherwise
     */
    public static boolean configApState(Context context, boolean enabled)
    {
        WifiManager wifimanager= (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        boolean returnValue = true;

        try
        {
            // Finds the first declared method named setWifiApEnabled and calls it with a null
            // configuration and the requested state; true comes back only if that call returns
            // without an exception.
            Method[] methods = wifimanager.getClass().getDeclaredMethods();

            for (Method method : methods)
            {
                if (!method.getName().equals("setWifiApEnabled"))
                {
                    continue;
                }

                try
                {
                    method.invoke(wifimanager, null, enabled);
                    return returnValue;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }
                // After a failed call the loop stops instead of trying another method of the same
                // name, and false is returned; false also results when no such method exists.
                break;
            }
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
            returnValue = false;
        }

        return returnValue;
    }

}
