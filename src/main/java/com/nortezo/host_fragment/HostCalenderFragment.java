/*
 * Lists the signed-in owner's properties in a vertical RecyclerView. onCreateView starts
 * get_owner_properties when online. That method GETs BASEURL + GET_OWNER_PROPERTIES with auth
 * headers and maps each element of the "data" array into an OwnerPropertyModelClass (id, title,
 * location, image URL). The resulting list goes to a new HostCalenderAdapter. An empty array or a
 * non-true status shows the no-data text in place of the list.
 */
package com.nortezo.host_fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_adapter.HostCalenderAdapter;
import com.nortezo.host_model.OwnerPropertyModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostCalenderFragment extends Fragment {

    private String TAG = "Keepers";
    SharedPreferenceEditor sharedPreferenceEditor;
    private RecyclerView mHost_Calendar_rv;
    private TextView mNo_data_tv;
    /**
     * Kept across fetches and cleared before each refill, so a repeated call replaces the entries
     * instead of appending duplicates.
     */
    private ArrayList<OwnerPropertyModelClass> mPropertyList = new ArrayList<OwnerPropertyModelClass>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_calender, container, false);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());
        RelativeLayout mParent_layout = view.findViewById(R.id.parent_layout);
        mHost_Calendar_rv = view.findViewById(R.id.rv_host_calender);
        mNo_data_tv = view.findViewById(R.id.tv_no_data);

        if (CommonFunctions.isOnline(getActivity())) {
            get_owner_properties();
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
        }
        return view;
    }

    /**
     * Each successful call builds a new adapter and layout manager rather than notifying an
     * existing adapter.
     */
    public void get_owner_properties() {
        CommonFunctions.showProgressDialog(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_OWNER_PROPERTIES;
        Log.e(TAG, "get_owner_properties: " + mUrl);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e(TAG, "get_owner_properties: " + response);
                try {
                    JSONObject mObject = new JSONObject(response);
                    if (mObject.optString("status").equals("true")) {
                        // A missing or non-array "data" makes optJSONArray return null, and the
                        // length() call then throws; the catch below closes the dialog but leaves
                        // both views' visibility as it was.
                        JSONArray mData_arr = mObject.optJSONArray("data");
                        if (mData_arr.length() > 0) {
                            mNo_data_tv.setVisibility(View.GONE);
                            mHost_Calendar_rv.setVisibility(View.VISIBLE);
                            // The list is cleared only when the new array has entries; an empty
                            // response switches to the no-data text but leaves the old entries in
                            // the list.
                            mPropertyList.clear();

                            for (int i = 0; i < mData_arr.length(); i++) {
                                JSONObject mData_object = mData_arr.optJSONObject(i);
                                OwnerPropertyModelClass ownerPropertyModelClass = new OwnerPropertyModelClass();

                                // Missing keys give "" through optString, so an element without a
                                // title still produces a row.
                                ownerPropertyModelClass.setmId(mData_object.optString("id"));
                                ownerPropertyModelClass.setmPropertyTitle(mData_object.optString("title"));
                                ownerPropertyModelClass.setmPropertyLocation(mData_object.optString("location"));
                                ownerPropertyModelClass.setmPropertyImage(mData_object.optString("image_url"));

                                mPropertyList.add(ownerPropertyModelClass);
                            }
                            HostCalenderAdapter mHostCalenderAdapter = new HostCalenderAdapter(getActivity(), mPropertyList);
                            RecyclerView.LayoutManager mPropertyListLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            mHost_Calendar_rv.setLayoutManager(mPropertyListLayoutManager);
                            // The list's size does not depend on its adapter contents, so
                            // RecyclerView can skip remeasuring it when items change.
                            mHost_Calendar_rv.setHasFixedSize(true);
                            mHost_Calendar_rv.setItemAnimator(new DefaultItemAnimator());
                            mHost_Calendar_rv.setAdapter(mHostCalenderAdapter);
                        } else {
                            mHost_Calendar_rv.setVisibility(View.GONE);
                            mNo_data_tv.setVisibility(View.VISIBLE);
                        }
                        // In both branches the dialog is closed only after the views have been
                        // switched.
                        CommonFunctions.removeProgressDialog();
                    } else {
                        CommonFunctions.removeProgressDialog();
                        // A non-true status is treated the same as an empty list, with no message
                        // beyond the no-data text.
                        mHost_Calendar_rv.setVisibility(View.GONE);
                        mNo_data_tv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error closes the dialog and is logged; the user sees no message.
                    CommonFunctions.removeProgressDialog();
                    Log.i(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and the 30-second timeout close the dialog and are only logged,
                // so the views keep their inflated visibility.
                CommonFunctions.removeProgressDialog();
                Log.i(TAG, "onFailure: " + error.getMessage());
            }
        });
    }
}
