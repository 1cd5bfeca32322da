/*
 * Loads the signed-in user's bookings with one GET request and shows them as two lists, past trips
 * and upcoming trips. onCreate wires the views and calls getMyTrips only when the device is
 * online; the reload icon calls it again without that check. getMyTrips clears the two shared
 * lists and reads the "instant_book" and "request_book" arrays. It hands each booking to
 * parsingPastTripData or parsingUpComingTripData by comparing its start date with the current
 * time, and each filled list then backs a new adapter. An empty result or a non-SUCCESS status
 * hides the lists and shows the explore layout instead.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.MyPastTripsAdapter;
import com.nortezo.adapter.MyUpComingTripsAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.TripDetailsModelClass;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MytripsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Supplies the authId and authToken request headers; assigned in onCreate before the first
     * getMyTrips call, which reads it.
     */
    private SharedPreferenceEditor sharedPreferenceEditor;

    /**
     * mExplore_Layout and mTrips_Layout are shown alternately: the trip lists after a response
     * with at least one booking, the explore layout after an empty or non-SUCCESS one.
     */
    private RelativeLayout mParent_layout, mExplore_Layout;
    private LinearLayout mTrips_Layout;
    /**
     * Hidden along with the trip lists after an empty or non-SUCCESS response and shown again
     * after a non-empty one.
     */
    ImageView mReload_iv;

    /**
     * Filled only by parsingPastTripData and handed as the same list object to MyPastTripsAdapter;
     * getMyTrips clears it before each request so a reload does not append the same trips twice.
     */
    private ArrayList<TripDetailsModelClass> mPastTripList = new ArrayList<>();
    /**
     * Upcoming counterpart of mPastTripList, filled only by parsingUpComingTripData and cleared by
     * getMyTrips.
     */
    private ArrayList<TripDetailsModelClass> mUpComingTripList = new ArrayList<>();

    public static boolean IS_PAYMENT = false;
    /**
     * Each RecyclerView gets a new layout manager and adapter on every successful non-empty load.
     */
    RecyclerView mMyUpComingTrips_rv, mMyPastTrips_rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytrips);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(MytripsActivity.this);

        // Loaded from the app's assets and applied only to the explore button.
        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-black.ttf");

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mReload_iv = (ImageView) findViewById(R.id.iv_reload);
        Button mExplore_btn = (Button) findViewById(R.id.btn_explore);
        mMyUpComingTrips_rv = (RecyclerView) findViewById(R.id.myUpComingTrips_rv);
        mMyPastTrips_rv = (RecyclerView) findViewById(R.id.myPastTrips_rv);
        mExplore_Layout = (RelativeLayout) findViewById(R.id.layout_explore);
        mTrips_Layout = (LinearLayout) findViewById(R.id.trips_layout);

        mBack_iv.setOnClickListener(this);
        mReload_iv.setOnClickListener(this);
        mExplore_btn.setOnClickListener(this);
        mExplore_btn.setTypeface(mBoldTypeface);


        // Without a connection no request is made and the layout stays as inflated, with only a
        // snackbar shown.
        if (CommonFunctions.isOnline(MytripsActivity.this))
            getMyTrips();
        else
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
    }

    @Override
    public void onClick(View v) {
        // Back and explore both open HomeActivity and finish this activity, so it does not stay
        // beneath HomeActivity on the back stack.
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent(MytripsActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_reload:
                // The old lists are hidden while the reload runs and become visible again only if
                // the new response holds bookings; a failed request or an exception leaves them
                // hidden.
                if (mTrips_Layout.getVisibility() == View.VISIBLE) {
                    mTrips_Layout.setVisibility(View.GONE);
                }
                getMyTrips();
                break;
            case R.id.btn_explore:
                Intent mExploreIntent = new Intent(MytripsActivity.this, HomeActivity.class);
                startActivity(mExploreIntent);
                finish();
                break;
        }
    }

    /**
     * Fetches the trips and rebuilds both lists and adapters. The progress dialog shown first is
     * removed on every exit path: after the status branches, in the catch block and in onFailure.
     */
    private void getMyTrips() {

        CommonFunctions.showProgressDialog(MytripsActivity.this);

        mPastTripList.clear();
        mUpComingTripList.clear();

        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, so 30000 allows 30 seconds.
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_MY_TRIPS;
        // clientId is a fixed value, while authId and authToken come from the stored session
        // values.
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform's default charset before being parsed as
                // JSON.
                String response = new String(responseBody);
                Log.e("TripStay", "trip: " + response);
                try {
                    JSONObject mResponse_Obj = new JSONObject(response);
                    String mStatus = mResponse_Obj.optString("status");
                    // equalsIgnoreCase means "success" in any letter case counts as a success.
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {
                        JSONArray mInstantArr = mResponse_Obj.optJSONArray("instant_book");
                        // Both arrays must be present: if either key is missing, optJSONArray
                        // returns null, the length check below throws, and control goes to the
                        // catch block, which only removes the dialog.
                        JSONArray mRequestArr = mResponse_Obj.optJSONArray("request_book");

                        // One booking in either array is enough to show the lists; both empty
                        // shows the explore layout.
                        if (mInstantArr.length() > 0 || mRequestArr.length() > 0) {
                            mTrips_Layout.setVisibility(View.VISIBLE);
                            mReload_iv.setVisibility(View.VISIBLE);
                            mExplore_Layout.setVisibility(View.GONE);

                            // First of four passes: the past-trip passes run over both arrays
                            // before the upcoming-trip passes, and each pass re-parses the dates.
                            for (int i = 0; i < mInstantArr.length(); i++) {
                                JSONObject mInstant_Obj = mInstantArr.optJSONObject(i);
                                String mStartDate = mInstant_Obj.optString("start_date");
                                // start_date must match yyyy/MM/dd HH:mm:ss. A mismatch throws
                                // ParseException, which abandons the rest of the response in the
                                // catch block below. Formatting the current time and parsing it
                                // back drops its milliseconds, so 10:15:30.750 is compared as
                                // 10:15:30.000.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                                String currentdate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
                                Date mCurrentdate = simpleDateFormat2.parse(currentdate);
                                Date startDate = simpleDateFormat.parse(mStartDate);
                                // The test is strict: a booking whose start equals the current
                                // second goes into neither list, because the upcoming test below
                                // is strict as well.
                                if (mCurrentdate.after(startDate)) {
                                    parsingPastTripData(mInstant_Obj, simpleDateFormat, startDate);
                                }
                            }
                            for (int i = 0; i < mRequestArr.length(); i++) {
                                JSONObject mRequest_Obj = mRequestArr.optJSONObject(i);
                                String mStartDate = mRequest_Obj.optString("start_date");
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                                String currentdate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
                                Date mCurrentdate = simpleDateFormat2.parse(currentdate);
                                Date startDate = simpleDateFormat.parse(mStartDate);
                                // startDate.before(mCurrentdate) is the same test as
                                // mCurrentdate.after(startDate) used for instant bookings.
                                if (startDate.before(mCurrentdate)) {
                                    parsingPastTripData(mRequest_Obj, simpleDateFormat, startDate);
                                }
                            }

                            // Built only after both past passes, so the list holds past instant
                            // bookings first, then past request bookings, each in server order.
                            MyPastTripsAdapter myPastTripsAdapter = new MyPastTripsAdapter(MytripsActivity.this, mPastTripList);
                            RecyclerView.LayoutManager mPastTripLayoutManager = new LinearLayoutManager(MytripsActivity.this);
                            mMyPastTrips_rv.setLayoutManager(mPastTripLayoutManager);
                            mMyPastTrips_rv.setHasFixedSize(true);
                            mMyPastTrips_rv.setItemAnimator(new DefaultItemAnimator());
                            mMyPastTrips_rv.setAdapter(myPastTripsAdapter);

                            for (int i = 0; i < mInstantArr.length(); i++) {
                                JSONObject mInstant_Obj = mInstantArr.optJSONObject(i);
                                String mStartDate = mInstant_Obj.optString("start_date");
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                                String currentdate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
                                Date mCurrentdate = simpleDateFormat2.parse(currentdate);
                                Date startDate = simpleDateFormat.parse(mStartDate);
                                // For example, a booking starting one minute after the current
                                // time is upcoming, while one that started a minute ago was
                                // already taken by the past passes.
                                if (mCurrentdate.before(startDate)) {
                                    parsingUpComingTripData(mInstant_Obj, simpleDateFormat, startDate);
                                }
                            }
                            for (int i = 0; i < mRequestArr.length(); i++) {
                                JSONObject mRequest_Obj = mRequestArr.optJSONObject(i);
                                String mStartDate = mRequest_Obj.optString("start_date");
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                                String currentdate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
                                Date mCurrentdate = simpleDateFormat2.parse(currentdate);
                                Date startDate = simpleDateFormat.parse(mStartDate);
                                // The same strict comparison as for instant bookings, written from
                                // the start date's side.
                                if (startDate.after(mCurrentdate)) {
                                    parsingUpComingTripData(mRequest_Obj, simpleDateFormat, startDate);
                                }
                            }

                            // Built after both upcoming passes, so instant bookings come before
                            // request bookings here too.
                            MyUpComingTripsAdapter myUpComingTripsAdapter = new MyUpComingTripsAdapter(MytripsActivity.this, mUpComingTripList);
                            RecyclerView.LayoutManager mUpComingTripLayoutManager = new LinearLayoutManager(MytripsActivity.this);
                            mMyUpComingTrips_rv.setLayoutManager(mUpComingTripLayoutManager);
                            mMyUpComingTrips_rv.setHasFixedSize(true);
                            mMyUpComingTrips_rv.setItemAnimator(new DefaultItemAnimator());
                            mMyUpComingTrips_rv.setAdapter(myUpComingTripsAdapter);

                        } else {
                            // The server reported success but returned no bookings in either
                            // array.
                            mTrips_Layout.setVisibility(View.GONE);
                            mReload_iv.setVisibility(View.GONE);
                            mExplore_Layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mTrips_Layout.setVisibility(View.GONE);
                        mReload_iv.setVisibility(View.GONE);
                        mExplore_Layout.setVisibility(View.VISIBLE);

                        // optString returns an empty string when error_message is absent, so the
                        // snackbar can then appear without text.
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, MytripsActivity.this);
                    }
                    // Reached after either status branch; an exception thrown earlier skips it,
                    // which is why the catch block removes the dialog too.
                    CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    // Covers JSON errors, a missing array and start-date ParseExceptions; no
                    // message reaches the user, and the lists may hold only the trips parsed
                    // before the error.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.i("TripStay", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No message is shown to the user here; the lists and layouts keep whatever state
                // they were in.
                CommonFunctions.removeProgressDialog();
                Log.i("TripStay", "onFailure: " + error.getMessage());
            }
        });
    }

    /**
     * Maps one booking object to a TripDetailsModelClass and appends it to mPastTripList. Missing
     * string keys become empty strings through optString. startDate comes already parsed from the
     * caller, and end_date is parsed with the same yyyy/MM/dd formatter.
     */
    private void parsingPastTripData(JSONObject mObject, SimpleDateFormat simpleDateFormat,Date startDate) {
        TripDetailsModelClass tripDetailsModelClass = new TripDetailsModelClass();
        tripDetailsModelClass.setmID(mObject.optString("id"));
        tripDetailsModelClass.setmBooking_id(mObject.optString("booking_id"));
        tripDetailsModelClass.setmBooking_status(mObject.optString("booking_status"));
        tripDetailsModelClass.setmIs_instant(mObject.optString("is_instant"));
        tripDetailsModelClass.setmCancellation_policy(mObject.optString("cancellation_policy"));
        tripDetailsModelClass.setmTitle(mObject.optString("title"));
        tripDetailsModelClass.setmLat(mObject.optString("lat"));
        tripDetailsModelClass.setmLng(mObject.optString("lng"));
        tripDetailsModelClass.setmLocation(mObject.optString("location"));
        tripDetailsModelClass.setmPropertyID(mObject.optString("property_id"));
        // A missing "images" object leaves the trip without an image.
        JSONObject mImages = mObject.optJSONObject("images");
        tripDetailsModelClass.setmPropertyImage(mImages == null ? "" : mImages.optString("image_url"));
        tripDetailsModelClass.setmOwnerImage(mObject.optString("owner_image"));
        // The name is "first last": with owner_fname "A" and owner_lname "B" it is "A B", and with
        // both missing it is a single space.
        tripDetailsModelClass.setmOwnerName(mObject.optString("owner_fname").concat(" ").concat(mObject.optString("owner_lname")));
        tripDetailsModelClass.setmOwnerPhone(mObject.optString("phone"));
        tripDetailsModelClass.setmCheckinTime(mObject.optString("check_in"));
        tripDetailsModelClass.setmCheckoutTime(mObject.optString("check_out"));

        String mEndDate = mObject.optString("end_date");
        try {
            // android.text.format.DateFormat formats with the device locale, so MMM gives a
            // localized short month name; in an English locale the fifth of January becomes "Jan
            // 05, " followed by the four-digit year.
            String startDateString = (String) DateFormat.format("dd", startDate);
            String startMonthString = (String) DateFormat.format("MMM", startDate);
            String startYear = (String) DateFormat.format("yyyy", startDate);

            String mStart_Date = startMonthString.concat(" ").concat(startDateString).concat(", ").concat(startYear);
            tripDetailsModelClass.setmStartDate(mStart_Date);

            // If end_date fails to parse, the catch below keeps the start date already set, leaves
            // the end date unset, and the trip is still added.
            Date endDate = simpleDateFormat.parse(mEndDate);
            String endDateString = (String) DateFormat.format("dd", endDate);
            String endMonthString = (String) DateFormat.format("MMM", endDate);
            String endYear = (String) DateFormat.format("yyyy", endDate);
            String mEnd_Date = endMonthString.concat(" ").concat(endDateString).concat(", ").concat(endYear);
            tripDetailsModelClass.setmEndDate(mEnd_Date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Appended in the order the caller visits bookings; the adapter shows them in this order.
        mPastTripList.add(tripDetailsModelClass);
    }

    /**
     * Same mapping as parsingPastTripData but appends to mUpComingTripList; any change to the
     * field mapping has to be made in both methods so the two lists stay consistent.
     */
    private void parsingUpComingTripData(JSONObject mObject, SimpleDateFormat simpleDateFormat, Date startDate) {
        TripDetailsModelClass tripDetailsModelClass = new TripDetailsModelClass();
        tripDetailsModelClass.setmID(mObject.optString("id"));
        tripDetailsModelClass.setmBooking_id(mObject.optString("booking_id"));
        tripDetailsModelClass.setmBooking_status(mObject.optString("booking_status"));
        tripDetailsModelClass.setmIs_instant(mObject.optString("is_instant"));
        tripDetailsModelClass.setmCancellation_policy(mObject.optString("cancellation_policy"));
        tripDetailsModelClass.setmTitle(mObject.optString("title"));
        tripDetailsModelClass.setmLat(mObject.optString("lat"));
        tripDetailsModelClass.setmLng(mObject.optString("lng"));
        tripDetailsModelClass.setmLocation(mObject.optString("location"));
        tripDetailsModelClass.setmPropertyID(mObject.optString("property_id"));
        // A missing "images" object gives an empty image URL rather than an exception.
        JSONObject mImages = mObject.optJSONObject("images");
        tripDetailsModelClass.setmPropertyImage(mImages == null ? "" : mImages.optString("image_url"));
        tripDetailsModelClass.setmOwnerImage(mObject.optString("owner_image"));
        tripDetailsModelClass.setmOwnerName(mObject.optString("owner_fname").concat(" ").concat(mObject.optString("owner_lname")));
        tripDetailsModelClass.setmOwnerPhone(mObject.optString("phone"));
        tripDetailsModelClass.setmCheckinTime(mObject.optString("check_in"));
        tripDetailsModelClass.setmCheckoutTime(mObject.optString("check_out"));

        String mEndDate = mObject.optString("end_date");
        try {
            String startDateString = (String) DateFormat.format("dd", startDate);
            String startMonthString = (String) DateFormat.format("MMM", startDate);
            String startYear = (String) DateFormat.format("yyyy", startDate);

            String mStart_Date = startMonthString.concat(" ").concat(startDateString).concat(", ").concat(startYear);
            tripDetailsModelClass.setmStartDate(mStart_Date);

            // As in the past-trip version, an unparsable end_date leaves only the end date unset
            // and the trip is still listed.
            Date endDate = simpleDateFormat.parse(mEndDate);
            String endDateString = (String) DateFormat.format("dd", endDate);
            String endMonthString = (String) DateFormat.format("MMM", endDate);
            String endYear = (String) DateFormat.format("yyyy", endDate);
            String mEnd_Date = endMonthString.concat(" ").concat(endDateString).concat(", ").concat(endYear);
            tripDetailsModelClass.setmEndDate(mEnd_Date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        mUpComingTripList.add(tripDetailsModelClass);
    }

    @Override
    public void onBackPressed() {
        // System back does the same as the back icon: it opens HomeActivity and finishes this
        // activity.
        Intent intent = new Intent(MytripsActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
