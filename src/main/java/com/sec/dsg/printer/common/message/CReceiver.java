/*
 * Base BroadcastReceiver that bridges broadcasts into the CMessage handlers of the same process.
 * Subclasses call addAction for each action they want and then register. Intents carrying
 * ACT_RECEIVE are unpacked into a CParam and reposted to CMessage as MID_RECEIVER. Every received
 * intent, including those, is also passed with its action to the abstract onReceive. sendBroadcast
 * sends an ordered ACT_RECEIVE broadcast limited to the app's own package.
 */
package com.sec.dsg.printer.common.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.sec.dsg.printer.util.PLog;

@SuppressWarnings("unused")
public abstract class CReceiver extends BroadcastReceiver {

    private static final String TAG = CReceiver.class.getSimpleName();

    private final String ACT_RECEIVE = "act.smp.template.receiver";

    private Context mContext = null;
    private IntentFilter mMyRecvFilter = null;


    public CReceiver(Context ac) {
        mContext = ac;
    }

    public void destroy() {
        unregister(mContext);
    }


    /**
     * The first call creates the filter and adds ACT_RECEIVE, so a registered receiver always
     * listens for it as well as for act.
     */
    protected void addAction(String act) {
        if (mMyRecvFilter == null) {
            mMyRecvFilter = new IntentFilter();
            mMyRecvFilter.addAction(ACT_RECEIVE);
        }

        mMyRecvFilter.addAction(act);
    }


    protected void sendBroadcast(int id_msg, CParam param) {
        sendBroadcast(mContext, id_msg, param);
    }


    /**
     * Ordered broadcast with no receiver permission, no result receiver and an initial result code
     * of -1.
     */
    protected void sendBroadcast(Context context, int id_msg, CParam param) {
        if (context != null) {
            Intent intent = CMessage.ParamToIntent(id_msg, param);

            intent.setAction(ACT_RECEIVE);
            intent.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(intent, null, null, null, -1, null, null);
        }
    }

    protected void sendMessage(int id_msg, CParam param) {
        CMessage message = CMessage.getInstance();
        if (message != null) {
            message.sendMessage(id_msg, param);
        }
    }

    protected void sendMessage(int id_msg, int p1, int p2) {
        sendMessage(id_msg, new CParam(p1, p2));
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
     * Does nothing until addAction has been called at least once. From API 33 the receiver is
     * registered as not exported, so other apps cannot send to it.
     */
    protected void register(Context context) {
        if (context != null && mMyRecvFilter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, mMyRecvFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, mMyRecvFilter);
            }
        }
    }


    /**
     * Android's unregisterReceiver throws for a receiver that is not registered, so this and
     * destroy should follow a successful register.
     */
    protected void unregister(Context context) {
        if (context != null && mMyRecvFilter != null) {
            context.unregisterReceiver(this);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // ACT_RECEIVE intents are reposted before the subclass hook runs.
        if (action.equals(ACT_RECEIVE)) {
            PLog.i("onReceive() - ID_ACT_MESSAGE");
            CParam param = CParam.IntentToParam(intent);
            sendMessage(PARAM.MID_RECEIVER, param);
        }

        onReceive(context, action, intent);
    }


    abstract protected void onReceive(Context context, String action, Intent intent);
}
