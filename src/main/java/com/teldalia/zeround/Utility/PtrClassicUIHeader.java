/*
 * Serves as a pull-to-refresh header for PtrFrameLayout, which calls these handlers as the pull
 * moves and the refresh runs. Each handler only swaps the string resource shown.
 */
package com.teldalia.zeround.Utility;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrUIHandler;
import com.chanven.lib.cptr.indicator.PtrIndicator;
import com.teldalia.zeround.R;

/**
 * Pull-to-refresh header that tells in words what the pull will do: pull down, release to
 * refresh, refreshing, done.
 */
public class PtrClassicUIHeader extends TextView implements PtrUIHandler {

    public PtrClassicUIHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 16 dp is turned into pixels: at density 2.0 the padding is 32 px above and below.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setText(R.string.ptr_pull_down);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText(R.string.ptr_pull_down);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // A new pull starts from the pull-down text again.
        setText(R.string.ptr_pull_down);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setText(R.string.ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setText(R.string.ptr_complete);
    }

    /**
     * Only a pull still under the finger changes the text; once released, the refresh callbacks
     * take over.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        if (isUnderTouch) {
            // isOverOffsetToRefresh tells whether the pull has already gone far enough that
            // letting go would start a refresh.
            setText(indicator.isOverOffsetToRefresh() ? R.string.ptr_release : R.string.ptr_pull_down);
        }
    }
}
