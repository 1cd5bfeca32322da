package com.nortezo.adapter;

import android.content.Context;

import com.nortezo.model.CategoryModelClass;

import java.util.ArrayList;

/**
 * Checkbox list of the filter's amenities: the same rows as the room types' list.
 */
public class FilterAmentiesAdapter extends FilterRoomTypesAdapter {

    public FilterAmentiesAdapter(Context context, ArrayList<CategoryModelClass> mList) {
        super(context, mList);
    }
}
