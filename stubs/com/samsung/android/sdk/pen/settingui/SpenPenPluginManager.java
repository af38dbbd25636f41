package com.samsung.android.sdk.pen.settingui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pen SDK's pen plug-in manager: the pens its host gives it, each loaded on
 * demand.
 */
public class SpenPenPluginManager {

    private final ArrayList<SpenPenPluginInfo> mPenPluginInfoList;

    public SpenPenPluginManager(List<SpenPenPluginInfo> penPluginInfoList) {
        mPenPluginInfoList = new ArrayList<>(penPluginInfoList);
    }

    public ArrayList<SpenPenPluginInfo> getPenPluginInfoList() {
        return mPenPluginInfoList;
    }

    /** -1 when no pen has the name. */
    public int getPenPluginIndexByPenName(String penName) {
        for (int i = 0; i < mPenPluginInfoList.size(); i++) {
            if (mPenPluginInfoList.get(i).getPenName().equals(penName)) {
                return i;
            }
        }
        return -1;
    }

    public void loadPenPlugin(Context context, String penName) {
        int index = getPenPluginIndexByPenName(penName);
        if (index >= 0) {
            mPenPluginInfoList.get(index).load();
        }
    }
}
