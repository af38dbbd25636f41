/*
 * Handler base that passes each Message's Bundle to onMessage only while its active flag is set;
 * it starts active, and clearing the flag makes it drop messages already queued.
 */
package com.sec.dsg.printer.common.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class CMsgHandler extends Handler {

    private boolean isActivate = false;

    public CMsgHandler() {
        setActivate(true);
    }

    public boolean isActivate() {
        return isActivate;
    }

    public void setActivate(boolean flag) {
        isActivate = flag;
    }

    @Override
    public void handleMessage(Message msg) {
        if (isActivate) {
            Bundle bundle = msg.getData();
            onMessage(bundle);
        }
    }

    abstract protected void onMessage(Bundle bundle);
}
