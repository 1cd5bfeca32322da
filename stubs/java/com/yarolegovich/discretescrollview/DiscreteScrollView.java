// Stand-in for discrete-scrollview's DiscreteScrollView (not served): a horizontal RecyclerView
// that snaps one item into the centre at a time (PagerSnapHelper) and transforms items by their
// distance from the centre; getCurrentItem() is the item nearest the centre.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

/**
 * Unlike the library, which places and centres its items with its own layout manager, this stub
 * lays them out with a plain horizontal LinearLayoutManager and gets the centring of the end items
 * only from the padding it sets in onLayout.
 */
public class DiscreteScrollView extends RecyclerView {

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private DiscreteScrollItemTransformer mTransformer;
    private boolean mSlideOnFling;
    private int mSlideOnFlingThreshold = 2100;

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setClipToPadding(false);
        mSnapHelper.attachToRecyclerView(this);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        mTransformer = transformer;
        applyTransform();
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /** When true, a fling faster than the threshold may pass several items; otherwise one at most. */
    public void setSlideOnFling(boolean slideOnFling) {
        mSlideOnFling = slideOnFling;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        mSlideOnFlingThreshold = threshold;
    }

    /** The adapter position of the item nearest the centre, or NO_POSITION when empty. */
    public int getCurrentItem() {
        View snap = getLayoutManager() == null ? null : mSnapHelper.findSnapView(getLayoutManager());
        return snap == null ? NO_POSITION : getChildAdapterPosition(snap);
    }

    /** Scrolls smoothly until the item at position is centred. */
    @Override
    public void smoothScrollToPosition(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) return;
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int current = getCurrentItem();
        if (mSlideOnFling && current != NO_POSITION && Math.abs(velocityX) > mSlideOnFlingThreshold) {
            int step = Math.abs(velocityX) / mSlideOnFlingThreshold + 1;
            int target = current + (velocityX > 0 ? step : -step);
            smoothScrollToPosition(Math.max(0, Math.min(getAdapter().getItemCount() - 1, target)));
            return true;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pads the ends so the first and last items can be centred too.
        if (getChildCount() > 0) {
            int pad = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (pad != getPaddingLeft() || pad != getPaddingRight()) {
                final int current = Math.max(0, getCurrentItem());
                // This stub overwrites the left and right padding, including any given in the
                // layout file, with half the spare width; the library leaves the view's padding as
                // it is.
                setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(current, 0);
                    }
                });
            }
        }
        applyTransform();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransform();
    }

    private void applyTransform() {
        if (mTransformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            float position = ((child.getLeft() + child.getRight()) / 2f - centre) / child.getWidth();
            mTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }
}
