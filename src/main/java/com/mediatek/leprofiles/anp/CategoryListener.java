package com.mediatek.leprofiles.anp;

import android.util.Log;

class CategoryListener implements DetectorListener {
    final CategoryManager owner;

    CategoryListener(final CategoryManager owner) {
        this.owner = owner;
    }

    @Override
    public void onContentChanged(final byte b, final String s) {
        this.owner.updateContent(b, s);
    }

    @Override
    public void onCountChanged(final byte b, final int n) {
        Log.d("[BluetoothAns]BluetoothAnsCategoryManager", "mDetectorListener.onChanged(), " + b + ", " + n);
        this.owner.updateCount(b, n);
        this.owner.alertImmediately2(b, n);
    }
}
