/*
 * Turns Android NFC foreground dispatch on and off for the activity given to the constructor,
 * which stores the adapter and pending intent that enable and disable reuse. Both calls act only
 * with a non-null adapter and NfcUtil reporting support, and both need that context to be an
 * Activity.
 */
package com.sec.dsg.printer.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.sec.dsg.printer.util.NfcUtil;
import com.sec.dsg.printer.util.PLog;

public class NFCManager {

	private PendingIntent mPendingIntent;
	private NfcAdapter    mAdapter;	
	private Context       mContext;
	
	public NFCManager(Context ctx) {
		mContext = ctx;	
		try {			
			mAdapter = NfcAdapter.getDefaultAdapter(ctx);		
			// SINGLE_TOP delivers each tag intent to the running instance of this activity class
			// rather than starting another.
			mPendingIntent = PendingIntent.getActivity(ctx, 0,  new Intent(mContext, ctx.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		} catch(Exception e) {
			
		}
	}

	private boolean isNfcSupport() {
		return NfcUtil.isNfcSupport(mContext);
	}
	
	public void disable() {
		if(mAdapter != null  && isNfcSupport()) {			
			try
	        {
				mAdapter.disableForegroundDispatch((Activity)mContext);
	        }
	        catch (IllegalStateException e)
	        {
	        	PLog.e("disable : failed to disabled  NFC");
	        }
		}
	}
	
	public void enable() { 
		if(mAdapter != null && isNfcSupport()) {
			try
	        {
				mAdapter.enableForegroundDispatch((Activity)mContext, mPendingIntent, null, null);
	        }
	        catch (IllegalStateException e)
	        {
	        	PLog.e("disable : failed to enabled  NFC");
	        }
		}
	}
}
