/*
 * Holds the numeric page types and the Mode enum, converts Mode to and from int, and wraps reads
 * and writes of last mode, last template, selected orientation and selected mode in the app's
 * preferences under fixed keys. Photo type is kept by AppCore instead.
 */
package com.sec.dsg.printer.adapter;

import android.content.Context;

import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.utils.AppPreferences;

public class TypeDef {
	
	public static final int TYPE_PHOTO_ADAPTER_BASIC 	= 0;
	public static final int TYPE_PHOTO_ADAPTER_MASK 	= 1;
	public static final int TYPE_PHOTO_ADAPTER_ID 		= 2;
	public static final int TYPE_PHOTO_ADAPTER_SNS 		= 3;
	public static final int TYPE_PHOTO_ADAPTER_NAMECARD = 4;
	
	/** Mode type */
	public static enum Mode{
		/** Preview mode */
		Preview,
		/** Edit mode */
		Edit,
		/** Pen mode */
		Pen,
		/** Print mode */
		Print,
		/** Edited mode */
		Edited
	}
	
	public static int  mode2Int(Mode mode)
	{
		// The ordinal matches the MODE_ constants (Preview 0 to Edited 4); reordering the enum
		// would change stored values.
		return mode.ordinal();
	}
	
	public static Mode int2Mode(int nMode)
	{
		// Any number outside 0 to 4, such as 7 or -1, falls back to Preview.
		Mode mode = Mode.Preview;
		
		switch(nMode)
		{
		case 0:
			mode = Mode.Preview;
			break;
		case 1:
			mode = Mode.Edit;
			break;
		case 2:
			mode = Mode.Pen;
			break;
		case 3:
			mode = Mode.Print;
			break;
		case 4:
			mode = Mode.Edited;
			break;
		}
		
		return mode;
	}
	
	/**
	 * Same numbering as the Mode ordinals, so mode2Int(Mode.Pen) equals MODE_PEN.
	 */
	public static final int MODE_PREVIEW 	= 0;
	public static final int MODE_EDIT 		= 1;
	public static final int MODE_PEN 		= 2;
	public static final int MODE_PRINT 		= 3;
	public static final int MODE_EDITED 	= 4;

	public static void setLastMode(Context ctx, int nLastMode)
	{
		AppPreferences.setIntToPref(ctx, AppPreferences.PREF_NAME, "last_mode", nLastMode);
	}
	
	public static void setLastMode(Context ctx, Mode mode)
	{
		// Stores the mode's ordinal under the same "last_mode" key as the int overload.
		setLastMode(ctx, mode2Int(mode));
	}
	
	public static int  getLastMode(Context ctx)
	{
		return AppPreferences.getIntFromPref(ctx, AppPreferences.PREF_NAME, "last_mode");
	}
	
	public static void setLastTemplate(Context ctx, int nLastTemplate)
	{
		AppPreferences.setIntToPref(ctx, AppPreferences.PREF_NAME, "last_template", nLastTemplate);
	}
	
	public static int  getLastTemplate(Context ctx)
	{
		// Reads the "last_template" key as stored by setLastTemplate.
		int nTemp = AppPreferences.getIntFromPref(ctx, AppPreferences.PREF_NAME, "last_template");
		
		return nTemp;
	}

	public static void setSelectOrientation(Context ctx, int nOrientation)
	{
		AppPreferences.setIntToPref(ctx, AppPreferences.PREF_NAME, "select_orientation", nOrientation);
	}
	
	public static int  getSelectOrientation(Context ctx)
	{
		return AppPreferences.getIntFromPref(ctx, AppPreferences.PREF_NAME, "select_orientation");
	}	
	
    public static void setSelectMode(Context ctx, int nMode)
    {
        AppPreferences.setIntToPref(ctx, AppPreferences.PREF_NAME, "select_mode", nMode);
    }
    
    public static int  getSelectMode(Context ctx)
    {
        return AppPreferences.getIntFromPref(ctx, AppPreferences.PREF_NAME, "select_mode");
    }
    
    
    public static void setSelectPhotoType(int nMode)
    {
    	// Photo type goes through AppCore rather than directly to the preferences file used above.
    	AppCore.getInstance().setPrefSelectPhotoType(nMode);
    }
    
    public static int  getSelectPhotoType()
    {
        return AppCore.getInstance().getPrefSelectPrintPhotoType();
    }   	
}
