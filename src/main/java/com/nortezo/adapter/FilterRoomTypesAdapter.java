package com.nortezo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.nortezo.R;
import com.nortezo.model.CategoryModelClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of the filter's room types (and, through FilterAmentiesAdapter, amenities), built from item_filter. Ticking a box writes the choice into
 * its CategoryModelClass, and getList hands the same list back to PropertyFilterActivity.
 */
public class FilterRoomTypesAdapter extends RecyclerView.Adapter<FilterRoomTypesAdapter.MyViewHolder> {

    private ArrayList<CategoryModelClass> mList;

    public FilterRoomTypesAdapter(Context context, ArrayList<CategoryModelClass> mList) {
        this.mList = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.mCheckBox.setText(mList.get(position).getName());
        holder.mCheckBox.setChecked(mList.get(position).isSelected());
        // The model rides on the tag, so the click updates the item this box shows even after the
        // row is recycled.
        holder.mCheckBox.setTag(mList.get(position));

        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                CategoryModelClass categoryModelClass = (CategoryModelClass) cb.getTag();
                // The click has already toggled the box, so isChecked is the new state.
                categoryModelClass.setSelected(cb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The same list the constructor got, so it already holds the ticked items.
     */
    public List<CategoryModelClass> getList() {
        return mList;
    }

    /**
     * Redraws every row, for example after the filter's reset cleared all selections.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox mCheckBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.check_box);
        }
    }
}
