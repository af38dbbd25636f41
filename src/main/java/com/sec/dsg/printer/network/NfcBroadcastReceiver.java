/*
 * Copies NFC adapter state changes into the option screen's NFC status while that screen is open.
 * Only the adapter-state-changed broadcast is handled: the state extra is mapped to on or off and
 * passed to setNfcStatus. Nothing happens when the option activity is absent or finishing.
 */
package com.sec.dsg.printer.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.sec.dsg.printer.application.AppCore;

public class NfcBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        if (intentAction.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
        {
            if (intentAction.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
            {
                // A broadcast without the state extra is read as STATE_OFF and so reported as off.
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                // Turning on counts as on and turning off as off, so the status follows the state
                // the adapter is moving to. The value 5 is also reported as off; any other value
                // leaves the status unchanged.
                switch (state)
                {
                    case NfcAdapter.STATE_OFF:
                        if(AppCore.optionActivity != null && !AppCore.optionActivity.isFinishing())
                            AppCore.optionActivity.setNfcStatus(false);
                        break;
                    case NfcAdapter.STATE_TURNING_OFF:
                        if(AppCore.optionActivity != null && !AppCore.optionActivity.isFinishing())
                            AppCore.optionActivity.setNfcStatus(false);
                        break;
                    case NfcAdapter.STATE_ON:
                        if(AppCore.optionActivity != null && !AppCore.optionActivity.isFinishing())
                            AppCore.optionActivity.setNfcStatus(true);
                        break;
                    case NfcAdapter.STATE_TURNING_ON:
                        if(AppCore.optionActivity != null && !AppCore.optionActivity.isFinishing())
                            AppCore.optionActivity.setNfcStatus(true);
                        break;
                    case 5:
                        if(AppCore.optionActivity != null && !AppCore.optionActivity.isFinishing())
                            AppCore.optionActivity.setNfcStatus(false);
                        break;
                }
            }
        }

    }
}
