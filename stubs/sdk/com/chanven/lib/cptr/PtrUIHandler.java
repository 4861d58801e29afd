// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (no registry serves it): a view (the header) that follows
// the pull: reset (back at rest), prepare (pull started), refresh begin/complete, and every position change.
package com.chanven.lib.cptr;

import com.chanven.lib.cptr.indicator.PtrIndicator;

public interface PtrUIHandler {
    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    /** status: one of PtrFrameLayout.PTR_STATUS_*. */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
