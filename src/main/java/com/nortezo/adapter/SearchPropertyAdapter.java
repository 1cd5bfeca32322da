/*
 * Lists search results, each row with a swipeable image pager and its counts, type, title, price,
 * rating and a favourite toggle. Each bind builds a new ViewPagerAdapter from a JSON string of
 * images, looked up in mImageUrlList by the row's title. It also passes the row's id, coordinates
 * and location, so a tap on an image acts like a tap on the row. Both taps save loc, lat, lng and
 * id through SharedPreferenceEditor, open PropertyDescriptionActivity and finish the current
 * Activity. The favourite icon sends an authenticated GET and sets the icon and the row's
 * favourite flag from the reply message.
 */
package com.nortezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.Interface.ItemClickListener;
import com.nortezo.R;
import com.nortezo.activities.PropertyDescriptionActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.PropertyImagesModelClass;
import com.nortezo.model.SearchResultPropertiesModelClass;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPropertyAdapter extends RecyclerView.Adapter<SearchPropertyAdapter.MyViewHolder> {

    /**
     * Must be an Activity in practice, because both tap handlers cast it to one in order to finish
     * it.
     */
    private Context mContext;
    private ArrayList<SearchResultPropertiesModelClass> mList;
    /**
     * Maps a property title to its images as a JSON array string, so rows with the same title
     * share one entry.
     */
    private HashMap<String,String> mImageUrlList;
    private SharedPreferenceEditor sharedPreferenceEditor;

    /**
     * Overwritten on every bind, so it holds the id of the row bound last. Only the copy handed to
     * the pager belongs to a given row.
     */
    private String id;

    public SearchPropertyAdapter(Context context, ArrayList<SearchResultPropertiesModelClass> mList,
                                 HashMap<String, String> mImageslList) {
        this.mContext = context;
        this.mList = mList;
        this.mImageUrlList = mImageslList;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_searchresults, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        id = mList.get(position).getmId();

        final String mLat = mList.get(position).getmLat();
        final String mLng = mList.get(position).getmLng();
        final String mLoc = mList.get(position).getmLocation();

        // The pager parses this text. Text that is not a JSON array is caught there and leaves the
        // pager with no pages.
        String mImages = mImageUrlList.get(mList.get(position).getmTitle());

        // A fresh pager adapter per bind means a recycled holder never keeps the previous row's
        // images.
        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(mContext,mImages,id,mLat,mLng,mLoc);
        holder.mViewPager.setAdapter(mViewPagerAdapter);
        // The indicator is attached after setAdapter so it reads the page count of the new
        // adapter.
        holder.indicator.setViewPager(holder.mViewPager);
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop any pages it
        // holds and build them again.
        mViewPagerAdapter.notifyDataSetChanged();

        // Counts, price and rating arrive as strings, and only the exact text "0" counts as zero.
        // Zero hides the related views with INVISIBLE, which keeps their space in the layout, and
        // a non-zero value shows them again on a holder recycled from a zero row.
        if(!mList.get(position).getmGuests().equalsIgnoreCase("0")){
            holder.mGuestscount_tv.setText(mList.get(position).getmGuests());
            holder.mGuestscount_tv.setVisibility(View.VISIBLE);
            holder.mGuests_tv.setVisibility(View.VISIBLE);
        }else{
            holder.mGuestscount_tv.setVisibility(View.INVISIBLE);
            holder.mGuests_tv.setVisibility(View.INVISIBLE);
        }

        if(!mList.get(position).getmBedrooms().equalsIgnoreCase("0")){
            // The leading space separates the count from the text before it. The mView container
            // is shown or hidden together with the bed views.
            holder.mBedscount_tv.setText(" ".concat(mList.get(position).getmBedrooms()));
            holder.mView.setVisibility(View.VISIBLE);
            holder.mBedscount_tv.setVisibility(View.VISIBLE);
            holder.mBeds_tv.setVisibility(View.VISIBLE);
        }else{
            holder.mView.setVisibility(View.INVISIBLE);
            holder.mBedscount_tv.setVisibility(View.INVISIBLE);
            holder.mBeds_tv.setVisibility(View.INVISIBLE);
        }

        // Reads as category, a spaced bar, then room type, for example "Apartment | Private room".
        holder.mProperty_type_tv.setText(mList.get(position).getmProperty_category().concat(" ").concat("|")
        .concat(" ").concat(mList.get(position).getmRoom_type()));

        holder.mPropertyname_tv.setText(mList.get(position).getmTitle());

        // The stored currency_code text goes directly before the price with no separator, so a
        // price of "120" shows as that text immediately followed by 120.
        String mCurrencyCode = sharedPreferenceEditor.getData("currency_code");
        if(!mList.get(position).getmPrice().equalsIgnoreCase("0")){
            holder.mPrice_tv.setText(mCurrencyCode.concat(mList.get(position).getmPrice()));
            holder.mPrice_tv.setVisibility(View.VISIBLE);
            holder.mPerNight_tv.setVisibility(View.VISIBLE);
        }else{
            holder.mPrice_tv.setVisibility(View.INVISIBLE);
            holder.mPerNight_tv.setVisibility(View.INVISIBLE);
        }


        if(!mList.get(position).getmProperty_Rating().equalsIgnoreCase("0") && !mList.get(position).getmProperty_Rating().equalsIgnoreCase("")){
            // The rating must parse as a float, or NumberFormatException is thrown; a place not
            // rated yet has none and shows no stars.
            holder.mRatingBar.setRating(Float.parseFloat(mList.get(position).getmProperty_Rating()));
        }else{
            holder.mRatingBar.setRating(0);
        }

        // Both branches set the text, so a recycled holder never shows another row's count. Zero
        // shows the literal "0".
        if(!mList.get(position).getmRaters_count().equalsIgnoreCase("0")){
            holder.mRagtingValue_tv.setText(mList.get(position).getmRaters_count());
        }else{
            holder.mRagtingValue_tv.setText("0");
        }

        // Only the text "0" shows the unselected icon. Any other value, including an empty one,
        // shows the selected icon.
        if(mList.get(position).getmIs_Favourite().equalsIgnoreCase("0")){
            holder.mFav_Property_iv.setImageResource(R.drawable.ic_favunselected);
        }else {
            holder.mFav_Property_iv.setImageResource(R.drawable.ic_favselected);
        }



        // This position parameter shadows the bind's position and is the holder's position at
        // click time.
        holder.setmItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                // These four keys are the same ones the image tap writes, so both ways into the
                // detail screen leave the same data.
                sharedPreferenceEditor.saveData("loc",mList.get(position).getmLocation());
                sharedPreferenceEditor.saveData("lat",mList.get(position).getmLat());
                sharedPreferenceEditor.saveData("lng",mList.get(position).getmLng());
                sharedPreferenceEditor.saveData("id",mList.get(position).getmId());

                Intent intent = new Intent(mContext, PropertyDescriptionActivity.class);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }
        });

        // Unlike the row click, this handler uses the position captured at bind, so the request
        // and the list update target that row.
        holder.mFav_Property_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is removed on every outcome: success, a non-SUCCESS status, a parse
                // exception and a failure.
                CommonFunctions.showProgressDialog(mContext);
                AsyncHttpClient client = new AsyncHttpClient();
                // The timeout is in milliseconds, so 30000 is 30 seconds.
                client.setTimeout(30000);
                // The property id is appended directly to the base URL and favourite path, with
                // nothing in between.
                String mUrl = CommonFunctions.BASEURL + CommonFunctions.FAVOURITE+mList.get(position).getmId();

                client.addHeader("clientId", "YOUR_CLIENT_ID");
                // The auth values are read from preferences under the keys authId and authtoken,
                // the second one all lowercase.
                client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
                client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
                // The handler is created on the main thread, so its callbacks may change views and
                // show toasts.
                client.get(mUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // Decodes the reply body with the platform default charset.
                        String response = new String(responseBody);
                        try {

                            JSONObject mFav_Obj = new JSONObject(response);
                            // Any status other than SUCCESS leaves the icon and the flag unchanged
                            // and shows no message.
                            if(mFav_Obj.optString("status").equalsIgnoreCase("SUCCESS")){
                                String mMessage = mFav_Obj.optString("message");
                                // The server's message decides the icon. Exactly "Added to
                                // favourites" (case ignored) marks it selected, and any other
                                // success message marks it unselected. A holder recycled for
                                // another row since the tap keeps that row's icon; the row's flag
                                // set below shows on its next bind.
                                if(holder.getAdapterPosition() == position){
                                    if(mMessage.equalsIgnoreCase("Added to favourites")){
                                        holder.mFav_Property_iv.setImageResource(R.drawable.ic_favselected);
                                    }else {
                                        holder.mFav_Property_iv.setImageResource(R.drawable.ic_favunselected);
                                    }
                                }
                                // Stored as "1" or "0", the values the bind check above reads.
                                mList.get(position).setmIs_Favourite(mMessage.equalsIgnoreCase("Added to favourites") ? "1" : "0");
                                Toast.makeText(mContext,mMessage,Toast.LENGTH_SHORT).show();
                            }

                            CommonFunctions.removeProgressDialog();

                        } catch (Exception e) {
                            CommonFunctions.removeProgressDialog();
                            e.printStackTrace();
                            Log.i("Keepers", "Exception: " + e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CommonFunctions.removeProgressDialog();
                        error.printStackTrace();
                        Log.i("Keepers", "onFailure: " + error.getMessage());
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
     * The whole row is clickable, and the favourite icon has its own listener set at bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener mItemClickListener;
        private TextView mProperty_type_tv,mPropertyname_tv,mGuestscount_tv,mBedscount_tv,mPrice_tv,mPerNight_tv,mGuests_tv,mBeds_tv;
        private TextView mRagtingValue_tv;
        private RatingBar mRatingBar;
        ViewPager mViewPager;
        CirclePageIndicator indicator;
        private LinearLayout mView;
        ImageView mFav_Property_iv;

        public MyViewHolder(View itemView) {
            super(itemView);

            mProperty_type_tv = (TextView) itemView.findViewById(R.id.tv_property_type);
            mPropertyname_tv = (TextView) itemView.findViewById(R.id.tv_propertyname);
            mGuestscount_tv = (TextView) itemView.findViewById(R.id.tv_guestscount);
            mBedscount_tv = (TextView) itemView.findViewById(R.id.tv_bedscount);
            mPrice_tv = (TextView) itemView.findViewById(R.id.tv_price);
            mPerNight_tv = (TextView) itemView.findViewById(R.id.tv_per_night);
            mGuests_tv = (TextView) itemView.findViewById(R.id.tv_guests);
            mBeds_tv = (TextView) itemView.findViewById(R.id.tv_beds);
            mRagtingValue_tv = (TextView) itemView.findViewById(R.id.tv_ratingvalue);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);

            mView = (LinearLayout) itemView.findViewById(R.id.ll_horizonatlView);
            mViewPager = (ViewPager)itemView. findViewById(R.id.viewpager);
            indicator = (CirclePageIndicator)itemView. findViewById(R.id.indicator);

            mFav_Property_iv = (ImageView) itemView.findViewById(R.id.iv_propertyfav);


            itemView.setOnClickListener(this);
        }

        public void setmItemClickListener(ItemClickListener mItemClickListener){
            this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's position at click time, not the one from binding.
            mItemClickListener.onClick(v, getPosition(), false);
        }
    }

    /**
     * A pager over one row's images. Pages are inflated as the ViewPager asks for them, and each
     * page carries the row's id, coordinates and location for its tap.
     */
    private class ViewPagerAdapter extends PagerAdapter{

        /**
         * Filled once in the constructor. If the parse fails it stays empty, and getCount is then
         * 0.
         */
        ArrayList<PropertyImagesModelClass> mImageList = new ArrayList<>();
        LayoutInflater layoutInflater;
        Context context;
        String mImagesList,mId,mLat,mLng,mLoc;

        public ViewPagerAdapter(Context context, String imagesList,String id,String lat,String lng,String loc) {

            this.context = context;
            this.mImagesList = imagesList;
            this.mId = id;
            this.mLat = lat;
            this.mLng = lng;
            this.mLoc = loc;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            try {
                // Each element is read as an object with an image_url field. A missing field gives
                // an empty URL, because optString returns an empty string.
                JSONArray mImageArr = new JSONArray(imagesList);

                for(int i = 0;i<mImageArr.length();i++){
                    JSONObject mImagesObj = mImageArr.optJSONObject(i);

                    PropertyImagesModelClass propertyImagesModelClass = new PropertyImagesModelClass();
                    propertyImagesModelClass.setmImages(mImagesObj.optString("image_url"));

                    mImageList.add(propertyImagesModelClass);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as stale, so notifyDataSetChanged destroys and rebuilds all of
            // them.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // The page object is the inflated root view itself, so this is an identity check. The
            // cast expects item_searchproperty's root to be a RelativeLayout.
            return view ==(RelativeLayout)o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            View itemView = layoutInflater.inflate(R.layout.item_searchproperty, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

            // Loads through the outer adapter's context, which is the same context this pager was
            // given.
            Glide.with(mContext).load(mImageList.get(position).getmImages()).into(imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sharedPreferenceEditor.saveData("loc",mLoc);
                    sharedPreferenceEditor.saveData("lat",mLat);
                    sharedPreferenceEditor.saveData("lng",mLng);
                    sharedPreferenceEditor.saveData("id",mId);

                    Intent intent = new Intent(context, PropertyDescriptionActivity.class);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }
            });

            // The page must be added to the container before it is returned, because the returned
            // view is the key that isViewFromObject and destroyItem use.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            // Removes the same root view that instantiateItem added, cast to RelativeLayout as in
            // isViewFromObject.
            container.removeView((RelativeLayout)object);

        }
    }
}
