/*
 * Fetches the signed-in owner's properties from the server when the view is created. It lists them
 * with HostPropertyListingAdapter, or shows a no-data text when the returned array is empty. The
 * add-property icon clears the stored on_stage and property_id preferences and opens
 * ReadyToHostActivity marked as coming from the listing. get_owner_properties is public, the
 * adapter is given this fragment, and the success callback reuses mPropertyList and the views
 * bound in onCreateView.
 */
package com.nortezo.host_fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.ReadyToHostActivity;
import com.nortezo.host_adapter.HostPropertyListingAdapter;
import com.nortezo.host_model.OwnerPropertyModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostListingFragment extends Fragment implements View.OnClickListener {

    /**
     * Root layout bound in onCreateView; used as the snackbar anchor when offline.
     */
    @SuppressLint("StaticFieldLeak")
    public RelativeLayout mParent_layout;
    SharedPreferenceEditor sharedPreferenceEditor;
    private String TAG = "Keepers";
    private RecyclerView mHost_Listing_rv;
    private TextView mNo_data_tv;
    /**
     * Cleared only when a non-empty array arrives, so an empty reply hides the list but leaves the
     * earlier items in memory.
     */
    private ArrayList<OwnerPropertyModelClass> mPropertyList = new ArrayList<>();


    public HostListingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_host_listing, container, false);
        // Set first because get_owner_properties, started a few lines below, reads the auth
        // headers from it.
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());

        mParent_layout = view.findViewById(R.id.parent_layout);

        mHost_Listing_rv = view.findViewById(R.id.rv_host_listing);
        mNo_data_tv = view.findViewById(R.id.tv_no_data);

        ImageView mAdd_property_iv = view.findViewById(R.id.iv_add_property);

        mAdd_property_iv.setOnClickListener(this);

        // When offline, the snackbar is shown and no request is sent.
        if (CommonFunctions.isOnline(getActivity()))
            get_owner_properties();
        else
            CommonFunctions.snack_bar(mParent_layout,
                    getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT,
                    getActivity());

        return view;
    }

    /*
     * get all properties of owner api
     * */
    public void get_owner_properties() {
        // Every outcome of the request below, including exceptions and network failure, closes
        // this dialog.
        CommonFunctions.showProgressDialog(getActivity());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        final String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_OWNER_PROPERTIES;
        Log.e(TAG, "get_owner_properties: " + mUrl);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        // The auth id and token are read from preferences under the keys "authId" and "authtoken"
        // each time the method runs.
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset and logged in full before parsing.
                String response = new String(responseBody);
                Log.e("Keepers", "get_owner_properties: " + response);

                try {

                    JSONObject mObject = new JSONObject(response);
                    // Unlike the inbox screen, the status must equal "true" exactly, letter case
                    // included.
                    if (mObject.optString("status").equals("true")) {
                        JSONArray mData_arr = mObject.optJSONArray("data");
                        if (mData_arr.length() > 0) {
                            mNo_data_tv.setVisibility(View.GONE);
                            mHost_Listing_rv.setVisibility(View.VISIBLE);
                            mPropertyList.clear();

                            for (int i = 0; i < mData_arr.length(); i++) {
                                JSONObject mData_object = mData_arr.optJSONObject(i);
                                OwnerPropertyModelClass ownerPropertyModelClass = new OwnerPropertyModelClass();
                                ownerPropertyModelClass.setmId(mData_object.optString("id"));
                                ownerPropertyModelClass.setmOnStage(mData_object.optString("on_stage"));
                                ownerPropertyModelClass.setmPropertyTitle(mData_object.optString("title"));
                                ownerPropertyModelClass.setmPropertyImage(mData_object.optString("image_url"));
                                mPropertyList.add(ownerPropertyModelClass);
                            }

                            // The adapter receives this fragment along with the activity and the
                            // list.
                            HostPropertyListingAdapter mPropertyListAdapter = new
                                    HostPropertyListingAdapter(
                                            getActivity(),
                                            mPropertyList,
                                            HostListingFragment.this);
                            // Vertical and not reversed, so items appear top to bottom in the
                            // server's order.
                            RecyclerView.LayoutManager mPropertyListLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

                            mHost_Listing_rv.setLayoutManager(mPropertyListLayoutManager);
                            mHost_Listing_rv.setHasFixedSize(true);
                            mHost_Listing_rv.setItemAnimator(new DefaultItemAnimator());
                            mHost_Listing_rv.setAdapter(mPropertyListAdapter);
                        } else {
                            mHost_Listing_rv.setVisibility(View.GONE);
                            mNo_data_tv.setVisibility(View.VISIBLE);

                        }
                        // Reached after both the filled and the empty branches.
                        CommonFunctions.removeProgressDialog();

                    } else
                        CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    // For example, a missing "data" array makes length() throw on null and ends up
                    // here; only the dialog is closed and the views keep their state.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network or HTTP failure the dialog closes and the failure is logged; nothing
                // else changes.
                CommonFunctions.removeProgressDialog();
                Log.i(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_property:
                // Both stored values are removed before ReadyToHostActivity starts, so any read of
                // those keys finds them absent until something sets them again.
                sharedPreferenceEditor.removeData("on_stage");
                sharedPreferenceEditor.removeData("property_id");
                Intent intent = new Intent(getActivity(), ReadyToHostActivity.class);
                // The extra "from_listing" carries the string "1", not a boolean or an int.
                intent.putExtra("from_listing", "1");
                startActivity(intent);
                break;
        }
    }
}
