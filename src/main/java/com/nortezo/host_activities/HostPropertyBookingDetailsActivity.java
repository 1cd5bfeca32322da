/*
 * Shows one booking to a host, fetched by the id in the "booking_id" intent extra, and lets the
 * host invoice, call, text or email the traveller, view the payment breakdown or calendar, or
 * cancel. get_property_details fills the views and the contact fields that the click handlers read
 * later. The labels it sets drive behaviour: mTv_call's text decides what the invoice/call tile
 * does, and mCancel_Booking_tv's text decides whether cancelling is offered. Invoice and breakdown
 * fragments are pushed over R.id.fragmentContainer on the back stack, and back pops them before
 * returning to HostNavigationActivity.
 */
package com.nortezo.host_activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_fragment.HostBookingInvoiceFragment;
import com.nortezo.host_fragment.HostPaymentBreakdownFragment;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class HostPropertyBookingDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taken from the "booking_id" intent extra, appended to both request URLs and passed to the
     * invoice fragment; it stays empty if the extra is missing, and then nothing is fetched.
     */
    private String mBooking_id = "";
    /**
     * Filled from the booking details response; until it arrives these stay empty, so the call,
     * chat and email taps show a not-found snackbar instead of starting an intent.
     */
    private String mTraveller_mobile = "";
    private String mTraveller_email = "";
    /**
     * JSON text of the response's data object, handed to the payment breakdown fragment; empty
     * before the details load.
     */
    private String mBooking_data = "";
    private static final String TAG = "Keepers";
    private RelativeLayout mParent_layout;
    SharedPreferenceEditor sharedPreferenceEditor;
    TextView mFirst_name_tv, mProperty_details_tv, mTraveller_Name_tv, mTraveller_Location_tv,
            mReviews_tv, mCheck_In_Date_tv, mCheck_Out_Date_tv, mTv_call, mTotal_Payment_tv,
            mBooking_ID_tv, mCancel_Booking_tv;

    ImageView mTraveller_Profile_iv;
    RatingBar mRatingBar;
    private ImageView mCall_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_property_booking_details);

        // Supplies the auth values sent as request headers and the currency code prefixed to the
        // total.
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);

        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mFirst_name_tv = (TextView) findViewById(R.id.tv_f_name);
        mProperty_details_tv = (TextView) findViewById(R.id.tv_property_details);
        mTraveller_Profile_iv = (ImageView) findViewById(R.id.iv_traveller_image);
        mTraveller_Name_tv = (TextView) findViewById(R.id.tv_traveller_name);
        mTraveller_Location_tv = (TextView) findViewById(R.id.tv_traveller_location);
        mReviews_tv = (TextView) findViewById(R.id.tv_reviews);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        mCheck_In_Date_tv = (TextView) findViewById(R.id.tv_check_in_date);
        mCheck_Out_Date_tv = (TextView) findViewById(R.id.tv_check_out_date);
        mTv_call = (TextView) findViewById(R.id.tv_call);

        TextView mView_full_calender_tv = (TextView) findViewById(R.id.tv_view_full_calender);
        LinearLayout mLayout_Issue_Invoice = (LinearLayout) findViewById(R.id.layout_issue_invoice);
        mCall_iv = (ImageView) findViewById(R.id.iv_call);
        LinearLayout mLayout_Chat = (LinearLayout) findViewById(R.id.layout_chat);

        LinearLayout mLayout_Total_Payment = (LinearLayout) findViewById(R.id.layout_total_payment);
        mTotal_Payment_tv = (TextView) findViewById(R.id.tv_total_payment);
        mBooking_ID_tv = (TextView) findViewById(R.id.tv_booking_id);
        TextView mEmail_guest_tv = (TextView) findViewById(R.id.tv_email_guest);
        mCancel_Booking_tv = (TextView) findViewById(R.id.tv_cancel_booking);

        // ************* Click Events *************
        mBack_iv.setOnClickListener(this);
        mLayout_Issue_Invoice.setOnClickListener(this);
        mLayout_Chat.setOnClickListener(this);
        mLayout_Total_Payment.setOnClickListener(this);
        mView_full_calender_tv.setOnClickListener(this);
        mEmail_guest_tv.setOnClickListener(this);
        mCancel_Booking_tv.setOnClickListener(this);

        // Only a non-empty booking id starts the fetch; when offline the snackbar is the only
        // feedback and the fetch is not retried later in this activity.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("booking_id"))) {
            mBooking_id = getIntent().getStringExtra("booking_id");
            if (CommonFunctions.isOnline(this)) {
                get_property_details();
            } else {
                CommonFunctions.snack_bar(mParent_layout,
                        getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Unlike system back, this leaves at once even when a fragment is on top, opening a
            // new HostNavigationActivity rather than popping fragments.
            case R.id.iv_back:
                intent = new Intent(this, HostNavigationActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.layout_issue_invoice:

                // The tile acts on its current label, compared case-insensitively with the string
                // resources: the issue-invoice label opens the invoice fragment, the call label
                // places a call, and any other label, such as invoice-sent or the label shown
                // before the details load, makes the tap do nothing. Changing these resource
                // strings changes both the label and this check.
                if (mTv_call.getText().toString().equalsIgnoreCase(getResources().getString(R.string.issue_invoice))) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("booking_id", mBooking_id);
                    HostBookingInvoiceFragment hostBookingInvoiceFragment = new HostBookingInvoiceFragment();
                    hostBookingInvoiceFragment.setArguments(mBundle);
                    fragmentTransaction.replace(R.id.fragmentContainer, hostBookingInvoiceFragment);
                    // Added to the back stack so onBackPressed pops back to the details instead of
                    // leaving the activity.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else if (mTv_call.getText().toString().
                        equalsIgnoreCase(getResources().getString(R.string.call))) {

                    if (!TextUtils.isEmpty(mTraveller_mobile)) {

                        // Without CALL_PHONE, the tap only requests it with request code 10;
                        // onRequestPermissionsResult places the call once it is granted.
                        if (ActivityCompat.checkSelfPermission(HostPropertyBookingDetailsActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(HostPropertyBookingDetailsActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 10);
                        } else {
                            try {
                                // ACTION_CALL places the call directly rather than opening the
                                // dialer, which is why CALL_PHONE is checked above.
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + mTraveller_mobile));
                                startActivity(callIntent);
                            } catch (ActivityNotFoundException ex) {
                                CommonFunctions.snack_bar(mParent_layout, "yourActivity is not founded",
                                        Snackbar.LENGTH_SHORT, this);
                            }
                        }
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.mobile_not_found),
                                Snackbar.LENGTH_SHORT, this);
                    }
                }
                break;
            case R.id.layout_chat:
                if (!TextUtils.isEmpty(mTraveller_mobile)) {
                    // The smsto scheme opens a messaging app addressed to the traveller's number.
                    Uri uri = Uri.parse("smsto:" + mTraveller_mobile);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(smsIntent);
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.mobile_not_found),
                            Snackbar.LENGTH_SHORT, this);
                }
                break;
            case R.id.tv_email_guest:
                if (!TextUtils.isEmpty(mTraveller_email)) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mTraveller_email)));
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.email_not_found),
                            Snackbar.LENGTH_SHORT, this);
                }
                break;
            case R.id.tv_view_full_calender:
                // Starts the calendar screen without passing the booking id or any other extra.
                startActivity(new Intent(this, HostPropertyCalenderActivity.class));
                break;
            case R.id.layout_total_payment:
                Bundle mBreakdown_Bundle = new Bundle();
                // Carries the raw data JSON so the fragment can build the breakdown itself; it is
                // empty text if the details have not loaded.
                mBreakdown_Bundle.putString("booking_data", mBooking_data);
                HostPaymentBreakdownFragment hostPaymentBreakdownFragment = new HostPaymentBreakdownFragment();
                hostPaymentBreakdownFragment.setArguments(mBreakdown_Bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, hostPaymentBreakdownFragment)
                        .addToBackStack(null).commit();
                break;
            case R.id.tv_cancel_booking:
                // Cancelling runs only while the label still reads the cancel-booking text; once
                // status 5 or 6 replaces it with a cancelled label, taps do nothing.
                if (mCancel_Booking_tv.getText().toString().equalsIgnoreCase(getResources()
                        .getString(R.string.cancel_booking))) {
                    if (CommonFunctions.isOnline(this)) {
                        cancel_booking();
                    } else {
                        CommonFunctions.snack_bar(mParent_layout,
                                getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
                    }
                }

                break;
        }
    }

    /**
     * Sends the cancel request as a GET to BASEURL + CANCEL_BOOKING + booking id with the same
     * auth headers as the details request. A status of "true" returns to HostNavigationActivity;
     * any other status shows the server's error_message. The progress dialog is dismissed on every
     * path, including a JSON parse failure, which shows nothing to the user.
     */
    private void cancel_booking() {
        CommonFunctions.showProgressDialog(this);

        AsyncHttpClient client = new AsyncHttpClient();
        // 30 * 1000 ms gives a 30-second timeout.
        client.setTimeout(30 * 1000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.CANCEL_BOOKING + mBooking_id;
        Log.e(TAG, "cancel_booking: " + mUrl);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // The two auth values are read under the keys "authId" and "authtoken", which differ in
        // case; they must match the keys the values were stored under.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e(TAG, "cancel_booking: " + response);

                try {
                    JSONObject mObject = new JSONObject(response);

                    // optString yields "" when status is absent, which falls to the error branch;
                    // the match ignores case, so "True" also counts.
                    if (mObject.optString("status").equalsIgnoreCase("true")) {
                        CommonFunctions.removeProgressDialog();
                        CommonFunctions.snack_bar(mParent_layout,
                                "Booking Cancelled", Snackbar.LENGTH_SHORT, HostPropertyBookingDetailsActivity.this);

                        // Starts a new navigation screen and finishes this one, so the cancelled
                        // booking is not left open behind it.
                        Intent intent = new Intent(HostPropertyBookingDetailsActivity.this, HostNavigationActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        CommonFunctions.removeProgressDialog();
                        // optString gives an empty message when error_message is absent, so the
                        // snackbar can show no text.
                        CommonFunctions.snack_bar(mParent_layout, mObject.optString("error_message"),
                                Snackbar.LENGTH_SHORT, HostPropertyBookingDetailsActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                // Any HTTP failure, including a server error status, is reported as no Internet.
                Log.e(TAG, "onFailure: " + error.getMessage());
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet),
                        Snackbar.LENGTH_SHORT, HostPropertyBookingDetailsActivity.this);
            }
        });
    }

    /**
     * Requests BASEURL + VIEW_BOOKING_DETAILS + booking id and, on a "true" status, fills the
     * views from the data object and stores the contact fields and raw JSON that the click
     * handlers use. It also sets the invoice/call tile and the cancel label from booking_status
     * and is_instant. Any other status, a parse error or a network failure only dismisses the
     * progress dialog.
     */
    private void get_property_details() {

        CommonFunctions.showProgressDialog(this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.VIEW_BOOKING_DETAILS + mBooking_id;
        Log.e(TAG, "get_property_details: " + mUrl);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e(TAG, "get_property_details: " + response);

                try {
                    JSONObject mObject = new JSONObject(response);
                    String mStatus = mObject.optString("status");

                    if (mStatus.equalsIgnoreCase("true")) {
                        CommonFunctions.removeProgressDialog();
                        String mCurrencyCode = sharedPreferenceEditor.getData("currency_code");

                        // If data is missing, optJSONObject returns null and the next line throws;
                        // the generic catch below then handles it, leaving the views as laid out.
                        JSONObject mData_object = mObject.optJSONObject("data");
                        mBooking_ID_tv.setText(mData_object.optString("booking_id"));
                        mTraveller_mobile = mData_object.optString("traveller_mobile");
                        mTraveller_email = mData_object.optString("email");
                        // Stored whole so the breakdown fragment receives every field of the
                        // booking, not only the ones shown here.
                        mBooking_data = mData_object.toString();
                        mFirst_name_tv.setText(mData_object.optString("traveller_fname").concat("'s Stay"));
                        // Joins the counts and title as text: total_guests "3", child_count "1"
                        // and title "Sea View" give "3 Guests and 1 Children. On trip Sea View".
                        // Missing fields become empty text.
                        mProperty_details_tv.setText(mData_object.optString("total_guests").concat(" Guests and ").
                                concat(mData_object.optString("child_count")
                                        .concat(" Children. On trip "))
                                .concat(mData_object.optString("title")));

                        mTraveller_Name_tv.setText(mData_object.optString("traveller_fname")
                                .concat(" ").concat(mData_object.optString("traveller_lname")));
                        mTraveller_Location_tv.setText(mData_object.optString("location"));
                        // review_count and rating_count are read from the top-level response, not
                        // from the data object.
                        mReviews_tv.setText(mObject.optString("review_count").concat(" reviews"));
                        // A missing or non-numeric rating_count shows as 0 stars.
                        mRatingBar.setRating((float) mObject.optDouble("rating_count", 0));
                        // The currency code is joined without a space: code "$" and total_amount
                        // "120" show "$120".
                        mTotal_Payment_tv.setText(mCurrencyCode.concat(mData_object.optString("total_amount")));


                        // Glide fetches the traveller_image URL in the background and sets it on
                        // the profile view when it loads.
                        Glide.with(HostPropertyBookingDetailsActivity.this).
                                load(mData_object.optString("traveller_image")).
                                into(mTraveller_Profile_iv);

                        String mStart_date = mData_object.optString("start_date");
                        // Dates arrive as yyyy-MM-dd and are shown as weekday, abbreviated month
                        // and two-digit day in the form "E, MMM dd"; one parser serves both dates.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            Date mCheck_in_date = simpleDateFormat.parse(mStart_date);
                            String date = (String) DateFormat.format("dd", mCheck_in_date);
                            String monthString = (String) DateFormat.format("MMM", mCheck_in_date);
                            String day = (String) DateFormat.format("E", mCheck_in_date);
                            mCheck_In_Date_tv.setText(day.concat(", ").concat(monthString).
                                    concat(" ").concat(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        String mEnd_date = mData_object.optString("end_date");
                        try {
                            Date mCheck_out_date = simpleDateFormat.parse(mEnd_date);
                            String date = (String) DateFormat.format("dd", mCheck_out_date);
                            String monthString = (String) DateFormat.format("MMM", mCheck_out_date);
                            String day = (String) DateFormat.format("E", mCheck_out_date);
                            mCheck_Out_Date_tv.setText(day.concat(", ").concat(monthString).
                                    concat(" ").concat(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // optInt gives 0 when a field is missing or not a number, so a missing
                        // is_instant counts as non-instant and a missing status matches none of
                        // the branches below.
                        int mBooking_status = mData_object.optInt("booking_status");
                        if (mData_object.optInt("is_instant") == 0) {
                            //**************** non instant booking***********//
                            if (mBooking_status == 1 || mBooking_status == 4) {
                                mCall_iv.setImageResource(R.drawable.ic_invoice);
                                mTv_call.setText(getResources().getString(R.string.issue_invoice));
                            } else if (mBooking_status == 2) {
                                mCall_iv.setImageResource(R.drawable.ic_invoice);
                                mTv_call.setText(getResources().getString(R.string.invoice_sent));
                            } else if (mBooking_status == 3) {
                                mCall_iv.setImageResource(R.drawable.ic_booking_call);
                                mTv_call.setText(getResources().getString(R.string.call));
                            } else if (mBooking_status == 5) {
                                //**************** cancelled by you ***********//
                                mCall_iv.setImageResource(R.drawable.ic_booking_call);
                                mTv_call.setText(getResources().getString(R.string.call));
                                mCancel_Booking_tv.setText(getResources().getString(R.string.cancelled_by_you));

                            } else if (mBooking_status == 6) {
                                //**************** cancelled by traveller ***********//
                                mCall_iv.setImageResource(R.drawable.ic_booking_call);
                                mTv_call.setText(getResources().getString(R.string.call));
                                mCancel_Booking_tv.setText(getResources().getString(R.string.cancelled_by_traveller));
                            }
                            //**************** non instant booking***********//
                        } else {
                            //**************** instant booking***********//
                            if (mBooking_status == 5) {
                                //**************** cancelled by you ***********//
                                mCall_iv.setImageResource(R.drawable.ic_booking_call);
                                mTv_call.setText(getResources().getString(R.string.call));
                                mCancel_Booking_tv.setText(getResources().getString(R.string.cancelled_by_you));

                            } else if (mBooking_status == 6) {
                                //**************** cancelled by traveller ***********//
                                mCall_iv.setImageResource(R.drawable.ic_booking_call);
                                mTv_call.setText(getResources().getString(R.string.call));
                                mCancel_Booking_tv.setText(getResources().getString(R.string.cancelled_by_traveller));
                            } else {
                                //**************** any other instant booking other than cancelled ***********//
                                mCall_iv.setImageResource(R.drawable.ic_booking_call);
                                mTv_call.setText(getResources().getString(R.string.call));
                            }
                            //**************** instant booking***********//
                        }


                    } else {
                        // A status other than "true" only hides the dialog; the screen keeps its
                        // layout defaults and shows no message.
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No snackbar here, unlike the cancel request; the screen keeps its layout
                // defaults.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    /**
     * The replay goes back through onClick, so the call is placed only if the tile still reads the
     * call label and a mobile number is present.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The "call" tap that asked for CALL_PHONE is repeated once it is granted.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            onClick(findViewById(R.id.layout_issue_invoice));
    }

    @Override
    public void onBackPressed() {
        // Pops a shown invoice or breakdown fragment first; with none left, it starts
        // HostNavigationActivity before finishing rather than only finishing.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent intent = new Intent(this, HostNavigationActivity.class);
            startActivity(intent);
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
