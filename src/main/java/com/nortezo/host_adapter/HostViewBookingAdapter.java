/*
 * Lists a host's bookings or enquiries, one card per guest request, with the guest, the guest and
 * night counts, and a date header. Rows are grouped under a header only when neighbouring items
 * share the same start-date string, so the caller's list order decides the grouping. It writes the
 * screen title into HostViewBookingActivity, so it works only when the activity passed in is that
 * class. Tapping a card opens the booking details, and tapping the message link opens the chat.
 * Both clear this task's activities.
 */
package com.nortezo.host_adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortezo.R;
import com.nortezo.activities.ChatActivity;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.HostPropertyBookingDetailsActivity;
import com.nortezo.host_activities.HostViewBookingActivity;
import com.nortezo.host_model.ViewBookingModelClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HostViewBookingAdapter extends RecyclerView.Adapter<HostViewBookingAdapter.MyViewHolder> {
    private ArrayList<ViewBookingModelClass> mList = new ArrayList<>();
    Activity mContext;
    public int mGrid_Position;

    /**
     * Stores the caller's list reference directly, so changes to that list show up after the
     * adapter is notified.
     */
    public HostViewBookingAdapter(Activity activity, ArrayList<ViewBookingModelClass> pBookingList) {
        mContext = activity;
        this.mList = pBookingList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_boooking, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each bind overwrites the activity title, so the title follows the last row bound: "1"
        // gives bookings, and any other value gives enquiries.
        if (mList.get(position).getmIs_instant().equals("1")) {
            ((HostViewBookingActivity) mContext).mTitle_tv.setText(mContext.getResources().getString(R.string.bookings));
        } else {
            ((HostViewBookingActivity) mContext).mTitle_tv.setText(mContext.getResources().getString(R.string.enquiries));
        }

        holder.mProperty_Title_tv.setText(mList.get(position).getmTitle());
        holder.mTraveller_name_tv.setText(mList.get(position).getmTraveller_name());
        // Counts "2" and "3" would read as "2", the guests string, ".", "3", the nights string,
        // joined by single spaces.
        holder.mGuest_Count_tv.setText(mList.get(position).getmGuest_count()
                .concat(" ").concat(mContext.getResources().getString(R.string._guests))
                .concat(" ").concat(".")
                .concat(" ").concat(mList.get(position).getmNumber_of_nights())
                .concat(" ").concat(mContext.getResources().getString(R.string.nights)));

        // The stored start date must be in yyyy-MM-dd form. It is shown as full weekday name,
        // short month and two-digit day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date mStart_date = simpleDateFormat.parse(mList.get(position).getmStart_date());
            String mDate = (String) DateFormat.format("dd", mStart_date);
            String mMonth = (String) DateFormat.format("MMM", mStart_date);
            String mDay = (String) DateFormat.format("EEEE", mStart_date);
            holder.mDate_tv.setText(mDay.concat(", ").concat(mMonth).concat(" ").concat(mDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Glide.with(mContext).load(mList.get(position).getmTraveller_image()).into(holder.mTraveller_image);

        // Show the date header only when the start date differs from the previous item
        if (position == 0)
            holder.mDate_tv.setVisibility(View.VISIBLE);
        else {
            // This compares the raw strings, so two dates written differently never merge, and
            // equal dates separated by another row each get their own header.
            if (mList.get(position).getmStart_date().equals(mList.get(position - 1).getmStart_date()))
                holder.mDate_tv.setVisibility(View.GONE);
            else
                holder.mDate_tv.setVisibility(View.VISIBLE);
        }

        holder.mMessage_guest_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the conversation as the host inbox does, so that back returns to the
                // host dashboard.
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("request_id", mList.get(position).getmRequest_id());
                intent.putExtra("owner_id", SharedPreferenceEditor.getInstance(mContext).getData("authId"));
                // The property id is not in the booking model. It is taken from the extras that
                // started the host activity.
                intent.putExtra("property_id", mContext.getIntent().getStringExtra("property_id"));
                intent.putExtra("chat_node", mList.get(position).getmChat_node());
                intent.putExtra("handle_back", "from_host_inbox");
                intent.putExtra("owner_pic", mList.get(position).getmTraveller_image());
                mContext.startActivity(intent);
                mContext.finishAffinity();
            }
        });

        // The card opens the details screen with only the booking id, and that screen loads
        // everything else itself.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HostPropertyBookingDetailsActivity.class);
                intent.putExtra("booking_id", mList.get(position).getmBooking_id());
                mContext.startActivity(intent);
                mContext.finishAffinity();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the card, the four text fields, the message link and the guest photo, looked up once
     * per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView mCardView;
        TextView mProperty_Title_tv, mMessage_guest_tv, mTraveller_name_tv, mGuest_Count_tv, mDate_tv;
        ImageView mTraveller_image;

        public MyViewHolder(View itemView) {
            super(itemView);
            mDate_tv = itemView.findViewById(R.id.tv_date);
            mProperty_Title_tv = itemView.findViewById(R.id.tv_property_title);
            mMessage_guest_tv = itemView.findViewById(R.id.tv_message_guest);
            mGuest_Count_tv = itemView.findViewById(R.id.tv_guests_counts);
            mTraveller_name_tv = itemView.findViewById(R.id.tv_traveller_name);
            mTraveller_image = itemView.findViewById(R.id.iv_traveller_image);
            mCardView = itemView.findViewById(R.id.card_view);
        }
    }
}
