/*
 * Lets the user narrow a property search by location, stay dates, guest and bedroom counts, a
 * price range, room types and amenities, then posts those choices to the server and opens the
 * results screen with the returned data. onCreate restores the last submitted choices from shared
 * preferences and wires the controls. It then starts two GET requests whose handlers build the
 * room-type and amenity lists and mark the entries named in the saved selections. The same
 * preference keys are written by getFilterResults and cleared by the reset action, so each visit
 * opens with the state of the last submission or reset. The date fields are filled from a calendar
 * screen through onActivityResult, and the location field's right-hand icon fills in the city from
 * the device's location through onLocationChanged.
 */
package com.nortezo.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.adapter.FilterAmentiesAdapter;
import com.nortezo.adapter.FilterRoomTypesAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.CategoryModelClass;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for most controls, as the touch handler for the location field and
 * as a LocationListener; in this class onLocationChanged is called directly with a cached fix.
 */
public class PropertyFilterActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, LocationListener {

    private RecyclerView mRoomType_rv, mAmenties_rv;
    TextView mShowMore_tv, mTv_NoOfGuests, mAmentiesShowMore_tv, mTv_NoOfBedrooms;
    private CrystalRangeSeekbar mPriceRange_SeekBar;
    private TextView mMinValue_tv, mMaxValue_tv;

    FilterRoomTypesAdapter mRoomTypeAdapter;
    /**
     * Set to mRoomTypeList by reset and by getFilterResults, so it refers to the same list and is
     * not a copy.
     */
    List<CategoryModelClass> roomTypeList;

    FilterAmentiesAdapter mAmentiesAdapter;
    /**
     * Set to mAmentiesList in the same two places, so it also refers to the shared list.
     */
    List<CategoryModelClass> amentiesList;
    private SharedPreferenceEditor sharedPreferenceEditor;

    /**
     * String forms of the counts most recently written to the guest and bedroom TextViews by
     * setGuestsCount and setBedroomsCount.
     */
    String mStr_GuestsCount = "", mStr_BedroomsCount = "";
    /**
     * The plus and minus buttons change these counts. onCreate seeds them from the saved counts,
     * so the buttons continue from the restored number, and the minus handlers keep them at zero
     * or above.
     */
    int countGuests = 0, countBedrooms = 0;

    String mLocation;
    private RelativeLayout mParent_layout;
    EditText mLocation_et;
    private EditText mCheckIn_et, mCheckout_et;
    /**
     * Set from the first and last entries of the date list the calendar returns.
     */
    String mCheckinDate = "", mCheckoutDate = "";
    /**
     * Updated on every thumb move. The submission itself reads the price from mMinValue_tv and
     * mMaxValue_tv, which both range listeners keep current.
     */
    String mMinPrice = "", mMaxPrice = "";
    /**
     * Set only when the user releases a thumb.
     */
    String mMinFinalPrice = "", mMaxFinalPrice = "";
    Currency mCurrency;
    String mCurrencyCode = "";
    /**
     * Both date fields launch the calendar with this one code, so a result from either launch
     * fills both check-in and check-out.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Request code passed with the fine-location permission request raised from onTouch.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    private GoogleApiClient googleApiClient;
    /**
     * Request code handed to CommonFunctions.locationrequest; when that flow returns RESULT_OK,
     * onActivityResult reads a fix.
     */
    final int REQUEST_CHECK_SETTINGS = 3;
    /**
     * Lists behind the two RecyclerViews. The GET handlers append to them, and each entry carries
     * a name and a selected flag that reset clears and getFilterResults reads.
     */
    private ArrayList<CategoryModelClass> mRoomTypeList = new ArrayList<>();
    private ArrayList<CategoryModelClass> mAmentiesList = new ArrayList<>();
    /**
     * Names of the selected entries, rebuilt on each submission. Their toString form, such as
     * "[Studio, Villa]", is both saved and sent.
     */
    private ArrayList<String> mRoomTypeValueList = new ArrayList<>();
    private ArrayList<String> mAmenitiesValueList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_filter);

        // Loaded from the app's assets and applied only to the show-results button.
        Typeface mRegularTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-pro-book.ttf");
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        // Location passed in by the launching screen. It is the default text of the location field
        // and the value reset falls back to.
        mLocation = getIntent().getStringExtra("location");
        mParent_layout = (RelativeLayout)findViewById(R.id.parent_layout);
        ImageView mIv_Back = (ImageView)findViewById(R.id.iv_back);
        mLocation_et = (EditText)findViewById(R.id.et_location);
        Button mBtn_ShowResults = (Button)findViewById(R.id.btn_showfilterresults);
        mCheckIn_et = (EditText)findViewById(R.id.et_checkin);
        mCheckout_et = (EditText)findViewById(R.id.et_checkout);
        TextView mTv_Reset = (TextView)findViewById(R.id.tv_reset);
        ImageView mTv_AddGuests = (ImageView)findViewById(R.id.tv_addGuest);
        mTv_NoOfGuests = (TextView)findViewById(R.id.tv_noOfGuest);
        ImageView mTv_MinusGuests = (ImageView)findViewById(R.id.tv_minusGuest);
        ImageView mTv_AddBedroom = (ImageView)findViewById(R.id.tv_addBeds);
        mTv_NoOfBedrooms = (TextView)findViewById(R.id.tv_noOfBeds);
        ImageView mTv_MinusBedroom = (ImageView)findViewById(R.id.tv_minusBeds);
        mPriceRange_SeekBar = (CrystalRangeSeekbar)findViewById(R.id.priceRangeSeekBar);
        mRoomType_rv = (RecyclerView)findViewById(R.id.rv_roomtype);
        mAmenties_rv = (RecyclerView)findViewById(R.id.rv_amenities);
        mShowMore_tv = (TextView)findViewById(R.id.tv_showmore);
        mAmentiesShowMore_tv = (TextView)findViewById(R.id.tv_amenities_showmore);
        mMinValue_tv = (TextView)findViewById(R.id.tv_minAmount);
        mMaxValue_tv = (TextView)findViewById(R.id.tv_maxAmount);

        mBtn_ShowResults.setTypeface(mRegularTypeface);
        // Not focusable, so a tap opens the calendar through onClick rather than the keyboard.
        mCheckIn_et.setFocusable(false);
        mCheckout_et.setFocusable(false);

        // The intent's location is shown first and is then replaced by a saved location when one
        // exists.
        mLocation_et.setText(mLocation);

        // Each restore below runs only for a non-empty saved value, so after reset removes a key
        // the field keeps whatever it already shows.
        if(!sharedPreferenceEditor.getData("location").equalsIgnoreCase("")){
            mLocation_et.setText(sharedPreferenceEditor.getData("location"));
        }
        if (!sharedPreferenceEditor.getData("check_in").equalsIgnoreCase("")) {
            mCheckIn_et.setText(sharedPreferenceEditor.getData("check_in"));
        }
        if (!sharedPreferenceEditor.getData("check_out").equalsIgnoreCase("")) {
            mCheckout_et.setText(sharedPreferenceEditor.getData("check_out"));
        }
        if (!sharedPreferenceEditor.getData("guests_count").equalsIgnoreCase("")) {
            mTv_NoOfGuests.setText(sharedPreferenceEditor.getData("guests_count"));
            // Seeding the counter from the saved text lets plus and minus continue from it. A
            // saved value that is not an integer would throw NumberFormatException here.
            countGuests = Integer.parseInt(sharedPreferenceEditor.getData("guests_count"));
        }
        if (!sharedPreferenceEditor.getData("bedrooms_count").equalsIgnoreCase("")) {
            mTv_NoOfBedrooms.setText(sharedPreferenceEditor.getData("bedrooms_count"));
            countBedrooms = Integer.parseInt(sharedPreferenceEditor.getData("bedrooms_count"));
        }
        // Prices are restored only as a pair. The saved pair becomes both the bar's bounds and its
        // starting thumbs, so a saved 2000 and 9000 make the bar span 2000 to 9000 until reset
        // restores bounds of 0 and 15000.
        if (!sharedPreferenceEditor.getData("min_price").equalsIgnoreCase("") &&
                !sharedPreferenceEditor.getData("max_price").equalsIgnoreCase("")) {
            mMinValue_tv.setText(sharedPreferenceEditor.getData("min_price"));
            mMaxValue_tv.setText(sharedPreferenceEditor.getData("max_price"));
            mPriceRange_SeekBar.setMinValue(Float.parseFloat(sharedPreferenceEditor.getData("min_price")));
            mPriceRange_SeekBar.setMaxValue(Float.parseFloat(sharedPreferenceEditor.getData("max_price")));
            // The chained start values take effect through the final apply() call of the seekbar's
            // builder-style API.
            mPriceRange_SeekBar.setMinStartValue(Float.parseFloat(sharedPreferenceEditor.getData("min_price")))
                    .setMaxStartValue(Float.parseFloat(sharedPreferenceEditor.getData("max_price")))
                    .apply();
        }

        mIv_Back.setOnClickListener(this);
        mCheckIn_et.setOnClickListener(this);
        mCheckout_et.setOnClickListener(this);
        mShowMore_tv.setOnClickListener(this);
        mAmentiesShowMore_tv.setOnClickListener(this);
        mBtn_ShowResults.setOnClickListener(this);
        mTv_Reset.setOnClickListener(this);
        mLocation_et.setOnTouchListener(this);

        // Each tap raises the count by one and shows it, so 2 becomes 3.
        mTv_AddGuests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countGuests++;
                if (countGuests >= 0) {
                    setGuestsCount(countGuests);
                }
            }
        });
        // Decrements and clamps at zero, so tapping minus at 0 leaves 0 on screen rather than -1.
        mTv_MinusGuests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countGuests--;

                if (countGuests < 0) {
                    countGuests = 0;
                }

                if (countGuests >= 0) {
                    setGuestsCount(countGuests);
                }
            }
        });
        // Same pattern as the guest plus button, applied to the bedroom count.
        mTv_AddBedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countBedrooms++;
                if (countBedrooms >= 0) {
                    setBedroomsCount(countBedrooms);
                }
            }
        });
        // Same clamp at zero as the guest minus button.
        mTv_MinusBedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countBedrooms--;

                if (countBedrooms < 0) {
                    countBedrooms = 0;
                }

                if (countBedrooms >= 0) {
                    setBedroomsCount(countBedrooms);
                }
            }
        });
        // Fires while a thumb moves and keeps both labels showing the live values, which
        // getFilterResults later reads as the price bounds.
        mPriceRange_SeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                mMinPrice = String.valueOf(minValue);
                mMaxPrice = String.valueOf(maxValue);
                mMinValue_tv.setText(mMinPrice);
                mMaxValue_tv.setText(mMaxPrice);
            }
        });

        // Fires once when a thumb is released and writes the same labels, so the label text
        // matches the last position either way.
        mPriceRange_SeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                mMinFinalPrice = String.valueOf(minValue);
                mMaxFinalPrice = String.valueOf(maxValue);
                mMinValue_tv.setText(mMinFinalPrice);
                mMaxValue_tv.setText(mMaxFinalPrice);

                Log.e("CRS=>", "Min: "+mMinPrice+" & Max: "+mMaxPrice);
            }
        });

        // Both list requests run at the same time. Only getRoomTypes shows a progress dialog, and
        // only its handlers dismiss it.
        getRoomTypes();
        getAmenties();
    }

    @Override
    public void onClick(View v) {
        // Dispatches, by view id, the clicks from the controls registered with this in onCreate.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            // Both date fields open the same calendar; the returned range fills both fields at
            // once in onActivityResult.
            case R.id.et_checkin:
                Intent intentCheckin = new Intent(this, CalenderActivity.class);
                startActivityForResult(intentCheckin, REQUEST_CODE);
                break;

            case R.id.et_checkout:
                Intent intentCheckout = new Intent(this, CalenderActivity.class);
                startActivityForResult(intentCheckout, REQUEST_CODE);
                break;

            // Show more switches the list from its layout height to WRAP_CONTENT and hides the
            // link, so the list expands only once. The cast requires the RecyclerView's parent to
            // be a LinearLayout.
            case R.id.tv_showmore:
                mShowMore_tv.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRoomType_rv.getLayoutParams();
                params.width = LinearLayout.LayoutParams.FILL_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mRoomType_rv.setLayoutParams(params);
                break;

            // Same one-way expansion for the amenities list.
            case R.id.tv_amenities_showmore:
                mAmentiesShowMore_tv.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) mAmenties_rv.getLayoutParams();
                layoutparams.width = LinearLayout.LayoutParams.FILL_PARENT;
                layoutparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mAmenties_rv.setLayoutParams(layoutparams);
                break;

            // Submission reads the current widget text, saves it and then posts it.
            case R.id.btn_showfilterresults:
                getFilterResults();
                break;

            case R.id.tv_reset:
                // These are the same keys that onCreate restores and getFilterResults saves, so
                // removing them makes the next launch start unfiltered; the location goes back to
                // the search's own.
                sharedPreferenceEditor.saveData("location", mLocation);
                sharedPreferenceEditor.removeData("check_in");
                sharedPreferenceEditor.removeData("check_out");
                sharedPreferenceEditor.removeData("min_price");
                sharedPreferenceEditor.removeData("max_price");
                sharedPreferenceEditor.removeData("guests_count");
                sharedPreferenceEditor.removeData("bedrooms_count");
                sharedPreferenceEditor.removeData("list_room");
                sharedPreferenceEditor.removeData("List_amenities");

                // The widgets are set to match the cleared keys: the launch location, empty dates,
                // zero counts and the 0 to 15000 price bar.
                mLocation_et.setText(mLocation);
                mCheckIn_et.setText("");
                mCheckout_et.setText("");
                mTv_NoOfGuests.setText("0");
                mTv_NoOfBedrooms.setText("0");
                // The counters are zeroed as well, so the next plus tap shows 1 rather than the
                // old count plus one.
                countGuests = countBedrooms = 0;
                mPriceRange_SeekBar.setMinValue(0);
                mPriceRange_SeekBar.setMaxValue(15000);
                mPriceRange_SeekBar.setMinStartValue(0).setMaxStartValue(15000)
                        .apply();

                // Reset changes the selection flags in place in each list and then asks each
                // adapter to redraw; a list that has not loaded has no adapter yet.
                roomTypeList = mRoomTypeList;
                for (int i = 0; i < roomTypeList.size(); i++) {
                    CategoryModelClass singleitem = roomTypeList.get(i);
                    singleitem.setSelected(false);
                }
                if (mRoomTypeAdapter != null) {
                    mRoomTypeAdapter.notifyDataChanged();
                }

                amentiesList = mAmentiesList;
                for (int i = 0; i < amentiesList.size(); i++) {
                    CategoryModelClass singleitem = amentiesList.get(i);
                    singleitem.setSelected(false);
                }
                if (mAmentiesAdapter != null) {
                    mAmentiesAdapter.notifyDataChanged();
                }

                break;
        }
    }

    /**
     * The count is captured as a final parameter. When this is called from the UI thread, as the
     * click handlers do, runOnUiThread runs the update at once.
     */
    public void setGuestsCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStr_GuestsCount = String.valueOf(count);
                mTv_NoOfGuests.setText(mStr_GuestsCount);
            }
        });
    }

    /**
     * Bedroom counterpart of setGuestsCount, with the same threading behaviour.
     */
    public void setBedroomsCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStr_BedroomsCount = String.valueOf(count);
                mTv_NoOfBedrooms.setText(mStr_BedroomsCount);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar answers under REQUEST_CODE, the location-settings prompt under
        // REQUEST_CHECK_SETTINGS.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The first entry becomes check-in and the last becomes check-out, so [d1, d2, d3]
            // give d1 and d3. A single day puts the same date in both fields, and an empty list
            // leaves the earlier dates in place.
            ArrayList<String> selectedDates = data.getStringArrayListExtra("final_dates");
            for (int i = 0; i < selectedDates.size(); i++) {
                mCheckinDate = selectedDates.get(0);
                mCheckoutDate = selectedDates.get(selectedDates.size()-1);
            }
            mCheckIn_et.setText(mCheckinDate);
            mCheckout_et.setText(mCheckoutDate);
        }

        // After the user turns location on from the settings prompt, the last network fix is read
        // and passed to onLocationChanged. Either fine or coarse permission is enough here, and a
        // null fix is ignored there.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            getApplicationContext();
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                onLocationChanged(location);
            }
        }
    }

    /**
     * Fetches room-type names using a 30-second timeout and auth headers read from shared
     * preferences, then builds the list. Each handled branch (success, error status, bad JSON and
     * network failure) dismisses the progress dialog.
     */
    private void getRoomTypes() {
        CommonFunctions.showProgressDialog(PropertyFilterActivity.this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_ROOMTYPE;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        // AsyncHttpClient calls onSuccess for 2xx responses and onFailure otherwise, on the thread
        // that made the request. That is the UI thread here, so the handlers update views
        // directly.
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.i("Keepers", "roomtypes: " + response);
                try {
                    JSONObject mResponseObj = new JSONObject(response);
                    String mStatus = mResponseObj.optString("status");
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {
                        CommonFunctions.removeProgressDialog();
                        JSONArray mDataArr = mResponseObj.optJSONArray("data");
                        for (int i = 0; i < mDataArr.length(); i++) {
                            JSONObject mDataObj = mDataArr.optJSONObject(i);
                            String mCategory = mDataObj.optString("category_name");

                            final CategoryModelClass mCategoryModelClass = new CategoryModelClass(mCategory, false);
                            // Entries are appended, so a second call would add to any earlier
                            // content; onCreate calls this once per activity instance.
                            mRoomTypeList.add(mCategoryModelClass);
                        }
                        // Saved selections come back as List.toString text such as "[Studio,
                        // Villa]". The brackets are stripped, the text is split on commas, and
                        // each trimmed part is matched case-insensitively against the loaded
                        // names. A name that contains a comma is split and does not match.
                        if (!sharedPreferenceEditor.getData("list_room").equalsIgnoreCase("") &&
                                sharedPreferenceEditor.getData("list_room") != null) {
                            String[] mRoom_Arr = sharedPreferenceEditor.getData("list_room").replace("[", "").replace("]", "").split(",");
                            for (int k = 0; k < mRoom_Arr.length; k++) {
                                for (int j = 0; j < mRoomTypeList.size(); j++) {
                                    if (mRoomTypeList.get(j).getName().equalsIgnoreCase(mRoom_Arr[k].trim())) {
                                        mRoomTypeList.get(j).setSelected(true);
                                    }
                                }
                            }
                        }
                        // The adapter is created only after the selections are marked, so its
                        // first draw shows them. Reset redraws only when this field is non-null.
                        mRoomTypeAdapter = new FilterRoomTypesAdapter(PropertyFilterActivity.this, mRoomTypeList);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PropertyFilterActivity.this);
                        mRoomType_rv.setLayoutManager(mLayoutManager);
                        mRoomType_rv.setHasFixedSize(true);
                        mRoomType_rv.setItemAnimator(new DefaultItemAnimator());
                        mRoomType_rv.setAdapter(mRoomTypeAdapter);
                    } else {
                        CommonFunctions.removeProgressDialog();
                        String mErrorMessage = mResponseObj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, PropertyFilterActivity.this);
                    }
                } catch (JSONException e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.i("Keepers", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                Log.i("Keepers", "Exception: " + error.getMessage());
            }
        });
    }

    /**
     * Follows the same steps as getRoomTypes but reads amenities_name and the List_amenities key,
     * and shows no progress dialog of its own.
     */
    private void getAmenties() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_AMENTIES;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.i("Keepers", "amenities: " + response);
                try {
                    JSONObject mResponseObj = new JSONObject(response);
                    String mStatus = mResponseObj.optString("status");
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {
                        JSONArray mDataArr = mResponseObj.optJSONArray("data");
                        for (int i = 0; i < mDataArr.length(); i++) {
                            JSONObject mDataObj = mDataArr.optJSONObject(i);
                            String mCategory = mDataObj.optString("amenities_name");

                            final CategoryModelClass mCategoryModelClass = new CategoryModelClass(mCategory, false);
                            mAmentiesList.add(mCategoryModelClass);
                        }
                        // The key's capital L must match the one written in getFilterResults and
                        // removed by reset, or saved amenities will not be restored.
                        if (!sharedPreferenceEditor.getData("List_amenities").equalsIgnoreCase("") &&
                                sharedPreferenceEditor.getData("List_amenities") != null) {
                            String[] mAmenities_Arr = sharedPreferenceEditor.getData("List_amenities").replace("[", "").replace("]", "").split(",");
                            for (int i = 0; i < mAmenities_Arr.length; i++) {
                                for (int j = 0; j < mAmentiesList.size(); j++) {
                                    if (mAmentiesList.get(j).getName().equalsIgnoreCase(mAmenities_Arr[i].trim())) {
                                        mAmentiesList.get(j).setSelected(true);
                                    }
                                }
                            }
                        }
                        // As with room types, the adapter is built after marking so the restored
                        // choices are drawn, and reset checks it for null.
                        mAmentiesAdapter = new FilterAmentiesAdapter(PropertyFilterActivity.this, mAmentiesList);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PropertyFilterActivity.this);
                        mAmenties_rv.setLayoutManager(mLayoutManager);
                        mAmenties_rv.setHasFixedSize(true);
                        mAmenties_rv.setItemAnimator(new DefaultItemAnimator());
                        mAmenties_rv.setAdapter(mAmentiesAdapter);
                    } else {
                        String mErrorMessage = mResponseObj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, PropertyFilterActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("Keepers", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("Keepers", "Exception: " + error.getMessage());
            }
        });
    }

    /**
     * Collects every filter from the widgets, saves it for the next visit, posts it and opens the
     * results screen on SUCCESS. Saving happens before the request, so the values persist even if
     * the request fails.
     */
    private void getFilterResults() {
        // These locals shadow the fields of the same names. The field mLocation keeps the launch
        // location that reset uses.
        String mLocation = mLocation_et.getText().toString();
        String mCheckInDate = mCheckIn_et.getText().toString();
        String mCheckOutDate = mCheckout_et.getText().toString();
        // Counts and prices are sent exactly as shown, so three guests go as "3" and a lower bound
        // of 2000 goes as "2000".
        String mGuests = mTv_NoOfGuests.getText().toString();
        String mBedrooms = mTv_NoOfBedrooms.getText().toString();
        String mMinPrice = mMinValue_tv.getText().toString();
        String mMaxPrice = mMaxValue_tv.getText().toString();

        // The lists the adapters show; a list that has not loaded is empty, so nothing of it is
        // picked.
        roomTypeList = mRoomTypeList;
        amentiesList = mAmentiesList;

        //Room_Types
        mRoomTypeValueList.clear();
        for(int i = 0; i<roomTypeList.size(); i++){
            CategoryModelClass singleItem = roomTypeList.get(i);
            if(singleItem.isSelected()){
                String data = singleItem.getName();
                mRoomTypeValueList.add(data);
            }
        }

        //Amenities
        mAmenitiesValueList.clear();
        for(int i = 0; i<amentiesList.size(); i++){
            CategoryModelClass singleItem = amentiesList.get(i);
            if(singleItem.isSelected()){
                String data = singleItem.getName();
                mAmenitiesValueList.add(data);
            }
        }

        //Save Data in shared preference
        sharedPreferenceEditor.saveData("location", mLocation);
        sharedPreferenceEditor.saveData("check_in", mCheckInDate);
        sharedPreferenceEditor.saveData("check_out", mCheckOutDate);
        sharedPreferenceEditor.saveData("guests_count", mGuests);
        sharedPreferenceEditor.saveData("bedrooms_count", mBedrooms);
        sharedPreferenceEditor.saveData("min_price", mMinPrice);
        sharedPreferenceEditor.saveData("max_price", mMaxPrice);
        // Lists are stored as their toString text, the same format the GET handlers parse back.
        sharedPreferenceEditor.saveData("list_room", mRoomTypeValueList.toString());
        sharedPreferenceEditor.saveData("List_amenities", mAmenitiesValueList.toString());

        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.PROPERTY_FILTER;

        RequestParams params = new RequestParams();
        params.put("location", mLocation);
        params.put("from_date", mCheckInDate);
        params.put("to_date", mCheckOutDate);
        params.put("guest_count", mGuests);
        params.put("bedroom_count", mBedrooms);
        params.put("price_min", mMinPrice);
        params.put("price_max", mMaxPrice);
        // The lists are sent as that same bracketed text, such as "[Studio, Villa]", rather than
        // as repeated parameters.
        params.put("room_types", mRoomTypeValueList.toString());
        params.put("amenities", mAmenitiesValueList.toString());

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        // RequestParams are sent as a form-encoded POST body together with the same auth headers
        // as the GET requests.
        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.i("Keepers", "response: "+response);
                try {
                    JSONObject mResponseObj = new JSONObject(response);
                    String mStatus = mResponseObj.optString("status");
                    if(mStatus.equalsIgnoreCase("SUCCESS")){
                        CommonFunctions.removeProgressDialog();
                        // The data member is forwarded unparsed as a string under data_arr. This
                        // screen then finishes, so Back from the results does not return to it.
                        String mDataStr = mResponseObj.optString("data");
                        Intent mIntent = new Intent(PropertyFilterActivity.this, SearchResultActivity.class);
                        mIntent.putExtra("data_arr", mDataStr);
                        startActivity(mIntent);
                        finish();
                    } else {
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.i("Keepers", "JSONException: "+e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                Log.i("Keepers", "onFailure: "+error.getMessage());
            }
        });
    }

    /**
     * On ACTION_UP, a touch whose x lies within the right drawable's width of the field's right
     * edge counts as a tap on the locate icon. For example, a field ending at 1000 px with a 48 px
     * icon reacts to x of 952 or more. Such a touch is consumed; other touches return false so
     * normal editing proceeds. The field needs a right compound drawable because index 2 is read
     * with no null check.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getRawX() >= (mLocation_et.getRight() - mLocation_et.getCompoundDrawables()[2].getBounds().width())) {
                //detect location
                if (CommonFunctions.isOnline(this)) {
                    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
                    try {
                        // Without fine-location permission only the permission request is made;
                        // once it is granted, a later tap takes the else branch.
                        if (ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{mPermission},
                                    REQUEST_CODE_PERMISSION);
                        } else {
                            getApplicationContext();
                            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            boolean Network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                            // The cached network fix is used only when both GPS and network
                            // providers are enabled. Otherwise the location-settings request is
                            // raised, and its result arrives in onActivityResult.
                            if (GpsStatus == true && Network == true) {
                                onLocationChanged(location);
                            } else {
                                CommonFunctions.locationrequest(googleApiClient, this, REQUEST_CHECK_SETTINGS);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, PropertyFilterActivity.this);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse-geocodes the fix using the device locale and writes the first address's locality
     * into the location field. With no address, or on an I/O error, the field keeps its text.
     */
    @Override
    public void onLocationChanged(Location location) {
        // No last known location available
        if (location == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
            if (address.size() > 0) {
                mLocation_et.setText(address.get(0).getLocality());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The remaining LocationListener callbacks are left empty; this class gets fixes by calling
     * onLocationChanged itself.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Back clears SearchResultActivity.IS_FILTER, starts a new results screen and finishes this
     * one. The filters on screen are neither saved nor sent.
     */
    @Override
    public void onBackPressed() {
        SearchResultActivity.IS_FILTER = false;
        Intent intent = new Intent(PropertyFilterActivity.this, SearchResultActivity.class);
        startActivity(intent);
        finish();
    }
}
