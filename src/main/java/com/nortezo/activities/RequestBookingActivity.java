/*
 * Collects a booking request for one property and sends it to the server, then opens a chat about
 * it. onCreate reads the property extras from the launching intent and, when online, fetches the
 * user's profile to prefill the name, email and phone fields. Taps are routed through onClick: the
 * date fields open CalenderActivity, whose result onActivityResult turns into
 * mCheckinDate/mCheckoutDate, and the plus/minus icons adjust countAdult/countChildren.
 * getValidation gates requestBook, which reformats the dates, posts the request and, on success,
 * writes the enquiry into a Firebase chat node keyed by the returned request id before starting
 * ChatActivity.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.firebase.database.FirebaseDatabase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RequestBookingActivity extends AppCompatActivity implements View.OnClickListener {

    AppCompatImageView mIv_Back;
    EditText mEt_CheckinDate,mEt_CheckoutDate;
    AppCompatImageView mTv_AddAdults;
    TextView mTv_NoOfAdults;
    AppCompatImageView mTv_MinusAdults;
    AppCompatImageView mTv_AddChildren;
    TextView mTv_NoOfChildren;
    AppCompatImageView mTv_MinusChildren;
    EditText mEt_FirstName,mEt_LastName;
    EditText mEt_EmailAddress,mEt_PhoneNumber;
    EditText mEt_Message;
    CheckBox mCb_Terms;
    AppCompatButton mBtn_SendMessage;

    /**
     * Hold the text last written to the count views by setAdultCount and setChildrenCount.
     */
    String mStr_AdultCount = "",mStr_ChildrenCount = "";

    /**
     * Raw date strings from the calendar result; requestBook treats them as day, month and year
     * separated by '/' or '-'.
     */
    String mCheckinDate = "",mCheckoutDate = "";

    /**
     * The same code is used for both the check-in and check-out launches, so onActivityResult
     * cannot tell which field was tapped and fills both from one selection.
     */
    public static final int REQUEST_CODE     = 1;

    /**
     * Both stay empty when the launching intent has no matching extra.
     */
    String mProperty_ID = "";
    String mTitle = "";

    private RelativeLayout mParent_layout;

    SharedPreferenceEditor sharedPreferenceEditor;

    /**
     * The counts behind the two number views; the minus handlers clamp them at zero and there is
     * no upper bound.
     */
    int countAdult = 0;
    int countChildren = 0;

    String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    /**
     * Passed unchanged to CalenderActivity each time a date field is tapped.
     */
    String mCalenderData = "";

    /**
     * Only forwarded to ChatActivity after a successful request.
     */
    String mOwner_pic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_book);
        // The typeface is applied only to the terms checkbox below.
        Typeface mRegularTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-pro-book.ttf");

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        mIv_Back = (AppCompatImageView) findViewById(R.id.iv_back);
        mEt_CheckinDate = (EditText) findViewById(R.id.et_checkin);
        mEt_CheckoutDate = (EditText) findViewById(R.id.et_checkout);
        mTv_AddAdults = (AppCompatImageView) findViewById(R.id.tv_addAdults);
        mTv_NoOfAdults = (TextView) findViewById(R.id.tv_noOfAdults);
        mTv_MinusAdults = (AppCompatImageView) findViewById(R.id.tv_minusAdults);
        mTv_AddChildren = (AppCompatImageView) findViewById(R.id.tv_addChildren);
        mTv_NoOfChildren = (TextView) findViewById(R.id.tv_noOfChildren);
        mTv_MinusChildren = (AppCompatImageView) findViewById(R.id.tv_minusChildren);
        mEt_FirstName = (EditText) findViewById(R.id.et_firstname);
        mEt_LastName = (EditText) findViewById(R.id.et_lastname);
        mEt_EmailAddress = (EditText) findViewById(R.id.et_emailAddress);
        mEt_PhoneNumber = (EditText) findViewById(R.id.et_phone);
        mEt_Message = (EditText) findViewById(R.id.et_message);
        mCb_Terms = (CheckBox) findViewById(R.id.cb_terms);
        mBtn_SendMessage = (AppCompatButton) findViewById(R.id.btn_sendMessage);

        mCb_Terms.setTypeface(mRegularTypeface);
        // The HTML font tags colour the checkbox label in two colours.
        mCb_Terms.setText(Html.fromHtml("<font color='#000000'>I agree to the </font> <font color='#BA0035'>Terms and Condition </font> <font color='#000000'>and </font> <font color='#BA0035'>Privacy Policy</font>"));

        mIv_Back.setOnClickListener(this);
        mBtn_SendMessage.setOnClickListener(this);
        mTv_AddAdults.setOnClickListener(this);
        mTv_MinusAdults.setOnClickListener(this);
        mTv_AddChildren.setOnClickListener(this);
        mTv_MinusChildren.setOnClickListener(this);
        mEt_CheckinDate.setOnClickListener(this);
        mEt_CheckoutDate.setOnClickListener(this);
        // With focus disabled, a tap on a date field fires onClick and opens the calendar instead
        // of starting text entry.
        mEt_CheckinDate.setFocusable(false);
        mEt_CheckoutDate.setFocusable(false);

        // Each extra is copied only when non-empty; otherwise the field keeps its "" default.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            mTitle = getIntent().getStringExtra("title");
        }

        if(!TextUtils.isEmpty(getIntent().getStringExtra("property_id"))){
            mProperty_ID = getIntent().getStringExtra("property_id");

        }

        if(!TextUtils.isEmpty(getIntent().getStringExtra("calender_data"))){
            mCalenderData = getIntent().getStringExtra("calender_data");
        }

        if(!TextUtils.isEmpty(getIntent().getStringExtra("owner_pic"))){
            mOwner_pic= getIntent().getStringExtra("owner_pic");
        }

        // Without a connection the profile is not fetched, so the contact fields stay blank for
        // manual entry.
        if(CommonFunctions.isOnline(this)){
            getProile();
        }
        else {
            CommonFunctions.snack_bar(mParent_layout,getResources().getString(R.string.no_Internet),Snackbar.LENGTH_SHORT,this);
        }

    }

    /**
     * Fetches the signed-in user's profile with a GET carrying the auth headers and copies usable
     * values into the form. The progress dialog shown first is removed on the success, exception
     * and failure paths.
     */
    private void getProile() {
        CommonFunctions.showProgressDialog(RequestBookingActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_PROFILE;

        client.addHeader("clientId","YOUR_CLIENT_ID");
        // The auth values come from shared preferences under the keys "authId" and "authtoken",
        // and requestBook reads the same keys.
        client.addHeader("authId",sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken",sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                Log.e("Nortezo","profile_response: "+response);
                try {
                    JSONObject mResponse_Obj = new JSONObject(response);
                    // The status is compared case-insensitively; any other value shows the
                    // server's error_message instead.
                    if(mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")){
                        JSONObject mDataObj = mResponse_Obj.optJSONObject("data");
                        // An empty string or "0" counts as unset, so the field keeps whatever the
                        // user has typed; the same rule applies to each field below.
                        if (!mDataObj.optString("first_name").equalsIgnoreCase("") && !mDataObj.optString("first_name").equalsIgnoreCase("0")) {
                            mEt_FirstName.setText(mDataObj.optString("first_name"));
                        }
                        if (!mDataObj.optString("last_name").equalsIgnoreCase("") && !mDataObj.optString("last_name").equalsIgnoreCase("0")) {
                            mEt_LastName.setText(mDataObj.optString("last_name"));
                        }
                        if (!mDataObj.optString("email").equalsIgnoreCase("") && !mDataObj.optString("email").equalsIgnoreCase("0")) {
                            mEt_EmailAddress.setText(mDataObj.optString("email"));
                        }
                        if (!mDataObj.optString("phone").equalsIgnoreCase("") && !mDataObj.optString("phone").equalsIgnoreCase("0")) {
                            mEt_PhoneNumber.setText(mDataObj.optString("phone"));
                        }
                    }
                    else {
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout,mErrorMessage,Snackbar.LENGTH_SHORT,RequestBookingActivity.this);
                    }

                    // Placed after both branches so the dialog closes whether or not the status
                    // was SUCCESS; the catch closes it when parsing throws.
                    CommonFunctions.removeProgressDialog();
                }
                catch (Exception e){
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Nortezo","Exception: "+e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only closes the dialog and logs, so the user gets no message.
                CommonFunctions.removeProgressDialog();
                Log.e("Nortezo","onFailure: "+error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.et_checkin:
                // Check-in and check-out open the same calendar with the same data, and a single
                // selection sets both dates.
                Intent intentCheckin=new Intent(this,CalenderActivity.class);
                intentCheckin.putExtra("calender_data",mCalenderData);
                startActivityForResult(intentCheckin, REQUEST_CODE);
                break;

            case R.id.et_checkout:
                Intent intentCheckout=new Intent(this,CalenderActivity.class);
                intentCheckout.putExtra("calender_data",mCalenderData);
                startActivityForResult(intentCheckout, REQUEST_CODE);
                break;

            case R.id.tv_addAdults:

                countAdult++;

                // The count is never negative after an increment, so every tap updates the view.
                if(countAdult>=0){

                    setAdultCount(countAdult);
                }

                break;

            case R.id.tv_minusAdults:

                countAdult--;

                // Tapping minus at zero drops the count to -1, which is reset to 0, so the view
                // keeps showing 0.
                if(countAdult<0){
                    countAdult = 0;
                }
                if(countAdult >= 0){

                    setAdultCount(countAdult);
                }

                break;

            case R.id.tv_addChildren:

                countChildren++;

                if(countChildren>=0){

                    setChildrenCount(countChildren);
                }

                break;

            case R.id.tv_minusChildren:

                countChildren--;

                if(countChildren<0){
                    countChildren = 0;
                }

                if(countChildren >= 0){
                    setChildrenCount(countChildren);
                }

                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_sendMessage:
                getValidation();
                break;
        }
    }

    /**
     * Runs the checks in order, shows only the first failing message and stops there; requestBook
     * runs only when every check passes. Children may be zero, and whitespace counts as input for
     * the isEmpty checks.
     */
    private void getValidation() {
        // Both dates missing gets one combined message before the single-date checks.
        if(mEt_CheckinDate.getText().toString().isEmpty() && mEt_CheckoutDate.getText().toString().isEmpty()){
            CommonFunctions.snack_bar(mParent_layout,"Please choose check-in and check-out dates", Snackbar.LENGTH_SHORT,this);
        }
        else if(mEt_CheckinDate.getText().toString().isEmpty()){
            CommonFunctions.snack_bar(mParent_layout,"Please choose a date for check-in", Snackbar.LENGTH_SHORT,this);
        }

        else if(mEt_CheckoutDate.getText().toString().isEmpty()){
            CommonFunctions.snack_bar(mParent_layout,"Please choose a date for check-out", Snackbar.LENGTH_SHORT,this);
        }

        else if(mTv_NoOfAdults.getText().toString().equalsIgnoreCase("0")){
            CommonFunctions.snack_bar(mParent_layout,"Please add adults", Snackbar.LENGTH_SHORT,this);
        }

        else if(mEt_FirstName.getText().toString().isEmpty()){
            CommonFunctions.snack_bar(mParent_layout,"Please enter your first name", Snackbar.LENGTH_SHORT,this);
        }

        else if(mEt_LastName.getText().toString().isEmpty()){
            CommonFunctions.snack_bar(mParent_layout,"Please enter your last name", Snackbar.LENGTH_SHORT,this);
        }

        else if(mEt_EmailAddress.getText().toString().isEmpty()){
            CommonFunctions.snack_bar(mParent_layout,"Please enter your email",Snackbar.LENGTH_SHORT,this);
        }

        else if(!mEt_EmailAddress.getText().toString().matches(EMAIL_PATTERN)){
            CommonFunctions.snack_bar(mParent_layout,"Please enter valid email",Snackbar.LENGTH_SHORT,this);
        }

        else if(mEt_PhoneNumber.getText().toString().isEmpty()){
            CommonFunctions.snack_bar(mParent_layout,"Please enter your phone number",Snackbar.LENGTH_SHORT,this);
        }

        else if(mEt_Message.getText().toString().isEmpty()){
            CommonFunctions.snack_bar(mParent_layout,"Please enter your message", Snackbar.LENGTH_SHORT,this);
        }

        else if(!mCb_Terms.isChecked()){
            CommonFunctions.snack_bar(mParent_layout,"Please Accept Terms and Conditions & Privacy Policy!", Snackbar.LENGTH_SHORT,this);
        }

        else {

            requestBook();
        }

    }

    /**
     * Converts the picked dates to yyyy-MM-dd for the API, builds short "dd MMM" forms for the
     * enquiry text, and posts the request with the form values and auth headers. Any status other
     * than SUCCESS only closes the dialog.
     */
    private void requestBook() {
        /*start date*/
        String mStart_Date = mCheckinDate.replace("/","-");
        String[] start_date = mStart_Date.split("-");
        String start_year = start_date[2];
        String start_month = start_date[1];
        String start_day = start_date[0];
        String mStartDate = start_year.concat("-").concat(start_month).concat("-").concat(start_day);

        /*end date*/
        String mEnd_Date = mCheckoutDate.replace("/","-");
        String[] end_date = mEnd_Date.split("-");
        String end_year = end_date[2];
        String end_month = end_date[1];
        String end_day = end_date[0];
        String mEndDate = end_year.concat("-").concat(end_month).concat("-").concat(end_day);

        String mFromDate = "",mToDate = "";

        // If either date fails to parse, mFromDate/mToDate keep whatever was set before the
        // failure, possibly "", and the request is still sent.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date fromDate=simpleDateFormat.parse(mStartDate);
            // DateFormat.format returns a CharSequence, hence the cast. For example, 2019-03-05
            // gives "05" and "Mar", so mFromDate is "05 Mar".
            String dateString = (String) DateFormat.format("dd", fromDate);
            String monthString  = (String) android.text.format.DateFormat.format("MMM", fromDate);
            mFromDate = dateString.concat(" ").concat(monthString);

            Date toDate=simpleDateFormat.parse(mEndDate);
            String endDate = (String) DateFormat.format("dd", toDate);
            String month_String  = (String) android.text.format.DateFormat.format("MMM", toDate);
            mToDate = endDate.concat(" ").concat(month_String);

        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Appends a summary to the user's text, e.g. "Hi Enquiry sent for Villa 2 guests, 05 Mar -
        // 08 Mar". The guest figure is the adult count only.
        String mEnquiry_Messgae = mEt_Message.getText().toString().concat(" Enquiry sent for").concat(" ").concat(mTitle).concat(" ").concat((mTv_NoOfAdults.getText().toString().concat(" guests").concat(", ").concat(mFromDate).concat(" - ").concat(mToDate)));

        CommonFunctions.showProgressDialog(RequestBookingActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.REQUEST_TO_BOOK;

        // Dates go in yyyy-MM-dd form, and both counts are sent as the text shown in their views.
        RequestParams params = new RequestParams();
        params.put("start_date",mStartDate);
        params.put("end_date",mEndDate);
        params.put("guest_count",mTv_NoOfAdults.getText().toString());
        params.put("child_count",mTv_NoOfChildren.getText().toString());
        params.put("first_name",mEt_FirstName.getText().toString());
        params.put("last_name",mEt_LastName.getText().toString());
        params.put("email",mEt_EmailAddress.getText().toString());
        params.put("phone_number",mEt_PhoneNumber.getText().toString());
        params.put("property_id",mProperty_ID);
        params.put("message",mEnquiry_Messgae);

        client.addHeader("clientId","YOUR_CLIENT_ID");
        client.addHeader("authId",sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken",sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.i("Keepers","response: "+response);
                try {
                    JSONObject mResponseObj = new JSONObject(response);
                    if (mResponseObj.optString("status").equalsIgnoreCase("SUCCESS")) {

                        // request_id builds the Firebase chat path below, and both ids are passed
                        // to ChatActivity.
                        String mRequest_Id = mResponseObj.optString("request_id");
                        String mOwner_Id = mResponseObj.optString("owner_id");
                        CommonFunctions.snack_bar(mParent_layout, "Booking Request Sent Successfully..!!", Snackbar.LENGTH_SHORT, RequestBookingActivity.this);

                        Calendar calendar = Calendar.getInstance();
                        // Timestamp stored with the chat message, using a 12-hour clock with an
                        // AM/PM marker.
                        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                        String strDate =  mdformat.format(calendar.getTime());

                        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                        mFirebaseDatabase.getReference();

                        // The legacy Firebase client needs its Android context set before a
                        // Firebase reference is constructed.
                        Firebase.setAndroidContext(RequestBookingActivity.this);
                        // Each booking request gets its own chat node under request_chat, keyed by
                        // the server's request id.
                        Firebase mChatReference = new Firebase (CommonFunctions.FIREBASE_CHATURL + "request_chat/"+mRequest_Id);

                        if(!mEnquiry_Messgae.equals(""))
                        {
                            // sent_by and traveller_id both carry the current user's authId.
                            // push() adds a child under a generated key, so the message is
                            // appended rather than overwriting the node.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("message", mEnquiry_Messgae);
                            map.put("sent_by", sharedPreferenceEditor.getData("authId"));
                            map.put("date", strDate);
                            map.put("owner_id", mOwner_Id);
                            map.put("property_id", mProperty_ID);
                            map.put("traveller_id", sharedPreferenceEditor.getData("authId"));
                            mChatReference.push().setValue(map);
                        }

                        // chat_node "request_chat" matches the path written above. This activity
                        // is not finished, so going back from the chat returns to the form.
                        Intent mChatIntent = new Intent(RequestBookingActivity.this,ChatActivity.class);
                        mChatIntent.putExtra("request_id",mRequest_Id);
                        mChatIntent.putExtra("owner_id",mOwner_Id);
                        mChatIntent.putExtra("property_id",mProperty_ID);
                        mChatIntent.putExtra("chat_node","request_chat");
                        mChatIntent.putExtra("from_request_book","1");
                        mChatIntent.putExtra("owner_pic",mOwner_pic);
                        startActivity(mChatIntent);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Runs after every onSuccess outcome, including a non-SUCCESS status and a parse
                // exception.
                CommonFunctions.removeProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only closes the dialog and logs, so the user gets no message.
                CommonFunctions.removeProgressDialog();
                Log.i("Keepers","onFailure: "+error.getMessage());
            }
        });
    }

    /**
     * Writes the count into mStr_AdultCount and the adults view on the UI thread. onClick already
     * runs there, so runOnUiThread executes it straight away.
     */
    public void setAdultCount(final int count) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                mStr_AdultCount = String.valueOf(count);
                mTv_NoOfAdults.setText(mStr_AdultCount);
            }
        });
    }

    /**
     * Same pattern as setAdultCount, for the children view.
     */
    public void setChildrenCount(final int count) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                mStr_ChildrenCount = String.valueOf(count);
                mTv_NoOfChildren.setText(mStr_ChildrenCount);
            }
        });
    }

    /**
     * Handles only REQUEST_CODE with RESULT_OK, so a cancelled calendar leaves both fields
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The first and last entries of "final_dates" become check-in and check-out; the
                // loop sets the same values on every pass. For example,
                // ["05/03/2019","06/03/2019","07/03/2019"] gives check-in 05/03/2019 and check-out
                // 07/03/2019. A single date sets both to that day, and an empty list rewrites the
                // previous values.
                ArrayList<String> selectedDates = data.getStringArrayListExtra("final_dates");
                for (int i = 0; i < selectedDates.size(); i++) {
                    mCheckinDate = selectedDates.get(0);
                    mCheckoutDate = selectedDates.get(selectedDates.size()-1);
                }
                mEt_CheckinDate.setText(mCheckinDate);
                mEt_CheckoutDate.setText(mCheckoutDate);
            }
        }
    }
}
