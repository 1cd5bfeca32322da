/*
 * Lets the user choose a location in one of two ways: picking a place in the autocomplete
 * fragment, or resolving the device's network location through Geocoder. Either way, the location
 * text, clicked_title, latitude and longitude are written to SharedPreferenceEditor, then
 * SearchResultActivity is started and this screen finishes. The device-location path runs onClick,
 * then onRequestPermissionsResult or onActivityResult as needed, and ends in onLocationChanged,
 * which also acts as a one-shot listener when no cached fix exists. At creation, if online, recent
 * locations are fetched from the server and listed in a RecyclerView.
 */
package com.nortezo.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.test.mock.MockPackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.LocationAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.LocationModelClass;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationListener so that onLocationChanged can pass this activity to
 * requestSingleUpdate when the cached fix is null.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    private RelativeLayout mParent_layout;
    ImageView mIv_Back;
    SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Overwritten by whichever path picks a location last, then stored as strings through
     * String.valueOf, so 12.5 becomes "12.5".
     */
    private double latitude, longitude;
    LinearLayout mLayout_GPS;
    private GoogleApiClient googleApiClient;
    private TextView mNearBy_tv;
    RecyclerView mRecent_Rv;
    PlaceAutocompleteFragment autocompleteFragment;
    /**
     * Each request code must match the case label in its callback: 1 in onActivityResult, 2 in
     * onRequestPermissionsResult.
     */
    final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_CODE_PERMISSION = 2;
    /**
     * Filled by getRecentLocation's response handler, which appends to it rather than replacing
     * earlier entries.
     */
    private ArrayList<LocationModelClass> mLocationList = new ArrayList<>();
    /**
     * Set in onClick; the cached fix is used directly only when both providers report enabled.
     */
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        mIv_Back = (ImageView) findViewById(R.id.iv_back);
        mLayout_GPS = (LinearLayout) findViewById(R.id.ll_gps);
        mNearBy_tv = (TextView) findViewById(R.id.tv_nearby);
        mRecent_Rv = (RecyclerView) findViewById(R.id.recent_recycler_view);

        mLayout_GPS.setOnClickListener(this);
        mIv_Back.setOnClickListener(this);

        // PlaceAutocompleteFragment is a platform fragment, so it is looked up with
        // getFragmentManager rather than the support manager.
        autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                //Get the address and location here
                String location = place.getAddress().toString();

                // The full address string from the place is stored as both location and
                // clicked_title, together with its coordinates.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                sharedPreferenceEditor.saveData("location", location);
                sharedPreferenceEditor.saveData("latitude", String.valueOf(latitude));
                sharedPreferenceEditor.saveData("longitude", String.valueOf(longitude));
                sharedPreferenceEditor.saveData("clicked_title", location);
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so it no longer sits under SearchResultActivity
                // in the task.
                finish();
            }

            @Override
            public void onError(Status status) {
                Log.e("Nortezo", "An error occurred: " + status);
            }
        });

        // The recent list is loaded only if the device is online at creation; otherwise a snackbar
        // is shown and the list is not requested.
        if (CommonFunctions.isOnline(SearchActivity.this)) {
            getRecentLocation();
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, SearchActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon and onBackPressed both start HomeActivity explicitly rather than
                // relying on the back stack.
                Intent intent = new Intent(SearchActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_gps:
                if (CommonFunctions.isOnline(SearchActivity.this)) {
                    // Only fine location is requested here, while onActivityResult accepts either
                    // fine or coarse.
                    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;

                    try {
                        // MockPackageManager extends PackageManager, so its PERMISSION_GRANTED is
                        // the inherited platform constant.
                        if (ActivityCompat.checkSelfPermission(SearchActivity.this, mPermission)
                                != MockPackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SearchActivity.this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);

                        } else {

                            getApplicationContext();

                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            // Read before the provider checks; it may be null, which
                            // onLocationChanged handles by waiting for a single update.
                            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


                            if (isGPSEnabled && isNetworkEnabled) {
                                onLocationChanged(location);
                            } else {
                                // When either provider is off, the settings request goes through
                                // CommonFunctions.locationrequest, and its outcome returns to
                                // onActivityResult under REQUEST_CHECK_SETTINGS.
                                CommonFunctions.locationrequest(googleApiClient, SearchActivity.this, REQUEST_CHECK_SETTINGS);
                            }

                        }
                    } catch (Exception e) {
                        // Any exception on this path, including a SecurityException, is only
                        // printed, and the user sees no message.
                        e.printStackTrace();
                    }
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, SearchActivity.this);
                }

                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:

                boolean locationPermission = false;
                // An empty result array, as when the request is interrupted, leaves the screen
                // unchanged.
                if (grantResults.length > 0) {
                    if (CommonFunctions.isOnline(SearchActivity.this)) {

                        // Only the first result is checked because exactly one permission was
                        // requested.
                        locationPermission = grantResults[0] == MockPackageManager.PERMISSION_GRANTED;
                        if (locationPermission) {
                            // After a grant the flow goes through the settings request rather than
                            // reading the location here, so it resumes in onActivityResult.
                            CommonFunctions.locationrequest(googleApiClient, SearchActivity.this, REQUEST_CHECK_SETTINGS);
                        } else {
                            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.location_permission), Snackbar.LENGTH_SHORT, SearchActivity.this);
                        }

                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, SearchActivity.this);
                    }

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:

                // Only RESULT_OK continues; a declined settings dialog leaves the user on this
                // screen.
                if (resultCode == Activity.RESULT_OK) {
                    getApplicationContext();

                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Either fine or coarse permission is enough to read the network provider's
                    // fix.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == MockPackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == MockPackageManager.PERMISSION_GRANTED) {
                        // This reads the network provider's cached fix. It may be null, and then
                        // onLocationChanged waits for a new one.
                        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        onLocationChanged(location);

                    }

                }
                break;
        }
    }


    /**
     * Called directly with a cached fix from onClick and onActivityResult, and by the platform as
     * the listener for requestSingleUpdate.
     */
    @Override
    public void onLocationChanged(Location location) {
        // No last known fix is available yet: this listener gets the next one
        if (location == null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
            // The null Looper makes the update arrive on the calling thread's looper, here the
            // main thread.
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            Geocoder geoCoder = new Geocoder(SearchActivity.this, Locale.getDefault());
            // Asks for at most one result. Geocoder may return null or an empty list when nothing
            // matches: an empty list leaves the user here with nothing saved, and null throws a
            // NullPointerException at the size check, which is only printed.
            List<Address> address = geoCoder.getFromLocation(latitude, longitude, 1);

            if (address.size() > 0) {
                Log.e("Nortezo", "onLocationChanged: " + address);
                // Only the locality is shown and stored as "location" and "clicked_title".
                // onPlaceSelected stores the full address.
                autocompleteFragment.setText(address.get(0).getLocality());
                sharedPreferenceEditor.saveData("location", address.get(0).getLocality());
                sharedPreferenceEditor.saveData("clicked_title", address.get(0).getLocality());
                sharedPreferenceEditor.saveData("latitude", String.valueOf(latitude));
                sharedPreferenceEditor.saveData("longitude", String.valueOf(longitude));

                // Same hand-off as onPlaceSelected: the preferences are written before
                // SearchResultActivity starts.
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // getFromLocation throws IOException when the geocoding service cannot be reached,
            // which is reported as no Internet.
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, SearchActivity.this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Shows a progress dialog that every outcome removes: a normal success response, a parse
     * exception, or an HTTP failure.
     */
    private void getRecentLocation() {
        CommonFunctions.showProgressDialog(SearchActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        // 30 * 1000 gives a 30000 millisecond timeout.
        client.setTimeout(30 * 1000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.RECENT_LOCATION;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // The auth values come from preferences under the keys "authId" and "authtoken", the
        // second with a lowercase t.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Converted using the platform default charset before JSON parsing.
                String response = new String(responseBody);

                try {
                    JSONObject mResponse_Obj = new JSONObject(response);
                    // optString returns an empty string for a missing status, so such a response
                    // takes the error branch and shows error_message.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {
                        // A missing "data" array gives null, and the length call then throws; the
                        // catch below removes the dialog and logs it.
                        JSONArray mData_Arr = mResponse_Obj.optJSONArray("data");
                        if (mData_Arr.length() > 0) {
                            mNearBy_tv.setVisibility(View.VISIBLE);
                            mRecent_Rv.setVisibility(View.VISIBLE);

                            for (int i = 0; i < mData_Arr.length(); i++) {
                                // Missing "location" or "name" keys become empty strings through
                                // optString.
                                JSONObject mData_Obj = mData_Arr.optJSONObject(i);
                                LocationModelClass locationModelClass = new LocationModelClass();
                                locationModelClass.setmLocation(mData_Obj.optString("location"));
                                locationModelClass.setmLocationName(mData_Obj.optString("name"));
                                mLocationList.add(locationModelClass);
                            }

                            // The adapter is built only after the loop has filled the list, and it
                            // uses a default vertical LinearLayoutManager.
                            LocationAdapter mLocationAdapter = new LocationAdapter(SearchActivity.this, mLocationList);
                            RecyclerView.LayoutManager mLocationLayoutManager = new LinearLayoutManager(SearchActivity.this);
                            mRecent_Rv.setLayoutManager(mLocationLayoutManager);
                            mRecent_Rv.setHasFixedSize(true);
                            mRecent_Rv.setItemAnimator(new DefaultItemAnimator());
                            mRecent_Rv.setAdapter(mLocationAdapter);
                        } else {
                            // An empty data array hides both the heading and the list.
                            mNearBy_tv.setVisibility(View.GONE);
                            mRecent_Rv.setVisibility(View.GONE);
                        }
                    } else {
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, SearchActivity.this);
                    }

                    CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e("Nortezo", "Exception: " + e.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures only log the error; unlike the success path, no snackbar is shown.
                CommonFunctions.removeProgressDialog();
                Log.e("Nortezo", "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SearchActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
