/*
 * Shows the user's upcoming trips as a RecyclerView list, one card per trip with its title, start
 * date, end date and property image. onCreateViewHolder inflates a card, and its MyViewHolder
 * looks up the views once. onBindViewHolder fills those views from the list entry and gives the
 * holder a click listener. A tap on a card goes from the holder's own View click handler to that
 * listener, which copies the trip's fields into an Intent, opens MyTripsDescActivity and finishes
 * the hosting activity. The adapter only reads the list it was given and never changes it.
 */
package com.nortezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class MyUpComingTripsAdapter extends RecyclerView.Adapter<MyUpComingTripsAdapter.MyViewHolder> {
    /**
     * Trips in display order. The field holds the caller's list itself, not a copy, so a caller
     * that changes the list must also call a notify method.
     */
    private ArrayList<TripDetailsModelClass> mList;
    /**
     * Kept as a Context for Glide and Intents, but it is always the Activity passed to the
     * constructor, which is what lets the click handler cast it back to Activity to finish it.
     */
    private Context mContext;

    public MyUpComingTripsAdapter(Activity activity, ArrayList<TripDetailsModelClass> upComingList) {
        mContext = activity;
        this.mList = upComingList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_child, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.mTitle_tv.setText(mList.get(position).getmTitle());
        holder.mFromDate_tv.setText(mList.get(position).getmStartDate());
        holder.nToDate_tv.setText(mList.get(position).getmEndDate());
        // Glide loads the image URL asynchronously into the card's ImageView, tied to the
        // activity's lifecycle.
        Glide
                .with(mContext)
                .load(mList.get(position).getmPropertyImage())
                .into(holder.mPropertyImage_iv);

        // A new listener replaces the previous one on each bind, so a recycled holder never keeps
        // another trip's handler. Its position parameter shadows the bound position: the holder
        // passes its current getPosition(), and that index selects the trip.
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // Static flag on MytripsActivity, set before leaving this screen.
                MytripsActivity.IS_PAYMENT = true;
                // Each trip field travels as a string-keyed extra, for example the end date under
                // "to_date" and the booking id under "booking_id".
                Intent mTripDescIntent = new Intent(mContext, MyTripsDescActivity.class);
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
                // The description screen is started before the list activity is finished. The cast
                // holds because the constructor accepts only an Activity.
                mContext.startActivity(mTripDescIntent);
                ((Activity) mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size, so an empty list shows no cards.
        return mList.size();
    }

    /**
     * Holds one card's views and routes a tap anywhere on the card to the listener set by
     * onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mPropertyImage_iv;
        public TextView mTitle_tv, mFromDate_tv, nToDate_tv;
        private ItemClickListener mItemClickListener;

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
            // Forwards the tap with the holder's position and isLongClick always false. The
            // listener is set in onBindViewHolder, which runs before a card is shown and so before
            // it can be tapped.
            mItemClickListener.onClick(v, getPosition(), false);
        }
    }
}
