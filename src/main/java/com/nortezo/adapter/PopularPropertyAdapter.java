/*
 * Shows property cards in a RecyclerView, each with type and room, title, price per night, beds,
 * guests, an image and a favourite heart. Each bind fills the card from its PropertyModelClass and
 * the stored currency code, and sets two handlers. A tap on the card saves the property's location
 * and id to shared preferences, sets HomeActivity.IS_HOME and opens PropertyDescriptionActivity,
 * finishing this activity and those below it with the same affinity. A tap on the heart sends a
 * GET to the favourite endpoint. On a SUCCESS reply, the heart and the model's favourite flag are
 * updated from the server's message.
 */
package com.nortezo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.Interface.ItemClickListener;
import com.nortezo.R;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.PropertyDescriptionActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.PropertyModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularPropertyAdapter extends RecyclerView.Adapter<PopularPropertyAdapter.MyViewHolder> {
    /**
     * Holds the caller's list, not a copy. The favourite handler writes its result back into these
     * entries.
     */
    private ArrayList<PropertyModelClass> mList;
    private Activity mContext;
    /**
     * Supplies the currency code, the auth headers and the storage for the keys written when a
     * card is opened.
     */
    private SharedPreferenceEditor sharedPreferenceEditor;

    public PopularPropertyAdapter(Activity context, ArrayList<PropertyModelClass> mList) {
        mContext = context;
        this.mList = mList;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_properties, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Category and room type are joined by " | ", so "Villa" and "Entire home" give "Villa |
        // Entire home".
        holder.mProperty_type_tv.setText(
                mList.get(position).getmProperty_category()
                .concat(" ").concat("|").concat(" ")
                .concat(mList.get(position).getmRoom_type()));

        holder.mPropertyName_tv.setText(mList.get(position).getmTitle());

        String mCurrencyCode = sharedPreferenceEditor.getData("currency_code");
        String mPrice = mList.get(position).getmPrice();

        // A price that is empty, "0" or the text "null" hides both price views. INVISIBLE rather
        // than GONE keeps their space, so the card layout does not shift. The other branch sets
        // both back to VISIBLE because a recycled holder may have had them hidden.
        if (TextUtils.isEmpty(mPrice) || mPrice.equalsIgnoreCase("0") || mPrice.equalsIgnoreCase("null")) {
            holder.mPrice_tv.setVisibility(View.INVISIBLE);
            holder.mPerNight_tv.setVisibility(View.INVISIBLE);
        } else {
            holder.mPrice_tv.setVisibility(View.VISIBLE);
            holder.mPerNight_tv.setVisibility(View.VISIBLE);
            // The currency code is prepended with no separator, so a stored code "USD" and a price
            // "120" show "USD120".
            holder.mPrice_tv.setText(mCurrencyCode.concat(mList.get(position).getmPrice()));
        }
        // The bed count gets a leading space; the guest count gets none.
        holder.tv_bedscount.setText(" ".concat(mList.get(position).getmTotal_beds()));
        holder.tv_guestscount.setText( mList.get(position).getmTotal_guests());

        Glide
                .with(mContext)
                .load(mList.get(position).getmImageUrl())
                .into(holder.mProperties_iv);

//        for the favorite property
        if (mList.get(position).getmIsFavourite().equalsIgnoreCase("0"))
            holder.mFavouritye_iv.setImageResource(R.drawable.ic_favunselected);
        else
            holder.mFavouritye_iv.setImageResource(R.drawable.ic_favselected);

        // Set anew on each bind. The position argument is the holder's current getPosition(),
        // which shadows the bound position and selects the property.
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                HomeActivity.IS_HOME = true;
                //save location here...
//                for auto location if user clicks on property
                sharedPreferenceEditor.saveData("loc", mList.get(position).getmLocation());
                sharedPreferenceEditor.saveData("lat", mList.get(position).getmLat());
                sharedPreferenceEditor.saveData("lng", mList.get(position).getmLng());
//                for the id of the selected Property
                sharedPreferenceEditor.saveData("id", mList.get(position).getmId());

                // The intent carries no extras. The property's id, location and coordinates are
                // written to shared preferences by the saveData calls above before the screen
                // starts.
                Intent intent = new Intent(mContext, PropertyDescriptionActivity.class);
                mContext.startActivity(intent);
                // finishAffinity runs after the new screen has been started. It closes this
                // activity and those below it in the task that share its affinity.
                mContext.finishAffinity();
            }
        });

        holder.mFavouritye_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed by each response callback below.
                CommonFunctions.showProgressDialog(mContext);
                // The id comes from the position captured at this bind, not from the holder's
                // current position.
                String id = mList.get(position).getmId();
                AsyncHttpClient client = new AsyncHttpClient();
                // The timeout is 30000 ms, which is 30 seconds.
                client.setTimeout(30000);
                // The URL is BASEURL + FAVOURITE + property id. The same GET is sent whether the
                // heart is filled or empty, and the reply's message decides how the heart is
                // drawn.
                String mUrl = CommonFunctions.BASEURL + CommonFunctions.FAVOURITE + id;
                client.addHeader("clientId", "YOUR_CLIENT_ID");
                client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
                client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
                client.get(mUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        try {
                            JSONObject mFav_Obj = new JSONObject(response);
                            if (mFav_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {
                                String mMessage = mFav_Obj.optString("message");
                                // Only "Added to favourites", in any case, shows the filled heart.
                                // Every other success message shows the empty one. A holder
                                // recycled for another card since the tap keeps that card's heart;
                                // the card's flag set below shows on its next bind.
                                if (holder.getAdapterPosition() == position) {
                                    if (mMessage.equalsIgnoreCase("Added to favourites"))
                                        holder.mFavouritye_iv.setImageResource(R.drawable.ic_favselected);
                                    else
                                        holder.mFavouritye_iv.setImageResource(R.drawable.ic_favunselected);
                                }
                                // The model flag is updated whether or not the holder still shows
                                // this card, so the next bind draws the right heart: "1" after
                                // "Added to favourites", "0" after any other success message.
                                mList.get(position).setmIsFavourite(mMessage.equalsIgnoreCase("Added to favourites") ? "1" : "0");

                                // The server's message is shown to the user as it came.
                                Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
                            }
                            // Reached for both SUCCESS and non-SUCCESS replies. A non-SUCCESS
                            // reply changes nothing and shows no message.
                            CommonFunctions.removeProgressDialog();
                        } catch (JSONException e) {
                            CommonFunctions.removeProgressDialog();
                            e.printStackTrace();
                            Log.i("Keepers", "onSuccess: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network or HTTP failures only dismiss the dialog and log; the heart and
                        // the flag stay unchanged.
                        CommonFunctions.removeProgressDialog();
                        error.printStackTrace();
                        Log.i("Keepers", "onSuccess: " + error.getMessage());
                    }
                });
            }

        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds one card's views. The whole card forwards taps to the listener set in
     * onBindViewHolder, while the heart has its own listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mProperty_type_tv, mPropertyName_tv, mPrice_tv, mPerNight_tv, tv_bedscount, tv_guestscount;
        ImageView mProperties_iv, mFavouritye_iv;
        private ItemClickListener mItemClickListener;

        public MyViewHolder(View itemView) {
            super(itemView);
            mProperty_type_tv = (TextView) itemView.findViewById(R.id.tv_property_type);
            mPropertyName_tv = (TextView) itemView.findViewById(R.id.tv_propertyname);
            mPrice_tv = (TextView) itemView.findViewById(R.id.tv_price);
            mPerNight_tv = (TextView) itemView.findViewById(R.id.tv_pernight);
            tv_guestscount = (TextView) itemView.findViewById(R.id.tv_guestscount);
            tv_bedscount = (TextView) itemView.findViewById(R.id.tv_bedscount);
            mProperties_iv = (ImageView) itemView.findViewById(R.id.iv_properties);
            mFavouritye_iv = (ImageView) itemView.findViewById(R.id.iv_fav);
            itemView.setOnClickListener(this);
        }

        public void setmItemClickListener(ItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Forwards the tap with the holder's current position and isLongClick false. The
            // listener exists once the holder has been bound, which happens before the card is
            // shown.
            mItemClickListener.onClick(v, getPosition(), false);

        }
    }
}
