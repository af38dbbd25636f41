package com.sec.dsg.printer.common;

import android.content.Context;
import android.content.Intent;

import com.sec.dsg.printer.common.message.CReceiver;

/**
 * The app's receiver of the template action "act.smp.template.receiver". It registers itself when
 * made, so destroy() unregisters it; CReceiver relays each broadcast into CMessage as
 * MID_RECEIVER.
 */
public class CReceiverTemplate extends CReceiver {

    private static final String ACT_TEMPLATE = "act.smp.template.receiver";

    public CReceiverTemplate(Context context) {
        super(context);
        addAction(ACT_TEMPLATE);
        register(context);
    }

    /**
     * CReceiver has already relayed the template action; no other action is registered.
     */
    @Override
    protected void onReceive(Context context, String action, Intent intent) {
    }
}
