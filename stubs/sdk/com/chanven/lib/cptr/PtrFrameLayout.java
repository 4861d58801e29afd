// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (no registry serves it): a layout holding a header above
// one content view. Pulled down (while its PtrHandler allows it) and released past the header's height, it calls the
// handler's onRefreshBegin and keeps the header shown until refreshComplete(); its PtrUIHandlers follow every step.
package com.chanven.lib.cptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chanven.lib.cptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends ViewGroup {
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;
    private static final float RESISTANCE = 1.7f;
    private static final int DURATION = 200;

    private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
    private final PtrIndicator mIndicator = new PtrIndicator();
    private View mHeader;
    private PtrHandler mPtrHandler;
    private byte mStatus = PTR_STATUS_INIT;
    private boolean mUnderTouch;
    private boolean mPulling;
    private float mLastY;
    private float mOffset;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header can only be set here. The library takes the first of two children inflated from
     * XML as the header, but this stub does not, so such a frame passes every touch through until
     * setHeaderView is called.
     */
    public void setHeaderView(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (!mUIHandlers.contains(handler)) {
            mUIHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    /**
     * This stub starts closing the header at once, whereas the library by default keeps the
     * loading state for at least 500 ms before it completes.
     */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : mUIHandlers) {
            h.onUIRefreshComplete(this);
        }
        if (!mUnderTouch) {
            animateTo(0);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        if (mHeader != null) {
            measureChild(mHeader, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int w = content == null ? 0 : content.getMeasuredWidth();
        int h = content == null ? 0 : content.getMeasuredHeight();
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mIndicator.getCurrentPosY();
        if (mHeader != null) {
            mIndicator.setHeaderHeight(mHeader.getMeasuredHeight());
            mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        }
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContent();
        if (!isEnabled() || mHeader == null || content == null || mPtrHandler == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mUnderTouch = true;
                mLastY = e.getY();
                mOffset = mIndicator.getCurrentPosY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (mPulling || mIndicator.getCurrentPosY() > 0
                        || (dy > 0 && mPtrHandler.checkCanDoRefresh(this, content, mHeader))) {
                    if (!mPulling) {
                        mPulling = true;
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    mOffset = Math.max(0, mOffset + dy / RESISTANCE);
                    movePos((int) mOffset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = mPulling;
                mUnderTouch = false;
                mPulling = false;
                if (mIndicator.getCurrentPosY() > 0) {
                    release();
                }
                if (pulled) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void release() {
        if (mStatus == PTR_STATUS_PREPARE && mIndicator.isOverOffsetToRefresh()) {
            mStatus = PTR_STATUS_LOADING;
            animateTo(mIndicator.getOffsetToRefresh());
            for (PtrUIHandler h : mUIHandlers) {
                h.onUIRefreshBegin(this);
            }
            mPtrHandler.onRefreshBegin(this);
        } else {
            animateTo(mStatus == PTR_STATUS_LOADING ? mIndicator.getOffsetToRefresh() : 0);
        }
    }

    private void animateTo(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mIndicator.getCurrentPosY(), to).setDuration(DURATION);
        mAnimator.addUpdateListener(a -> movePos((Integer) a.getAnimatedValue()));
        mAnimator.start();
    }

    private void movePos(int to) {
        int dy = to - mIndicator.getCurrentPosY();
        if (dy == 0) {
            return;
        }
        if (mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : mUIHandlers) {
                h.onUIRefreshPrepare(this);
            }
        }
        mIndicator.setCurrentPos(to);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(dy);
        }
        invalidate();
        for (PtrUIHandler h : mUIHandlers) {
            h.onUIPositionChange(this, mUnderTouch, mStatus, mIndicator);
        }
        if (to == 0 && mStatus != PTR_STATUS_LOADING) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler h : mUIHandlers) {
                h.onUIReset(this);
            }
        }
    }
}
