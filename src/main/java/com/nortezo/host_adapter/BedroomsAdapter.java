package com.nortezo.host_adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.host_activities.HostPropertyBasicsActivity;
import com.nortezo.host_fragment.BedSelectionFragment;

import java.util.ArrayList;

/**
 * One row per bedroom number in the list, showing its bed total and an edit link that opens
 * BedSelectionFragment for that row. The Activity passed in must be a HostPropertyBasicsActivity.
 */
public class BedroomsAdapter extends RecyclerView.Adapter<BedroomsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Static, so all instances share it. Each bind clears it and adds one value, so it holds only
     * the total of the row bound last; the bed count sent is summed from the activity's arrays.
     */
    public static ArrayList<Integer> mTotal_Beds_Count = new ArrayList<>();
    private ArrayList<Integer> mBedrooms_Count = new ArrayList<>();

    /**
     * <h1>Convenience Constructor.</h1>
     */
    public BedroomsAdapter(Activity pActivity, ArrayList<Integer> mList) {
        mContext = pActivity;
        mBedrooms_Count = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bedrooms, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The title uses the stored number, not the position: a value of 3 shows "Bedroom 3".
        holder.mBedroom_Title_tv.setText("Bedroom ".concat(String.valueOf(mBedrooms_Count.get
                (position))));

        holder.mEdit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HostPropertyBasicsActivity) mContext).mIs_Common = false;

                FragmentManager fm = ((HostPropertyBasicsActivity) mContext).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The row position tells the fragment which bedroom to edit. Adding the replace to
                // the back stack lets Back return to this list.
                BedSelectionFragment bedSelectionFragment = new BedSelectionFragment(position);
                ft.replace(R.id.fragmentContainer, bedSelectionFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // set Number of Beds Count
        // Each row's total comes from the activity's per-bedroom arrays at this position, which
        // BedSelectionFragment's Done sets for that room. For example, 1 double + 0 queen + 2
        // single + 0 sofa + 1 bunk = 4. Each array needs at least position + 1 entries.
        mTotal_Beds_Count.clear();
        int mBeds_Count = ((HostPropertyBasicsActivity) mContext).mDoubleArray.get(position)
                + ((HostPropertyBasicsActivity) mContext).mQueenArray.get(position)
                + ((HostPropertyBasicsActivity) mContext).mSingleArray.get(position) +
                ((HostPropertyBasicsActivity) mContext).mSofaArray.get
                (position) + ((HostPropertyBasicsActivity) mContext).mBunkArray.get
                (position);
        mTotal_Beds_Count.add(mBeds_Count);

        holder.mBedroom_Beds_tv.setText("Total Beds: ".concat(String.valueOf(mBeds_Count)));

    }

    @Override
    public int getItemCount() {
        return mBedrooms_Count.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mBedroom_Title_tv, mBedroom_Beds_tv, mEdit_tv;

        public MyViewHolder(View pView) {
            super(pView);
            mBedroom_Title_tv = pView.findViewById(R.id.tv_bedroom_series);
            mBedroom_Beds_tv = pView.findViewById(R.id.tv_bedroom_bed_count);
            mEdit_tv = pView.findViewById(R.id.tv_edit);

        }
    }
}
