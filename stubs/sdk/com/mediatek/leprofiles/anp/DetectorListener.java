// Stand-in for MediaTek's LE profiles SDK (com.mediatek.leprofiles.anp, Alert Notification profile; a device SDK not rebuilt): told by a CategoryDetector of new content and counts in its category.
package com.mediatek.leprofiles.anp;

public interface DetectorListener {
    void onContentChanged(byte categoryId, String text);

    void onCountChanged(byte categoryId, int type);
}
