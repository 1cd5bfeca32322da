/*
 * Loads the amenity list for the property_id saved in shared preferences, shows it in a
 * RecyclerView, and posts back the amenities the host has checked. getHostAmenities fills
 * mAmenitiesList and creates the adapter. The Next/Update button reads the adapter's list, copies
 * each checked item's name and icon into two parallel lists, and hands them to
 * post_selected_amenities. The button label chosen after loading (Update if the server marked any
 * amenity as already selected) later decides which screen follows a successful save. Back and the
 * system back key both reopen ReadyToHostActivity and finish this screen.
 */
package com.nortezo.host_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_adapter.HostAmenitiesAdapter;
import com.nortezo.host_model.HostAmenitiesModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostAmenitiesActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mParent_layout;
    private RecyclerView mAmenities_rv;
    private TextView mNext_tv;
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Filled only by getHostAmenities, which appends to it and never clears it. The adapter is
     * built on this same list.
     */
    private ArrayList<HostAmenitiesModelClass> mAmenitiesList = new ArrayList<>();
    /**
     * Rebuilt on each Next press, together with mAmenitiesIconList. Entry i of both lists comes
     * from the same checked amenity, so the server can pair names and icons by position.
     */
    private ArrayList<String> mAmenitiesNameList = new ArrayList<>();
    private ArrayList<String> mAmenitiesIconList = new ArrayList<>();
    HostAmenitiesAdapter mAmenitiesFeaturesAdapter;
    /**
     * Becomes true as soon as one loaded amenity has is_selected "1" and is never reset. It picks
     * the Update label over Next.
     */
    private boolean mSelected = false;

    private static final String TAG = "Keepers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_amenities);

        // Supplies property_id and the authId/authtoken values that both requests send.
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);

        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mNext_tv = (TextView) findViewById(R.id.tv_next);
        mAmenities_rv = (RecyclerView) findViewById(R.id.rv_host_amenities);
        mBack_iv.setOnClickListener(this);
        mNext_tv.setOnClickListener(this);

        // When offline only a snackbar is shown and no adapter is created, so a later Next press
        // reports select_amenities.
        if(CommonFunctions.isOnline(this))
        {
            getHostAmenities();
        }
        else
        {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_back:
                // Back starts ReadyToHostActivity afresh and finishes this screen instead of
                // returning to the previous one, the same as onBackPressed.
                Intent intent = new Intent(this, ReadyToHostActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.tv_next:
                // The adapter only exists once the amenities list has been loaded
                List<HostAmenitiesModelClass> mGetAmenitiesList = mAmenitiesFeaturesAdapter != null
                        ? mAmenitiesFeaturesAdapter.getList() : new ArrayList<HostAmenitiesModelClass>();

                // Only items whose isSelected flag is set are copied. For example, four amenities
                // with the first and third checked give two names and two icons, in that order.
                if (mGetAmenitiesList.size() > 0)
                {
                    // Clearing first stops a second Next press from sending the same amenities
                    // twice.
                    mAmenitiesNameList.clear();
                    mAmenitiesIconList.clear();

                    for (int i = 0; i < mGetAmenitiesList.size(); i++) {
                        HostAmenitiesModelClass hostAmenitiesModelClass = mGetAmenitiesList.get(i);
                        if (hostAmenitiesModelClass.isSelected())
                        {
                            mAmenitiesNameList.add(hostAmenitiesModelClass.getmAmenitiesName());
                            mAmenitiesIconList.add(hostAmenitiesModelClass.getmIconUrl());
                        }

                    }
                }
                Log.e("sam", "saved_amenities: " + mAmenitiesIconList);
                Log.e("sam", "saved_amenities: " + mAmenitiesNameList);

                // Both lists grow together, so this passes whenever at least one amenity is
                // checked.
                if (mAmenitiesNameList.size() > 0 && mAmenitiesIconList.size() > 0)
                {
                    if(CommonFunctions.isOnline(this))
                    {
                        post_selected_amenities();
                    }
                    else
                    {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
                    }

                }
                else
                {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.select_amenities), Snackbar.LENGTH_SHORT, this);
                }
                break;
        }
    }

    /**
     * Fetches the amenities for the stored property_id and sets each one's checked state from the
     * server's is_selected. It then sets the button label and attaches the adapter. The progress
     * dialog is removed on every success, error and exception path.
     */
    private void getHostAmenities()
    {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, so 30 seconds. The save request uses the same value.
        client.setTimeout(30000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_HOST_AMENITIES + "?property_id=" + sharedPreferenceEditor.getData("property_id");

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // The two auth values are stored under the keys "authId" and "authtoken". The second key's
        // lowercase t must match how it was saved.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);

                try {
                    Log.e(TAG, "getHostAmenities: " + response);

                    JSONObject mJsonObject = new JSONObject(response);
                    String mStatus = mJsonObject.optString("status");

                    // This endpoint signals success with "SUCCESS", while the save endpoint
                    // answers "true".
                    if (mStatus.equals("SUCCESS")) {

                        JSONArray mDataArray = mJsonObject.optJSONArray("data");
                        // An empty data array only dismisses the dialog. No adapter is set, so the
                        // list stays blank.
                        if (mDataArray.length() > 0) {
                            for (int i = 0; i < mDataArray.length(); i++) {

                                JSONObject mDataObject = mDataArray.optJSONObject(i);
                                HostAmenitiesModelClass hostAmenitiesModelClass = new HostAmenitiesModelClass();

                                hostAmenitiesModelClass.setmId(mDataObject.optString("id"));
                                hostAmenitiesModelClass.setmAmenitiesName(mDataObject.optString("amenities_name"));
                                hostAmenitiesModelClass.setmIconUrl(mDataObject.optString("icon_url"));

                                String mIs_selected = mDataObject.optString("is_selected");

                                // Any value other than "0" or "1" leaves the model's selection as
                                // it was constructed and does not affect mSelected.
                                if (mIs_selected.equals("0"))
                                {
                                    hostAmenitiesModelClass.setSelected(false);
                                }
                                else if (mIs_selected.equals("1"))
                                {
                                    hostAmenitiesModelClass.setSelected(true);
                                    mSelected = true;
                                }
                                mAmenitiesList.add(hostAmenitiesModelClass);
                            }

                            Log.e(TAG, "onCreate: " + mSelected);

                            // Any previously saved amenity means this screen edits an existing listing
                            if (mSelected) {
                                mNext_tv.setText(getResources().getString(R.string.update));
                            } else {
                                mNext_tv.setText(getResources().getString(R.string.next));
                            }

                            // The adapter exists only after a non-empty successful load. onClick
                            // checks it for null for that reason.
                            mAmenitiesFeaturesAdapter = new HostAmenitiesAdapter(HostAmenitiesActivity.this, mAmenitiesList);
                            RecyclerView.LayoutManager mAmenitiesLayoutManager = new LinearLayoutManager(HostAmenitiesActivity.this);
                            mAmenities_rv.setLayoutManager(mAmenitiesLayoutManager);
                            mAmenities_rv.setHasFixedSize(true);
                            mAmenities_rv.setItemAnimator(new DefaultItemAnimator());
                            mAmenities_rv.setAdapter(mAmenitiesFeaturesAdapter);

                            CommonFunctions.removeProgressDialog();
                        } else {
                            CommonFunctions.removeProgressDialog();
                        }

                    } else {
                        CommonFunctions.removeProgressDialog();
                        // A non-SUCCESS status shows the server's error_message and leaves the
                        // list empty.
                        String mErrorMessage = mJsonObject.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, HostAmenitiesActivity.this);
                    }

                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e("sam", "Exception_desc: " + e.getMessage());
                }
            }

            // A network or HTTP failure only dismisses the dialog and logs. The user gets no
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                Log.e("sam", "onFailure_amenities: " + error.getMessage());
            }
        });

    }

    /**
     * Posts the checked names and icons for the stored property_id. Success shows the server
     * message and moves on according to the button label; any other status shows the server's
     * error_message.
     */
    private void post_selected_amenities() {
        // Dismissed in every callback branch below, including the exception and failure paths.
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.SAVE_AMENITIES;

        Log.e(TAG, "post_selected_amenities: " + mUrl);

        RequestParams params = new RequestParams();

        params.put("property_id", sharedPreferenceEditor.getData("property_id"));
        // The whole lists are passed, keeping the index pairing built in onClick.
        params.put("amenities_name", mAmenitiesNameList);
        params.put("amenities_icon", mAmenitiesIconList);

        Log.e(TAG, "params: " + params);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String response = new String(responseBody);

                try
                {
                    Log.e(TAG, "post_selected_amenities: " + response);

                    JSONObject mObject = new JSONObject(response);

                    String mStatus = mObject.optString("status");

                    // Any other status, including a missing one, goes to the error_message branch.
                    if (mStatus.equals("true"))
                    {
                        CommonFunctions.removeProgressDialog();
                        // The listing's stage, which the checklist reads.
                        sharedPreferenceEditor.saveData("on_stage", mObject.optJSONObject("data").optString("on_stage"));
                        String mMessage = mObject.optString("success_message");
                        CommonFunctions.snack_bar(mParent_layout,mMessage, Snackbar.LENGTH_SHORT, HostAmenitiesActivity.this);

                        // Navigation compares the displayed label case-insensitively with the
                        // literal "Next" or "Update". If the label text matches neither, the
                        // screen stays open after the success snackbar.
                        if (mNext_tv.getText().toString().equalsIgnoreCase("Next"))
                        {
                            Intent mIntent = new Intent(HostAmenitiesActivity.this, HostBasicPricingActivity.class);
                            // Passes the next step number under the property_id extra, the same
                            // way HostDescriptionActivity opens this screen with "4".
                            mIntent.putExtra("property_id","4");
                            startActivity(mIntent);
                            finish();
                        }
                        else if (mNext_tv.getText().toString().equalsIgnoreCase("Update"))
                        {
                            Intent intent = new Intent(HostAmenitiesActivity.this, ReadyToHostActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else
                    {
                        CommonFunctions.removeProgressDialog();
                        CommonFunctions.snack_bar(mParent_layout, mObject.optString("error_message"), Snackbar.LENGTH_SHORT, HostAmenitiesActivity.this);
                    }

                }
                catch (Exception e)
                {
                    // Also reached when the success response lacks a data object. That case throws
                    // before the snackbar is shown, and the dialog is still removed.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Failure only logs. The checked lists are kept, so pressing the button again
                // rebuilds them and retries.
                Log.e(TAG, "onFailure: " + error.getMessage());
                CommonFunctions.removeProgressDialog();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Same as the toolbar back icon: ReadyToHostActivity is restarted instead of popping the
        // stack.
        Intent intent = new Intent(this, ReadyToHostActivity.class);
        startActivity(intent);
        finish();
    }
}
