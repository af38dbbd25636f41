/*
 * Decodes packets received from the printer and forwards each recognised kind as an Android
 * Message to the ConnectionService handler, with one fixed integer code per kind. Recv_Packet_Data
 * picks a branch from the class byte at index 6, then from a subtype byte at index 4 or 5, and
 * hands off through the msgSender overloads, which fill what, arg1 and obj. The public static
 * fields hold status values shared by every caller; Recv_Packet_Data neither reads nor writes
 * them.
 */
package com.sec.dsg.printer.printprotocol;

import android.os.Message;

import com.sec.dsg.printer.network.ConnectionService;

public class PrintConnectMgr {
   
	/**
	 * Created once when the class loads, so getInstance always returns this same object.
	 */
	private static final PrintConnectMgr INSTANCE = new PrintConnectMgr();	

	public static PrintConnectMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Being public and static, each of these exists once per class loader and can be read or
     * overwritten from anywhere without the instance.
     */
    public static byte m_nBatteryStatus = 0;
    public static byte m_nAutoExposure = 0;
    public static byte m_nAutoPower = 0;
    public static byte[] m_nFWVersion = new byte[2];
    public static byte[] m_nTMDVersion = new byte[2];
    public static int   m_iTotalPrintCount = 0;
    public static byte m_nLEDScene = 0;

    public static String m_strTotalPage = "0";
    public static String m_strMacAddress = "macaddress";
    public static String m_strFWVerion = "V.1.1.1";
    public static String m_strTMDVerion = "0";
    public static String m_strBatteryStatus = "0";
    public static String m_strAutoPower = "0";
    public static String m_strYear = "2017";
    public static String m_strMonth = "1";
    public static String m_strYearMonthFirmware = "2017/01 V.1.1.1";
	public static byte m_nPrintMode = 0;
	public static byte m_nChannel = 0;
	public static int m_intChannel = 0;

    public static byte[] m_nBattery_Voltage = new byte[3];
    public static byte m_nBattery_Voltage_percent = 0;
    public static byte[] m_nTemperatureTph = new byte[2];
    public static byte[] m_nTemperatureMech = new byte[2];
    public static byte[] m_nTphVoltage = new byte[2];
    public static byte[] m_nTotalCount = new byte[2];
    public static byte   m_nErrorNo = 0;
    public static byte   m_nPrinterStatus = 0;
    public static byte[] m_nBattery_temperature = new byte[2];
    public static byte   m_nMcal = 0;
    public static byte   m_nSensor = 0;
    public static byte   m_nTmd = 0;
    public static byte	 m_nWifiChannel = 0;
    public static byte	 m_nMismatchCount = 0;
    public static byte	 m_nYear = 0;
    public static byte	 m_nMonth = 0;
    
    public static String m_strBatteryVoltage = "0.00";
    public static String m_strBatteryVoltagePercent = "0";
    public static String m_strTemperatureTph = "0";
    public static String m_strTemperatureMech = "0";
    
    public static String m_strTphVoltage = "0";
    public static String m_strTotalPrinted = "0";
    public static String m_strErrorOccur = "0";
    public static String m_strPrintStatus = "0";
    public static String m_strBatteryTemperature = "0";
    public static String m_strMcalTune  = "0";
    public static String m_strSensorTune = "0";
    public static String m_strTmdVersion = "0";
    public static String m_strWifiChannel = "0";
    public static String m_strMismatchCount = "0";
    
    /**
     * obtainMessage takes a recycled Message bound to the ConnectionService handler, and
     * sendMessage queues it on that handler's thread, so the receiver runs later rather than
     * inside the caller.
     */
    public void msgSender(int MSG, int arg1)
    {
		Message sndMsg =
				ConnectionService.getInstance().getHandler().obtainMessage();
		sndMsg.what = MSG;
		sndMsg.arg1 = arg1;
		ConnectionService.getInstance().getHandler().sendMessage(sndMsg);
    }
    /**
     * With no argument set, arg1 keeps the 0 that a freshly obtained Message carries.
     */
    public void msgSender(int MSG)
    {
		Message sndMsg =
				ConnectionService.getInstance().getHandler().obtainMessage();
		sndMsg.what = MSG;
		ConnectionService.getInstance().getHandler().sendMessage(sndMsg);
    }

	/**
	 * The array goes into obj by reference, not copied; Recv_Packet_Data allocates a new one per
	 * call, so a later packet cannot overwrite it.
	 */
	public void msgSender(int MSG, int arg1, byte[] arg2)
	{
		Message sndMsg =
				ConnectionService.getInstance().getHandler().obtainMessage();
		sndMsg.what = MSG;
		sndMsg.arg1 = arg1;
		sndMsg.obj = arg2;
		ConnectionService.getInstance().getHandler().sendMessage(sndMsg);
	}
	
  
  /**
   * Returns true whenever nDatas is non-null and nSize is positive, even if no branch matched and
   * nothing was sent. nSize is not compared with the array length, and the deepest branches read
   * index 31, so those need at least 32 bytes or an ArrayIndexOutOfBoundsException escapes.
   */
  public boolean Recv_Packet_Data(byte[] nDatas, short nSize)
  {
      boolean RetVal = false;

      if( nDatas != null && nSize > 0 )
      {
          RetVal = true;

          // Index 6 selects the packet class: 1 is handled as a control packet, 2 as a response
          // packet, and any other value sends nothing.
          switch( nDatas[6] )
          {
          case 1: // control packet

              // Control subtype is read from index 4 and status from index 14; subtypes other than
              // 1, 3, 11 and 14 send nothing.
              if(nDatas[4] == 1)
              {
                  if(nDatas[14] == 0)
                  {
                      //OK
                      msgSender(3001);
                  }
                  else
				  {
					  // Masking with 0xff turns the signed status byte into 0 to 255, so a byte of
					  // 0x80 arrives in arg1 as 128 instead of -128.
					  msgSender(3003, nDatas[14] & 0xff);
				  }
              }
              else if(nDatas[4] == 3)
              {
                  // The loop runs 16 times, copying indexes 16 to 31 into slots 0 to 15, and slot
                  // 16 is filled afterwards from index 10.
                  byte[] infoByte = new byte[17];
                  for(int i = 0; i < infoByte.length-1; i++)
                  {
                      infoByte[i] = nDatas[i+16];
                  }
				  infoByte[16] = nDatas[10];
                  msgSender(3006, nDatas[14] & 0xff, infoByte);
              }
              else if(nDatas[4] == 11)
              {
                  if(nDatas[14] == 0)
                  {
                      msgSender(3017);
                  }
                  else
                  {
                      msgSender(3018, nDatas[14] & 0xff);
                  }
              }
              else if(nDatas[4] == 14)
              {
                  // Copies 25 bytes starting at index 7, so slot 0 holds index 7 and slot 24 holds
                  // index 31; the status byte at index 14 lands in slot 7 and is also sent masked
                  // in arg1.
                  byte[] infoByte = new byte[25];
                  for(int i = 0; i < infoByte.length; i++)
                  {
                      infoByte[i] = nDatas[i+7];
                  }
                  msgSender(3023, nDatas[14] & 0xff, infoByte);
                      
              }
              break;
          case 2: // response packet
        
              // Response subtype at index 5; each listed value maps to one code with no arguments,
              // except 6, which adds a status, while 0 and unlisted values such as 5 or 16 send
              // nothing.
              if(nDatas[5] == 0)
              {
                  
                  //Comdline Call Major Response
              }
              else if(nDatas[5] == 1)
              {
                  //Request Call Ready for Receiving Response
                  msgSender(3007);
              }
              else if(nDatas[5] == 2)
              {
                  //Send Data Response
                  msgSender(3008);
              }
              else if(nDatas[5] == 13)
              {
                  msgSender(3009);
              }
              else if(nDatas[5] == 14)
              {
                  msgSender(3010);
              }
              else if(nDatas[5] == 7)
              {
                  msgSender(3011);
              }
              else if(nDatas[5] == 8)
              {
                  //Send Data Response Received Firmware Data
                  msgSender(3012);
              }
              else if(nDatas[5] == 9)
              {
                  msgSender(3013);
              }
              else if(nDatas[5] == 10)
              {
                  //Received Fail Firmware
                  msgSender(3014);
              }
              else if(nDatas[5] == 11)
              {
                  msgSender(3015);
              }
              else if(nDatas[5] == 12)
              {
                  msgSender(3016);
              }
              else if(nDatas[5] == 15)
              {
                  msgSender(3019);
              }
              else if(nDatas[5] == 17)
              {
                  msgSender(3020);
              }
              else if(nDatas[5] == 19)
              {
                  msgSender(3021);
              }
              else if(nDatas[5] == 21)
              {
                  msgSender(3022);
              }
              
              else if(nDatas[5] == 3 )
              {
                  //Printing of Request Response OK
                  msgSender(3002);
              }
              else if(nDatas[5] == 4 )
              {
                  //Printing Done Packet for Response
                  msgSender(3004);
              }
              else if(nDatas[5] == 6)//Error status reponse
              {
                  // Index 23 is passed unchanged as arg1 only for values 0 to 9; any other value,
                  // including negative bytes, sends no message. For example, 4 yields code 3005
                  // with arg1 4.
                  if( 0 == nDatas[23])
                  {
                      //No error, complete printing process
                      msgSender(3005, 0);
                  }	
                  else if( 1 == nDatas[23])
                  {
                      msgSender(3005, 1);
                  }	
                  else if( 2 == nDatas[23])
                  {
                      msgSender(3005, 2);
                  }	
                  else if( 3 == nDatas[23])
                  {
                      msgSender(3005, 3);
                  }	
                  else if( 4 == nDatas[23])
                  {
                      msgSender(3005, 4);
                  }	
                  else if( 5 == nDatas[23])
                  {
                      msgSender(3005, 5);
                  }	
                  else if( 6 == nDatas[23])
                  {
                      msgSender(3005, 6);
                  }	
                  else if( 7 == nDatas[23])
                  {
                      msgSender(3005, 7);
                  }	
                  else if( 8 == nDatas[23])
                  {
                      msgSender(3005, 8);
                  }	
                  else if( 9 == nDatas[23])
                  {
                      msgSender(3005, 9);
                  }							  	  						
              }	
              break;
          }
      }	

      return RetVal;
  }	
  
}
