/*
 * Activity base whose onSearchRequested returns false, so the search key launches no search.
 */
package com.teldalia.zeround.crop;

import android.app.Activity;

//拦截onSearchRequested()函数，屏蔽搜索键
public class NoSearchActivity extends Activity {
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
