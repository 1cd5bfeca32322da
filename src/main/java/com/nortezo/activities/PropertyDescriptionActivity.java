/*
 * Shows one rental listing in full, with a map pin, and opens the screens for booking, chat,
 * reviews, amenities and the host. onCreate reads the listing id and the map coordinates from
 * shared preferences, binds every view and click handler, and, when online, fetches the listing
 * with getProperty and asks for fine location permission. The success handler of getProperty fills
 * the views and keeps raw JSON strings and ids in fields; onClick later passes these as Intent
 * extras. The favourite and chat requests build their URLs from mId, which only a successful fetch
 * sets. Both back paths return to the screen named by static flags in HomeActivity or
 * FavouritesActivity, or else to search results.
 */
package com.nortezo.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.AmenitiesAdapter;
import com.nortezo.adapter.PopularPropertyAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.fragment.CheckAvailabilityFragment;
import com.nortezo.model.AmenitiesModelClass;
import com.nortezo.model.PropertyModelClass;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that onCreate can pass itself to getMapAsync. Implements
 * View.OnClickListener so that a single onClick switch on the view id serves every view registered
 * in onCreate.
 */
public class PropertyDescriptionActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Text views filled by the getProperty success handler. mTv_Pricepernight and mTv_Price both
     * show price_per_night with the currency prefix, and mTv_Minimum_stay and mTv_Min_noOfnights
     * both show min_days.
     */
    TextView mTv_Housetitle, mTv_Housedec, mTv_Guestcount, mTv_Bedroomscount, mTv_BedsCount, mTv_Bathscount, mTv_Overviewdec,mTv_CheckinHour,mTv_CheckoutHour,
             mTv_Minimum_stay,mTv_Host_name, mTv_Reviewtitle, mTv_Reviewdby, mTv_Reviewdesc, mTv_Price, mTv_Ratingvalue, mTv_CheckAvailability,mTv_SeeAllDetails,
            mTv_Pricepernight, mTv_Pricepernight30dplus, mTv_CleaningFee, mTv_City_Fee, mTv_Securitydeposit, mTv_Pricepernight7dplus, mTv_Priceperweekend, mTv_Min_noOfnights;
    /**
     * mTv_ImagesCount shows the "1 / n" image counter. mTv_No_nearby_property replaces the nearby
     * list when the response has no nearby listings.
     */
    TextView mTv_Readmore, mTv_AmenitiesSeeall, mTv_Sendmessage, mTv_Readallreview, mTv_ImagesCount, mTv_BedroomsCount,mTv_No_nearby_property,mTv_Cancellation_policy;
    /**
     * This button's label also records the booking mode that onClick reads back, so any code that
     * changes its text changes where a tap leads.
     */
    AppCompatButton mBtn_Checkavailability;
    ImageView mIv_Host_image;
    AppCompatImageView mIv_Back, mIv_Share, mIv_PropertySlide, mIv_FavProperty, mMapFab;
    /**
     * Nearby listings from the top-level properties_near array. It is cleared before each refill
     * and handed to PopularPropertyAdapter.
     */
    ArrayList<PropertyModelClass> mNearByPropertiesList = new ArrayList<>();
    RecyclerView mRv_Amenities, mRv_Similarproperties;
    RelativeLayout mLayoutChild, mLayoutSubmit;
    private RelativeLayout mParent_layout;
    private GoogleMap mMap;
    /**
     * Holds the sleeping-arrangement row inflated last. It is only read inside the bed_list loop,
     * where each row is added to mSleepingLinearLayout straight after it is filled.
     */
    private View cell;
    /**
     * Raw strings from preferences. onMapReady parses them to doubles for the pin, and the map
     * button passes them unchanged to DescPropertyMapActivity.
     */
    private String mLat, mLng, mLoc;
    /**
     * Values copied from the last successful fetch. They stay "" until then, so a screen opened
     * before the response arrives gets empty extras. The *_Arr strings are JSON text that the
     * receiving screens parse themselves.
     */
    private String mId = "", mOverviewDesc = "", mImagesArr = "", mReview_Arr = "",
            mAmenities_Arr = "", mProperty_Size = "", mBedrooms = "", mBathrooms = "", mCheckin_Hour = "", mCheckout_Hour = "", mBeds = "", mTitle = "", mPropertyRating = "";
    private SharedPreferenceEditor sharedPreferenceEditor;
    private String mImageUrl = "", mOwnerPic = "";
    private Context mContext;
    /**
     * property_booking as JSON text. It goes unchanged to the calendar, the two booking screens
     * and CheckAvailabilityFragment.
     */
    private String mCalenderDateArr = "";
    private String mOwner_id = "",mOwner_languages = "";
    /**
     * Passed to requestPermissions in onCreate and matched in onRequestPermissionsResult. Any
     * other request code is ignored there.
     */
    private final static int REQUEST_CODE_PERMISSION = 2;
    /**
     * Listing id read from preferences under "id". getProperty appends it to the URL and the
     * details screen receives it. It is a separate field from mId, which the server response sets.
     */
    private String mID;
    RatingBar mReview_rating, mProperty_rating;
    TextView mProperty_type_tv;
    /**
     * Amenity icons for AmenitiesAdapter. Only the icon URL of each amenity is copied into its
     * model.
     */
    ArrayList<AmenitiesModelClass> mAmenitiesList = new ArrayList<>();

    /**
     * Container for the sleeping-arrangement rows, which are only ever appended. getProperty runs
     * once per activity instance, from onCreate, so each bed_list entry is added once.
     */
    LinearLayout mSleepingLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_description);

        // Kept so that Glide calls inside the anonymous response handler have the activity as
        // context; there, "this" is the handler.
        mContext = this;

        // The screen that opens this one must already have stored "lat", "lng", "loc" and "id".
        // Nothing else passes the listing to this activity.
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        mLat = sharedPreferenceEditor.getData("lat");
        mLng = sharedPreferenceEditor.getData("lng");
        mLoc = sharedPreferenceEditor.getData("loc");
        mID = sharedPreferenceEditor.getData("id");

        // Loaded from the app assets; only the booking button receives this typeface.
        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-black.ttf");

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        mLayoutChild = (RelativeLayout) findViewById(R.id.layout_child);
        mLayoutSubmit = (RelativeLayout) findViewById(R.id.rl_submit);

        mIv_Back = (AppCompatImageView) findViewById(R.id.iv_back);
        mIv_Share = (AppCompatImageView) findViewById(R.id.iv_share);
        mIv_PropertySlide = (AppCompatImageView) findViewById(R.id.iv_propertyslides);
        mIv_FavProperty = (AppCompatImageView) findViewById(R.id.iv_propertyfav);

        mIv_Host_image = (ImageView) findViewById(R.id.iv_host_profile);

        mProperty_type_tv = (TextView) findViewById(R.id.tv_property_type);
        mTv_ImagesCount = (TextView) findViewById(R.id.tv_imagescount);
        mTv_Housetitle = (TextView) findViewById(R.id.tv_housetitle);
        mTv_Housedec = (TextView) findViewById(R.id.tv_housedesc);
        mTv_Guestcount = (TextView) findViewById(R.id.tv_guestcount);
        mTv_Bedroomscount = (TextView) findViewById(R.id.tv_bedroomscount);
        mTv_BedsCount = (TextView) findViewById(R.id.tv_bedscount);
        mTv_Bathscount = (TextView) findViewById(R.id.tv_bathscount);
        mTv_Overviewdec = (TextView) findViewById(R.id.tv_overviewdec);
        mTv_Readmore = (TextView) findViewById(R.id.tv_readmore);
        mTv_AmenitiesSeeall = (TextView) findViewById(R.id.tv_amenities_seeall);

        mTv_Sendmessage = (TextView) findViewById(R.id.tv_sendmessage);
        mTv_Pricepernight = (TextView) findViewById(R.id.tv_pricepernight);
        mTv_Pricepernight30dplus = (TextView) findViewById(R.id.tv_pericepernight30d);
        mTv_CleaningFee = (TextView) findViewById(R.id.tv_cleaningfee);
        mTv_City_Fee = (TextView) findViewById(R.id.tv_city_fee);
        mTv_Securitydeposit = (TextView) findViewById(R.id.tv_securitydeposit);
        mTv_Pricepernight7dplus = (TextView) findViewById(R.id.tv_pricepernight7d);
        mTv_Priceperweekend = (TextView) findViewById(R.id.tv_priceperweekend);
        mTv_Min_noOfnights = (TextView) findViewById(R.id.tv_minnoofnights);
        mTv_Reviewtitle = (TextView) findViewById(R.id.tv_reviewtitle);
        mTv_Reviewdby = (TextView) findViewById(R.id.tv_reviewdby);
        mTv_Reviewdesc = (TextView) findViewById(R.id.tv_reviewdesc);
        mTv_Readallreview = (TextView) findViewById(R.id.tv_readallreviews);
        mTv_Price = (TextView) findViewById(R.id.tv_price);
        mTv_Ratingvalue = (TextView) findViewById(R.id.tv_ratingvalue);
        mTv_CheckAvailability = (TextView) findViewById(R.id.tv_check_availability);
        mBtn_Checkavailability = (AppCompatButton) findViewById(R.id.btn_checkavailability);
        mRv_Similarproperties = (RecyclerView) findViewById(R.id.rv_properties);
        mRv_Amenities = (RecyclerView) findViewById(R.id.rv_amenities_desc);
        mReview_rating = (RatingBar) findViewById(R.id.ratingBar);
        mProperty_rating = (RatingBar) findViewById(R.id.submit_ratingBar);
        mMapFab = (AppCompatImageView) findViewById(R.id.fab);

        mTv_BedroomsCount = (TextView) findViewById(R.id.tv_bedroomsCount);
        mTv_SeeAllDetails = (TextView) findViewById(R.id.tv_seeall_details);
        mTv_CheckinHour = (TextView)findViewById(R.id.tv_checkinHour);
        mTv_CheckoutHour = (TextView)findViewById(R.id.tv_checkoutHour);
        mTv_Host_name = (TextView)findViewById(R.id.tv_host_name);
        mTv_Minimum_stay = (TextView)findViewById(R.id.tv_minimum_stay);
        mTv_Cancellation_policy = (TextView) findViewById(R.id.tv_cancellation_policy);
        mTv_No_nearby_property = (TextView)findViewById(R.id.tv_no_property_found);

        mSleepingLinearLayout = (LinearLayout)findViewById(R.id.linearLayout);

        LinearLayout mCheckIn_Ll = (LinearLayout)findViewById(R.id.layout_check_in);
        LinearLayout mCheckout_Ll = (LinearLayout)findViewById(R.id.layout_check_out);
        LinearLayout mCheck_availability_Ll = (LinearLayout)findViewById(R.id.layout_availability);
        LinearLayout mMinimum_stay_Ll = (LinearLayout)findViewById(R.id.layout_minimum_stay);

        // Sets the capitalise-words flag on the host name view; the name text itself comes from
        // the server response.
        mTv_Host_name.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mBtn_Checkavailability.setTypeface(mBoldTypeface);

        // Every tappable view routes to onClick. A new case added to that switch needs its view
        // registered here as well. The host image and the host name both lead to the owner screen.
        mIv_Back.setOnClickListener(this);
        mIv_Share.setOnClickListener(this);
        mTv_Readmore.setOnClickListener(this);
        mTv_AmenitiesSeeall.setOnClickListener(this);
        mMapFab.setOnClickListener(this);
        mTv_Readallreview.setOnClickListener(this);
        mIv_PropertySlide.setOnClickListener(this);
        mBtn_Checkavailability.setOnClickListener(this);
        mIv_FavProperty.setOnClickListener(this);
        mTv_Sendmessage.setOnClickListener(this);
        mTv_SeeAllDetails.setOnClickListener(this);
        mTv_CheckAvailability.setOnClickListener(this);
        mIv_Host_image.setOnClickListener(this);
        mTv_Host_name.setOnClickListener(this);

        // When offline, the code neither fetches nor requests permission and only shows a snack
        // bar. The content layouts stay as inflated, because only getProperty hides them.
        if (CommonFunctions.isOnline(this)) {

            // The fetch starts before the permission prompt, so the answer to the prompt never
            // delays or blocks loading the listing.
            getProperty();

            final String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;

            try {
                // Asks only when fine location is not yet granted. The answer arrives in
                // onRequestPermissionsResult with REQUEST_CODE_PERMISSION.
                if (ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
                }
            } catch (Exception e) {
                // An exception here is only printed, and the screen carries on without the
                // permission request.
                e.printStackTrace();
            }
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Requested even when offline, because onMapReady places the pin from the preference
        // coordinates and does not wait for getProperty.
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker at the stored location and moves the camera there.
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {

            // Kept in a field, but after this callback the code in this class reads it only here.
            mMap = googleMap;

            // Double.parseDouble throws for a null or non-numeric preference string. The catch
            // below then skips both the marker and the camera moves, and the map stays at its
            // default view.
            double mLatitude = Double.parseDouble(mLat);
            double mLongitude = Double.parseDouble(mLng);

            // The marker title is the "loc" preference string, which the map shows as the pin's
            // label.
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(mLatitude, mLongitude))
                    .title(mLoc)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));

            CameraUpdate mCenter = CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude));
            CameraUpdate mZoom = CameraUpdateFactory.zoomTo(12);

            // moveCamera jumps to the pin at once, and animateCamera then zooms to level 12 around
            // that centre. Doing the zoom first would animate around the old centre.
            mMap.moveCamera(mCenter);
            mMap.animateCamera(mZoom);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the listing and fills the whole screen from one JSON response. The content and the
     * submit bar stay hidden, and a progress dialog stays up, until the response arrives. Every
     * outcome (SUCCESS, another status, an exception or an HTTP failure) removes the dialog.
     */
    private void getProperty() {

        // Hidden so that the unfilled layout is not shown while loading. onSuccess shows both
        // layouts again before it parses anything.
        mLayoutChild.setVisibility(View.GONE);
        mLayoutSubmit.setVisibility(View.GONE);
        CommonFunctions.showProgressDialog(this);

        AsyncHttpClient client = new AsyncHttpClient();
        // 60 seconds, twice the 30-second timeout that the chat and favourite calls use.
        client.setTimeout(60000);

        // Base URL, endpoint and the preference id joined with no separator. For example, an id of
        // 42 is appended right after the GET_PROPERTY path.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_PROPERTY + mID;

        Log.e("Nortezo", "getProperty: " + mUrl);

        // The same three headers are sent by the favourite and chat calls. The auth values come
        // from the preference keys "authId" and "authtoken", which differ in case.
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String response = new String(responseBody);
                try {

                    Log.e("Nortezo", "getProperty: " + response);

                    // Shown for any response that reaches onSuccess, including a non-SUCCESS
                    // status, whose error then appears over the unfilled layout.
                    mLayoutChild.setVisibility(View.VISIBLE);
                    mLayoutSubmit.setVisibility(View.VISIBLE);

                    JSONObject mProperty_Obj = new JSONObject(response);

                    String mStatus = mProperty_Obj.optString("status");

                    // The status comparison ignores case.
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {

                        // If "data" is missing, optJSONObject returns null and the next call
                        // throws. The catch at the end then shows the went_wrong snack bar.
                        JSONObject mData_Obj = mProperty_Obj.optJSONObject("data");

                        // mId is the server's property_id and is "" until a response succeeds;
                        // favourite, chat and booking calls use it, while the details screen
                        // uses mID from preferences; the owner screen gets the host's user_id.
                        mId = mData_Obj.optString("property_id");
                        mOwner_id = mData_Obj.optString("user_id");
                        int mIs_Instant = mData_Obj.optInt("is_instant");
                        // Category and room type joined as "category | room type". For example,
                        // "Villa" and "Entire place" give "Villa | Entire place".
                        mProperty_type_tv.setText(mData_Obj.optString("property_category").concat(" ").concat("|").concat(" ").concat(mData_Obj.optString("room_type")));
                        // Stored separately because the share, overview, amenities, details, map,
                        // reviews and booking screens all receive it.
                        mTitle = mData_Obj.optString("title");
                        mTv_Housetitle.setText(mData_Obj.optString("title"));
                        mTv_Housedec.setText(mData_Obj.optString("location"));
                        mTv_Guestcount.setText(mData_Obj.optString("total_guests"));
                        mTv_Bedroomscount.setText(mData_Obj.optString("bedroom_count"));
                        mTv_BedsCount.setText(mData_Obj.optString("bed_count"));
                        mTv_Bathscount.setText(mData_Obj.optString("bathroom_count"));
                        mOverviewDesc = mData_Obj.optString("description");
                        mTv_Overviewdec.setText(mOverviewDesc);

                        // is_instant 0 selects request booking and 1 instant booking; any other
                        // value leaves the button text from the layout, which the click handler
                        // takes as check availability.
                        if(mIs_Instant == 0){
                            mBtn_Checkavailability.setText(getResources().getString(R.string.request_book));

                        } else if(mIs_Instant == 1) {
                            mBtn_Checkavailability.setText(getResources().getString(R.string.instant_book));

                        }


                        // Kept for the "see all details" screen, along with the beds and the
                        // property size.
                        mBedrooms = mData_Obj.optString("bedroom_count");
                        mBathrooms = mData_Obj.optString("bathroom_count");
                        mProperty_Size = mData_Obj.optString("property_size");
                        mBeds = mData_Obj.optString("bed_count");
                        mTv_BedroomsCount.setText(mBedrooms);
                        mTv_Minimum_stay.setText(mData_Obj.optString("min_days"));
                        mTv_Cancellation_policy.setText(mData_Obj.optString("cancellation_policy"));

                        // The server sends 24-hour "HH:mm" times, which are shown in 12-hour form.
                        // For example, "14:00" becomes "02:00 PM"; the AM/PM marker follows the
                        // default locale.
                        mCheckin_Hour = mData_Obj.optString("check_in_time");
                        mCheckout_Hour = mData_Obj.optString("check_out_time");

                        // Each time has its own try block. An empty or malformed check-in time
                        // then throws ParseException here and leaves that view's layout text,
                        // while check-out and the rest of the response are still parsed.
                        try{
                            String _24HourTime = mCheckin_Hour;
                            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                            Date _24HourDt = _24HourSDF.parse(_24HourTime);
                            String mCheckin_Time = _12HourSDF.format(_24HourDt);
                            mTv_CheckinHour.setText(mCheckin_Time);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try{
                            String _24HourTime = mCheckout_Hour;
                            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                            Date _24HourDt = _24HourSDF.parse(_24HourTime);
                            String mCheckout_Time = _12HourSDF.format(_24HourDt);
                            mTv_CheckoutHour.setText(mCheckout_Time);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // The currency code is joined to each amount with no space. For example,
                        // "$" and "120" give "$120". The same prefix goes on every price and fee
                        // below.
                        String mCurrencyCode = sharedPreferenceEditor.getData("currency_code");

                        mTv_Pricepernight.setText(mCurrencyCode.concat(mData_Obj.optString("price_per_night")));
                        mTv_Priceperweekend.setText(mCurrencyCode.concat(mData_Obj.optString("price_per_weekend")));
                        // cleaning_fee_type codes 1 to 4 pick a label. Any other value leaves the
                        // label empty, so the fee reads "$25 " with a trailing space. With type
                        // "2" it reads "$25 Per Guest".
                        String cleaning_type = "";
                        if (mData_Obj.optString("cleaning_fee_type").equals("1")) {
                            cleaning_type = "Per Night";
                        }
                        if (mData_Obj.optString("cleaning_fee_type").equals("2")) {
                            cleaning_type = "Per Guest";
                        }
                        if (mData_Obj.optString("cleaning_fee_type").equals("3")) {
                            cleaning_type = "Per Night Per Guest";
                        }
                        if (mData_Obj.optString("cleaning_fee_type").equals("4")) {
                            cleaning_type = "Single Fee";
                        }
                        mTv_CleaningFee.setText(mCurrencyCode.concat(mData_Obj.optString("cleaning_fee").concat(" ").concat(cleaning_type)));
                        // Unlike the cleaning fee, the city fee type is appended exactly as the
                        // server sends it.
                        mTv_City_Fee.setText(mCurrencyCode.concat(mData_Obj.optString("city_fee")).concat(" ").concat(mData_Obj.optString("city_fee_type")));
                        mTv_Securitydeposit.setText(mCurrencyCode.concat(mData_Obj.optString("security_deposit")));
                        mTv_Pricepernight7dplus.setText(mCurrencyCode.concat(mData_Obj.optString("price_more_than_one_week")));
                        mTv_Pricepernight30dplus.setText(mCurrencyCode.concat(mData_Obj.optString("price_more_than_one_month")));
                        mTv_Price.setText(mCurrencyCode.concat(mData_Obj.optString("price_per_night")));
                        mTv_Min_noOfnights.setText(mData_Obj.optString("min_days"));
                        // Kept as the raw string for the instant booking screen; the star bar
                        // below uses the parsed double.
                        mPropertyRating = mData_Obj.optString("property_rating");
                        // An empty or non-numeric rating, as for a place not rated yet, shows no
                        // stars.
                        mProperty_rating.setRating((float) mData_Obj.optDouble("property_rating", 0));
                        // Shows the raters_count value in the view named for the rating value.
                        mTv_Ratingvalue.setText(mData_Obj.optString("raters_count"));
                        // A leading space sits before the first name, as in " Ann Lee". This exact
                        // text is also passed as owner_name to the instant booking screen.
                        mTv_Host_name.setText(" ".concat(mData_Obj.optString("first_name").concat(" ").concat(mData_Obj.optString("last_name"))));
                        mOwnerPic = mData_Obj.optString("profile_image");

                        mOwner_languages = mData_Obj.optString("languages_known");

                        // Glide is called only for a non-empty URL; otherwise the host image keeps
                        // its layout drawable.
                        if (!mOwnerPic.equalsIgnoreCase("")) {
                            Glide.with(mContext).load(mData_Obj.optString("profile_image")).into(mIv_Host_image);
                        }

                        // Only "0" shows the empty heart. Any other value, including an absent key
                        // (which optString turns into ""), shows the filled heart.
                        if (mData_Obj.optString("is_favourite").equalsIgnoreCase("0")) {
                            mIv_FavProperty.setImageResource(R.drawable.ic_unfavproperty);
                        } else {
                            mIv_FavProperty.setImageResource(R.drawable.ic_favproperty);
                        }

                        mImageUrl = mData_Obj.optString("image_url");

                        Glide.with(mContext).load(mData_Obj.optString("image_url")).into(mIv_PropertySlide);


                        // The image list stays as JSON text for the slider screen and is parsed
                        // here only to count it. Text that is not an array throws, and the outer
                        // catch then skips every section below.
                        mImagesArr = mData_Obj.optString("property_images");

                        JSONArray mImages_Arr = new JSONArray(mImagesArr);

                        // The counter always starts at the first image. For example, five images
                        // read "1 / 5".
                        mTv_ImagesCount.setText("".concat(String.valueOf(1)).concat(" /").concat(" " + mImages_Arr.length()));

                        JSONArray mSleepingArr = mData_Obj.optJSONArray("bed_list");

                        // optJSONArray returns null when bed_list is missing, and then length()
                        // throws into the outer catch. An empty array adds no rows.
                        for (int i = 0; i< mSleepingArr.length();i++){

                            // Inflated with no parent, so the row's own root layout parameters are
                            // dropped and the LinearLayout's defaults apply when it is added.
                            cell = getLayoutInflater().inflate(R.layout.item_sleeping_arrangements, null);

                            ImageView mBed_iv = (ImageView)cell.findViewById(R.id.iv_bed);
                            TextView mBedroomTitle_tv = (TextView)cell.findViewById(R.id.tv_bedroomTitle);
                            TextView mTypeOfBed_tv = (TextView)cell.findViewById(R.id.tv_typeOfBed);

                            JSONObject mSleepingObj = mSleepingArr.optJSONObject(i);

                            int mCommon_spaces = mSleepingObj.optInt("is_common_space");

                            // is_common_space 0 gives a numbered title such as "Bedroom 2", 1
                            // gives the common spaces title, and any other value keeps the title
                            // from the row layout.
                            if(mCommon_spaces == 0){
                                mBedroomTitle_tv.setText(getResources().getString(R.string.bedroom).concat(" ").concat(mSleepingObj.optString("bedroom_number")));
                            }else if(mCommon_spaces == 1){
                                mBedroomTitle_tv.setText(getResources().getString(R.string.common_spaces));
                            }

                            Glide.with(mContext).load(mSleepingObj.optString("icon_url")).into(mBed_iv);

                            // Count and bed type joined with a space. For example, "2" and "Queen"
                            // give "2 Queen".
                            mTypeOfBed_tv.setText(mSleepingObj.optString("count").concat(" ").concat(mSleepingObj.optString("bed_type")));

                            mSleepingLinearLayout.addView(cell);
                        }

                        // optString turns a review object into its JSON text, so any non-empty
                        // value counts as present; an absent, empty or null review takes the "no
                        // reviews" branch.
                        String mReviewObj = mData_Obj.optString("review");

                        if(!mReviewObj.equalsIgnoreCase("") && !mData_Obj.isNull("review")){

                            mTv_Reviewdby.setVisibility(View.VISIBLE);
                            mTv_Reviewdesc.setVisibility(View.VISIBLE);
                            mReview_rating.setVisibility(View.VISIBLE);
                            mTv_Readallreview.setVisibility(View.VISIBLE);

                            // Read as an object only after the checks above, so a review given as
                            // a bare string would make this null and throw on the next line.
                            JSONObject mReview_Obj = mData_Obj.optJSONObject("review");

                            mTv_Reviewdby.setText(mReview_Obj.optString("reviewer_first_name").concat(" ").concat(mReview_Obj.optString("reviewer_last_name")));
                            mTv_Reviewtitle.setText(mReview_Obj.optString("review_title"));
                            mTv_Reviewdesc.setText(mReview_Obj.optString("review"));
                            // Float.parseFloat throws on an empty or non-numeric review_rating.
                            // The outer catch then ends parsing, so amenities and nearby listings
                            // are not filled.
                            mReview_rating.setRating(Float.parseFloat(mReview_Obj.optString("review_rating")));

                        }else{
                            mTv_Reviewdby.setVisibility(View.GONE);
                            mTv_Reviewdesc.setVisibility(View.GONE);
                            mReview_rating.setVisibility(View.GONE);
                            mTv_Readallreview.setVisibility(View.GONE);

                            // With no review, only the title view stays visible and it shows the
                            // no_reviews text.
                            mTv_Reviewtitle.setText(getResources().getString(R.string.no_reviews));
                        }

                        // Stored as JSON text for the reviews, amenities and calendar screens.
                        // "amenties" is the key name the server response uses.
                        mReview_Arr = mData_Obj.optString("reviews");
                        mAmenities_Arr = mData_Obj.optString("amenties");
                        mCalenderDateArr = mData_Obj.optString("property_booking");

                        JSONArray mAmenities_arr = new JSONArray(mAmenities_Arr);

                        // An empty amenities array leaves the list with no adapter, and
                        // mAmenitiesList stays as it was.
                        if (mAmenities_arr.length() > 0) {

                            // Cleared first, so a refill does not append after entries from an
                            // earlier fill.
                            mAmenitiesList.clear();

                            for (int i = 0; i < mAmenities_arr.length(); i++) {

                                JSONObject mAmenities_Obj = mAmenities_arr.optJSONObject(i);

                                final AmenitiesModelClass amenitiesModelClass = new AmenitiesModelClass();

                                amenitiesModelClass.setmImageUrl(mAmenities_Obj.optString("amenties_icon"));

                                mAmenitiesList.add(amenitiesModelClass);
                            }
                            final AmenitiesAdapter mAmenitiesAdapter = new AmenitiesAdapter(PropertyDescriptionActivity.this, mAmenitiesList);
                            final RecyclerView.LayoutManager mAmenitiesLayoutManager = new LinearLayoutManager(PropertyDescriptionActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            mRv_Amenities.setLayoutManager(mAmenitiesLayoutManager);
                            // The adapter is set once per fetch with the full list, and the list
                            // does not change afterwards.
                            mRv_Amenities.setHasFixedSize(true);
                            mRv_Amenities.setItemAnimator(new DefaultItemAnimator());
                            mRv_Amenities.setAdapter(mAmenitiesAdapter);
                        }

                        mNearByPropertiesList.clear();
                        // Read from the top-level response, not from "data". optJSONArray returns
                        // null when the key is missing, and the length() call then throws into the
                        // outer catch.
                        JSONArray mNearByProperties_Arr = mProperty_Obj.optJSONArray("properties_near");

                        if (mNearByProperties_Arr.length() > 0) {

                            // Swapping the two views here lets a later response change which one
                            // is visible.
                            mTv_No_nearby_property.setVisibility(View.GONE);

                            mRv_Similarproperties.setVisibility(View.VISIBLE);

                            for (int i = 0; i < mNearByProperties_Arr.length(); i++) {

                                JSONObject mNearByProperties_Obj = mNearByProperties_Arr.optJSONObject(i);

                                final PropertyModelClass propertyModelClass = new PropertyModelClass();

                                propertyModelClass.setmTitle(mNearByProperties_Obj.optString("title"));
                                propertyModelClass.setmLocation(mNearByProperties_Obj.optString("location"));
                                propertyModelClass.setmPrice(mNearByProperties_Obj.optString("price_per_night"));
                                propertyModelClass.setmTotal_guests(mNearByProperties_Obj.optString("total_guests"));
                                propertyModelClass.setmTotal_beds(mNearByProperties_Obj.optString("bed_count"));
                                propertyModelClass.setmIsFavourite(mNearByProperties_Obj.optString("is_favourite"));
                                propertyModelClass.setmId(mNearByProperties_Obj.optString("property_id"));
                                propertyModelClass.setmLat(mNearByProperties_Obj.optString("lat"));
                                propertyModelClass.setmLng(mNearByProperties_Obj.optString("lng"));
                                propertyModelClass.setmProperty_category(mNearByProperties_Obj.optString("property_category"));
                                propertyModelClass.setmRoom_type(mNearByProperties_Obj.optString("room_type"));

                                // Each nearby listing supplies its own property_images array. A
                                // missing array makes length() throw, which stops the loop through
                                // the outer catch.
                                JSONArray mPropertyImagesArr = mNearByProperties_Obj.optJSONArray("property_images");

                                // The model keeps the first image of the array, the cover; an
                                // empty array leaves the image URL unset.
                                if (mPropertyImagesArr.length() > 0) {

                                    JSONObject mPropertyImagesObj = mPropertyImagesArr.optJSONObject(0);

                                    propertyModelClass.setmImageUrl(mPropertyImagesObj.optString("image_url"));
                                }

                                mNearByPropertiesList.add(propertyModelClass);

                            }
                            if (mNearByPropertiesList.size() > 0) {
                                // Each nearby listing becomes one horizontal card in the list from
                                // PopularPropertyAdapter.
                                final PopularPropertyAdapter mNearByPropertiesAdapter = new PopularPropertyAdapter(PropertyDescriptionActivity.this, mNearByPropertiesList);
                                final RecyclerView.LayoutManager mPopularLayoutManager = new LinearLayoutManager(PropertyDescriptionActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                mRv_Similarproperties.setLayoutManager(mPopularLayoutManager);
                                mRv_Similarproperties.setHasFixedSize(true);
                                mRv_Similarproperties.setItemAnimator(new DefaultItemAnimator());
                                mRv_Similarproperties.setAdapter(mNearByPropertiesAdapter);
                            }
                        }else{
                            mRv_Similarproperties.setVisibility(View.GONE);
                            mTv_No_nearby_property.setVisibility(View.VISIBLE);
                        }

                        // Reached only when every section above parsed. On any earlier exception
                        // the catch removes the dialog instead.
                        CommonFunctions.removeProgressDialog();

                    } else {
                        CommonFunctions.removeProgressDialog();
                        // Shows the server's error_message text; an absent message gives an empty
                        // snack bar.
                        String mErrorMessage = mProperty_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, PropertyDescriptionActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace(); Log.e("Nortezo", "Exception: " + e.getMessage());
                    // An exception removes the dialog and tells the user the place did not load.
                    CommonFunctions.removeProgressDialog();
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.went_wrong), Snackbar.LENGTH_SHORT, PropertyDescriptionActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP failure the handler only logs and removes the dialog. The
                // content layouts stay hidden because only onSuccess shows them again.
                Log.e("Nortezo", "onFailure: " + error.getMessage());
                CommonFunctions.removeProgressDialog();
            }
        });

    }


    @Override
    public void onClick(View v) {

        // One switch serves every view registered in onCreate. A case whose view is not registered
        // there never runs.
        switch (v.getId()) {

            // Same routing as onBackPressed when no fragment is open, but the back icon does not
            // look at the fragment back stack, so it leaves the screen even while
            // CheckAvailabilityFragment is showing.
            case R.id.iv_back:

                // HomeActivity.IS_HOME is checked before FavouritesActivity.IS_FAVOURITE. If both
                // are set, the home screen opens and the favourites flag stays set.
                if (HomeActivity.IS_HOME) {

                    // Cleared before leaving, so the next description screen goes to search
                    // results unless something sets the flag again.
                    HomeActivity.IS_HOME = false;

                    Intent intent = new Intent(PropertyDescriptionActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();

                } else if (FavouritesActivity.IS_FAVOURITE) {

                    FavouritesActivity.IS_FAVOURITE = false;
                    Intent intent = new Intent(PropertyDescriptionActivity.this, FavouritesActivity.class);
                    startActivity(intent);
                    finish();


                } else {

                    Intent intent = new Intent(PropertyDescriptionActivity.this, SearchResultActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;

            case R.id.iv_share:
                // Shares the title and the location text currently shown. Both are "" or layout
                // text until the fetch succeeds.
                CommonFunctions.shareProperty(this, mTitle, mTv_Housedec.getText().toString());
                break;

            case R.id.iv_propertyslides:

                Intent intentImageSlider = new Intent(PropertyDescriptionActivity.this, PropertyImageSliderActivity.class);
                // The JSON text of property_images, which PropertyImageSliderActivity parses
                // itself.
                intentImageSlider.putExtra("images_arr", mImagesArr);
                startActivity(intentImageSlider);

                break;

            case R.id.tv_host_name:

                Intent mPropertyOwnerIntent = new Intent(PropertyDescriptionActivity.this, PropertyOwnerActivity.class);
                // mOwner_id holds the user_id from the fetch, so tapping before the response
                // arrives sends "".
                mPropertyOwnerIntent.putExtra("owner_id", mOwner_id);
                startActivity(mPropertyOwnerIntent);

                break;

            case R.id.iv_host_profile:

                Intent intentPropertyOwner = new Intent(PropertyDescriptionActivity.this, PropertyOwnerActivity.class);
                intentPropertyOwner.putExtra("owner_id", mOwner_id);
                startActivity(intentPropertyOwner);

                break;


            case R.id.tv_readmore:

                // Sends the full description; the view on this screen shows the same text.
                Intent intentOverview = new Intent(PropertyDescriptionActivity.this, OverviewActivity.class);
                intentOverview.putExtra("overview", mOverviewDesc);
                intentOverview.putExtra("title", mTitle);
                startActivity(intentOverview);

                break;

            case R.id.tv_amenities_seeall:

                Intent intentAmenities = new Intent(PropertyDescriptionActivity.this, PropertyAmenitiesActivity.class);
                intentAmenities.putExtra("amenities", mAmenities_Arr);
                intentAmenities.putExtra("title", mTitle);
                startActivity(intentAmenities);

                break;

            case R.id.tv_seeall_details:

                Intent propertyDetailsIntent = new Intent(PropertyDescriptionActivity.this, PropertyDetailsActivity.class);
                // Sends mID from preferences, not mId from the server, along with the counts and
                // size stored by the fetch.
                propertyDetailsIntent.putExtra("id", mID);
                propertyDetailsIntent.putExtra("property_size", mProperty_Size);
                propertyDetailsIntent.putExtra("bedrooms", mBedrooms);
                propertyDetailsIntent.putExtra("bathrooms", mBathrooms);
                propertyDetailsIntent.putExtra("beds", mBeds);
                propertyDetailsIntent.putExtra("title", mTitle);
                startActivity(propertyDetailsIntent);

                break;

            case R.id.fab:

                Intent intentMapOverview = new Intent(PropertyDescriptionActivity.this, DescPropertyMapActivity.class);
                // The coordinates and label are the preference strings, the same ones onMapReady
                // uses.
                intentMapOverview.putExtra("lat", mLat);
                intentMapOverview.putExtra("lng", mLng);
                intentMapOverview.putExtra("loc", mLoc);
                intentMapOverview.putExtra("title", mTitle);
                startActivity(intentMapOverview);

                break;


            case R.id.tv_check_availability:

                // The text link opens the full calendar screen directly, whatever the button label
                // says.
                Intent mCheckAvailabilityIntent = new Intent(PropertyDescriptionActivity.this, AvailabilityCalenderActivity.class);
                mCheckAvailabilityIntent.putExtra("calender_data", mCalenderDateArr);
                startActivity(mCheckAvailabilityIntent);

                break;

            case R.id.tv_sendmessage:

                personalChat();

                break;

            case R.id.tv_readallreviews:
                Intent intentAllReviews = new Intent(PropertyDescriptionActivity.this, AllReviewsActivity.class);
                intentAllReviews.putExtra("reviews_arr", mReview_Arr);
                intentAllReviews.putExtra("title", mTitle);
                startActivity(intentAllReviews);

                break;

            case R.id.iv_propertyfav:

                favouriteProperty();

                break;

            case R.id.btn_checkavailability:

                // The button label doubles as the booking mode: the same string resources set
                // after the fetch are compared here; a label that matches neither (for example
                // when is_instant was not 0 or 1) is the layout's "Check availability".
                if(mBtn_Checkavailability.getText().toString().equalsIgnoreCase(getResources().getString(R.string.request_book))){

                    // Request booking passes the server's property_id, the booking dates, the
                    // title and the host picture.
                    Intent intentRequestBooking = new Intent(PropertyDescriptionActivity.this, RequestBookingActivity.class);
                    intentRequestBooking.putExtra("property_id", mId);
                    intentRequestBooking.putExtra("calender_data", mCalenderDateArr);
                    intentRequestBooking.putExtra("title", mTitle);
                    intentRequestBooking.putExtra("owner_pic", mOwnerPic);
                    startActivity(intentRequestBooking);

                }else if(mBtn_Checkavailability.getText().toString().equalsIgnoreCase(getResources().getString(R.string.instant_book))){

                    // Instant booking also passes the shown price text with its currency prefix
                    // (for example "$120"), the raw rating string, the cover image URL, the host
                    // name with its leading space, and the host languages.
                    Intent intentInstantBooking = new Intent(PropertyDescriptionActivity.this, AboutTripActivity.class);
                    intentInstantBooking.putExtra("property_id", mId);
                    intentInstantBooking.putExtra("price", mTv_Pricepernight.getText().toString());
                    intentInstantBooking.putExtra("title", mTitle);
                    intentInstantBooking.putExtra("property_rating", mPropertyRating);
                    intentInstantBooking.putExtra("image_url", mImageUrl);
                    intentInstantBooking.putExtra("owner_name", mTv_Host_name.getText().toString());
                    intentInstantBooking.putExtra("owner_pic", mOwnerPic);
                    intentInstantBooking.putExtra("owner_languages", mOwner_languages);
                    intentInstantBooking.putExtra("calender_data", mCalenderDateArr);
                    startActivity(intentInstantBooking);

                }else{

                    // The label still reads "Check availability": the calendar and enquiry open
                    // over this page, on the back stack onBackPressed pops.
                    CheckAvailabilityFragment checkAvailabilityFragment = new CheckAvailabilityFragment();
                    Bundle args = new Bundle();
                    args.putString("calender_data", mCalenderDateArr);
                    checkAvailabilityFragment.setArguments(args);
                    // Added over parent_layout and put on the back stack, so onBackPressed pops it
                    // instead of leaving the activity.
                    getSupportFragmentManager().beginTransaction().add(R.id.parent_layout, checkAvailabilityFragment).addToBackStack(null).commit();
                }

                break;

        }
    }

    /**
     * Opens or fetches the personal chat with this listing's host and then starts ChatActivity.
     * The URL ends with mId, which is "" until getProperty succeeds. Every path removes the
     * progress dialog: both status branches, the catch and onFailure.
     */
    private void personalChat() {

        CommonFunctions.showProgressDialog(this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.PERSONAL_CHAT + mId;

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    Log.e("Nortezo", "personalChat: " + response);
                    JSONObject mPersonal_Chat_Obj = new JSONObject(response);
                    String mStatus = mPersonal_Chat_Obj.optString("status");

                    if (mStatus.equalsIgnoreCase("SUCCESS")) {

                        // ChatActivity gets the ids from this response, not the ones stored by the
                        // fetch, with "personal_chat" as the chat node.
                        String mRequest_Id = mPersonal_Chat_Obj.optString("request_id");
                        String mOwner_Id = mPersonal_Chat_Obj.optString("owner_id");
                        String mProperty_Id = mPersonal_Chat_Obj.optString("property_id");

                        Intent chatIntent = new Intent(PropertyDescriptionActivity.this, ChatActivity.class);
                        chatIntent.putExtra("request_id", mRequest_Id);
                        chatIntent.putExtra("owner_id", mOwner_Id);
                        chatIntent.putExtra("property_id", mProperty_Id);
                        chatIntent.putExtra("chat_node", "personal_chat");
                        startActivity(chatIntent);

                    } else {

                        // A non-SUCCESS status shows the server's error_message and stays on this
                        // screen.
                        String mErrorMessage = mPersonal_Chat_Obj.optString("error_message");

                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, PropertyDescriptionActivity.this);
                    }

                    CommonFunctions.removeProgressDialog();

                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e("Nortezo", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP failure the handler only removes the dialog and logs, and
                // nothing is shown to the user.
                CommonFunctions.removeProgressDialog();
                error.printStackTrace();
                Log.e("Nortezo", "onFailure: " + error.getMessage());
            }
        });
    }

    /**
     * Sends one request that adds or removes the listing as a favourite, keyed by mId from the
     * fetch. The server's reply decides the heart icon, because the request carries no intended
     * state.
     */
    private void favouriteProperty() {

        CommonFunctions.showProgressDialog(this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.FAVOURITE + mId;

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    Log.e("Nortezo", "favouriteProperty: " + response);
                    JSONObject mFav_Obj = new JSONObject(response);
                    String mStatus = mFav_Obj.optString("status");

                    if (mStatus.equalsIgnoreCase("SUCCESS")) {

                        String mMessage = mFav_Obj.optString("message");

                        // The icon follows the exact message text, compared ignoring case. Any
                        // other success message, such as one for removal, shows the empty heart.
                        // The message is then shown as a snack bar either way.
                        if (mMessage.equalsIgnoreCase("Added to favourites")) {
                            mIv_FavProperty.setImageResource(R.drawable.ic_favproperty);

                        } else {
                            mIv_FavProperty.setImageResource(R.drawable.ic_unfavproperty);
                        }

                        CommonFunctions.snack_bar(mParent_layout, mMessage, Snackbar.LENGTH_SHORT, PropertyDescriptionActivity.this);


                    } else {

                        String mErrorMessage = mFav_Obj.optString("error_message");

                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, PropertyDescriptionActivity.this);
                    }

                    // Runs after both status branches; the catch and onFailure remove the dialog
                    // on the other paths.
                    CommonFunctions.removeProgressDialog();

                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e("Nortezo", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                error.printStackTrace();
                Log.e("Nortezo", "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Local only; the result is not stored, and the map pin does not depend on it.
        boolean locationPermission = false;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.e("Req Code", "" + requestCode);

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:

                // An empty grantResults, as when the prompt is cancelled, shows nothing. Only the
                // first entry is read because onCreate requests a single permission.
                if (grantResults.length > 0) {
                    // When offline, the no-internet message is shown instead, whatever the user
                    // chose.
                    if (CommonFunctions.isOnline(this)) {
                        locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        if (!locationPermission) {
                            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.location_permission), Snackbar.LENGTH_SHORT, this);
                        }
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
                    }
                }

                break;
        }
    }

    /**
     * Fragments added by the booking button sit on the back stack, so back closes them one at a
     * time. With none open, the screen opens its origin as a new activity, chosen and cleared by
     * the same static flags as the back icon, and then finishes.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            if (HomeActivity.IS_HOME) {
                HomeActivity.IS_HOME = false;

                Intent intent = new Intent(PropertyDescriptionActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();

            } else if (FavouritesActivity.IS_FAVOURITE) {
                FavouritesActivity.IS_FAVOURITE = false;

                Intent intent = new Intent(PropertyDescriptionActivity.this, FavouritesActivity.class);
                startActivity(intent);
                finish();

            } else {
                Intent intent = new Intent(PropertyDescriptionActivity.this, SearchResultActivity.class);
                startActivity(intent);
                finish();
            }

        } else {
            // Pops only the top entry, which is the CheckAvailabilityFragment added last.
            getSupportFragmentManager().popBackStack();
        }
    }
}
