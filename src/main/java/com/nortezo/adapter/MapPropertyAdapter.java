/*
 * Shows property search results as a list that sits beside a map. Each bind fills one row from the
 * model at its position: the price is hidden when it has no usable value, and the heart icon
 * follows the row's favourite flag. Tapping a row saves the row's location, coordinates and id to
 * shared preferences and then opens the property description screen. Tapping the heart sends an
 * authenticated GET that toggles the favourite on the server, then updates the heart, the model's
 * flag and a snackbar on the fragment's layout. A progress dialog is shown before the request, and
 * each callback path removes it.
 */
package com.nortezo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.Interface.ItemClickListener;
import com.nortezo.R;
import com.nortezo.activities.PropertyDescriptionActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.fragment.SearchResultMapFragment;
import com.nortezo.model.SearchResultPropertiesModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPropertyAdapter extends RecyclerView.Adapter<MapPropertyAdapter.MyViewHolder> {

    /**
     * This is the same list the caller passed in, not a copy. The adapter reads it on every bind
     * and writes the favourite flag back into it after a toggle.
     */
    public ArrayList<SearchResultPropertiesModelClass> mList;
    private Activity mContext;
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Used only for its mParent_layout, which anchors the favourite snackbar.
     */
    private SearchResultMapFragment searchResultMapFragment;

    public MapPropertyAdapter(Activity activity, ArrayList<SearchResultPropertiesModelClass> mList, SearchResultMapFragment fragment) {
        mContext = activity;
        this.mList = mList;
        searchResultMapFragment = fragment;
        // Shared store for the currency code, the auth values sent with the favourite request, and
        // the row details saved before the description screen opens.
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_properties, parent, false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Joins category and room type with " | ". For example, category "Villa" and room type
        // "Entire home" show as "Villa | Entire home".
        holder.mProperty_type_tv.setText(mList.get(position).getmProperty_category().concat(" ").concat("|").concat(" ").concat(mList.get(position).getmRoom_type()));
        holder.mPropertyName_tv.setText(mList.get(position).getmTitle());

        String mCurrencyCode = sharedPreferenceEditor.getData("currency_code");
        String mPrice = mList.get(position).getmPrice();
        // The checks are case-insensitive. An empty price, "0", or the literal text "null" hides
        // both the price and the per-night label. INVISIBLE keeps their space in the layout, so
        // the row keeps its height and alignment.
        if (TextUtils.isEmpty(mPrice) || mPrice.equalsIgnoreCase("0") || mPrice.equalsIgnoreCase("null")) {
            holder.mPrice_tv.setVisibility(View.INVISIBLE);
            holder.mPerNight_tv.setVisibility(View.INVISIBLE);
        } else {
            holder.mPrice_tv.setVisibility(View.VISIBLE);
            holder.mPerNight_tv.setVisibility(View.VISIBLE);
            // The stored currency code is put directly before the price with no separator. For
            // example, code "USD" and price "120" show as "USD120".
            holder.mPrice_tv.setText(mCurrencyCode.concat(mList.get(position).getmPrice()));
        }
        holder.tv_bedscount.setText(" ".concat(mList.get(position).getmTotal_beds()));
        holder.tv_guestscount.setText(mList.get(position).getmTotal_guests());
        Glide.with(mContext).load(mList.get(position).getmImageUrl()).into(holder.mProperties_iv);

        // A flag of exactly "0" (any case) shows the empty heart. Every other value shows the
        // filled heart.
        if (mList.get(position).getmIs_Favourite().equalsIgnoreCase("0")) {
            holder.mFavouritye_iv.setImageResource(R.drawable.ic_favunselected);
        } else {
            holder.mFavouritye_iv.setImageResource(R.drawable.ic_favselected);
        }
        // The listener is replaced on every bind, so a recycled holder always reaches this
        // adapter's list. The position it receives comes from the holder at click time, not from
        // this bind.
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                // The description screen is started with no extras, so these saved preference
                // values are the only row data this code hands to it.
                sharedPreferenceEditor.saveData("loc", mList.get(position).getmLocation());
                sharedPreferenceEditor.saveData("lat", mList.get(position).getmLat());
                sharedPreferenceEditor.saveData("lng", mList.get(position).getmLng());
                sharedPreferenceEditor.saveData("id", mList.get(position).getmId());

                Intent intent = new Intent(mContext, PropertyDescriptionActivity.class);
                mContext.startActivity(intent);
            }
        });
        // This listener captures the bind-time position. That position picks the id to toggle and
        // the model whose flag is rewritten when the response arrives.
        holder.mFavouritye_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonFunctions.showProgressDialog(mContext);
                String id = mList.get(position).getmId();
                AsyncHttpClient client = new AsyncHttpClient();
                // The timeout is 30000 ms, so the dialog can stay up for up to about 30 seconds
                // before onFailure removes it.
                client.setTimeout(30000);

                //toggle property favourite state
                String mUrl = CommonFunctions.BASEURL + CommonFunctions.FAVOURITE + id;

                // The auth values are read at tap time, under the keys "authId" and "authtoken"
                // (all lowercase).
                client.addHeader("clientId", "YOUR_CLIENT_ID");
                client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
                client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

                client.get(mUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Decodes the body with the platform default charset before parsing it as
                        // JSON.
                        String response = new String(responseBody);

                        try {
                            JSONObject mFav_Obj = new JSONObject(response);
                            // Only a status of "SUCCESS" (any case) changes anything. Any other
                            // status simply removes the dialog, with no message and no icon
                            // change.
                            if (mFav_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {

                                String mMessage = mFav_Obj.optString("message");
                                // Only "Added to favourites" (any case) shows the selected heart.
                                // Every other success message is treated as a removal. A holder
                                // recycled for another row since the tap keeps that row's heart;
                                // the row's flag set below shows on its next bind.
                                if (holder.getAdapterPosition() == position) {
                                    if (mMessage.equalsIgnoreCase("Added to favourites")) {
                                        holder.mFavouritye_iv.setImageResource(R.drawable.ic_favselected);
                                    } else {
                                        holder.mFavouritye_iv.setImageResource(R.drawable.ic_favunselected);
                                    }
                                }
                                // The flag is written even when the holder now shows another row,
                                // so the next bind of this row draws the server's state.
                                mList.get(position).setmIs_Favourite(mMessage.equalsIgnoreCase("Added to favourites") ? "1" : "0");
                                // The server's message is shown as is, whether it reports an add
                                // or a removal.
                                CommonFunctions.snack_bar(searchResultMapFragment.mParent_layout, mMessage, Snackbar.LENGTH_SHORT, mContext);
                            }
                            CommonFunctions.removeProgressDialog();
                        } catch (JSONException e) {
                            // A reply that is not valid JSON removes the dialog and only logs the
                            // error, leaving the icon and flag as they were.
                            CommonFunctions.removeProgressDialog();
                            e.printStackTrace();
                            Log.i("Keepers", "onSuccess: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On a network error or an error status, the dialog is removed and nothing
                        // else changes.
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
     * Finds each row's views once. Whole-row clicks go through the ItemClickListener set at bind
     * time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        ImageView mProperties_iv, mFavouritye_iv;
        private ItemClickListener mItemClickListener;
        private TextView mProperty_type_tv, mPropertyName_tv, mPrice_tv, mPerNight_tv, tv_guestscount, tv_bedscount;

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
            // Passes the holder's position at the moment of the click to the listener set in
            // onBindViewHolder.
            mItemClickListener.onClick(v, getPosition(), false);
        }
    }
}
