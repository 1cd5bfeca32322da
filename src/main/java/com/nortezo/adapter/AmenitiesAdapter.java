/*
 * Binds a list of AmenitiesModelClass items to RecyclerView rows. onCreateViewHolder inflates a
 * row and keeps its icon and text views in MyViewHolder, and onBindViewHolder fills those views
 * for each position. The constructor stores the caller's list itself, so later changes to it show
 * only after a notify call.
 */
package com.nortezo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortezo.R;
import com.nortezo.model.AmenitiesModelClass;

import java.util.ArrayList;

/**
 * Horizontal row of amenity icons on the property page, built from item_amenities. The title under
 * an icon is hidden when the model carries none (the property page only copies the icon URL).
 */
public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.MyViewHolder> {

    private ArrayList<AmenitiesModelClass> mList;
    private Context mContext;

    public AmenitiesAdapter(Context context, ArrayList<AmenitiesModelClass> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false. The RecyclerView attaches the row itself, and parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amenities, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Glide loads the model's image URL into the icon and ties the request to mContext's
        // lifecycle.
        Glide.with(mContext).load(mList.get(position).getmImageUrl()).into(holder.mIv_Amenities);

        String mTitle = mList.get(position).getmTitle();
        // Visibility is set in both branches because a recycled holder keeps the state of its
        // previous item. For example, a row first bound to an untitled item would otherwise stay
        // GONE when it is reused for a titled one.
        if (TextUtils.isEmpty(mTitle)) {
            holder.mTv_Amenities.setVisibility(View.GONE);
        } else {
            holder.mTv_Amenities.setVisibility(View.VISIBLE);
            holder.mTv_Amenities.setText(mTitle);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mIv_Amenities;
        TextView mTv_Amenities;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIv_Amenities = itemView.findViewById(R.id.iv_amenities);
            mTv_Amenities = itemView.findViewById(R.id.tv_amenities);
        }
    }
}
