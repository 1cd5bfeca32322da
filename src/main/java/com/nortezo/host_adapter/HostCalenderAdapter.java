/*
 * Lists the owner's properties with their title, location and image, and gives each row two
 * actions. The booking icon opens HostViewBookingActivity for that property's id and finishes the
 * current activity. The calendar icon opens HostPropertyCalenderActivity on top of the current
 * one, with no extras.
 */
package com.nortezo.host_adapter;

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
import com.nortezo.R;
import com.nortezo.host_activities.HostPropertyCalenderActivity;
import com.nortezo.host_activities.HostViewBookingActivity;
import com.nortezo.host_model.OwnerPropertyModelClass;

import java.util.ArrayList;

public class HostCalenderAdapter extends RecyclerView.Adapter<HostCalenderAdapter.MyViewHolder> {

    private ArrayList<OwnerPropertyModelClass> mList = new ArrayList<>();
    Context mContext;
    public int mGrid_Position;

    /**
     * The activity is kept as the context so clicks can start activities from it and, for a
     * booking, finish it.
     */
    public HostCalenderAdapter(Activity pContext, ArrayList<OwnerPropertyModelClass>
            pPropertyList) {
        mContext = pContext;
        mList = pPropertyList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_host_calender, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.mProperty_Title_tv.setText(mList.get(position).getmPropertyTitle());
        holder.mProperty_Location_tv.setText(mList.get(position).getmPropertyLocation());

        // Glide loads into the row's ImageView, so on a reused row the new request replaces any
        // earlier load for that view.
        Glide.with(mContext)
                .load(mList.get(position).getmPropertyImage())
                .into(holder.mProperty_iv);


        holder.mView_Booking_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, HostViewBookingActivity.class);
                // The id is read from mList when the icon is clicked, using the position captured
                // at bind time, and is sent under the key property_id.
                intent.putExtra("property_id", mList.get(position).getmId());
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        });


        holder.mView_Calender_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the booking action, no property id is passed, and the current activity
                // stays in the back stack.
                mContext.startActivity(new Intent(mContext, HostPropertyCalenderActivity.class));
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, so items added to that list appear only after
        // a notify call.
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mProperty_Title_tv, mProperty_Location_tv;
        ImageView mView_Calender_iv, mView_Booking_iv, mProperty_iv;

        public MyViewHolder(View pView) {
            super(pView);
            mProperty_Title_tv = pView.findViewById(R.id.tv_property_title);
            mProperty_Location_tv = pView.findViewById(R.id.tv_property_location);
            mView_Calender_iv = pView.findViewById(R.id.iv_view_calender);
            mView_Booking_iv = pView.findViewById(R.id.iv_view_booking);
            mProperty_iv = pView.findViewById(R.id.iv_property);

        }
    }


}
