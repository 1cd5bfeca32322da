/*
 * Gathers trip details for booking a property: check-in and check-out dates, adult and child
 * counts, and a pets consent. It then turns them into a booking request. Property, owner and price
 * details arrive as intent extras and are kept in fields, then passed on unchanged to
 * BookingActivity. Dates come back from CalenderActivity through onActivityResult, and plus and
 * minus icons change the counts. The continue button validates the form before getBookingDetails
 * posts it. A successful response is written to SharedPreferenceEditor under fixed keys, and then
 * the booking screen opens.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two date fields and the continue button; the four counter
 * icons use separate anonymous listeners instead.
 */
public class AboutTripActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both calendar launches use this one request code, so onActivityResult cannot tell which date
     * field was tapped and always fills both.
     */
    public static final int REQUEST_CODE = 1;
    String mTitle;
    TextView mTv_NoOfAdults, mTv_NoOfChildren;
    CheckBox mCb_Pets;
    EditText mEt_Checkin, mEt_Checkout;

    private SharedPreferenceEditor sharedPreferenceEditor;
    private RelativeLayout mParent_layout;
    /**
     * Holds "Agreed" while the pets box is checked and an empty string otherwise; it is forwarded
     * as the "pets" extra.
     */
    private String mStr_Pets = "";
    /**
     * Text copies of the counts as shown on screen; they are set only inside setAdultCount and
     * setChildrenCount.
     */
    private String mStr_AdultCount = "";
    private String mStr_ChildrenCount = "";
    /**
     * Backing counters for the plus and minus icons; the minus handlers clamp them at zero.
     */
    int countAdult = 0;
    int countChildren = 0;

    /**
     * The empty-string defaults mean later putExtra calls forward "" when an extra was missing;
     * mTitle has no default and stays null in that case.
     */
    String mCheckinDate = "", mCheckoutDate = "", mPropertyRating = "", mImageUrl = "", mOwnerName = "",
            mOwnerPic = "", mProperty_ID = "", mCalenderData = "", mPrice = "", mOwner_languages = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_trip);

        // Shared preferences helper, used both for the auth headers and for storing the booking
        // response.
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        // Two typefaces are loaded from asset files: the regular one is applied to the pets
        // checkbox and the bold one to the continue button.
        Typeface mRegularTypeface = Typeface.createFromAsset(getAssets(),
                "lineto-circular-pro-book.ttf");
        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(),
                "lineto-circular-black.ttf");

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        TextView mTv_amount = (TextView) findViewById(R.id.tv_amount);
        mEt_Checkin = (EditText) findViewById(R.id.et_checkin);
        mEt_Checkout = (EditText) findViewById(R.id.et_checkout);
        mCb_Pets = (CheckBox) findViewById(R.id.cb_pets);
        Button mBtn_Continue = (Button) findViewById(R.id.btn_continue);
        ImageView mTv_AddAdults = (ImageView) findViewById(R.id.tv_addAdults);
        mTv_NoOfAdults = (TextView) findViewById(R.id.tv_noOfAdults);
        ImageView mTv_MinusAdults = (ImageView) findViewById(R.id.tv_minusAdults);
        ImageView mTv_AddChildren = (ImageView) findViewById(R.id.tv_addChildren);
        mTv_NoOfChildren = (TextView) findViewById(R.id.tv_noOfChildren);
        ImageView mTv_MinusChildren = (ImageView) findViewById(R.id.tv_minusChildren);

        // Each extra is copied only when it is non-empty, so a missing or empty extra leaves the
        // field's default in place.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("property_id"))) {
            mProperty_ID = getIntent().getStringExtra("property_id");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("owner_name"))) {
            mOwnerName = getIntent().getStringExtra("owner_name");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("owner_pic"))) {
            mOwnerPic = getIntent().getStringExtra("owner_pic");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mTitle = getIntent().getStringExtra("title");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("property_rating"))) {
            mPropertyRating = getIntent().getStringExtra("property_rating");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("image_url"))) {
            mImageUrl = getIntent().getStringExtra("image_url");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("owner_languages"))) {
            mOwner_languages = getIntent().getStringExtra("owner_languages");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("calender_data"))) {
            mCalenderData = getIntent().getStringExtra("calender_data");
        }

        // The price is both kept and shown in the amount view; without this extra the view is left
        // untouched.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("price"))) {
            mPrice = getIntent().getStringExtra("price");
            mTv_amount.setText(mPrice);
        }

        mBtn_Continue.setTypeface(mBoldTypeface);

        mCb_Pets.setTypeface(mRegularTypeface);
        mCb_Pets.setOnCheckedChangeListener(new Checkbox_check());

        // Non-focusable date fields cannot be typed into, so a tap reaches onClick, which opens
        // the calendar instead.
        mEt_Checkin.setFocusable(false);
        mEt_Checkout.setFocusable(false);

        mBtn_Continue.setOnClickListener(this);
        mEt_Checkin.setOnClickListener(this);
        mEt_Checkout.setOnClickListener(this);

        mTv_AddAdults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding has no upper limit; the new value is shown through setAdultCount.
                countAdult++;
                if (countAdult >= 0) {
                    setAdultCount(countAdult);
                }
            }
        });

        mTv_MinusAdults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement, then clamp: at 0 a tap stays at 0 and shows 0 again, so the check
                // below always passes after clamping.
                countAdult--;
                if (countAdult < 0) {
                    countAdult = 0;
                }
                if (countAdult >= 0) {
                    setAdultCount(countAdult);
                }
            }
        });

        mTv_AddChildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as for adults: the count grows without a limit and is shown through
                // setChildrenCount.
                countChildren++;
                if (countChildren >= 0) {
                    setChildrenCount(countChildren);
                }
            }
        });

        mTv_MinusChildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Children are clamped at zero like adults; zero children is accepted when
                // continuing, unlike zero adults.
                countChildren--;
                if (countChildren < 0) {
                    countChildren = 0;
                }
                if (countChildren >= 0) {
                    setChildrenCount(countChildren);
                }
            }
        });


    }

    /**
     * Reacting to Button's click event
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both date fields open the same calendar with the property's calendar data, so either
            // tap selects the whole range.
            case R.id.et_checkin:
                Intent intentCheckin = new Intent(AboutTripActivity.this, CalenderActivity.class);
                intentCheckin.putExtra("calender_data", mCalenderData);
                startActivityForResult(intentCheckin, REQUEST_CODE);
                break;

            case R.id.et_checkout:
                Intent intentCheckout = new Intent(AboutTripActivity.this, CalenderActivity.class);
                intentCheckout.putExtra("calender_data", mCalenderData);
                startActivityForResult(intentCheckout, REQUEST_CODE);
                break;

            case R.id.btn_continue:

                // Checks run in this order and stop at the first failure: both dates empty,
                // check-in empty, check-out empty, then zero adults. For example, with both dates
                // set and the adults view showing "0", only the "Please add adults" message
                // appears.
                if (mEt_Checkin.getText().toString().isEmpty() && mEt_Checkout.getText().toString().isEmpty()) {

                    CommonFunctions.snack_bar(mParent_layout, "Please choose check-in and check-out dates", Snackbar.LENGTH_SHORT, AboutTripActivity.this);
                } else if (mEt_Checkin.getText().toString().isEmpty()) {

                    CommonFunctions.snack_bar(mParent_layout, "Please choose a date for check-in", Snackbar.LENGTH_SHORT, AboutTripActivity.this);
                } else if (mEt_Checkout.getText().toString().isEmpty()) {

                    CommonFunctions.snack_bar(mParent_layout, "Please choose a date for check-out", Snackbar.LENGTH_SHORT, AboutTripActivity.this);
                } else if (mTv_NoOfAdults.getText().toString().equalsIgnoreCase("0")) {

                    CommonFunctions.snack_bar(mParent_layout, "Please add adults", Snackbar.LENGTH_SHORT, AboutTripActivity.this);
                } else {
                    // The request is sent only when a connection is reported; otherwise a snackbar
                    // shows the no-internet string.
                    if (CommonFunctions.isOnline(AboutTripActivity.this)) {
                        getBookingDetails();
                    } else {
                        CommonFunctions.snack_bar(mParent_layout,
                                getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, AboutTripActivity.this);
                    }
                }

                break;

            default:
                break;
        }
    }

    private class Checkbox_check implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the state from mCb_Pets rather than from the isChecked argument; here both
            // refer to the same checkbox.
            if (mCb_Pets.isChecked()) {
                mStr_Pets = "Agreed";
            } else {
                mStr_Pets = "";
            }
        }
    }

    /**
     * Posts the update to the UI thread so the string copy and the label change together; the
     * click listeners calling it already run there.
     */
    public void setAdultCount(final int count) {
        runOnUiThread(new Runnable() {
            public void run() {
                mStr_AdultCount = String.valueOf(count);
                mTv_NoOfAdults.setText(mStr_AdultCount);
            }
        });
    }

    /**
     * Children counterpart of setAdultCount, keeping mStr_ChildrenCount and the children label in
     * step.
     */
    public void setChildrenCount(final int count) {
        runOnUiThread(new Runnable() {
            public void run() {
                mStr_ChildrenCount = String.valueOf(count);
                mTv_NoOfChildren.setText(mStr_ChildrenCount);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code, or any result other than RESULT_OK, leave both date
        // fields unchanged.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // get the selected dates from Intent
                ArrayList<String> selectedDates = data.getStringArrayListExtra("final_dates");

                // The loop body sets the same two values on every pass. An empty list skips it,
                // and the fields are then set to whatever dates were held before.
                for (int i = 0; i < selectedDates.size(); i++) {
                    mCheckinDate = selectedDates.get(0);
                    mCheckoutDate = selectedDates.get((selectedDates.size()) - 1);
                }

                mEt_Checkin.setText(mCheckinDate);
                mEt_Checkout.setText(mCheckoutDate);
            }
        }
    }

    /*Create booking and fetch its pricing data*/
    private void getBookingDetails() {

        // Field text is read as day, month and year separated by "/" or "-", then rebuilt year
        // first, so "DD/MM/YYYY" becomes "YYYY-MM-DD". Text with fewer than three parts throws
        // ArrayIndexOutOfBoundsException before any request is made.
        String mStartDate = mEt_Checkin.getText().toString().replace("/", "-");
        String mEndDate = mEt_Checkout.getText().toString().replace("/", "-");

        String[] startdate = mStartDate.split("-");
        String startyear = startdate[2];
        String startmonth = startdate[1];
        String startday = startdate[0];
        final String mStart_Date = startyear.concat("-").concat(startmonth).concat("-").concat(startday);

        String[] enddate = mEndDate.split("-");
        String endyear = enddate[2];
        String endmonth = enddate[1];
        String endday = enddate[0];
        final String mEnd_Date = endyear.concat("-").concat(endmonth).concat("-").concat(endday);

        // The dialog opened here is removed in every branch of the response handler below.
        CommonFunctions.showProgressDialog(AboutTripActivity.this);

        // A new client is created for each call, with a 30000 ms (30 second) timeout.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // The endpoint is the base URL joined with the create-booking path constant.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.CREATE_BOOKING;
        RequestParams params = new RequestParams();
        params.put("property_id", mProperty_ID);
        params.put("check_in", mStart_Date);
        params.put("check_out", mEnd_Date);
        // Both counts are sent as displayed text rather than as the integer counters.
        params.put("adults_count", mTv_NoOfAdults.getText().toString());
        params.put("childs_count", mTv_NoOfChildren.getText().toString());

        // The auth values are read from shared preferences at call time, under the keys "authId"
        // and "authtoken".
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                try {

                    JSONObject mResponseObj = new JSONObject(response);
                    String mStatus = mResponseObj.optString("status");
                    // The status is compared case-insensitively; any value other than "SUCCESS"
                    // shows the server's "error_message" in a snackbar.
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {
                        // A success response is expected to carry both the "data" and
                        // "pricing_details" objects. optString returns "" for a missing key, so
                        // absent fields are stored as empty strings.
                        JSONObject mData_Obj = mResponseObj.optJSONObject("data");
                        JSONObject mPricing_Details_Obj = mResponseObj.optJSONObject("pricing_details");

                        sharedPreferenceEditor.saveData("property_booking_id", mData_Obj.optString("property_booking_id"));
                        sharedPreferenceEditor.saveData("single_day_fare", mData_Obj.optString("single_day_fare"));
                        sharedPreferenceEditor.saveData("total_days", mData_Obj.optString("total_days"));
                        sharedPreferenceEditor.saveData("city_fare", mData_Obj.optString("city_fare"));
                        sharedPreferenceEditor.saveData("cleaning_fare", mData_Obj.optString("cleaning_fare"));
                        sharedPreferenceEditor.saveData("tax_amount", mData_Obj.optString("tax_amount"));
                        sharedPreferenceEditor.saveData("initial_pay", mData_Obj.optString("initial_pay"));
                        sharedPreferenceEditor.saveData("total_amount", mData_Obj.optString("total_amount"));
                        sharedPreferenceEditor.saveData("service_fare", mData_Obj.optString("service_fare"));
                        sharedPreferenceEditor.saveData("service_amount", mData_Obj.optString("service_amount"));
                        sharedPreferenceEditor.saveData("min_guests", mData_Obj.optString("min_guests"));
                        // This value and "price_per_weekend" below are stored under keys that
                        // differ from the response names: "final_price" and "price_for_weekend".
                        sharedPreferenceEditor.saveData("final_price", mData_Obj.optString("calc_price"));
                        sharedPreferenceEditor.saveData("week_end_days", mData_Obj.optString("week_end_days"));

                        sharedPreferenceEditor.saveData("price_per_extra_guest", mPricing_Details_Obj.optString("price_per_extra_guest"));
                        sharedPreferenceEditor.saveData("security_deposit", mPricing_Details_Obj.optString("security_deposit"));
                        sharedPreferenceEditor.saveData("cleaning_fee_type", mPricing_Details_Obj.optString("cleaning_fee_type"));
                        sharedPreferenceEditor.saveData("city_fee_type", mPricing_Details_Obj.optString("city_fee_type"));
                        sharedPreferenceEditor.saveData("city_fee", mPricing_Details_Obj.optString("city_fee"));
                        sharedPreferenceEditor.saveData("cleaning_fee", mPricing_Details_Obj.optString("cleaning_fee"));
                        sharedPreferenceEditor.saveData("price_for_weekend", mPricing_Details_Obj.optString("price_per_weekend"));

                        // The stored guest count covers adults only; children are passed on only
                        // as the "childrens" extra.
                        sharedPreferenceEditor.saveData("num_of_guests", mTv_NoOfAdults.getText().toString());

                        // The booking screen receives the form values plus the property and owner
                        // details that arrived when this screen started.
                        Intent intentBooking = new Intent(AboutTripActivity.this, BookingActivity.class);
                        intentBooking.putExtra("property_id", mProperty_ID);
                        intentBooking.putExtra("guests", mTv_NoOfAdults.getText().toString());
                        intentBooking.putExtra("childrens", mTv_NoOfChildren.getText().toString());
                        // Dates are forwarded in their displayed form, not in the year-first form
                        // sent to the server.
                        intentBooking.putExtra("checkin_date", mEt_Checkin.getText().toString());
                        intentBooking.putExtra("checkout_date", mEt_Checkout.getText().toString());
                        intentBooking.putExtra("pets", mStr_Pets);
                        intentBooking.putExtra("title", mTitle);
                        intentBooking.putExtra("property_rating", mPropertyRating);
                        intentBooking.putExtra("image_url", mImageUrl);
                        intentBooking.putExtra("owner_name", mOwnerName);
                        intentBooking.putExtra("owner_languages", mOwner_languages);
                        intentBooking.putExtra("owner_pic", mOwnerPic);
                        startActivity(intentBooking);
                        // The dialog is dismissed after startActivity; this activity is not
                        // finished, so it remains behind the booking screen.
                        CommonFunctions.removeProgressDialog();
                    } else {
                        CommonFunctions.removeProgressDialog();
                        String mErrorMessage = mResponseObj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout,
                                mErrorMessage, Snackbar.LENGTH_SHORT, AboutTripActivity.this);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON dismisses the dialog and shows the generic
                    // went_wrong message.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.i("Keepers", "Exception: " + e.getMessage());
                    CommonFunctions.snack_bar(mParent_layout,
                            getResources().getString(R.string.went_wrong), Snackbar.LENGTH_SHORT, AboutTripActivity.this);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every transport error or error status shows the no-internet message, whatever
                // the actual status code.
                CommonFunctions.removeProgressDialog();
                Log.i("Keepers", "onFailure: " + error.getMessage());
                CommonFunctions.snack_bar(mParent_layout,
                        getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, AboutTripActivity.this);
            }
        });
    }
}
