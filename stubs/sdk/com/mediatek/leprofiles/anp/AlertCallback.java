// Stand-in for MediaTek's LE profiles SDK (com.mediatek.leprofiles.anp, Alert Notification profile; a device SDK not rebuilt): receives the new and unread alerts to send to the watch.
package com.mediatek.leprofiles.anp;

public interface AlertCallback {
    void onNewAlert(byte categoryId, byte count, String text);

    void onUnreadAlert(byte categoryId, byte count);
}
