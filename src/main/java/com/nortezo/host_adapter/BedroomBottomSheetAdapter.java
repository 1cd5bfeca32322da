/*
 * Shows a list of strings in a bottom sheet. When one is tapped, it hides the sheet, copies the
 * string into the given EditText and calls getBedroomsType on the hosting activity. Each holder
 * turns its view's click into a call on the ItemClickListener installed at bind time. The context
 * must be a HostPropertyBasicsActivity, because the click handler casts it to one.
 */
package com.nortezo.host_adapter;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortezo.Interface.ItemClickListener;
import com.nortezo.R;
import com.nortezo.host_activities.HostPropertyBasicsActivity;

import java.util.ArrayList;

public class BedroomBottomSheetAdapter extends RecyclerView.Adapter<BedroomBottomSheetAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<String> mList;
    private EditText mEditText;
    private BottomSheetBehavior mBottomSheetBehavior;

    /**
     * <h1>Convenience Constructor.</h1>
     */
    public BedroomBottomSheetAdapter(Activity pActivity, ArrayList<String> pList, EditText pEditext, BottomSheetBehavior pBottomSheetBehavior) {
        mContext=pActivity;
        mList=pList;
        mEditText=pEditext;
        mBottomSheetBehavior=pBottomSheetBehavior;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bottom_sheet, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.mTv_Item.setText(mList.get(position));
        // The listener is installed again on every bind, so a reused holder answers for its latest
        // row. Its own position parameter shadows the bound one, so the item chosen is the
        // holder's position at click time.
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                // Only a collapsed or expanded sheet is hidden. While it is dragging, settling or
                // already hidden it is left alone, but the text below is still set.
                if (mBottomSheetBehavior.getState() == mBottomSheetBehavior.STATE_COLLAPSED) {

                    mBottomSheetBehavior.setState(mBottomSheetBehavior.STATE_HIDDEN);
                } else if (mBottomSheetBehavior.getState() == mBottomSheetBehavior.STATE_EXPANDED) {

                    mBottomSheetBehavior.setState(mBottomSheetBehavior.STATE_HIDDEN);
                }
                // The text is set before the getBedroomsType call, so anything that call reads
                // from this EditText already holds the chosen item.
                mEditText.setText(mList.get(position));
                ((HostPropertyBasicsActivity)mContext).getBedroomsType();


            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTv_Item;
        private ItemClickListener mItemClickListener;

        public MyViewHolder(View view) {
            super(view);
            mTv_Item = view.findViewById(R.id.tv_item);
            view.setOnClickListener(this);
        }

        /**
         * <h1>Method to implement & set ItemClickListener for RecyclerView.</h1>
         */
        public void setmItemClickListener(ItemClickListener pItemClickListener) {
            this.mItemClickListener = pItemClickListener;
        }

        /**
         * <h1>Implement Click listener for onClick Callback.</h1>
         */
        @Override
        public void onClick(View view) {
            // Passes the holder's position at click time and false for isLongClick. It depends on
            // setmItemClickListener, which onBindViewHolder calls for every bound row.
            mItemClickListener.onClick(view, getPosition(), false);
        }
    }

}
