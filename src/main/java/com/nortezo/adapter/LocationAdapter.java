package com.nortezo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortezo.Interface.ItemClickListener;
import com.nortezo.R;
import com.nortezo.activities.SearchResultActivity;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.LocationModelClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent places on SearchActivity, built from item_location. Tapping one searches it again: the
 * place is geocoded and saved under location, latitude, longitude and clicked_title, as
 * SearchActivity does for the autocomplete and GPS paths, then SearchResultActivity opens and the
 * search screen finishes.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.MyViewHolder> {

    private Activity mContext;
    private ArrayList<LocationModelClass> mList;
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Set only by convertAddress. A place the Geocoder cannot find is saved as 0.0, 0.0, and the
     * search then relies on the location text.
     */
    private double lat;
    private double lng;

    public LocationAdapter(Activity context, ArrayList<LocationModelClass> mList) {
        this.mContext = context;
        this.mList = mList;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String mName = mList.get(position).getmLocationName();
        // Without a name the address alone is shown, on the title line.
        if (TextUtils.isEmpty(mName)) {
            holder.mName_tv.setText(mList.get(position).getmLocation());
            holder.mLocation_tv.setVisibility(View.GONE);
        } else {
            holder.mName_tv.setText(mName);
            holder.mLocation_tv.setVisibility(View.VISIBLE);
            holder.mLocation_tv.setText(mList.get(position).getmLocation());
        }

        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                String mLocation = mList.get(position).getmLocation();
                String mTitle = mList.get(position).getmLocationName();
                if (TextUtils.isEmpty(mTitle))
                    mTitle = mLocation;

                lat = 0.0;
                lng = 0.0;
                convertAddress(mLocation);

                sharedPreferenceEditor.saveData("location", mLocation);
                sharedPreferenceEditor.saveData("latitude", String.valueOf(lat));
                sharedPreferenceEditor.saveData("longitude", String.valueOf(lng));
                sharedPreferenceEditor.saveData("clicked_title", mTitle);

                Intent intent = new Intent(mContext, SearchResultActivity.class);
                mContext.startActivity(intent);
                // Like the other two search paths, the search screen is not kept behind the
                // results.
                mContext.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * At most one Geocoder match. Empty input, no match or a failing lookup leave lat and lng as
     * they are.
     */
    private void convertAddress(String strAddress) {
        if (strAddress != null && !strAddress.isEmpty()) {
            try {
                Geocoder mGeocoder = new Geocoder(mContext);
                List<Address> mAddressList = mGeocoder.getFromLocationName(strAddress, 1);
                if (mAddressList != null && mAddressList.size() > 0) {
                    lat = mAddressList.get(0).getLatitude();
                    lng = mAddressList.get(0).getLongitude();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener mItemClickListener;
        TextView mName_tv, mLocation_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            mName_tv = itemView.findViewById(R.id.tv_name);
            mLocation_tv = itemView.findViewById(R.id.tv_location);
            itemView.setOnClickListener(this);
        }

        public void setmItemClickListener(ItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            mItemClickListener.onClick(v, getPosition(), false);
        }
    }
}
