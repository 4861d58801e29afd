// Stand-in for MediaTek's LE profiles SDK (com.mediatek.leprofiles.anp, Alert Notification profile; a device SDK not rebuilt): the detectors
// of one category with its alert count and latest text per alert type (1 new, 2 unread).
package com.mediatek.leprofiles.anp;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

class CategoryFeature {
    private final ArrayList<CategoryDetector> mDetectors = new ArrayList<CategoryDetector>();
    private final SparseIntArray mCounts = new SparseIntArray();
    private final SparseArray<String> mTexts = new SparseArray<String>();

    void addDetector(CategoryDetector detector) {
        mDetectors.add(detector);
    }

    void update(int type) {
        mCounts.put(type, mCounts.get(type) + 1);
    }

    void updateText(int type, String text) {
        mTexts.put(type, text);
    }

    /** The count as the profile sends it: one unsigned byte, at most 255. */
    byte getAlertCount(int type) {
        return (byte) Math.min(mCounts.get(type), 255);
    }

    String getContentText(int type) {
        return mTexts.get(type);
    }

    void release() {
        for (CategoryDetector detector : mDetectors) {
            detector.setListener(null);
        }
        mDetectors.clear();
        mCounts.clear();
        mTexts.clear();
    }
}
