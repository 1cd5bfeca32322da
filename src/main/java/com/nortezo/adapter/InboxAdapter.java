/*
 * RecyclerView adapter for the inbox list. Each row shows the other party's full name, profile
 * picture, last update time and message text. Every bind attaches a click listener to the row's
 * holder. That listener opens ChatActivity with the conversation's request, owner, property and
 * chat-node identifiers, the picture URL, and the handle_back value given to the constructor. It
 * then finishes the hosting activity together with those below it in the task.
 */
package com.nortezo.adapter;

import android.app.Activity;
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
import com.nortezo.activities.ChatActivity;
import com.nortezo.model.InboxDataModelClass;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MyViewHolder> {
    /**
     * An Activity rather than a plain Context, because row clicks call both startActivity and
     * finishAffinity on it.
     */
    private Activity mContext;
    private ArrayList<InboxDataModelClass> mList;
    private double lng, lat;
    /**
     * Passed unchanged to ChatActivity as the handle_back extra on every row click.
     */
    private String mHandle_back;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mUsername_tv;
        public TextView mUpdated_Date_tv;
        public TextView mMessage_tv;
        /**
         * Replaced on every bind, so a recycled holder always uses the listener from its most
         * recent bind.
         */
        private ItemClickListener mItemClickListener;
        ImageView mProfile_Picture_iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            mUsername_tv = (TextView) itemView.findViewById(R.id.tv_username);
            mUpdated_Date_tv = (TextView) itemView.findViewById(R.id.tv_time);
            mMessage_tv = (TextView) itemView.findViewById(R.id.tv_message);
            mProfile_Picture_iv = itemView.findViewById(R.id.iv_profilePhoto);
            itemView.setOnClickListener(this);
        }

        public void setmItemClickListener(ItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's position at click time, so the listener looks up the row shown
            // now rather than the row shown when it was bound.
            mItemClickListener.onClick(v, getPosition(), false);
        }
    }

    public InboxAdapter(Activity activity, ArrayList<InboxDataModelClass> mList, String mHandle_back) {
        this.mContext = activity;
        this.mList = mList;
        this.mHandle_back = mHandle_back;
    }

    @Override
    public InboxAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_inbox,
                parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The displayed name is first name, a space, then last name, so an empty last name leaves
        // a trailing space.
        holder.mUsername_tv.setText(mList.get(position).getmFirstName().concat(" ").concat(mList.get(position).getmLastName()));
        Glide.with(mContext).load(mList.get(position).getmProfile_Picture())
                .into(holder.mProfile_Picture_iv);
        holder.mUpdated_Date_tv.setText(mList.get(position).getmUpdated_Date());
        holder.mMessage_tv.setText(mList.get(position).getmMessage());
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("request_id", mList.get(position).getmRequest_Id());
                intent.putExtra("owner_id", mList.get(position).getmOwner_Id());
                intent.putExtra("property_id", mList.get(position).getmProperty_Id());
                intent.putExtra("chat_node", mList.get(position).getmChat_Node());
                intent.putExtra("handle_back", mHandle_back);
                intent.putExtra("owner_pic", mList.get(position).getmProfile_Picture());
                mContext.startActivity(intent);
                // finishAffinity closes this activity and the activities beneath it in the same
                // task, so no inbox screen remains behind ChatActivity.
                mContext.finishAffinity();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
