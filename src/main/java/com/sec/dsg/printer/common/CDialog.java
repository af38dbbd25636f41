package com.sec.dsg.printer.common;

import android.app.Dialog;
import android.content.Context;

import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;

/**
 * A dialog that sends messages through the CMessage singleton, as CActivity does. It registers no
 * handler of its own.
 */
public class CDialog extends Dialog {

	public CDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Asynchronous. Every active registered handler receives it.
	 */
	private void sendMessage(int id_msg, CParam param) {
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
}
