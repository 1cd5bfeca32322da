/*
 * Lists the bookings of one property, whose id arrives in the property_id intent extra. When the
 * extra is present and the device is online, get_bookings fetches the bookings with auth headers
 * from shared preferences. It turns each JSON record into a ViewBookingModelClass in
 * mBookings_list and hands the list to a new HostViewBookingAdapter on a vertical RecyclerView. An
 * empty result or a non-true status hides the list and shows the no-data text instead. The back
 * icon and the system back key both open HostNavigationActivity and finish this screen.
 */
package com.nortezo.host_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_adapter.HostViewBookingAdapter;
import com.nortezo.host_model.ViewBookingModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostViewBookingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG ="Keepers" ;
    public TextView mTitle_tv;
    public LinearLayout mParent_layout;
    RecyclerView mView_Booking_rv;
    public TextView mNo_data_found_tv;

    /**
     * Backing list for the adapter; it is cleared before each refill, so a repeated fetch does not
     * duplicate rows.
     */
    private ArrayList<ViewBookingModelClass> mBookings_list = new ArrayList<>();
    SharedPreferenceEditor sharedPreferenceEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_view_booking);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        mParent_layout = (LinearLayout) findViewById(R.id.parent_layout);
        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mView_Booking_rv = (RecyclerView) findViewById(R.id.rv_view_bookings);
        mTitle_tv = (TextView) findViewById(R.id.tv_title);
        mNo_data_found_tv = (TextView) findViewById(R.id.no_data_found);

        // With a missing or empty property_id, no request is made and no dialog is shown.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("property_id"))){
            String mProperty_id = getIntent().getStringExtra("property_id");

            if(CommonFunctions.isOnline(this)){
                get_bookings(mProperty_id);
            }else {
                // When offline, only a short snackbar appears and the list views are left
                // untouched.
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
            }
        }

        mBack_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent(HostViewBookingActivity.this, HostNavigationActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each call shows the progress dialog, and every response path below removes it again.
     */
    public void get_bookings(String mProperty_id) {
        CommonFunctions.showProgressDialog(HostViewBookingActivity.this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // The property id is appended directly to the VIEW_BOOKING path.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.VIEW_BOOKING + mProperty_id;
        Log.e(TAG, "get_bookings: "+mUrl );
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    Log.e(TAG, "get_bookings: "+response );
                    JSONObject mObject = new JSONObject(response);
                    // The status match ignores case, so True and TRUE also count as success.
                    if (mObject.optString("status").equalsIgnoreCase("true")) {
                        CommonFunctions.removeProgressDialog();
                        JSONArray mData_arr = mObject.optJSONArray("data");
                        // A successful reply with an empty data array is displayed like a failure:
                        // the list is hidden and the no-data text is shown.
                        if (mData_arr.length() > 0) {
                            mNo_data_found_tv.setVisibility(View.GONE);
                            mView_Booking_rv.setVisibility(View.VISIBLE);
                            mBookings_list.clear();
                            for (int i = 0; i < mData_arr.length(); i++) {
                                JSONObject mData_object = mData_arr.optJSONObject(i);
                                ViewBookingModelClass viewBookingModelClass = new ViewBookingModelClass();
                                // optString does not throw on a missing key, so a record that
                                // lacks a field still yields a model.
                                viewBookingModelClass.setmBooking_id(mData_object.optString("booking_id"));
                                viewBookingModelClass.setmGuest_count(mData_object.optString("total_guests"));
                                viewBookingModelClass.setmIs_instant(mData_object.optString("is_instant"));
                                viewBookingModelClass.setmNumber_of_nights(mData_object.optString("number_of_nights"));
                                viewBookingModelClass.setmStart_date(mData_object.optString("start_date"));
                                viewBookingModelClass.setmTitle(mData_object.optString("title"));
                                viewBookingModelClass.setmTraveller_image(mData_object.optString("traveller_image"));
                                viewBookingModelClass.setmTraveller_name(mData_object.optString("traveller_name"));
                                viewBookingModelClass.setmRequest_id(mData_object.optString("request_id"));
                                // The chat_key field is stored as the model's chat node.
                                viewBookingModelClass.setmChat_node(mData_object.optString("chat_key"));
                                mBookings_list.add(viewBookingModelClass);
                            }

                            // A new adapter and layout manager are built for each successful fetch
                            // rather than updating an existing adapter.
                            HostViewBookingAdapter mHostViewBookingAdapter = new HostViewBookingAdapter(HostViewBookingActivity.this, mBookings_list);
                            RecyclerView.LayoutManager mViewBooking_layout_manager = new LinearLayoutManager(HostViewBookingActivity.this, LinearLayoutManager.VERTICAL, false);
                            mView_Booking_rv.setLayoutManager(mViewBooking_layout_manager);
                            // setHasFixedSize tells the RecyclerView that its own size does not
                            // depend on the adapter's content.
                            mView_Booking_rv.setHasFixedSize(true);
                            mView_Booking_rv.setItemAnimator(new DefaultItemAnimator());
                            mView_Booking_rv.setAdapter(mHostViewBookingAdapter);
                        }else {
                            mView_Booking_rv.setVisibility(View.GONE);
                            mNo_data_found_tv.setVisibility(View.VISIBLE);
                        }
                    }else {
                        CommonFunctions.removeProgressDialog();
                        mView_Booking_rv.setVisibility(View.GONE);
                        mNo_data_found_tv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Parse errors land here, including a reply without a data array, where
                    // length() is called on null; the handler only dismisses the dialog, so the
                    // views keep their previous visibility.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and timeouts only dismiss the dialog and log the message; nothing
                // is shown to the user.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back opens HostNavigationActivity like the back icon, rather than returning to
        // the previous activity.
        Intent intent = new Intent(HostViewBookingActivity.this, HostNavigationActivity.class);
        startActivity(intent);
        finish();
    }
}
