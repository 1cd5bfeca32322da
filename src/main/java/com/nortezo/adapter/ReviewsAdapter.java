/*
 * Binds a list of reviews into rows showing the title, the text, the reviewer's full name, a star
 * rating and the creation date. Each holder looks up its views once when it is built, and
 * onBindViewHolder fills them from the list entry at the given position.
 */
package com.nortezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.model.ReviewsModelClass;

import java.util.ArrayList;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<ReviewsModelClass> mList;

    /**
     * The Activity is kept only as a Context.
     */
    public ReviewsAdapter(Activity activity, ArrayList<ReviewsModelClass> mList) {
        this.mContext = activity;
        this.mList = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reviews, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.mReviewTitle.setText(mList.get(position).getmReviewTitle());
        holder.mReviewDesc.setText(mList.get(position).getmReviewDesc());
        // The name is shown as first name, a space, then last name. Both parts must be non-null,
        // or concat throws NullPointerException.
        holder.mReviewerName.setText(mList.get(position).getmReviewerFirstName().concat(" ")
                .concat(mList.get(position).getmReviewerLastName()));
        // The rating arrives as text and must parse as a float, for example "4" or "3.5". Empty or
        // non-numeric text throws NumberFormatException and stops the bind.
        holder.mReviewRating.setRating(Float.parseFloat(mList.get(position).getmReviewRating()));
        holder.mReviewDate.setText(mList.get(position).getmReviewCreatedDate());
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The views are found once per holder and reused for whichever review it is bound to.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mReviewTitle,mReviewDesc,mReviewerName,mReviewDate;
        RatingBar mReviewRating;

        public MyViewHolder(View itemView) {
            super(itemView);

            mReviewTitle = (TextView) itemView.findViewById(R.id.tv_reviewtitle);
            mReviewDesc = (TextView) itemView.findViewById(R.id.tv_reviewdesc);
            mReviewDate = (TextView) itemView.findViewById(R.id.tv_reviewYear);
            mReviewerName = (TextView) itemView.findViewById(R.id.tv_username);
            mReviewRating = (RatingBar) itemView.findViewById(R.id.ratingBar);
        }
    }

}
