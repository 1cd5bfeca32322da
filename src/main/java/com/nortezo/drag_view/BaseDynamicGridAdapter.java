package com.nortezo.drag_view;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nortezo.host_model.PhotosModelClass;

import java.util.List;

/**
 * Base of the adapters a DynamicGridView can reorder. It holds the photo list and the column
 * count, and moves items within the list on reorderItems. Subclasses only supply getView.
 * <p>
 * The list is the caller's own instance, not a copy, so a reorder shows in every holder of that
 * list.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    private Context mContext;
    private List<PhotosModelClass> mItems;
    private int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<PhotosModelClass> items, int columnCount) {
        this.mContext = context;
        this.mItems = items;
        this.mColumnCount = columnCount;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PhotosModelClass getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Positions are not stable ids: after a reorder the same id names a different photo.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every photo may be dragged and every cell may take it.
     */
    @Override
    public boolean canReorder(int position) {
        return position >= 0 && position < mItems.size();
    }

    /**
     * Removes the item at originalPosition and inserts it at newPosition; the items between shift
     * by one. Out-of-range positions are ignored.
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        if (originalPosition == newPosition || !canReorder(originalPosition) || !canReorder(newPosition))
            return;
        PhotosModelClass mItem = mItems.remove(originalPosition);
        mItems.add(newPosition, mItem);
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }
}
