package com.sec.dsg.printer.network;

import android.os.HandlerThread;

/**
 * ConnectionService's worker thread. It is started by the constructor, so getLooper() can be used
 * at once.
 */
public class WorkHandler extends HandlerThread {

	public WorkHandler(String name) {
		super(name);
		start();
	}
}
