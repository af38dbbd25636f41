/*
 * Holds four ints, one String and one byte array as a message payload, and converts it to and from
 * Intent extras and Bundles under the PARAM keys. Both directions read and write the same six
 * keys, so a CParam packed into an Intent or Bundle unpacks to the same values.
 */
package com.sec.dsg.printer.common.message;

import android.content.Intent;
import android.os.Bundle;

@SuppressWarnings("unused")
public class CParam {
	
	public int P1;
	public int P2;
	public int P3;
	public int P4;
	public String S1;
	public byte[] B1;

	/**
	 * Constructors with fewer arguments set the missing ints to 0 and the String and byte array to
	 * null.
	 */
	public CParam(int p1, int p2) {
		set(p1, p2, 0, 0, null, null);
	}
	
	public CParam(int p1, int p2, int p3, int p4) {
		set(p1, p2, p3, p4, null, null);
	}
	
	public CParam(int p1, int p2, int p3, int p4, String s1) {
		set(p1, p2, p3, p4, s1, null);
	}
	
	public CParam(int p1, int p2, int p3, int p4, byte[] b1) {
		set(p1, p2, p3, p4, null, b1);
	}
	
	public CParam(int p1, int p2, int p3, int p4, String s1, byte[] b1) {
		set(p1, p2, p3, p4, s1, b1);
	}
	
	private void set(int p1, int p2, int p3, int p4, String s1, byte[] b1) {
		P1 = p1;
		P2 = p2;
		P3 = p3;
		P4 = p4;
		S1 = s1;
		B1 = b1;
	}
	
	/**
	 * A missing int extra reads as 0, and a missing String or byte array reads as null.
	 */
	static public CParam IntentToParam(Intent intent) {
		return new CParam(intent.getIntExtra(PARAM.P_1, 0),
						  intent.getIntExtra(PARAM.P_2, 0),
						  intent.getIntExtra(PARAM.P_3, 0),
						  intent.getIntExtra(PARAM.P_4, 0),
						  intent.getStringExtra(PARAM.S_1),
						  intent.getByteArrayExtra(PARAM.B_1));
	}
	
	static public CParam BundleToParam(Bundle bundle) {
		return new CParam(bundle.getInt(PARAM.P_1),
						  bundle.getInt(PARAM.P_2),
						  bundle.getInt(PARAM.P_3),
						  bundle.getInt(PARAM.P_4),
						  bundle.getString(PARAM.S_1),
						  bundle.getByteArray(PARAM.B_1));
	}
	
	/**
	 * A null S1 or B1 is still put as an extra with a null value; param itself must not be null.
	 */
	static public Intent ParamToIntent(CParam param) {
		Intent intent = new Intent();
		intent.putExtra(PARAM.P_1, param.P1);
		intent.putExtra(PARAM.P_2, param.P2);
		intent.putExtra(PARAM.P_3, param.P3);
		intent.putExtra(PARAM.P_4, param.P4);
		intent.putExtra(PARAM.S_1, param.S1);
		intent.putExtra(PARAM.B_1, param.B1);
		
		return intent;
	}
	
	static public Bundle ParamToBundle(CParam param) {
		Bundle bundle = new Bundle();
		bundle.putInt(PARAM.P_1, param.P1);
		bundle.putInt(PARAM.P_2, param.P2);
		bundle.putInt(PARAM.P_3, param.P3);
		bundle.putInt(PARAM.P_4, param.P4);
		bundle.putString(PARAM.S_1, param.S1);
		bundle.putByteArray(PARAM.B_1, param.B1);
		
		return bundle;
	}
}
