/*
 * Base service that joins the CMessage channel only while clients are bound. onBind registers its
 * CMsgHandler, onUnbind removes it, and onDestroy clears it and drops the references. Delivered
 * Bundles tagged MSG_WHAT are unpacked into an id and a CParam for the abstract onMessage. The
 * send helpers match CActivity's: they reach every active handler in the process or the app's own
 * broadcast receivers.
 */
package com.sec.dsg.printer.common.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CMsgHandler;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.message.PARAM;

public abstract class CService extends Service {

    private CMessage  mMessage    = null;
    private CMsgHandler mMsgHandler = new CMsgHandler() {

        @Override
        protected void onMessage(Bundle bundle) {
            receiveMessage(bundle);
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        releaseMessage();
        super.onDestroy();
    }


    /**
     * Registration happens here rather than in onCreate, so a service that is started but never
     * bound receives no CMessage messages. Returning null gives binding clients no IBinder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        setMessage();
        return null;
    }

    /**
     * Returns the base Service result, which is false.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        clearMessage();
        return super.onUnbind(intent);
    }

    abstract protected boolean onMessage(int mid, CParam param);

    protected void sendMessage(int id_msg, CParam param) {
        CMessage message = CMessage.getInstance();
        if (message != null) {
            message.sendMessage(id_msg, param);
        }
    }

    protected void sendMessage(int id_msg, int p) {
        sendMessage(id_msg, new CParam(p, 0));
    }


    protected void sendMessage(int id_msg, int p1, int p2) {
        sendMessage(id_msg, new CParam(p1, p2));
    }


    protected void sendMessage(int id_msg, int p1, int p2, int p3) {
        sendMessage(id_msg, new CParam(p1, p2, p3, 0));
    }


    protected void sendMessage(int id_msg, int p1, int p2, int p3, int p4) {
        sendMessage(id_msg, new CParam(p1, p2, p3, p4));
    }


    protected void sendMessage(int id_msg, int p1, int p2, int p3, int p4, String s1) {
        sendMessage(id_msg, new CParam(p1, p2, p3, p4, s1));
    }


    protected void sendMessage(int id_msg, int p1, int p2, int p3, int p4, byte[] b1) {
        sendMessage(id_msg, new CParam(p1, p2, p3, p4, b1));
    }


    /**
     * Uses the same format as CActivity.sendBroadcast: the id under ID_MESSAGE, action ID_ACTION,
     * limited to this package.
     */
    protected void sendBroadcast(int id_msg, CParam param) {
        Intent intent = CParam.ParamToIntent(param);
        intent.setAction(PARAM.ID_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(PARAM.ID_MESSAGE, id_msg);
        sendOrderedBroadcast(intent, null, null, null, -1, null, null);
    }


    protected void sendBroadcast(int id_msg, int p1, int p2, int p3, int p4) {
        sendBroadcast(id_msg, new CParam(p1, p2, p3, p4, null, null));
    }


    protected void sendBroadcast(int id_msg, int p1, int p2, int p3, int p4, String s1, byte[] b1) {
        sendBroadcast(id_msg, new CParam(p1, p2, p3, p4, s1, b1));
    }


    //------------------------------------------------------------
    //                                             MESSAGE FUNCTIONS
    //------------------------------------------------------------
    protected void setMessage() {
        mMessage = CMessage.getInstance();
        mMessage.addHandler(mMsgHandler);
        mMsgHandler.setActivate(true);
    }


    /**
     * Deactivating first makes queued messages drop in handleMessage; removeMessages then clears
     * the queue and delHandler stops new posts.
     */
    protected void clearMessage() {
        if (mMessage != null && mMsgHandler != null) {
            mMsgHandler.setActivate(false);
            CMessage.removeMessages(mMsgHandler);
            mMessage.delHandler(mMsgHandler);
        }
    }

    /**
     * Unlike CActivity.releaseMessage, this leaves the shared CMessage and other handlers
     * untouched. setMessage must not run afterwards because mMsgHandler is null.
     */
    protected void releaseMessage() {
        if (mMessage != null) {
            clearMessage();
            mMessage = null;
            mMsgHandler = null;
        }
    }


    /**
     * Ignores bundles not tagged MSG_WHAT, and discards the result of onMessage.
     */
    private void receiveMessage(Bundle bundle) {
        if (CMessage.isMsg(bundle)) {
            int mid = CMessage.getMessageID(bundle);
            CParam param = CParam.BundleToParam(bundle);
            onMessage(mid, param);
        }
    }
}
