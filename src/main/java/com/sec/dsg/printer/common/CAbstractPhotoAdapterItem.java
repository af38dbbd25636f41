package com.sec.dsg.printer.common;

import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;

/**
 * Base of the template pages. It registers no message handler: TemplateActivity hands each
 * message to the current page's onMessage, and a page sends through the CMessage singleton.
 */
public abstract class CAbstractPhotoAdapterItem {

	/**
	 * Messages that no subclass handles; none is handled here.
	 */
	public boolean onMessage(int mid, CParam p) {
		return false;
	}

	/**
	 * Asynchronous, as CActivity.sendMessage. Every active registered handler receives it.
	 */
	protected void sendMessage(int id_msg, int p1, int p2) {
		CMessage message = CMessage.getInstance();
		if (message != null) {
			message.sendMessage(id_msg, new CParam(p1, p2));
		}
	}
}
