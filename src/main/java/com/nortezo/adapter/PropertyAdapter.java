/*
 * Shows places as rows with a title and an image, and turns a tap on a row into a search. The tap
 * starts a background thread that geocodes the row's location text into the shared lat and lng
 * fields, then posts back to the UI thread. There it stores the location, coordinates and title
 * through SharedPreferenceEditor, opens SearchResultActivity and closes the home task. Each holder
 * passes its own click to the listener set at its latest bind, with its position at click time.
 */
package com.nortezo.adapter;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortezo.Interface.ItemClickListener;
import com.nortezo.R;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.SearchResultActivity;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.PropertyModelClass;

import java.util.ArrayList;
import java.util.List;

public class PropertyAdapter extends RecyclerView.Adapter<PropertyAdapter.MyViewHolder> {


    /**
     * Typed as HomeActivity rather than a plain Context because the click path calls runOnUiThread
     * and finishAffinity on it.
     */
    private HomeActivity mContext;
    /**
     * The list object the caller passed, read by index in binding, in the click path and in
     * getItemCount.
     */
    private ArrayList<PropertyModelClass> mList;
    /**
     * Set to 0.0 before each lookup, then by convertAddress when it finds the place.
     */
    private double lng;
    /**
     * Latitude partner of lng, reset and filled in the same steps.
     */
    private double lat;
    private SharedPreferenceEditor sharedPreferenceEditor;

    public PropertyAdapter(HomeActivity context, ArrayList<PropertyModelClass> mList) {
        this.mContext = context;
        this.mList = mList;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);
    }

    @Override
    public PropertyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still gives the row its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_city, parent, false);
        return new PropertyAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PropertyAdapter.MyViewHolder holder, final int position) {

        holder.mCityName_tv.setText(mList.get(position).getmTitle());
        Glide.with(mContext).load(mList.get(position).getmImageUrl()).into(holder.imageView);
        // Each bind sets a new listener, replacing the one left from the row this holder showed
        // before.
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, final int position, boolean isLongClick) {
                // The lookup may go to the network, so it runs off the main thread, and the saves
                // below follow it on the main thread so that latitude and longitude belong to this
                // item. The position here is the one the holder passes at click time, not the one
                // from binding.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 0.0, 0.0 when the lookup finds nothing: the search then goes by the
                        // location text alone, not by an earlier row's place.
                        lat = 0.0;
                        lng = 0.0;
                        // Blocks until the geocoder answers or fails, which is why it must not run
                        // on the main thread.
                        convertAddress(mList.get(position).getmLocation());

                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sharedPreferenceEditor.saveData("location",mList.get(position).getmLocation());
                                sharedPreferenceEditor.saveData("latitude",String.valueOf(lat));
                                sharedPreferenceEditor.saveData("longitude",String.valueOf(lng));
                                sharedPreferenceEditor.saveData("clicked_title",mList.get(position).getmTitle());


                                Intent intent = new Intent(mContext, SearchResultActivity.class);
                                mContext.startActivity(intent);
                                // Closes HomeActivity and the activities below it in its task, so
                                // going back from the results does not return here.
                                mContext.finishAffinity();
                            }
                        });
                    }
                }).start();

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ItemClickListener mItemClickListener;
        public TextView mCityName_tv;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCityName_tv = (TextView) itemView.findViewById(R.id.tv_name);
            imageView = (ImageView) itemView.findViewById(R.id.iv_city);


            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        public void setmItemClickListener(ItemClickListener mItemClickListener){
                this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the listener acts on the row the holder shows
            // now.
            mItemClickListener.onClick(v, getPosition(), false);
        }


    }

    /**
     * Asks for at most one match and writes its coordinates into lat and lng. On null or empty
     * text, no match, or any exception, the fields keep the values set before the call. The call
     * runs synchronously, so callers must be off the main thread.
     */
    private void convertAddress(String strAddress) {
        Geocoder mGeocoder = new Geocoder(mContext);
        List<Address> mAddressList;

        if (strAddress != null && !strAddress.isEmpty()) {
            try {
                mAddressList = mGeocoder.getFromLocationName(strAddress, 1);
                if (mAddressList != null && mAddressList.size() > 0) {
                    lat = mAddressList.get(0).getLatitude(); // this is latitude
                    lng = mAddressList.get(0).getLongitude(); // this is longitude
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
