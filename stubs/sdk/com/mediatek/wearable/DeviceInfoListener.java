// Stand-in for MediaTek's wearable SDK (com.mediatek.wearable, a device SDK not rebuilt): receives the watch's DeviceInfo.
package com.mediatek.wearable;

public interface DeviceInfoListener {
    void notifyDeviceInfo(DeviceInfo deviceInfo);
}
