/*
 * Builds outgoing byte packets for a printer link protocol from fixed constants and shared static
 * state fields. Each command builder fills the 32-byte static buffer m_nPacket with a fixed header
 * (start code, two customer bytes, a zero byte, a command code), then copies job and system-state
 * bytes from the static fields, and returns that same buffer. SEND_IMAGE_DATA fills the separate
 * 75-byte m_nPacket_Data_Send instead. Every call reuses one array, so a caller must send or copy
 * the result before calling another builder. Any byte a builder does not write keeps what the
 * previous builder left there. Values reach the wire by being set in the static fields before a
 * builder is called.
 */
package com.sec.dsg.printer.printprotocol;

/**
 * Full command packets share one layout: byte 0 start code, 1-2 customer code, 3 zero, 4 command,
 * 5 notification id, 6 packet id, 7-9 a 24-bit big-endian size, 10-13 job
 * cancel/index/current/total, 14 error number, 15 data class, 16 auto exposure, 17 auto power off,
 * 18 battery level, 19-20 firmware version, 21-22 TMD version, 23 LED scene, 24-25 total count.
 */
public class PrintPacketProtocol {

	// m_nCustomerCode_1 : 'S' : 0x53
	// m_nCustomerCode_2 : 'M' : 0x4D

	// protocol version

	public static final byte PROTOCOL_VER 				= 0x00;

	public static final byte m_nProductID               = 0x00;

	/**
	 * First byte of every packet built here, in both buffers.
	 */
	public static final byte m_nStartCode               = (byte) 0xAA;
	public static final byte m_nCustomerCode_1          = 0x53;
	public static final byte m_nCustomerCode_2          = 0x4D;

	/**
	 * Shared output buffer returned by every builder except SEND_IMAGE_DATA. The highest index any
	 * builder writes is 26, so bytes 27-31 stay at Java's initial zero unless other code writes
	 * them.
	 */
	public static byte[] m_nPacket                      = new byte[32];
	// packet standard (Basic)
	public static int m_nPacket_Size                    = m_nPacket.length;

	// 9 byte header + image payload
	public static byte[] m_nPacket_Data_Send            = new byte[75];

	/**
	 * Read only by SEND_NOTIFY_ACK, which echoes it into byte 4; every other builder writes its
	 * own command constant there.
	 */
	public static byte m_nCMD_ID 						= (byte) 0x00;
	/**
	 * Copied into byte 5 by every builder except SEND_ALL_CANCEL, SEND_ALIVE and
	 * SEND_DETAILED_PRINTER_INFO, which leave byte 5 as the previous packet had it.
	 */
	public static byte m_nNoti_ID                       = (byte) 0x00;
	/**
	 * Written to byte 6 only by SEND_NOTIFY_ACK; the other full builders put 0 there, and
	 * SEND_IMAGE_DATA puts 4.
	 */
	public static byte m_nPacket_ID                     = (byte) 0x00;
	public static byte[] m_nDataLength                  = new byte[3];
	/**
	 * This and the following single-byte fields are copied verbatim into bytes 10-18 by the full
	 * builders, so they must hold the intended values before the builder is called.
	 */
	public static byte m_nJob_Cancel                    = (byte) 0x00;
	public static byte m_nJob_Index                     = (byte) 0x00;
	public static byte m_nJob_Current                   = (byte) 0x00;
	public static byte m_nJob_Total                     = (byte) 0x00;
	public static byte m_nSysStruct_Err_No              = (byte) 0x00;
	public static byte m_nSysStruct_Dat_Class           = (byte) 0x00;
	public static byte m_nSysStruct_Auto_Exposure       = (byte) 0x00;
	public static byte m_nSysStruct_Auto_Power_Off      = (byte) 0x00;
	public static byte m_nSysStruct_Battery_Level       = (byte) 0x00;

	/**
	 * Builders write FW_Version into bytes 19-20 before TMD_Version into 21-22, the reverse of the
	 * declaration order. Both arrays are copied index 0 then index 1, with no byte swapping.
	 */
	public static byte[] m_nSysStruct_TMD_Version       = new byte[2];
	public static byte[] m_nSysStruct_FW_Version        = new byte[2];
	public static byte m_nSysStruct_LED_Scene           = (byte) 0x00;
	public static byte[] m_nSysStruct_Total_Count       = new byte[2];

	public static byte m_nSysStruct_Barcode_Stat        = (byte) 0x00;
	public static byte m_nSysStruct_Print_Mode          = (byte) 0x00;

	public static byte[] m_nSysStruct_Sensor_A          = new byte[2];
	public static byte[] m_nSysStruct_Sensor_B          = new byte[2];
	public static byte[] m_nSysStruct_Sensor_C          = new byte[2];

	public static byte m_nSeq                           = (byte) 0x00;

    /**
     * Command codes written into byte 4. COMMAND_UPG serves both SEND_COMMAND_TMD_READY and
     * SEND_COMMAND_FW_READY, and only byte 15 tells those two packets apart.
     */
    public static final byte COMMAND_NONE                = 0x00;
    public static final byte COMMAND_PRINT               = 0x01;
    public static final byte COMMAND_PRINT_CANCEL        = 0x02;
    public static final byte COMMAND_GET_INFO            = 0x03;
    public static final byte COMMAND_SET_INFO            = 0x04;
    public static final byte COMMAND_DATA_TRANSFER       = 0x05;
    public static final byte COMMAND_ALLCANCEL           = 0x06;
    public static final byte COMMAND_ALIVE               = 0x07;
	public static final byte COMMAND_UPG            	   = 0x0B;
	public static final byte COMMAND_FACTORY_RESET       = 0x10;

    public static final byte COMMAND_DETAILED_INFO       = 0x0E;
    public static final byte COMMAND_LOG                 = 0x0F;

    /**
     * Data class values for byte 15. SEND_COMMAND_PRINT writes IMAGE, SEND_COMMAND_TMD_READY
     * writes a literal 0x01 equal to TMD, and SEND_COMMAND_FW_READY copies m_nSysStruct_Dat_Class,
     * so that field must be set first.
     */
    public static final byte DATA_CLASSIFY_IMAGE      = 0x00;
    public static final byte DATA_CLASSIFY_TMD        = 0x01;
    public static final byte DATA_CLASSIFY_FW         = 0x02;


    public static final byte COMMAND                  = 0x00;
    public static final byte COMMAND_ACK              = 0x01;
    public static final byte NOTI                     = 0x02;
    public static final byte NOTI_ACK                 = 0x03;



    /**
     * Notification codes are not one dense range: 0x0F, 0x11, 0x13 and 0x15 are used while 0x10,
     * 0x12 and 0x14 are absent, so code that indexes a table by these values must allow for the
     * gaps.
     */
    public static final byte NOTI_NONE                = 0x00;
    public static final byte NOTI_PRINT_START         = 0x01;
    public static final byte NOTI_PRINT_END           = 0x02;
    public static final byte NOTI_RECV_START          = 0x03;
    public static final byte NOTI_RECV_END            = 0x04;
    public static final byte NOTI_ERROR_OCCUR         = 0x05;
    public static final byte NOTI_LED_SCENE           = 0x06;
    public static final byte NOTI_COOLING_START       = 0x07;
    public static final byte NOTI_COOLING_END         = 0x08;

    public static final byte NOTI_BAT_LOW_START       = 0x09;
    public static final byte NOTI_BAT_LOW_END         = 0x0A;
    public static final byte NOTI_PAPER_EMPTY_START   = 0x0B;
    public static final byte NOTI_PAPER_EMPTY_END     = 0x0C;
    public static final byte NOTI_UPG_START           = 0x0D;
    public static final byte NOTI_UPG_END             = 0x0E;
	public static final byte NOTI_MISSFEEDING     	= 0x11;
	public static final byte NOTI_PAPER_JAM         	= 0x0F;
	public static final byte NOTI_DATA_ERROR          = 0x13;

	public static final byte NOTI_MISMATCH          	= 0x15;

    /**
     * Codes 0x00 through 0x0D run contiguously; ERROR_DISCONNECTED sits apart at 0x32.
     */
    public static final byte ERROR_IDLE               = 0x00;
    public static final byte ERROR_BUSY               = 0x01;
    public static final byte ERROR_PAPER_JAM          = 0x02;
    public static final byte ERROR_EMPTY              = 0x03;
    public static final byte ERROR_MISMATCH           = 0x04;
    public static final byte ERROR_DATA_ERROR         = 0x05;
    public static final byte ERROR_COVER_OPEN         = 0x06;
    public static final byte ERROR_SYSTEM_ERROR       = 0x07;
    public static final byte ERROR_BATTERY_LOW        = 0x08;
    public static final byte ERROR_BATTERY_FAULT      = 0x09;
    public static final byte ERROR_HIGH_TEMPERATURE   = 0x0A;
    public static final byte ERROR_LOW_TEMPERATURE    = 0x0B;
    public static final byte ERROR_COOLING_MODE       = 0x0C;
    public static final byte ERROR_DATA_CANCEL        = 0x0D;
	public static final byte ERROR_DISCONNECTED		= 0x32;

    public static final byte LED_SCENE_ALL_OFF        = 0x00;
    public static final byte LED_SCENE_ALL_ON         = 0x01;
    public static final byte LED_SCENE_BLUE_ON        = 0x02;
    public static final byte LED_SCENE_BLUE_OFF       = 0x03;
    public static final byte LED_SCENE_RED_ON         = 0x04;
    public static final byte LED_SCENE_RED_OFF        = 0x05;
    public static final byte LED_SCENE_BLUE_BLINK     = 0x06;
    public static final byte LED_SCENE_RED_BLINK      = 0x07;
    public static final byte LED_SCENE_ALL_BLINK      = 0x08;
    public static final byte LED_SCENE_ALTERNATE_BLINK = 0x09;

    public static final byte PRINT_READY           	 = 0x00;

    /**
     * Echoes the current state back as an acknowledgement. Unlike the other builders, it takes
     * byte 4 from m_nCMD_ID and byte 6 from m_nPacket_ID, and it zeroes the three size bytes.
     */
    public static byte[] SEND_NOTIFY_ACK(){
		m_nPacket[0]  = m_nStartCode;
		m_nPacket[1]  = m_nCustomerCode_1;
		m_nPacket[2]  = m_nCustomerCode_2;
		m_nPacket[3]  = 0x00;
		m_nPacket[4]  = m_nCMD_ID;
		m_nPacket[5]  = m_nNoti_ID;
		m_nPacket[6]  = m_nPacket_ID;
		m_nPacket[7]  = 0;
		m_nPacket[8]  = 0;
		m_nPacket[9]  = 0;
		m_nPacket[10] = m_nJob_Cancel;
		m_nPacket[11] = m_nJob_Index;
		m_nPacket[12] = m_nJob_Current;
		m_nPacket[13] = m_nJob_Total;
		m_nPacket[14] = m_nSysStruct_Err_No;
		m_nPacket[15] = m_nSysStruct_Dat_Class;
		m_nPacket[16] = m_nSysStruct_Auto_Exposure;
		m_nPacket[17] = m_nSysStruct_Auto_Power_Off;
		m_nPacket[18] = m_nSysStruct_Battery_Level;
		m_nPacket[19] = m_nSysStruct_FW_Version[0];
		m_nPacket[20] = m_nSysStruct_FW_Version[1];
		m_nPacket[21] = m_nSysStruct_TMD_Version[0];
		m_nPacket[22] = m_nSysStruct_TMD_Version[1];
		m_nPacket[23] = m_nSysStruct_LED_Scene;
		m_nPacket[24] = m_nSysStruct_Total_Count[0];
		m_nPacket[25] = m_nSysStruct_Total_Count[1];
        return m_nPacket;
    }

    /**
     * Announces an image of iImageSize bytes. Only the low 24 bits are sent: 74565 (0x012345)
     * gives bytes 7-9 = 0x01, 0x23, 0x45, while 16777216 (0x1000000) gives 0, 0, 0.
     */
    public static byte[] SEND_COMMAND_PRINT(int iImageSize){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;

		m_nPacket[4] = COMMAND_PRINT;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0x00;
		// 24-bit image size, big endian
		m_nPacket[7] = (byte) ((iImageSize & 0xFF0000)>>16);
		m_nPacket[8] = (byte) ((iImageSize & 0xFF00)>>8);
		m_nPacket[9] = (byte) (iImageSize & 0x00FF);

		m_nPacket[10] = m_nJob_Cancel;
		m_nPacket[11] = m_nJob_Index;
		m_nPacket[12] = m_nJob_Current;
		m_nPacket[13] = m_nJob_Total;
		m_nPacket[14] = m_nSysStruct_Err_No;
		m_nPacket[15] = DATA_CLASSIFY_IMAGE;
		m_nPacket[16] = m_nSysStruct_Auto_Exposure;
		m_nPacket[17] = m_nSysStruct_Auto_Power_Off;
		m_nPacket[18] = m_nSysStruct_Battery_Level;
		m_nPacket[19] = m_nSysStruct_FW_Version[0];
		m_nPacket[20] = m_nSysStruct_FW_Version[1];
		m_nPacket[21] = m_nSysStruct_TMD_Version[0];
		m_nPacket[22] = m_nSysStruct_TMD_Version[1];
		m_nPacket[23] = m_nSysStruct_LED_Scene;
		m_nPacket[24] = m_nSysStruct_Total_Count[0];
		m_nPacket[25] = m_nSysStruct_Total_Count[1];
        return m_nPacket;
    }

    /**
     * Announces a COMMAND_UPG transfer of iSize bytes, using the same 24-bit split as
     * SEND_COMMAND_PRINT.
     */
    public static byte[] SEND_COMMAND_TMD_READY(int iSize){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;

		m_nPacket[4] = COMMAND_UPG;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0x00;
		m_nPacket[7] = (byte) ((iSize & 0xFF0000)>>16);
		m_nPacket[8] = (byte) ((iSize & 0xFF00)>>8);
		m_nPacket[9] = (byte) (iSize & 0x00FF);

		m_nPacket[10] = m_nJob_Cancel;
		m_nPacket[11] = m_nJob_Index;
		m_nPacket[12] = m_nJob_Current;
		m_nPacket[13] = m_nJob_Total;
		m_nPacket[14] = m_nSysStruct_Err_No;
		// Fixed class value rather than m_nSysStruct_Dat_Class; it equals DATA_CLASSIFY_TMD.
		m_nPacket[15] = 0x01;
		m_nPacket[16] = m_nSysStruct_Auto_Exposure;
		m_nPacket[17] = m_nSysStruct_Auto_Power_Off;
		m_nPacket[18] = m_nSysStruct_Battery_Level;
		m_nPacket[19] = m_nSysStruct_FW_Version[0];
		m_nPacket[20] = m_nSysStruct_FW_Version[1];
		m_nPacket[21] = m_nSysStruct_TMD_Version[0];
		m_nPacket[22] = m_nSysStruct_TMD_Version[1];
		m_nPacket[23] = m_nSysStruct_LED_Scene;
		m_nPacket[24] = m_nSysStruct_Total_Count[0];
		m_nPacket[25] = m_nSysStruct_Total_Count[1];
        return m_nPacket;
    }

    /**
     * Identical to SEND_COMMAND_TMD_READY except that byte 15 comes from m_nSysStruct_Dat_Class,
     * so the caller chooses the class by setting that field before the call.
     */
    public static byte[] SEND_COMMAND_FW_READY(int iSize){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;

		m_nPacket[4] = COMMAND_UPG;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0x00;
		m_nPacket[7] = (byte) ((iSize & 0xFF0000)>>16);
		m_nPacket[8] = (byte) ((iSize & 0xFF00)>>8);
		m_nPacket[9] = (byte) (iSize & 0x00FF);

		m_nPacket[10] = m_nJob_Cancel;
		m_nPacket[11] = m_nJob_Index;
		m_nPacket[12] = m_nJob_Current;
		m_nPacket[13] = m_nJob_Total;
		m_nPacket[14] = m_nSysStruct_Err_No;
		m_nPacket[15] = m_nSysStruct_Dat_Class;
		m_nPacket[16] = m_nSysStruct_Auto_Exposure;
		m_nPacket[17] = m_nSysStruct_Auto_Power_Off;
		m_nPacket[18] = m_nSysStruct_Battery_Level;
		m_nPacket[19] = m_nSysStruct_FW_Version[0];
		m_nPacket[20] = m_nSysStruct_FW_Version[1];
		m_nPacket[21] = m_nSysStruct_TMD_Version[0];
		m_nPacket[22] = m_nSysStruct_TMD_Version[1];
		m_nPacket[23] = m_nSysStruct_LED_Scene;
		m_nPacket[24] = m_nSysStruct_Total_Count[0];
		m_nPacket[25] = m_nSysStruct_Total_Count[1];
        return m_nPacket;
    }

	/**
	 * Requests printer state. The size bytes are zero because no data follows; the state bytes
	 * carry whatever the static fields currently hold.
	 */
	public static byte[] SEND_COMMAND_GET_INFO(){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;

		m_nPacket[4] = COMMAND_GET_INFO;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0x00;
		m_nPacket[7] = 0x00;
		m_nPacket[8] = 0x00;
		m_nPacket[9] = 0x00;
		m_nPacket[10] = m_nJob_Cancel;
		m_nPacket[11] = m_nJob_Index;
		m_nPacket[12] = m_nJob_Current;
		m_nPacket[13] = m_nJob_Total;
		m_nPacket[14] = m_nSysStruct_Err_No;
		m_nPacket[15] = m_nSysStruct_Dat_Class;
		m_nPacket[16] = m_nSysStruct_Auto_Exposure;
		m_nPacket[17] = m_nSysStruct_Auto_Power_Off;
		m_nPacket[18] = m_nSysStruct_Battery_Level;
		m_nPacket[19] = m_nSysStruct_FW_Version[0];
		m_nPacket[20] = m_nSysStruct_FW_Version[1];
		m_nPacket[21] = m_nSysStruct_TMD_Version[0];
		m_nPacket[22] = m_nSysStruct_TMD_Version[1];
		m_nPacket[23] = m_nSysStruct_LED_Scene;
		m_nPacket[24] = m_nSysStruct_Total_Count[0];
		m_nPacket[25] = m_nSysStruct_Total_Count[1];
		return m_nPacket;
	}

	/**
	 * Places the auto_exp and auto_power arguments in bytes 16-17 of this packet only;
	 * m_nSysStruct_Auto_Exposure and m_nSysStruct_Auto_Power_Off are not updated, so later packets
	 * still send the old field values.
	 */
	public static byte[] SEND_COMMAND_SET_INFO(byte auto_exp, byte auto_power){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;
		m_nPacket[4] = COMMAND_SET_INFO;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0x00;
		m_nPacket[7] = 0x00;
		m_nPacket[8] = 0x00;
		m_nPacket[9] = 0x00;
		m_nPacket[10] = m_nJob_Cancel;
		m_nPacket[11] = m_nJob_Index;
		m_nPacket[12] = m_nJob_Current;
		m_nPacket[13] = m_nJob_Total;
		m_nPacket[14] = m_nSysStruct_Err_No;
		m_nPacket[15] = m_nSysStruct_Dat_Class;
		m_nPacket[16] = auto_exp;
		m_nPacket[17] = auto_power;
		m_nPacket[18] = m_nSysStruct_Battery_Level;
		m_nPacket[19] = m_nSysStruct_FW_Version[0];
		m_nPacket[20] = m_nSysStruct_FW_Version[1];
		m_nPacket[21] = m_nSysStruct_TMD_Version[0];
		m_nPacket[22] = m_nSysStruct_TMD_Version[1];
		m_nPacket[23] = m_nSysStruct_LED_Scene;
		m_nPacket[24] = m_nSysStruct_Total_Count[0];
		m_nPacket[25] = m_nSysStruct_Total_Count[1];
        return m_nPacket;
    }

	/**
	 * Same as SEND_COMMAND_SET_INFO but adds channel at byte 26.
	 */
	public static byte[] SEND_COMMAND_SET_INFO_CES(byte auto_exp, byte auto_power, byte channel){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;
		m_nPacket[4] = COMMAND_SET_INFO;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0x00;
		m_nPacket[7] = 0x00;
		m_nPacket[8] = 0x00;
		m_nPacket[9] = 0x00;
		m_nPacket[10] = m_nJob_Cancel;
		m_nPacket[11] = m_nJob_Index;
		m_nPacket[12] = m_nJob_Current;
		m_nPacket[13] = m_nJob_Total;
		m_nPacket[14] = m_nSysStruct_Err_No;
		m_nPacket[15] = m_nSysStruct_Dat_Class;
		m_nPacket[16] = auto_exp;
		m_nPacket[17] = auto_power;
		m_nPacket[18] = m_nSysStruct_Battery_Level;
		m_nPacket[19] = m_nSysStruct_FW_Version[0];
		m_nPacket[20] = m_nSysStruct_FW_Version[1];
		m_nPacket[21] = m_nSysStruct_TMD_Version[0];
		m_nPacket[22] = m_nSysStruct_TMD_Version[1];
		m_nPacket[23] = m_nSysStruct_LED_Scene;
		m_nPacket[24] = m_nSysStruct_Total_Count[0];
		m_nPacket[25] = m_nSysStruct_Total_Count[1];
		// No other builder writes byte 26, so channel stays in the shared buffer and rides along
		// in every later packet.
		m_nPacket[26] = channel;
		return m_nPacket;
	}

	/**
	 * Builds a SET_INFO packet whose job-cancel slot carries print_mode.
	 */
	public static byte[] SEND_COMMAND_SET_INFO_PRINT_MODE(byte print_mode){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;
		m_nPacket[4] = COMMAND_SET_INFO;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0x00;
		m_nPacket[7] = 0x00;
		m_nPacket[8] = 0x00;
		m_nPacket[9] = 0x00;
		// print mode is carried in the job cancel slot
		m_nPacket[10] = print_mode;
		m_nPacket[11] = m_nJob_Index;
		m_nPacket[12] = m_nJob_Current;
		m_nPacket[13] = m_nJob_Total;
		m_nPacket[14] = m_nSysStruct_Err_No;
		m_nPacket[15] = m_nSysStruct_Dat_Class;
		m_nPacket[16] = m_nSysStruct_Auto_Exposure;
		// Fixed 0x01 here instead of m_nSysStruct_Auto_Power_Off.
		m_nPacket[17] = 0x01;
		m_nPacket[18] = m_nSysStruct_Battery_Level;
		m_nPacket[19] = m_nSysStruct_FW_Version[0];
		m_nPacket[20] = m_nSysStruct_FW_Version[1];
		m_nPacket[21] = m_nSysStruct_TMD_Version[0];
		m_nPacket[22] = m_nSysStruct_TMD_Version[1];
		m_nPacket[23] = m_nSysStruct_LED_Scene;
		m_nPacket[24] = m_nSysStruct_Total_Count[0];
		m_nPacket[25] = m_nSysStruct_Total_Count[1];
		return m_nPacket;
	}

	/**
	 * Copies the first iSize bytes of payload after a 9-byte header. With 75 bytes in total, at
	 * most 66 payload bytes fit. An iSize above 66, or a payload shorter than iSize, throws
	 * ArrayIndexOutOfBoundsException; a null payload with iSize above zero throws
	 * NullPointerException.
	 */
	public static byte[] SEND_IMAGE_DATA(int iSize, byte[] payload) {
		m_nPacket_Data_Send[0] = m_nStartCode;
		m_nPacket_Data_Send[1] = m_nCustomerCode_1;
		m_nPacket_Data_Send[2] = m_nCustomerCode_2;
		m_nPacket_Data_Send[3] = 0x00;
		m_nPacket_Data_Send[4] = COMMAND_DATA_TRANSFER;
		m_nPacket_Data_Send[5] = m_nNoti_ID;
		// Constant 4 in the packet-id slot, where the command builders put 0.
		m_nPacket_Data_Send[6] = 4;
		m_nPacket_Data_Send[7] = 0;
		m_nPacket_Data_Send[8] = 0;
		// 16-bit payload length, big endian
		m_nPacket_Data_Send[7] = (byte) ((iSize & 0xFF00)>>8);
		m_nPacket_Data_Send[8] = (byte) (iSize & 0x00FF);

		// For iSize zero or below, nothing is copied. Bytes past 9+iSize keep the previous chunk's
		// data; with iSize 10 after a 66-byte chunk, bytes 19-74 still hold the older payload, and
		// only the length in bytes 7-8 (0x00, 0x0A) marks the end.
		for(int i=0;i<iSize;i++){
			m_nPacket_Data_Send[9+i] = payload[i];
		}
		return m_nPacket_Data_Send;
    }

	/**
	 * Returns the shared buffer untouched, so the caller gets exactly what the last builder wrote.
	 */
	public static byte[] SEND_NITI_ACK(){
		return m_nPacket;
	}

	/**
	 * Writes only bytes 0-6; bytes 7 onward are left as the previous builder set them.
	 */
	public static byte[] SEND_COMMAND_LOG(){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;
		m_nPacket[4] = COMMAND_LOG;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0;
		return m_nPacket;
	}

	/**
	 * Like SEND_COMMAND_LOG, this writes only bytes 0-6, and the rest of the buffer carries over
	 * from the previous packet.
	 */
	public static byte[] SEND_COMMAND_FACTORY_RESET() {
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;
		m_nPacket[4] = COMMAND_FACTORY_RESET;
		m_nPacket[5] = m_nNoti_ID;
		m_nPacket[6] = 0;

		return m_nPacket;
	}

	/**
	 * Writes only bytes 0-4; the notification id and everything after it are left from the
	 * previous packet.
	 */
	public static byte[] SEND_ALL_CANCEL(){
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;

		m_nPacket[4] = COMMAND_ALLCANCEL;
		return m_nPacket;
	}

	/**
	 * Writes only the header bytes 0-4, leaving the rest of the shared buffer unchanged.
	 */
	public static byte[] SEND_ALIVE() {
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;
		m_nPacket[4] = COMMAND_ALIVE;
		return m_nPacket;
	}

	/**
	 * Writes only bytes 0-4, so bytes 5 onward carry over from whatever packet was built last.
	 */
	public static byte[] SEND_DETAILED_PRINTER_INFO() {
		m_nPacket[0] = m_nStartCode;
		m_nPacket[1] = m_nCustomerCode_1;
		m_nPacket[2] = m_nCustomerCode_2;
		m_nPacket[3] = 0x00;
		m_nPacket[4] = COMMAND_DETAILED_INFO;
		return m_nPacket;
	}

}
