// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (no registry serves it): the pull offset of a
// PtrFrameLayout in pixels; pulled to getOffsetToRefresh() (the header's height) or further, a release starts a refresh.
package com.chanven.lib.cptr.indicator;

public class PtrIndicator {
    private int mCurrentPosY;
    private int mHeaderHeight;

    public int getCurrentPosY() {
        return mCurrentPosY;
    }

    /**
     * This is exactly the header height here, while the library's default is 1.2 times it.
     */
    public int getOffsetToRefresh() {
        return mHeaderHeight;
    }

    public boolean isOverOffsetToRefresh() {
        return mHeaderHeight > 0 && mCurrentPosY >= mHeaderHeight;
    }

    public void setCurrentPos(int posY) {
        mCurrentPosY = posY;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }
}
