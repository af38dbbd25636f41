/*
 * Base activity that joins the CMessage channel. onCreate registers the activity's own CMsgHandler
 * with the shared CMessage and onDestroy removes it. Each delivered Bundle tagged MSG_WHAT is
 * unpacked into an id and a CParam for the abstract onMessage. sendMessage reaches every active
 * registered handler, this activity's own included, and sendBroadcast sends an ordered broadcast
 * within the app's package. onCreate also installs a process-wide uncaught exception handler.
 */
package com.sec.dsg.printer.common.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CMsgHandler;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.message.PARAM;

import java.util.List;

public abstract class CActivity extends AppCompatActivity {

	private static final String TAG = CActivity.class.getSimpleName();

	private CMessage  mMessage    = null;
	/**
	 * Created with the activity on the main thread, so the handler binds to the main Looper and
	 * messages are handled there.
	 */
	private CMsgHandler mMsgHandler = new CMsgHandler() {

		@Override
		protected void onMessage(Bundle bundle) {
			receiveMessage(bundle);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setMessage();

        // Guard against uncaught exceptions
        Thread.currentThread();
        // Replaces the default handler for all threads of the process each time any CActivity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
	}
	

	@Override
	protected void onDestroy() {

        // Runs before super.onDestroy so no further messages reach this activity while it is torn
        // down.
        clearMessage();
        super.onDestroy();

		// Cancel Activity Transition Animation
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	abstract protected boolean onMessage(int mid, CParam param);
	
	protected void exitActivity(int result) {
		setResult(result);
		finish();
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
	 * The order matters. Deactivating first makes handleMessage drop anything a sender thread has
	 * already queued, removeMessages then clears the queue, and delHandler stops new deliveries.
	 */
	protected void clearMessage() {
		if (mMessage != null && mMsgHandler != null) {
			mMsgHandler.setActivate(false);
			CMessage.removeMessages(mMsgHandler);
			mMessage.delHandler(mMsgHandler);
		}
	}
	
	
	/**
	 * Also destroys the shared CMessage, which drops every other activity, service and receiver
	 * handler too. Afterwards mMsgHandler is null, so setMessage must not be called again here.
	 */
	protected void releaseMessage() {
		if (mMessage != null) {
			clearMessage();
			mMessage.destroy();
			mMessage = null;
			
			mMsgHandler = null;
		}
	}

	
	protected void sendMessage(int id_msg, CParam param) {
		CMessage message = CMessage.getInstance();
		if (message != null) {
			message.sendMessage(id_msg, param);
		}
	}
	
	/**
	 * The shorter overloads fill missing ints with 0.
	 */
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
	 * The id goes under ID_MESSAGE and the action is ID_ACTION, so a CReceiver does not repost
	 * this to CMessage; it reaches only receivers that added ID_ACTION, through their onReceive
	 * hook.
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


    /**
     * Bundles whose ID_WHAT is not MSG_WHAT are ignored, and the result of onMessage is not used.
     */
    protected void receiveMessage(Bundle bundle) {
        if (CMessage.isMsg(bundle)) {
            int mid = CMessage.getMessageID(bundle);
            CParam param = CParam.BundleToParam(bundle);
            onMessage(mid, param);
        }
    }


    /**
     * Moves the first task whose base activity matches the class's canonical name, ignoring case,
     * to the front; on recent Android versions getRunningTasks lists only this app's tasks.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(
                Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())) {
                activityManager.moveTaskToFront(task.id, 0);
                return true;
            }
        }

        return false;
    }

protected Boolean setMoveTaskToFront(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(
                Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())) {
                activityManager.moveTaskToFront(task.id, 0);
                return true;
            }
        }

        return false;
    }


	/**
	 * Checks each task's top activity instead of its base one, and moves no task.
	 */
	protected boolean isActRunning(Class activityClass) {
		ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (activityClass.getCanonicalName().equalsIgnoreCase(task.topActivity.getClassName()))
				return true;
		}

		return false;
	}

	/**
	 * A crash on the main thread kills the process after logging; on any other thread the
	 * exception is only logged and that thread ends.
	 */
	public static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
			if (thread == android.os.Looper.getMainLooper().getThread()) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
}
