/*
 * Shared keys and ids for the messaging classes. The String constants name Intent extras and
 * Bundle entries, and the int constants are message ids and the Handler what value.
 */
package com.sec.dsg.printer.common.message;

@SuppressWarnings("unused")
public class PARAM {
	
	public static final String ID_MESSAGE = "ID_MSG";
	public static final String ID_WHAT    = "ID_WHAT_AT";
	public static final String ID_ACTION  = "ID_ACT";

	
	/**
	 * Each MID_ value is a multiple of 0x1000 (for example 24576 = 0x6000), so MSG_MASK separates
	 * that group from an id's low 12 bits.
	 */
	public static final int    MSG_MASK   = 0xF000;
	public static final int    MSG_WHAT   = 0x1000;

	public static final int    MID_BLUETOOTH = 32768;

    public static final int MID_COMMAND = 8192;
    public static final int MID_EVENT = 12288;
    public static final int MID_CALLBACK = 16384;
    public static final int MID_RECEIVER = 24576;
    public static final int MID_SERVICE = 28672;
    public static final int MID_ACTION = 20480;
	
	public static final String P_1     = "P_01";
	public static final String P_2     = "P_02";
	public static final String P_3     = "P_03";
	public static final String P_4     = "P_04";

    public static final String S_1 = "S_01";
    public static final String B_1 = "B_01";
    //------------------------------------------------------------
	//                                               PRIVATE MEMBERS
	//------------------------------------------------------------
	private static final int _MID     = 0x1000;

}
