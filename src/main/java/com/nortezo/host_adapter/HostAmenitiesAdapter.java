/*
 * Lists amenities as checkboxes with icons and keeps each checkbox's state in its
 * HostAmenitiesModelClass, so the caller can read the selections back through getList. Binding
 * stores the model in the checkbox tag, and a click writes isChecked back to that model.
 */
package com.nortezo.host_adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortezo.R;
import com.nortezo.host_model.HostAmenitiesModelClass;

import java.util.ArrayList;
import java.util.List;

public class HostAmenitiesAdapter extends RecyclerView.Adapter<HostAmenitiesAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<HostAmenitiesModelClass> mList;

    /**
     * <h1>Convenience Constructor.</h1>
     */
    public HostAmenitiesAdapter(Activity pActivity, ArrayList<HostAmenitiesModelClass> pAmenitiesList) {
        mContext = pActivity;
        mList = pAmenitiesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_host_amenities, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.mCheckBox.setText(mList.get(position).getmAmenitiesName());
        // setChecked does not fire the OnClickListener, so binding shows the stored state without
        // writing it back to the model.
        holder.mCheckBox.setChecked(mList.get(position).isSelected());
        holder.mCheckBox.setTag(mList.get(position));

       // Set Amenity Icons
        Glide.with(mContext)
                .load(mList.get(position).getmIconUrl())
                .into(holder.iv_amenities);

        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is taken from the tag, not from the bound position, so the write goes
                // to the item this checkbox was last bound to.
                CheckBox cb = (CheckBox) v;
                HostAmenitiesModelClass hostAmenitiesModelClass = (HostAmenitiesModelClass) cb.getTag();
                hostAmenitiesModelClass.setSelected(cb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //Gets the items from the custom adapter here
    public List<HostAmenitiesModelClass> getList() {
        // Returns the adapter's own list, whose items carry the selections made by clicks.
        return mList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CheckBox mCheckBox;
        ImageView iv_amenities;

        public MyViewHolder(View view) {
            super(view);
            mCheckBox = view.findViewById(R.id.check_box);
            iv_amenities=view.findViewById(R.id.iv_amenities) ;

            // Marks each holder as not recyclable, so RecyclerView does not put it in its pool for
            // reuse with another row.
            this.setIsRecyclable(false);
        }
    }

    public void notifyDataChanged(){
        // A public wrapper so callers can redraw every row after changing the models from outside.
        notifyDataSetChanged();
    }
}
