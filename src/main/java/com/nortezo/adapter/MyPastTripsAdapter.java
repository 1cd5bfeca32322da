/*
 * Lists past trips, showing each one's title, start and end dates, and property image. Tapping a
 * row clears the static MytripsActivity.IS_PAYMENT flag and opens the trip description screen.
 * That screen receives every field of the trip as intent extras, and then the current activity
 * finishes. The click casts mContext back to Activity, so the constructor's Activity parameter is
 * required.
 */
package com.nortezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortezo.Interface.ItemClickListener;
import com.nortezo.R;
import com.nortezo.activities.MyTripsDescActivity;
import com.nortezo.activities.MytripsActivity;
import com.nortezo.model.TripDetailsModelClass;

import java.util.ArrayList;

public class MyPastTripsAdapter extends RecyclerView.Adapter<MyPastTripsAdapter.MyViewHolder> {

    /**
     * Stored as a Context, but always set from an Activity, which the click handler depends on
     * when it casts to finish.
     */
    private Context mContext;
    private ArrayList<TripDetailsModelClass> mList;

    public MyPastTripsAdapter(Activity activity, ArrayList<TripDetailsModelClass> mList) {
        this.mContext = activity;
        this.mList = mList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trip_child, parent, false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        holder.mTitle_tv.setText(mList.get(position).getmTitle());
        holder.mFromDate_tv.setText(mList.get(position).getmStartDate());
        holder.nToDate_tv.setText(mList.get(position).getmEndDate());
        Glide.with(mContext).load(mList.get(position).getmPropertyImage()).into(holder.mPropertyImage_iv);

        // The listener is replaced on each bind. Its position parameter shadows the bind position,
        // so the click uses the holder's position at click time.
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // This static flag is set false on every row tap, before the description screen
                // starts.
                MytripsActivity.IS_PAYMENT = false;
                Intent mTripDescIntent = new Intent(mContext, MyTripsDescActivity.class);
                // The receiving screen must read these exact keys. Values are passed as the model
                // returns them, without checks.
                mTripDescIntent.putExtra("id", mList.get(position).getmID());
                mTripDescIntent.putExtra("lat", mList.get(position).getmLat());
                mTripDescIntent.putExtra("lng", mList.get(position).getmLng());
                mTripDescIntent.putExtra("location", mList.get(position).getmLocation());
                mTripDescIntent.putExtra("property_image", mList.get(position).getmPropertyImage());
                mTripDescIntent.putExtra("title", mList.get(position).getmTitle());
                mTripDescIntent.putExtra("checkin_time", mList.get(position).getmCheckinTime());
                mTripDescIntent.putExtra("checkout_time", mList.get(position).getmCheckoutTime());
                mTripDescIntent.putExtra("from_date", mList.get(position).getmStartDate());
                mTripDescIntent.putExtra("to_date", mList.get(position).getmEndDate());
                mTripDescIntent.putExtra("profile_pic", mList.get(position).getmOwnerImage());
                mTripDescIntent.putExtra("owner_name", mList.get(position).getmOwnerName());
                mTripDescIntent.putExtra("owner_phone", mList.get(position).getmOwnerPhone());
                mTripDescIntent.putExtra("property_id", mList.get(position).getmPropertyID());
                mTripDescIntent.putExtra("status", mList.get(position).getmBooking_status());
                mTripDescIntent.putExtra("is_instant", mList.get(position).getmIs_instant());
                mTripDescIntent.putExtra("booking_id", mList.get(position).getmBooking_id());
                mTripDescIntent.putExtra("cancellation_policy", mList.get(position).getmCancellation_policy());
                // Starts the description screen and then finishes this one, so Back from it does
                // not return to this list.
                mContext.startActivity(mTripDescIntent);
                ((Activity) mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Finds each row's views once and forwards whole-row clicks to the listener set at bind time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mPropertyImage_iv;
        private ItemClickListener mItemClickListener;

        public TextView mTitle_tv, mFromDate_tv, nToDate_tv;

        public MyViewHolder(View itemView) {
            super(itemView);

            mPropertyImage_iv = (ImageView) itemView.findViewById(R.id.iv_propertyImage);
            mTitle_tv = (TextView) itemView.findViewById(R.id.tv_title);
            mFromDate_tv = (TextView) itemView.findViewById(R.id.tv_fromDate);
            nToDate_tv = (TextView) itemView.findViewById(R.id.tv_toDate);
            itemView.setOnClickListener(this);
        }

        public void setmItemClickListener(ItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's position at the moment of the click to the listener set in
            // onBindViewHolder.
            mItemClickListener.onClick(v, getPosition(), false);
        }
    }
}
