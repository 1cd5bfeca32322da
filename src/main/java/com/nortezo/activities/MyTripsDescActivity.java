/*
 * Shows one booked trip using values passed in the launching Intent: property photo, title,
 * check-in and check-out times in 12-hour form, dates, owner, address, cancellation policy and a
 * map marker. onCreate copies every extra into a string field, and setValues fills the views from
 * those fields; onMapReady later parses the same latitude and longitude strings. setValues picks
 * the status button's label from the status code and the instant flag. onClick later reads that
 * label back to decide whether to call the cancel or refund endpoint or to open the invoice.
 * Booking details and the invoice use one fragment, told apart by the static FOR_PAYMENT flag, and
 * back navigation pops that fragment before returning to the trips list.
 */
package com.nortezo.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.fragment.BookingDetailsFragment;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as both the map-ready callback and the shared click listener, so one onClick switch serves
 * every tappable view registered in onCreate.
 */
public class MyTripsDescActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {
    private ImageView mBack_iv, mProperty_iv, mMap_Overview, mCall_iv, mMessage_iv;
    private CircleImageView mOwnerImage_iv;
    private TextView mPropertyTitle_tv, mCheckinTime_tv, mCheckoutTime_tv, mFromDate_tv, mToDate_tv, mPropertyAddress_tv, mOwnerName_tv, mPolicy_type_tv;
    private LinearLayout mLayout_Address, mLayout_BookingDetails;
    private Button mStatus_btn;

    /**
     * Raw string extras copied from the Intent in onCreate. They stay strings and are parsed only
     * where needed, such as the coordinates in onMapReady and the times in setValues.
     */
    private String mId,mLng, mLat, mLocation, mPropertyImage, mTitle, mCheckinTime, mCheckoutTime, mFromDate, mToDate, mOwnerPic, mStatus, mOwnerName, mOwnerPhone, mPropertyID, mIs_instant, mCancellation_policy;
    private GoogleMap mMap;
    SharedPreferenceEditor sharedPreferenceEditor;
    private RelativeLayout mParent_layout;
    /**
     * Tags the location permission request so onRequestPermissionsResult can recognise the answer
     * to its own request.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    /**
     * Booking id used both as the last URL segment for the cancel and refund calls and as the id
     * argument of the booking details fragment.
     */
    private String mBooking_id;
    /**
     * Public and static, so it is shared by every instance and readable outside this class. The
     * details row sets it to false and the invoice label sets it to true, each just before
     * BookingDetailsFragment is committed.
     */
    public static boolean FOR_PAYMENT = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trips_desc);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);

        // Loaded from assets and applied only to the status button.
        Typeface mBoldTypeface=Typeface.createFromAsset(getAssets(),"lineto-circular-black.ttf");

        // The location permission is asked for only while online. When offline, the user sees the
        // no-internet snackbar instead and no request is made.
        if (CommonFunctions.isOnline(this)) {
            String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            try {
                // Requests only when the permission is not already granted, so a later launch
                // after granting shows no dialog; the answer arrives in
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map callback is delivered on the main thread after onCreate returns, so mLat and
        // mLng, which are read further below, are already set when onMapReady parses them.
        mapFragment.getMapAsync(this);
        mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mMap_Overview = (ImageView) findViewById(R.id.map_overview);
        mProperty_iv = (ImageView) findViewById(R.id.iv_propertyImage);
        mCall_iv = (ImageView) findViewById(R.id.iv_call);
        mMessage_iv = (ImageView) findViewById(R.id.iv_message);
        mOwnerImage_iv = (CircleImageView) findViewById(R.id.iv_propertyOwnerImage);
        mPropertyTitle_tv = (TextView) findViewById(R.id.tv_title);
        mCheckinTime_tv = (TextView) findViewById(R.id.tv_checkinTime);
        mCheckoutTime_tv = (TextView) findViewById(R.id.tv_checkoutTime);
        mFromDate_tv = (TextView) findViewById(R.id.tv_fromDate);
        mToDate_tv = (TextView) findViewById(R.id.tv_toDate);
        mOwnerName_tv = (TextView) findViewById(R.id.tv_ownerName);
        mPropertyAddress_tv = (TextView) findViewById(R.id.tv_address);
        mPolicy_type_tv = (TextView) findViewById(R.id.tv_policy_type);
        mLayout_Address = (LinearLayout) findViewById(R.id.ll_address);
        mLayout_BookingDetails = (LinearLayout) findViewById(R.id.ll_booking_details);
        mStatus_btn = (Button) findViewById(R.id.btn_status);
        mStatus_btn.setTypeface(mBoldTypeface);

        mBack_iv.setOnClickListener(this);
        mMap_Overview.setOnClickListener(this);
        mCall_iv.setOnClickListener(this);
        mMessage_iv.setOnClickListener(this);
        // The address row and the map thumbnail share one case in onClick, and both open the full
        // map with the same coordinates.
        mLayout_Address.setOnClickListener(this);
        mLayout_BookingDetails.setOnClickListener(this);
        mStatus_btn.setOnClickListener(this);

        // getStringExtra yields null for a missing key, which the text views below show as empty
        // text; the status switches in setValues need mIs_instant and mStatus to be present.
        mId = getIntent().getStringExtra("id");
        mLat = getIntent().getStringExtra("lat");
        mLng = getIntent().getStringExtra("lng");
        mLocation = getIntent().getStringExtra("location");
        mPropertyImage = getIntent().getStringExtra("property_image");
        mTitle = getIntent().getStringExtra("title");
        mCheckinTime = getIntent().getStringExtra("checkin_time");
        mCheckoutTime = getIntent().getStringExtra("checkout_time");
        mFromDate = getIntent().getStringExtra("from_date");
        mToDate = getIntent().getStringExtra("to_date");
        mOwnerPic = getIntent().getStringExtra("profile_pic");
        mOwnerName = getIntent().getStringExtra("owner_name");
        mOwnerPhone = getIntent().getStringExtra("owner_phone");
        mPropertyID = getIntent().getStringExtra("property_id");
        mStatus = getIntent().getStringExtra("status");
        mIs_instant = getIntent().getStringExtra("is_instant");
        mBooking_id = getIntent().getStringExtra("booking_id");
        mCancellation_policy = getIntent().getStringExtra("cancellation_policy");

        // Runs last so that every field it reads has already been filled from the Intent.
        setValues();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // Null or non-numeric coordinates throw here and are caught below, leaving the map
            // with no marker and its default camera.
            double mLatitude = Double.parseDouble(mLat);
            double mLongitude = Double.parseDouble(mLng);
            mMap.addMarker(new MarkerOptions().position(new LatLng(mLatitude,mLongitude)).title(mLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maploc)));
            // The camera first jumps to the marker and only then animates a zoom to level 12, so
            // the zoom happens around the property rather than the default position.
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(mLatitude,mLongitude));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setValues() {
        // Glide loads both images asynchronously, so these views fill in after this method
        // returns.
        Glide.with(this).load(mPropertyImage).into(mProperty_iv);
        mPropertyTitle_tv.setText(mTitle);
        try {
            // The check-in time arrives as 24-hour HH:mm. For example, 14:30 is parsed and
            // reformatted as 02:30 PM, with the AM/PM marker following the default locale, then
            // prefixed with the check-in label and a space.
            String mTime24Hours = mCheckinTime;
            SimpleDateFormat mSimpleDateFormat24Hours = new SimpleDateFormat("HH:mm");
            SimpleDateFormat mSimpleDateFormat12Hours = new SimpleDateFormat("hh:mm a");
            Date mDate = mSimpleDateFormat24Hours.parse(mTime24Hours);
            String mCheckin_Time = mSimpleDateFormat12Hours.format(mDate);
            mCheckinTime_tv.setText(getResources().getString(R.string.check_in).concat(" ").concat(mCheckin_Time));
        } catch (Exception e) {
            // A malformed or null time is only logged, leaving the check-in view with its layout
            // text; the remaining fields are still filled.
            e.printStackTrace();
        }
        try {
            // The same conversion for check-out, kept in its own try so that a bad check-in time
            // does not stop it; for example, 09:00 becomes 09:00 AM.
            String mTime24Hours = mCheckoutTime;
            SimpleDateFormat mSimpleDateFormat24Hours = new SimpleDateFormat("HH:mm");
            SimpleDateFormat mSimpleDateFormat12Hours = new SimpleDateFormat("hh:mm a");
            Date mDate = mSimpleDateFormat24Hours.parse(mTime24Hours);
            String mCheckout_Time = mSimpleDateFormat12Hours.format(mDate);
            mCheckoutTime_tv.setText(getResources().getString(R.string.check_out).concat(" ").concat(mCheckout_Time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFromDate_tv.setText(mFromDate);
        mToDate_tv.setText(mToDate);
        Glide.with(this).load(mOwnerPic).into(mOwnerImage_iv);
        mOwnerName_tv.setText(mOwnerName);
        mPropertyAddress_tv.setText(mLocation);
        mPolicy_type_tv.setText(mCancellation_policy);

        // The booking status code decides the label, and so the action, of the status button
        if (mIs_instant.equals("0")) {
            // For non-instant bookings, status 1 waits for the owner and status 2 offers the
            // invoice. Codes 7, 9 and 10 all read as trip completed, and any unlisted code leaves
            // the button with its layout text.
            switch (mStatus) {
                case "1":
                    mStatus_btn.setText(getResources().getString(R.string.waiting_owner_confirmation));
                    break;
                case "2":
                    mStatus_btn.setText(getResources().getString(R.string.view_invoice));
                    break;
                case "3":
                    mStatus_btn.setText(getResources().getString(R.string.cancel_trip));
                    break;
                case "4":
                    mStatus_btn.setText(getResources().getString(R.string.expired));
                    break;
                case "5":
                    mStatus_btn.setText(getResources().getString(R.string.cancelled_by_owner));
                    break;
                case "6":
                    mStatus_btn.setText(getResources().getString(R.string.cancelled_by_you));
                    break;
                case "7":
                    mStatus_btn.setText(getResources().getString(R.string.trip_completed));
                    break;
                case "8":
                    mStatus_btn.setText(getResources().getString(R.string.refund_security_deposit));
                    break;
                case "9":
                    mStatus_btn.setText(getResources().getString(R.string.trip_completed));
                    break;
                case "10":
                    mStatus_btn.setText(getResources().getString(R.string.trip_completed));
                    break;
                case "11":
                    mStatus_btn.setText(getResources().getString(R.string.refund_request_sent));
                    break;
                case "12":
                    mStatus_btn.setText(getResources().getString(R.string.refund_received));
                    break;
                default:
                    break;
            }
        } else {
            // For instant bookings, codes 1, 2 and 3 all offer cancellation, unlike the
            // non-instant branch; codes 4 to 12 map to the same labels in both branches.
            switch (mStatus) {
                case "1":
                    mStatus_btn.setText(getResources().getString(R.string.cancel_trip));
                    break;
                case "2":
                    mStatus_btn.setText(getResources().getString(R.string.cancel_trip));
                    break;
                case "3":
                    mStatus_btn.setText(getResources().getString(R.string.cancel_trip));
                    break;
                case "4":
                    mStatus_btn.setText(getResources().getString(R.string.expired));
                    break;
                case "5":
                    mStatus_btn.setText(getResources().getString(R.string.cancelled_by_owner));
                    break;
                case "6":
                    mStatus_btn.setText(getResources().getString(R.string.cancelled_by_you));
                    break;
                case "7":
                    mStatus_btn.setText(getResources().getString(R.string.trip_completed));
                    break;
                case "8":
                    mStatus_btn.setText(getResources().getString(R.string.refund_security_deposit));
                    break;
                case "9":
                    mStatus_btn.setText(getResources().getString(R.string.trip_completed));
                    break;
                case "10":
                    mStatus_btn.setText(getResources().getString(R.string.trip_completed));
                    break;
                case "11":
                    mStatus_btn.setText(getResources().getString(R.string.refund_request_sent));
                    break;
                case "12":
                    mStatus_btn.setText(getResources().getString(R.string.refund_received));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);
        boolean mFine_Location_Permission = false;
        // Only the answer to this screen's own request with at least one result is handled. An
        // empty result array, which the platform delivers when a request is interrupted, is
        // ignored.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            // While offline, the no-internet message takes priority and the grant result is not
            // checked.
            if (CommonFunctions.isOnline(this)) {
                mFine_Location_Permission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (!mFine_Location_Permission) {
                    // A denial is only reported, because placing the map marker in onMapReady does
                    // not check this permission.
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.location_permission), Snackbar.LENGTH_SHORT, this);
                }
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow starts a fresh trips list and finishes this screen without consulting
            // the back stack. onBackPressed, by contrast, first closes any open fragment.
            case R.id.iv_back:
                Intent intent = new Intent(this, MytripsActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_call:
                // ACTION_DIAL only pre-fills the dialer with the owner's number and leaves placing
                // the call to the user, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                String phoneNumber = "tel:".concat(mOwnerPhone);
                callIntent.setData(Uri.parse(phoneNumber));
                startActivity(callIntent);
                break;
            case R.id.ll_address:
            case R.id.map_overview:
                // Passes the raw coordinate strings and the location, the latter under the key
                // loc, to the full-screen map.
                Intent intentMapOverview = new Intent(this, DescPropertyMapActivity.class);
                intentMapOverview.putExtra("lat", mLat);
                intentMapOverview.putExtra("lng", mLng);
                intentMapOverview.putExtra("loc", mLocation);
                startActivity(intentMapOverview);
                break;
            case R.id.iv_message:
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the inbox is left as the new base of the task.
                Intent messageIntent = new Intent(this, InboxActivity.class);
                messageIntent.putExtra("from_trips", "1");
                startActivity(messageIntent);
                finishAffinity();
                break;
            case R.id.ll_booking_details:
                // Reset to false because an earlier invoice tap may have left the static flag set
                // to true.
                FOR_PAYMENT = false;
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Bundle mBundle = new Bundle();
                mBundle.putString("id", mBooking_id);
                BookingDetailsFragment bookingDetailsFragment = new BookingDetailsFragment();
                bookingDetailsFragment.setArguments(mBundle);
                // Placed in fragmentContainer over this screen and added to the back stack, which
                // lets onBackPressed pop it instead of leaving the activity.
                ft.replace(R.id.fragmentContainer, bookingDetailsFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.btn_status:
                // The action is chosen by comparing the button's current label, set in setValues,
                // against string resources without regard to case. Labels such as expired or trip
                // completed match none of the branches and do nothing.
                if (mStatus_btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.cancel_trip))) {
                    if (CommonFunctions.isOnline(this)) {
                        getCancelTrip();
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
                    }
                } else if (mStatus_btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.refund_security_deposit))) {
                    if (CommonFunctions.isOnline(this)) {
                        getRequestRefundDeposit();
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
                    }
                } else if (mStatus_btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.view_invoice))) {
                    // Opens the same fragment as the details row; the only difference is that this
                    // flag is true.
                    FOR_PAYMENT = true;
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("id", mBooking_id);
                    BookingDetailsFragment mBookingDetailsFragment = new BookingDetailsFragment();
                    mBookingDetailsFragment.setArguments(dataBundle);
                    fragmentTransaction.replace(R.id.fragmentContainer, mBookingDetailsFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
        }

    }

    private void getCancelTrip() {
        // The progress dialog shown here is removed on every exit path of the handler: success,
        // server error, parse error and failure.
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
        // A GET with a 30-second timeout, whose URL is the base, the cancel path and the booking
        // id joined with no separator added.
        mAsyncHttpClient.setTimeout(30000);
        final String mUrl = CommonFunctions.BASEURL + CommonFunctions.CANCEL_TRIP + mBooking_id;
        mAsyncHttpClient.addHeader("clientId", "YOUR_CLIENT_ID");
        // The auth id and token are read from shared preferences under the keys authId and
        // authtoken and sent as request headers.
        mAsyncHttpClient.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        mAsyncHttpClient.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        mAsyncHttpClient.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset and must be a JSON object;
                // anything else throws and is handled by the catch below.
                String response = new String(responseBody);
                try {
                    Log.e("Keepers", "getCancelTrip: " + response);
                    JSONObject mResponse_Obj = new JSONObject(response);
                    // The status is compared without regard to case, so SUCCESS and success both
                    // count. Any other value, or a missing one, which optString returns as an
                    // empty string, takes the error branch.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {
                        String mMessage = mResponse_Obj.optString("message");
                        CommonFunctions.snack_bar(mParent_layout, mMessage, Snackbar.LENGTH_SHORT, MyTripsDescActivity.this);
                        // On success the user is sent to a freshly started trips list, and this
                        // screen finishes so that back does not return to the old status.
                        Intent intent = new Intent(MyTripsDescActivity.this, MytripsActivity.class);
                        startActivity(intent);
                        finish();
                        CommonFunctions.removeProgressDialog();
                    } else {
                        CommonFunctions.removeProgressDialog();
                        // optString returns an empty string when error_message is absent, so the
                        // snackbar may show no text.
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, MyTripsDescActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed response only logs the error and hides the dialog; the user sees
                    // no message.
                    Log.e("Keepers", "Exception: " + e.getMessage());
                    CommonFunctions.removeProgressDialog();
                }
            }

            // The library calls this for network errors, timeouts and non-2xx HTTP statuses alike;
            // neither statusCode nor responseBody is inspected.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure is logged, and the no-internet message asks the user to try again.
                Log.e("Keepers", "onFailure: " + error.getMessage());
                CommonFunctions.removeProgressDialog();
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, MyTripsDescActivity.this);

            }
        });
    }

    /**
     * Follows the same request and response flow as getCancelTrip, differing only in the endpoint
     * path and the log text. It is reached when the status button reads refund security deposit.
     */
    private void getRequestRefundDeposit() {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.setTimeout(30000);
        final String mUrl = CommonFunctions.BASEURL + CommonFunctions.REQUEST_REFUND_DEPOSIT + mBooking_id;
        mAsyncHttpClient.addHeader("clientId", "YOUR_CLIENT_ID");
        mAsyncHttpClient.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        mAsyncHttpClient.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        mAsyncHttpClient.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    Log.e("Keepers", "getRequestRefundDeposit: " + response);
                    JSONObject mResponse_Obj = new JSONObject(response);
                    // On success the trips list is reopened just as after a cancellation; any
                    // other status shows the server's error_message.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {
                        String mMessage = mResponse_Obj.optString("message");
                        CommonFunctions.snack_bar(mParent_layout, mMessage, Snackbar.LENGTH_SHORT, MyTripsDescActivity.this);
                        Intent intent = new Intent(MyTripsDescActivity.this, MytripsActivity.class);
                        startActivity(intent);
                        finish();
                        CommonFunctions.removeProgressDialog();
                    } else {
                        CommonFunctions.removeProgressDialog();
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, MyTripsDescActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Keepers", "Exception: " + e.getMessage());
                    CommonFunctions.removeProgressDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Keepers", "onFailure: " + error.getMessage());
                CommonFunctions.removeProgressDialog();
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, MyTripsDescActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Fragments opened from this screen are all added with addToBackStack, so a non-zero count
        // means one is showing, and it is popped first.
        FragmentManager manager = getSupportFragmentManager();
        int mStack_Count = manager.getBackStackEntryCount();
        if (mStack_Count == 0) {
            // With no fragment open, back goes to a new trips list rather than to whichever
            // activity launched this one, and this screen finishes.
            Intent intent = new Intent(this, MytripsActivity.class);
            startActivity(intent);
            finish();
        } else {
            manager.popBackStack();
        }
    }
}
