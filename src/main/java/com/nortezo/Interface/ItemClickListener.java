package com.nortezo.Interface;

import android.view.View;

/**
 * Row click callback shared by the RecyclerView adapters. Each ViewHolder calls it with the
 * clicked view and the position it holds at click time.
 */
public interface ItemClickListener {

    void onClick(View view, int position, boolean isLongClick);
}
