/*
 * Feeds ChatMessage items to a ListView. getView reuses a recycled row through the ViewHolder kept
 * in its tag, then styles the row by isMe. add appends to the same list the caller passed in, so
 * the caller must notify afterwards. mOwner_pic is fixed at construction and is used for every row
 * from the other side.
 */
package com.nortezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortezo.R;
import com.nortezo.model.ChatMessage;

import java.util.ArrayList;

/**
 * Message list of ChatActivity's ListView, built from item_chat. The user's own messages sit on
 * the right in red; the other side's sit on the left in grey with the owner's picture.
 */
public class ChatAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ChatMessage> mList;
    /**
     * Picture shown beside the other side's messages. Empty or null shows default_user.
     */
    private String mOwner_pic;

    public ChatAdapter(Context context, ArrayList<ChatMessage> mList, String mOwner_pic) {
        this.mContext = context;
        this.mList = mList;
        this.mOwner_pic = mOwner_pic;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id; nothing from the message itself goes into it.
        return position;
    }

    /**
     * Appends one message. The caller refreshes the list with notifyDataSetChanged.
     */
    public void add(ChatMessage message) {
        mList.add(message);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the ListView has none to recycle. Its ViewHolder is
        // stored as the tag so that later reuse skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatMessage chatMessage = getItem(position);
        holder.mMessage_tv.setText(chatMessage.getMessage());
        holder.mDate_tv.setText(chatMessage.getDate());

        // Each style property is set in both branches because a recycled row may last have been
        // styled for the other side. Otherwise, a row that last showed another person's message
        // would keep its visible picture and grey bubble for the user's own message.
        if (chatMessage.isMe()) {
            holder.mRow_layout.setGravity(Gravity.END);
            holder.mPicture_iv.setVisibility(View.GONE);
            holder.mBubble_layout.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.mMessage_tv.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.mDate_tv.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.mRow_layout.setGravity(Gravity.START);
            holder.mPicture_iv.setVisibility(View.VISIBLE);
            // An empty picture loads the bundled default. A set URL that fails to load falls back
            // to the same default through error.
            if (TextUtils.isEmpty(mOwner_pic))
                Glide.with(mContext).load(R.drawable.default_user).into(holder.mPicture_iv);
            else
                Glide.with(mContext).load(mOwner_pic).error(R.drawable.default_user).into(holder.mPicture_iv);
            holder.mBubble_layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.mMessage_tv.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.mDate_tv.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    /**
     * Holds the row's five views. It is built once per inflated row and reached again through the
     * row's tag.
     */
    private class ViewHolder {
        LinearLayout mRow_layout, mBubble_layout;
        ImageView mPicture_iv;
        TextView mMessage_tv, mDate_tv;

        private ViewHolder(View view) {
            mRow_layout = view.findViewById(R.id.layout_chat);
            mBubble_layout = view.findViewById(R.id.layout_chat_bubble);
            mPicture_iv = view.findViewById(R.id.iv_ownerPicture);
            mMessage_tv = view.findViewById(R.id.tv_message);
            mDate_tv = view.findViewById(R.id.tv_date);
        }
    }
}
