/*
 * Routes integer-tagged messages with a CParam payload to every registered CMsgHandler in the
 * process through one shared instance. Each sendMessage call starts a new thread. That thread
 * packs the payload into a Bundle tagged with MSG_WHAT and the message id. Then, holding the
 * instance lock, it posts the Bundle to each handler that is non-null and active, so delivery runs
 * on each handler's own looper thread. The handler list is static; destroy empties and drops it
 * along with the instance, and the next getInstance starts again with an empty list.
 */
package com.sec.dsg.printer.common.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class CMessage {

    private static CMessage mInstance = null;
    private static ArrayList<CMsgHandler> mHandleList = null;


    private CMessage() {
        mHandleList = new ArrayList<CMsgHandler>();
    }

    public static synchronized CMessage getInstance() {
        if (mInstance == null) {
            mInstance = new CMessage();
        }

        return mInstance;
    }

    /**
     * Keeps only bits 12-15 of the id, so 0x6005 & 0xF000 gives 0x6000, which equals
     * PARAM.MID_RECEIVER.
     */
    public static int getMessageType(int message_id) {
        return (message_id & PARAM.MSG_MASK);
    }


    public static int getMessageID(Bundle b) {
        return b.getInt(PARAM.ID_MESSAGE);
    }


    /**
     * Every message this class posts uses what MSG_WHAT, so this drops all of them still queued on
     * h.
     */
    public static void removeMessages(Handler h) {
        if (h != null) {
            h.removeMessages(PARAM.MSG_WHAT);
        }
    }

    public static boolean isMsg(Bundle b) {
        return (b.getInt(PARAM.ID_WHAT) == PARAM.MSG_WHAT);
    }

    /**
     * Here the message id is stored under the ID_WHAT key, not under ID_MESSAGE.
     */
    public static Intent ParamToIntent(int id_msg, CParam param) {
        Intent intent = CParam.ParamToIntent(param);
        intent.putExtra(PARAM.ID_WHAT, id_msg);
        return intent;
    }

    public synchronized void addHandler(CMsgHandler h) {
        if (mHandleList != null && !mHandleList.contains(h)) {
            mHandleList.add(h);
        }
    }

    public synchronized void delHandler(CMsgHandler h) {
        if (mHandleList != null && mHandleList.contains(h)) {
            mHandleList.remove(h);
        }
    }

    public synchronized void destroy() {
        if (mHandleList != null) {
            mHandleList.clear();
            mHandleList = null;
        }

        mInstance = null;
    }


    /**
     * Returns at once, and delivery happens later on a separate thread, so two calls made back to
     * back can arrive in either order.
     */
    public void sendMessage(int id_msg, CParam param) {
        requestMessage(id_msg, param);
    }

    private void requestMessage(int id_msg, CParam param) {
        MessageRequest rb = new MessageRequest(id_msg, param);
        rb.start();
    }


    private void postMessage(int id_msg, CParam param) {
        if (mHandleList != null) {
            Bundle bundle = CParam.ParamToBundle(param);
            bundle.putInt(PARAM.ID_WHAT, PARAM.MSG_WHAT);
            bundle.putInt(PARAM.ID_MESSAGE, id_msg);
            sendMessage(bundle);
        }
    }

    private void sendMessage(Bundle bundle) {
        synchronized (this) {
            if (mHandleList != null) {
                // The same Bundle instance is attached to every handler's Message.
                for (CMsgHandler h : mHandleList) {
                    if (h != null && h.isActivate()) {
                        Message msg = h.obtainMessage(bundle.getInt(PARAM.ID_WHAT));
                        msg.setData(bundle);
                        h.sendMessage(msg);
                    }
                }
            }
        }
    }

    private class MessageRequest extends Thread {
        private int m_mid = 0;
        private CParam m_param = null;

        public MessageRequest(int mid, CParam param) {
            m_mid = mid;
            m_param = param;
        }

        @Override
        public void run() {
            postMessage(m_mid, m_param);
        }
    }
}
