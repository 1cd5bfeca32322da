/*
 * Shows a list of strings in a bottom sheet and, when one is tapped, hides the sheet and writes
 * that string into the given EditText. Binding sets each row's text and installs a fresh
 * ItemClickListener on its holder. The holder forwards its view's click to that listener with its
 * current position.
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

import java.util.ArrayList;

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<String> mList;
    private EditText mEditText;
    private BottomSheetBehavior mBottomSheetBehavior;

    public BottomSheetAdapter(Activity pActivity, ArrayList<String> pList, EditText pEditext, BottomSheetBehavior pBottomSheetBehavior) {
        mContext=pActivity;
        mList=pList;
        mEditText=pEditext;
        mBottomSheetBehavior=pBottomSheetBehavior;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.mTv_Item.setText(mList.get(position));
        // The callback's own position parameter shadows the bound one, so the string chosen is the
        // row at the holder's position when the click happens.
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // A collapsed or expanded sheet is hidden. In any other state it is left as it is,
                // and the text is set either way.
                if (mBottomSheetBehavior.getState() == mBottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setState(mBottomSheetBehavior.STATE_HIDDEN);
                } else if (mBottomSheetBehavior.getState() == mBottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(mBottomSheetBehavior.STATE_HIDDEN);
                }
                mEditText.setText(mList.get(position));

            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener mItemClickListener;
        public TextView mTv_Item;

        public MyViewHolder(View view) {
            super(view);
            mTv_Item = view.findViewById(R.id.tv_item);
            view.setOnClickListener(this);
        }

        public void setmItemClickListener(ItemClickListener pItemClickListener) {
            this.mItemClickListener = pItemClickListener;
        }

        @Override
        public void onClick(View view) {

            // Only a plain click listener is registered, so isLongClick is always passed as false.
            // mItemClickListener is set on every bind, so it is in place before the row can be
            // clicked.
            mItemClickListener.onClick(view, getPosition(), false);
        }
    }
}
