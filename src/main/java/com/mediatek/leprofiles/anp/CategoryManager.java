package com.mediatek.leprofiles.anp;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

class CategoryManager {
    public static final int CATEGORY_ID_1004 = 1004;
    public static final int CATEGORY_ID_1003 = 1003;
    public static final int CATEGORY_ID_1002 = 1002;
    public static final int CATEGORY_ID_1001 = 1001;
    private SparseArray categories;
    private final DetectorListener listener;
    private CategorySettings settings;
    private AlertCallback callback;
    private static final boolean verbose = true;
    private static final boolean debugEnabled = true;
    private static final String TAG = "[BluetoothAns]BluetoothAnsCategoryManager";

    public CategoryManager(final CategorySettings settings, final AlertCallback callback) {
        this.categories = new SparseArray();
        this.listener = new CategoryListener(this);
        this.settings = settings;
        this.callback = callback;
    }

    void updateContent(final byte b, final String s) {
        if (this.categories != null) {
            final CategoryFeature categoryFeature = (CategoryFeature) this.categories.get((int) b);
            if (categoryFeature != null) {
                categoryFeature.updateText(1, s);
            }
        }
    }

    final void updateCount(final byte b, final int z) {
        if (this.categories != null) {
            final CategoryFeature categoryFeature = (CategoryFeature) this.categories.get((int) b);
            if (categoryFeature != null) {
                categoryFeature.update(z);
            }
        }
    }

    public void alertImmediately2(final byte b, final int n) {
        Log.d("[BluetoothAns]BluetoothAnsCategoryManager", "alertImmediately() categoryId = " + b + ", type = " + n);
        if (this.settings.isAlertEnabled(b, n) && this.categories != null) {
            final CategoryFeature categoryFeature = (CategoryFeature) this.categories.get((int) b);
            if (categoryFeature != null) {
                byte x = 0;
                String string = null;
                if (categoryFeature != null) {
                    x = categoryFeature.getAlertCount(n);
                    string = categoryFeature.getContentText(n);
                }
                Log.d("[BluetoothAns]BluetoothAnsCategoryManager", "alertImmediately() , alertCount:" + x + ", contentText:" + string);
                Log.d("[BluetoothAns]BluetoothAnsCategoryManager", "alertImmediately() , categoryId = " + b + ", type = " + n);
                if (this.callback != null) {
                    switch (n) {
                        case 1: {
                            Log.d("[BluetoothAns]BluetoothAnsCategoryManager", "alertImmediately() NEW");
                            this.callback.onNewAlert(b, x, string);
                            break;
                        }
                        case 2: {
                            Log.d("[BluetoothAns]BluetoothAnsCategoryManager", "alertImmediately() UNREAD");
                            this.callback.onUnreadAlert(b, x);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void reset() {
        if (this.categories != null) {
            for (int size = this.categories.size(), i = 0; i < size; ++i) {
                ((CategoryFeature) this.categories.valueAt(i)).release();
            }
            this.categories.clear();
        }
    }

    // A category id of -1 alerts every known category.
    public void alertCategory(final byte b, final int n) {
        if (b == -1) {
            final byte[] categoryIds = this.settings.getCategoryIds();
            for (int length = categoryIds.length, i = 0; i < length; ++i) {
                this.alertImmediately2(categoryIds[i], n);
            }
        } else {
            this.alertImmediately2(b, n);
        }
    }

    public void registerCategories(final ArrayList list) {
        if (list != null && this.categories != null) {
            for (final CategoryDetector detector : (ArrayList<CategoryDetector>) list) {
                final byte categoryId = detector.getCategoryId();
                CategoryFeature categoryFeature = (CategoryFeature) this.categories.get((int) categoryId);
                if (categoryFeature == null) {
                    categoryFeature = new CategoryFeature();
                    categoryFeature.addDetector(detector);
                    this.categories.put((int) categoryId, (Object) categoryFeature);
                } else {
                    categoryFeature.addDetector(detector);
                }
                detector.start();
                detector.setListener(this.listener);
            }
        }
    }
}
