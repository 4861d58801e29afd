/*
 * Keeps one CategoryFeature per category id in a SparseArray and turns detector events into alert
 * callbacks. registerCategories groups detectors by id, starts each one and attaches the shared
 * CategoryListener. That listener routes content changes to updateContent, and count changes to
 * updateCount followed by alertImmediately. Alerts go out only when CategorySettings enables the
 * category and type. Type 1 reaches onNewAlert with count and text; type 2 reaches onUnreadAlert
 * with the count only. After reset, events for old ids are ignored until categories are registered
 * again.
 */
package com.mediatek.leprofiles.anp;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

class CategoryManager {
    public static final int CATEGORY_ID_1004 = 1004;
    public static final int CATEGORY_ID_1003 = 1003;
    public static final int CATEGORY_ID_1002 = 1002;
    public static final int CATEGORY_ID_1001 = 1001;
    /**
     * Maps category id to its CategoryFeature. An id with no entry makes the update and alert
     * methods return without any effect.
     */
    private SparseArray categories;
    /**
     * One listener is shared by every registered detector, and it holds this manager as its owner.
     */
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

    void updateContent(final byte categoryId, final String text) {
        if (this.categories != null) {
            final CategoryFeature categoryFeature = (CategoryFeature) this.categories.get(categoryId);
            if (categoryFeature != null) {
                // The text is always stored under type 1, whatever type the event had; type 2
                // alerts send no text.
                categoryFeature.updateText(1, text);
            }
        }
    }

    final void updateCount(final byte categoryId, final int type) {
        if (this.categories != null) {
            final CategoryFeature categoryFeature = (CategoryFeature) this.categories.get(categoryId);
            if (categoryFeature != null) {
                categoryFeature.update(type);
            }
        }
    }

    public void alertImmediately(final byte categoryId, final int type) {
        Log.d(TAG, "alertImmediately() categoryId = " + categoryId + ", type = " + type);
        // Settings are checked first, so a disabled category or type sends nothing even when a
        // feature exists.
        if (this.settings.isAlertEnabled(categoryId, type) && this.categories != null) {
            final CategoryFeature categoryFeature = (CategoryFeature) this.categories.get(categoryId);
            if (categoryFeature != null) {
                byte alertCount = 0;
                String contentText = null;
                if (categoryFeature != null) {
                    alertCount = categoryFeature.getAlertCount(type);
                    contentText = categoryFeature.getContentText(type);
                }
                Log.d(TAG, "alertImmediately() , alertCount:" + alertCount + ", contentText:" + contentText);
                Log.d(TAG, "alertImmediately() , categoryId = " + categoryId + ", type = " + type);
                if (this.callback != null) {
                    // Types other than 1 and 2 find the feature but produce no callback.
                    switch (type) {
                        case 1: {
                            Log.d(TAG, "alertImmediately() NEW");
                            this.callback.onNewAlert(categoryId, alertCount, contentText);
                            break;
                        }
                        case 2: {
                            Log.d(TAG, "alertImmediately() UNREAD");
                            this.callback.onUnreadAlert(categoryId, alertCount);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void reset() {
        if (this.categories != null) {
            // Every feature is released before the map is cleared. The emptied map stays usable
            // for a later registerCategories.
            for (int size = this.categories.size(), i = 0; i < size; ++i) {
                ((CategoryFeature) this.categories.valueAt(i)).release();
            }
            this.categories.clear();
        }
    }

    // A category id of -1 alerts every known category.
    public void alertCategory(final byte categoryId, final int type) {
        if (categoryId == -1) {
            // Ids come from the settings, not from the registered map; ids without a feature are
            // skipped inside alertImmediately.
            final byte[] categoryIds = this.settings.getCategoryIds();
            for (int length = categoryIds.length, i = 0; i < length; ++i) {
                this.alertImmediately(categoryIds[i], type);
            }
        } else {
            this.alertImmediately(categoryId, type);
        }
    }

    public void registerCategories(final ArrayList list) {
        if (list != null && this.categories != null) {
            // The list is raw, so any element that is not a CategoryDetector makes the loop throw
            // ClassCastException.
            for (final CategoryDetector detector : (ArrayList<CategoryDetector>) list) {
                final byte categoryId = detector.getCategoryId();
                CategoryFeature categoryFeature = (CategoryFeature) this.categories.get(categoryId);
                // Detectors with the same id share one feature: the first creates it and the rest
                // are added to it.
                if (categoryFeature == null) {
                    categoryFeature = new CategoryFeature();
                    categoryFeature.addDetector(detector);
                    this.categories.put(categoryId, categoryFeature);
                } else {
                    categoryFeature.addDetector(detector);
                }
                // start runs before setListener, so this manager's listener is attached only once
                // the detector is running.
                detector.start();
                detector.setListener(this.listener);
            }
        }
    }
}
