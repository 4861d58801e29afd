/*
 * Forwards detector events to the owning CategoryManager. Content text is stored as is. A count
 * change first updates the stored count and then triggers an immediate alert, so the alert reads
 * the new count.
 */
package com.mediatek.leprofiles.anp;

import android.util.Log;

class CategoryListener implements DetectorListener {
    final CategoryManager owner;

    CategoryListener(final CategoryManager owner) {
        this.owner = owner;
    }

    @Override
    public void onContentChanged(final byte categoryId, final String text) {
        this.owner.updateContent(categoryId, text);
    }

    @Override
    public void onCountChanged(final byte categoryId, final int type) {
        Log.d("[BluetoothAns]BluetoothAnsCategoryManager", "mDetectorListener.onChanged(), " + categoryId + ", " + type);
        this.owner.updateCount(categoryId, type);
        this.owner.alertImmediately(categoryId, type);
    }
}
