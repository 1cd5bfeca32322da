/*
 * Lets the host enter a listing title and description, with live remaining-character counters. It
 * then posts both to the add-property endpoint for the current step. onCreate compares the step
 * number passed in the "property_id" extra with the saved on_stage. A step at or below that stage
 * gets the Update label and, given a my_property_id extra, is prefilled by
 * get_description_details. Pressing the button validates both fields and posts them. The reply
 * stores the property id and new on_stage in shared preferences, where later screens such as
 * HostAmenitiesActivity read property_id. The label then decides between going on to amenities and
 * returning to ReadyToHostActivity.
 */
package com.nortezo.host_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a listing's title and description. mStep is the step number from the "property_id"
 * extra; it picks the add-property and get-property endpoints and, compared with the saved
 * on_stage, decides between Next and Update.
 */
public class HostDescriptionActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout mParent_layout;
    private TextView mNext_tv;
    private EditText mListing_Title, mListing_Description_et;
    private TextView mTitle_Count_tv, mDescription_Count_tv;
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Stays empty until onCreate reads the extra. It is parsed as an integer and appended to both
     * endpoint URLs.
     */
    private String mStep = "";
    private String TAG = "Keepers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_description);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        mParent_layout = (LinearLayout) findViewById(R.id.parent_layout);

        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mNext_tv = (TextView) findViewById(R.id.tv_next);

        mListing_Title = (EditText) findViewById(R.id.et_listing_title);
        mListing_Description_et = (EditText) findViewById(R.id.et_title_description);

        mTitle_Count_tv = (TextView) findViewById(R.id.tv_title_count);
        mDescription_Count_tv = (TextView) findViewById(R.id.tv_description_count);

        mBack_iv.setOnClickListener(this);
        mNext_tv.setOnClickListener(this);

        // Callers put the step number, not a property id, under this key. The amenities screen,
        // for example, is opened with "4".
        mStep = getIntent().getStringExtra("property_id");

        // A step at or below the saved stage has already been filled in, so it is edited instead
        if (!TextUtils.isEmpty(sharedPreferenceEditor.getData("on_stage")))
        {
            // Example: step 3 with on_stage "5" gives Update, while step 6 with on_stage "5" gives
            // Next.
            if (Integer.parseInt(mStep) <= Integer.parseInt(sharedPreferenceEditor.getData("on_stage")))
            {
                mNext_tv.setText(getResources().getString(R.string.update));

                // Without a my_property_id extra the label still reads Update, but the fields
                // start empty.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("my_property_id")))
                {
                    String mMy_property_id = getIntent().getStringExtra("my_property_id");

                    if(CommonFunctions.isOnline(this))
                    {
                        get_description_details(mMy_property_id);
                    }
                    else
                    {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);

                    }

                }

            }
            else
            {
                // With no saved stage, or a step beyond it, the screen acts as a fresh entry.
                mNext_tv.setText(getResources().getString(R.string._next));
            }
        }
        else
        {
            mNext_tv.setText(getResources().getString(R.string._next));
        }

        // The watchers are attached in onCreate before any response can arrive, so text loaded by
        // get_description_details also updates the counters.
        mListing_Title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                int length = s.length();
                Log.e(TAG, "afterTextChanged: " + length);

                if (length >= 0)
                {
                    int max_length = 36;
                    // Remaining characters are 36 minus the current length. For example, a
                    // 10-character title shows 26.
                    int title_count = max_length - length;

                    mTitle_Count_tv.setText(String.valueOf(title_count));
                }
            }
        });

        mListing_Description_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                int length = s.length();
                Log.e(TAG, "afterTextChanged: " + length);

                if (length >= 0)
                {
                    int max_length = 360;
                    // Same scheme with a 360-character budget. For example, 300 characters show
                    // 60.
                    int desc_count = max_length - length;

                    mDescription_Count_tv.setText(String.valueOf(desc_count));
                }
            }
        });
    }

    /**
     * Loads the saved title and description for an existing listing into the two fields. This
     * endpoint reports success as "true". Any other status or a JSON error leaves the fields as
     * they are and only dismisses the dialog.
     */
    private void get_description_details(String mMy_property_id) {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        // The step number is part of the path, and the listing id goes in the query string.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_DATA + mStep + "?property_id=" + mMy_property_id;

        Log.e(TAG, "get_description_details: " + mUrl);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));


        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String response = new String(responseBody);
                Log.e(TAG, "desc_response: " + response);

                try {

                    JSONObject mObject = new JSONObject(response);

                    String mStatus = mObject.optString("status");

                    if (mStatus.equals("true")) {

                        CommonFunctions.removeProgressDialog();

                        // A "true" reply without a data object throws a NullPointerException. It
                        // is not a JSONException, so it escapes this catch with the progress
                        // dialog still showing.
                        JSONObject mData_object = mObject.optJSONObject("data");

                        String mTitle = mData_object.optString("title");
                        String mDescription = mData_object.optString("description");

                        mListing_Title.setText(mTitle);
                        mListing_Description_et.setText(mDescription);

                    } else {
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });



    }

    /**
     * Checks only for completely empty fields, the title first, so one snackbar at most is shown.
     * Text made only of spaces passes and is posted.
     */
    private void getValidated()
    {
        if (mListing_Title.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout,"Enter your Title", Snackbar.LENGTH_SHORT, HostDescriptionActivity.this);
        }
        else if (mListing_Description_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout,"Enter your Description", Snackbar.LENGTH_SHORT, HostDescriptionActivity.this);
        }
        else  {
            postDescriptionDetails();
        }
    }

    private void postDescriptionDetails() {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        // The step number picks which add-property endpoint receives the data.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.ADD_PROPERTY + mStep;

        RequestParams params = new RequestParams();

        // The stored property_id is sent. It is then replaced by whatever id the server returns on
        // success.
        params.put("property_id", sharedPreferenceEditor.getData("property_id"));
        params.put("title", mListing_Title.getText().toString());
        params.put("description",mListing_Description_et.getText().toString());


        Log.e(TAG, "postDescription: " +  params.toString());

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String response = new String(responseBody);
                try {
                    Log.e(TAG, "res_Description: " + response);

                    JSONObject mJsonObject = new JSONObject(response);
                    String mStatus = mJsonObject.optString("status");

                    // This endpoint reports success as "SUCCESS", unlike the "true" of the get
                    // endpoint.
                    if (mStatus.equals("SUCCESS"))
                    {
                        JSONObject mDataObject = mJsonObject.optJSONObject("data");
                        String mProperty_Id = mDataObject.optString("id");

                        // Saving the returned id here makes it the property_id that later steps
                        // read and send.
                        sharedPreferenceEditor.saveData("property_id",mProperty_Id);
                        // Updating on_stage changes which steps show Update the next time they
                        // open.
                        sharedPreferenceEditor.saveData("on_stage", mDataObject.optString("on_stage"));

                        CommonFunctions.removeProgressDialog();

                        // The branch depends on the displayed label matching "Next" or "Update"
                        // case-insensitively. A label matching neither leaves the user on this
                        // screen.
                        if (mNext_tv.getText().toString().equalsIgnoreCase("Next"))
                        {
                            Intent intent = new Intent(HostDescriptionActivity.this, HostAmenitiesActivity.class);
                            intent.putExtra("property_id","4");
                            startActivity(intent);
                            finish();
                        }
                        else if (mNext_tv.getText().toString().equalsIgnoreCase("Update"))
                        {
                            Intent mIntent = new Intent(HostDescriptionActivity.this, ReadyToHostActivity.class);
                            startActivity(mIntent);
                            finish();
                        }

                    }
                    else
                        {
                        CommonFunctions.removeProgressDialog();
                        // The server's error_message is shown. The entered text stays in place so
                        // the user can retry.
                        String mErrorMessage = mJsonObject.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, HostDescriptionActivity.this);
                    }

                } catch (JSONException e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e("sam", "Exception_desc: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Failure only logs. No snackbar is shown.
                CommonFunctions.removeProgressDialog();
                Log.e("sam", "onFailure_desc: " + error.getMessage());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_back:
                Intent intent = new Intent(this, ReadyToHostActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.tv_next:
                // Nothing is sent unless both fields are non-empty.
                getValidated();
                break;
        }

    }
    @Override
    public void onBackPressed() {
        // Restarts ReadyToHostActivity and finishes this screen rather than returning to the
        // caller.
        Intent intent = new Intent(this, ReadyToHostActivity.class);
        startActivity(intent);
        finish();
    }
}
