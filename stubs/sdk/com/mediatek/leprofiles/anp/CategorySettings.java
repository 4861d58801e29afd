// Stand-in for MediaTek's LE profiles SDK (com.mediatek.leprofiles.anp, Alert Notification profile; a device SDK not rebuilt): which alert categories exist and which alert.
package com.mediatek.leprofiles.anp;

public interface CategorySettings {
    boolean isAlertEnabled(byte categoryId, int type);

    byte[] getCategoryIds();
}
