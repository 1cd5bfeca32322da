/*
 * RecyclerView adapter that shows each amenity in the given list as a title and an image. Glide
 * loads each image from its URL into the row's ImageView.
 */
package com.nortezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortezo.R;
import com.nortezo.model.AmenitiesModelClass;

import java.util.ArrayList;

public class AmenitiesFeaturesAdapter extends RecyclerView.Adapter<AmenitiesFeaturesAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes appear after a notify call on
     * this adapter.
     */
    private ArrayList<AmenitiesModelClass> mList;
    private Context mContext;

    public  class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTv_AmenitiesTitle;
        ImageView mIv_Amenities;

        public MyViewHolder( View itemView) {
            super(itemView);

            mIv_Amenities = itemView.findViewById(R.id.iv_amenitiesImg);
            mTv_AmenitiesTitle = itemView.findViewById(R.id.tv_amenitiesTitle);

        }
    }

    public AmenitiesFeaturesAdapter(Activity activity, ArrayList<AmenitiesModelClass> mList) {
        this.mContext = activity ;
        this.mList = mList;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amenitiesfeatures,
                parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
       holder.mTv_AmenitiesTitle.setText(mList.get(position).getmTitle());
       // Glide is tied to the activity passed to the constructor, so loads follow that activity's
       // lifecycle. Calling into on a recycled row replaces the request that row made earlier.
       Glide.with(mContext).load(mList.get(position).getmImageUrl()).into(holder.mIv_Amenities);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
