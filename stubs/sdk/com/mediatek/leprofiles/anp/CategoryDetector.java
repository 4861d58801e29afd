// Stand-in for MediaTek's LE profiles SDK (com.mediatek.leprofiles.anp, Alert Notification profile; a device SDK not rebuilt): watches one
// source of alerts (calls, messages, ...) of one category and tells its listener; a subclass does the watching in start().
package com.mediatek.leprofiles.anp;

public abstract class CategoryDetector {
    private final byte mCategoryId;
    protected DetectorListener mListener;

    protected CategoryDetector(byte categoryId) {
        mCategoryId = categoryId;
    }

    public byte getCategoryId() {
        return mCategoryId;
    }

    public abstract void start();

    public void setListener(DetectorListener listener) {
        mListener = listener;
    }
}
