// Stand-in for MediaTek's FOTA SDK (com.mediatek.ctrl.fota.common, a device SDK not rebuilt): the firmware version the watch reports.
package com.mediatek.ctrl.fota.common;

public class FotaVersion {
    public String mVersionString;
    public String mReleaseDateString;
    public String mPlatformString;
    public String mDeviceIdString;
    /** "?BRAND////MODEL?": brand and model joined by "////", each wrapped in one character. */
    public String mModuleString;
    public String mBrandString;
    public boolean mIsFeaturePhoneLowPower;
}
