package com.nortezo.drag_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose cells can be dragged to another cell. startEditMode(position) (called from a
 * long click) picks up the item at position; moving the finger over another cell moves the item
 * there through the adapter's reorderItems, and lifting the finger drops it and calls the
 * OnDropListener. The dragged cell is drawn half transparent. There are no animations.
 */
public class DynamicGridView extends GridView {

    /**
     * Told when a dragged item is dropped. The listener is expected to call stopEditMode.
     */
    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDropListener mDropListener;
    private boolean mIsEditMode = false;
    /**
     * Current position of the dragged item, INVALID_POSITION when nothing is dragged.
     */
    private int mDragPosition = AdapterView.INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDropListener(OnDropListener dropListener) {
        this.mDropListener = dropListener;
    }

    /**
     * Starts dragging the item at position. Ignored when the adapter is not a
     * DynamicGridAdapterInterface or refuses to move that item.
     */
    public void startEditMode(int position) {
        DynamicGridAdapterInterface mAdapter = getDynamicAdapter();
        if (mAdapter == null || !mAdapter.canReorder(position))
            return;
        mIsEditMode = true;
        mDragPosition = position;
        // Keeps a scrolling parent from taking over the rest of the gesture.
        ViewParent mParent = getParent();
        if (mParent != null)
            mParent.requestDisallowInterceptTouchEvent(true);
        updateDraggedCell();
    }

    public void stopEditMode() {
        mIsEditMode = false;
        mDragPosition = AdapterView.INVALID_POSITION;
        ViewParent mParent = getParent();
        if (mParent != null)
            mParent.requestDisallowInterceptTouchEvent(false);
        updateDraggedCell();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsEditMode || mDragPosition == AdapterView.INVALID_POSITION)
            return super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo((int) event.getX(), (int) event.getY());
                return true;

            case MotionEvent.ACTION_UP:
                moveTo((int) event.getX(), (int) event.getY());
                if (mDropListener != null)
                    mDropListener.onActionDrop();
                // The listener normally ends edit mode; without one, or if it did not, end it here.
                if (mIsEditMode)
                    stopEditMode();
                return true;

            case MotionEvent.ACTION_CANCEL:
                stopEditMode();
                return true;

            default:
                return true;
        }
    }

    /**
     * Moves the dragged item to the cell under x, y when that is another cell the adapter accepts.
     */
    private void moveTo(int x, int y) {
        DynamicGridAdapterInterface mAdapter = getDynamicAdapter();
        if (mAdapter == null)
            return;
        int mTargetPosition = pointToPosition(x, y);
        if (mTargetPosition == AdapterView.INVALID_POSITION || mTargetPosition == mDragPosition
                || !mAdapter.canReorder(mTargetPosition))
            return;
        mAdapter.reorderItems(mDragPosition, mTargetPosition);
        // The adapter refreshes the grid itself (BaseDynamicGridAdapter notifies on reorder).
        mDragPosition = mTargetPosition;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Cells are rebound after a reorder, so the dimmed cell is worked out again on every
        // layout.
        updateDraggedCell();
    }

    private void updateDraggedCell() {
        int mFirst = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View mChild = getChildAt(i);
            mChild.setAlpha(mIsEditMode && mFirst + i == mDragPosition ? 0.5f : 1f);
        }
    }

    private DynamicGridAdapterInterface getDynamicAdapter() {
        ListAdapter mAdapter = getAdapter();
        if (mAdapter instanceof DynamicGridAdapterInterface)
            return (DynamicGridAdapterInterface) mAdapter;
        return null;
    }
}
