package com.samsung.android.sdk.pen.settingui;

/**
 * Stand-in for the pen SDK's description of a pen plug-in: its name and, once loaded, the plug-in
 * object with the range of its size setting.
 */
public class SpenPenPluginInfo {

    private final String mPenName;
    private final PenPlugin mPlugin;
    private boolean mLoaded;

    public SpenPenPluginInfo(String penName, float minSettingValue, float maxSettingValue, String advancedSetting) {
        mPenName = penName;
        mPlugin = new PenPlugin(minSettingValue, maxSettingValue, advancedSetting);
    }

    public String getPenName() {
        return mPenName;
    }

    /** Null until the manager has loaded the plug-in. */
    public PenPlugin getPenPluginObject() {
        return mLoaded ? mPlugin : null;
    }

    void load() {
        mLoaded = true;
    }

    public static class PenPlugin {
        private final float mMinSettingValue;
        private final float mMaxSettingValue;
        private final String mAdvancedSetting;

        PenPlugin(float minSettingValue, float maxSettingValue, String advancedSetting) {
            mMinSettingValue = minSettingValue;
            mMaxSettingValue = maxSettingValue;
            mAdvancedSetting = advancedSetting;
        }

        public float getMinSettingValue() {
            return mMinSettingValue;
        }

        public float getMaxSettingValue() {
            return mMaxSettingValue;
        }

        public String getAdvancedSetting() {
            return mAdvancedSetting;
        }
    }
}
