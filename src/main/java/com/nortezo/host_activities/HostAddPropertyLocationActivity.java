/*
 * Collects a listing's address for one step of a host property flow: a country from a sorted,
 * locale-built spinner, street, unit, city, state and postal code from text fields, and a pin
 * coordinate held in mLatitude and mLongitude. onCreate wires the views, starts location and map
 * setup through getMap, and compares the step passed in the intent with the saved "on_stage"; a
 * step already reached switches the button to update mode and loads the saved details from the
 * server. The button runs getValidated, which checks fields in order, reverse geocodes the pin and
 * hands everything to postLocationDetails, whose success stores the returned ids and leaves the
 * screen. The device position reaches latitude and longitude through onLocationChanged, and
 * onMapReady centres on the pin when one is set, else on that position.
 */
package com.nortezo.host_activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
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
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.fragment.PinLocationFragment;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HostAddPropertyLocationActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, OnMapReadyCallback, View.OnClickListener, LocationListener {

    Spinner mSp_Country;
    public GoogleMap mMap;
    /**
     * Pin coordinate for the listing, filled from saved details or written from outside the
     * activity, since the fields are public; getValidated treats both being zero as no pin chosen.
     */
    public double mLatitude, mLongitude;
    private RelativeLayout mParent_layout;

    private SharedPreferenceEditor sharedPreferenceEditor;
    private ArrayList<String> countriesList = new ArrayList<>();
    /**
     * Last country picked in the spinner; it stays empty until onItemSelected runs, and
     * getValidated rejects empty or the placeholder text.
     */
    String mStr_Country = "";

    /**
     * Matched in onRequestPermissionsResult to recognise the fine location request made by getMap.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;

    private GoogleApiClient googleApiClient;

    /**
     * Device position written only by onLocationChanged; it stays 0.0 until a fix arrives, so
     * onMapReady would then centre on latitude 0, longitude 0.
     */
    private double latitude, longitude;
    /**
     * Passed to the settings request in getMap and matched again in onActivityResult.
     */
    final int REQUEST_CHECK_SETTINGS = 1;

    private TextView mNext_tv;
    private EditText mStreet_et, mUnits_et, mCity_et, mState_et, mPostal_Code_et;
    /**
     * Step number of this screen, read from the intent extra keyed "property_id"; it is appended
     * to both request URLs and compared as an integer with the saved "on_stage".
     */
    private String mStep = "";
    private String TAG = "StayHost";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_add_property_location);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        mSp_Country = (Spinner) findViewById(R.id.spinnerCountry);
        mStreet_et = (EditText) findViewById(R.id.et_street);
        mUnits_et = (EditText) findViewById(R.id.et_units);
        mCity_et = (EditText) findViewById(R.id.et_city);
        mState_et = (EditText) findViewById(R.id.et_state);
        mPostal_Code_et = (EditText) findViewById(R.id.et_postal_code);
        mNext_tv = (TextView) findViewById(R.id.tv_next);

        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);

        // Starts permission and location handling and asks for the map; the map itself arrives
        // later in onMapReady.
        getMap();
        // Fills countriesList before any saved details are requested below, so the loop that
        // matches the saved country has entries to search.
        getCountriesList();
        mNext_tv.setOnClickListener(this);
        mBack_iv.setOnClickListener(this);

        mStep = getIntent().getStringExtra("property_id");

        // Update mode applies only when a stage is saved and this step is at or below it, for
        // example step "1" with "on_stage" "3" gives 1 <= 3 and the update label, while step "4"
        // with the same stage keeps the next label.
        if (!TextUtils.isEmpty(sharedPreferenceEditor.getData("on_stage"))) {
            if (Integer.parseInt(mStep) <= Integer.parseInt(sharedPreferenceEditor.getData("on_stage"))) {
                mNext_tv.setText(getResources().getString(R.string.update));

                // Saved details are fetched only when a property id was stored by an earlier step.
                if (!TextUtils.isEmpty(sharedPreferenceEditor.getData("property_id"))) {
                    String mMy_property_id = sharedPreferenceEditor.getData("property_id");

                    if (CommonFunctions.isOnline(HostAddPropertyLocationActivity.this)) {
                        get_location_details(mMy_property_id);
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostAddPropertyLocationActivity.this);
                    }
                }
            } else {
                mNext_tv.setText(getResources().getString(R.string._next));
            }
        } else {
            mNext_tv.setText(getResources().getString(R.string._next));
        }
    }

    /**
     * Fetches the saved location for this step with a GET to the base URL plus the data path and
     * step, passing the property id as a query value and the saved auth values as headers. On
     * success it fills the form fields, selects the country and drops a pin; every path of both
     * callbacks removes the progress dialog shown at the start.
     */
    private void get_location_details(String mMy_property_id) {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient takes milliseconds, so this is a 30000 ms, 30 second timeout.
        client.setTimeout(30 * 1000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_DATA + mStep + "?property_id=" + mMy_property_id;
        Log.e(TAG, "get_location_details: " + mUrl);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e(TAG, "get_location_details: " + response);
                try {
                    JSONObject mObject = new JSONObject(response);
                    String mStatus = mObject.optString("status");
                    // This endpoint marks success with the literal string "true"; any other status
                    // only closes the dialog.
                    if (mStatus.equals("true")) {

                        CommonFunctions.removeProgressDialog();

                        JSONObject mData_object = mObject.optJSONObject("data");
                        String mCountry = mData_object.optString("country");
                        String mState = mData_object.optString("state");
                        String mLocation = mData_object.optString("location");
                        String mCity = mData_object.optString("city");
                        String mAddress = mData_object.optString("address");
                        String mLat = mData_object.optString("lat");
                        String mLng = mData_object.optString("lng");
                        String mPostal_code = mData_object.optString("zip_code");

                        // Countries are matched by exact English display name against the sorted
                        // list, so the spinner index lines up with the adapter; a name not found
                        // leaves the selection unchanged, and with duplicates the last match wins.
                        for (int i = 0; i < countriesList.size(); i++) {
                            if (countriesList.get(i).equals(mCountry)) {
                                mSp_Country.setSelection(i);
                            }
                        }

                        mStreet_et.setText(mAddress);
                        mCity_et.setText(mCity);
                        mState_et.setText(mState);
                        mPostal_Code_et.setText(mPostal_code);

                        // optString gives an empty string for a missing key, and parsing that
                        // throws, which lands in the catch below and closes the dialog without
                        // drawing a pin.
                        mLatitude = Double.parseDouble(mLat);
                        mLongitude = Double.parseDouble(mLng);

                        // A marker is drawn only when both coordinates are nonzero.
                        if (mLatitude != 0 && mLongitude != 0) {

                            mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(mLatitude, mLongitude))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));

                            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude));
                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);

                            // The camera jumps to the pin first, then animates to zoom level 12,
                            // so the zoom happens around the pin.
                            mMap.moveCamera(center);
                            mMap.animateCamera(zoom);
                        }
                    } else {
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("devtrace", "Exception: " + e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                Log.e("devtrace", "onFailure: " + error.toString());
            }
        });
    }

    /**
     * Seeds the device position and attaches the map. Without permission it only requests it;
     * the grant runs it again. With GPS or network off it asks for the settings change,
     * which is handled in onActivityResult.
     */
    private void getMap() {
        if (CommonFunctions.isOnline(this)) {
            String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            try {
                if (ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
                } else {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    if (locationManager != null) {

                        // The last known network fix may be null when the device has none yet.
                        Location mLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        boolean isGPSEnabled = locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean isNetworkEnabled = locationManager
                                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        // Both GPS and network must be enabled for the cached fix to be used; if
                        // either is off, the settings change is requested instead.
                        if (isGPSEnabled && isNetworkEnabled) {
                            onLocationChanged(mLocation);
                        } else {
                            CommonFunctions.locationrequest(googleApiClient, this, REQUEST_CHECK_SETTINGS);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostAddPropertyLocationActivity.this);
        }

        // The map is requested whatever the permission or connectivity outcome above, so
        // onMapReady runs after every call to getMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Builds the country list from the ISO two-letter region codes known to Locale, using English
     * display names and skipping any empty name, then binds it to the spinner.
     */
    private void getCountriesList() {

        String[] isoCountries = Locale.getISOCountries();
        for (String country : isoCountries) {
            Locale locale = new Locale("en", country);
            String iso = locale.getISO3Country();
            String code = locale.getCountry();
            String name = locale.getDisplayCountry(Locale.ENGLISH);
            if (!"".equals(name)) {
                countriesList.add(name);
            }
        }
        // Sorting fixes the spinner order alphabetically; get_location_details relies on the list
        // index matching the adapter position.
        Collections.sort(countriesList);

        ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countriesList);
        mSp_Country.setAdapter(mSpinnerAdapter);
        // Selections reach onItemSelected, which is the only place mStr_Country is set.
        mSp_Country.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Stores the chosen country name, which getValidated checks and postLocationDetails sends.
        mStr_Country = adapterView.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Keeps the map for later use, and only when fine or coarse location is granted enables the
     * my-location layer, the tap handler and the camera setup.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);

            // To identify click action on GOogleMap fragments
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap opens PinLocationFragment in the fragment container and adds it to the
                    // back stack, so the back arrow and back button pop it before leaving the
                    // screen.
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    PinLocationFragment pinLocationFragment = new PinLocationFragment();
                    ft.replace(R.id.fragmentContainer, pinLocationFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });

            // Clearing removes any marker drawn earlier, including one added by
            // get_location_details if its reply came first, before the pin is drawn again.
            mMap.clear();

            if (mLatitude != 0 && mLongitude != 0) {

                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mLatitude, mLongitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));

                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude));

                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);

                mMap.moveCamera(center);
                mMap.animateCamera(zoom);
            } else {
                // With no pin, the camera falls back to the device position stored by
                // onLocationChanged.
                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);

                mMap.moveCamera(center);
                mMap.animateCamera(zoom);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The back arrow behaves like onBackPressed: it pops the pin fragment if one is stacked,
        // otherwise it returns to ReadyToHostActivity and finishes.
        switch (view.getId()) {
            case R.id.iv_back:
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    Intent intent = new Intent(HostAddPropertyLocationActivity.this, ReadyToHostActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                break;

            case R.id.tv_next:
                getValidated();
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and shows only the first failure; the unit field is never
     * required. After the checks pass, it reverse geocodes the pin and sends the first address
     * line as the listing's location.
     */
    private void getValidated() {
        if (mStr_Country.equalsIgnoreCase("") || mStr_Country.equalsIgnoreCase("Select your Country")) {
            CommonFunctions.snack_bar(mParent_layout, "Select your Country", Snackbar.LENGTH_SHORT, this);
        } else if (mStreet_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your Street", Snackbar.LENGTH_SHORT, this);
        } else if (mCity_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your City", Snackbar.LENGTH_SHORT, this);
        } else if (mState_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your State", Snackbar.LENGTH_SHORT, this);
        } else if (mPostal_Code_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your ZIP/Postal Code", Snackbar.LENGTH_SHORT, this);
        } else if (mLatitude == 0 && mLongitude == 0) {
            CommonFunctions.snack_bar(mParent_layout, "Kindly Pin your Location in the Right Place", Snackbar.LENGTH_SHORT, this);
        } else {
            Geocoder geocoder;
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // Asks for at most one address for the pin; a null or empty result leaves address
                // null, which shows the pin message below.
                List<Address> addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);
                String address = (addresses != null && !addresses.isEmpty()) ? addresses.get(0).getAddressLine(0) : null;
                Log.e(TAG, "address: " + address);

                if (!TextUtils.isEmpty(address)) {
                    // Connectivity is checked only after geocoding, just before the post.
                    if (CommonFunctions.isOnline(this)) {
                        postLocationDetails(address);
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostAddPropertyLocationActivity.this);
                    }
                } else {
                    CommonFunctions.snack_bar(mParent_layout, "Kindly Pin your Location in the Right Place", Snackbar.LENGTH_SHORT, this);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the location as form parameters to the base URL plus the add-property path and this
     * step, with the same auth headers as the fetch. The progress dialog shown here is removed on
     * each success, error and failure path.
     */
    private void postLocationDetails(final String address) {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);

        // Http Request Params Object
        final RequestParams params = new RequestParams();
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.ADD_PROPERTY + mStep;

        // The user id parameter carries the saved authId value.
        params.put("user_id", sharedPreferenceEditor.getData("authId"));
        params.put("property_id", sharedPreferenceEditor.getData("property_id"));
        params.put("country", mStr_Country);
        params.put("address", mStreet_et.getText().toString());
        params.put("state", mState_et.getText().toString());
        params.put("city", mCity_et.getText().toString());

        // Coordinates are sent as numbers, while the remaining fields are sent as entered text.
        params.put("lat", mLatitude);
        params.put("lng", mLongitude);
        // The geocoded address line from getValidated is sent as the location, separate from the
        // typed street.
        params.put("location", address);
        params.put("unit_building", mUnits_et.getText().toString());
        params.put("zip_code", mPostal_Code_et.getText().toString());

        Log.e("devtrace", "postLocationDetails: " + params.toString());

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    Log.e("devtrace", "postLocationDetails: " + response);

                    JSONObject mJsonObject = new JSONObject(response);
                    String mStatus = mJsonObject.optString("status");

                    // On success the returned id replaces the saved "property_id", which update
                    // mode and later steps read, and the listing's "on_stage" the checklist reads.
                    if (mStatus.equals("SUCCESS")) {
                        JSONObject mDataObject = mJsonObject.optJSONObject("data");
                        String mProperty_Id = mDataObject.optString("id");
                        sharedPreferenceEditor.saveData("property_id", mProperty_Id);
                        sharedPreferenceEditor.saveData("on_stage", mDataObject.optString("on_stage"));

                        CommonFunctions.removeProgressDialog();

                        // The next screen is chosen by the button's label, compared without case:
                        // "Next" goes to HostPropertyBasicsActivity as step "2", "Update" returns
                        // to ReadyToHostActivity, and any other label leaves the user on this
                        // screen.
                        if (mNext_tv.getText().toString().equalsIgnoreCase("Next")) {
                            Intent intent = new Intent(HostAddPropertyLocationActivity.this, HostPropertyBasicsActivity.class);
                            intent.putExtra("property_id", "2");
                            startActivity(intent);
                            finish();
                        } else if (mNext_tv.getText().toString().equalsIgnoreCase("Update")) {
                            Intent intent = new Intent(HostAddPropertyLocationActivity.this, ReadyToHostActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        CommonFunctions.removeProgressDialog();
                        // A failed status shows the server's error message in a snackbar.
                        String mErrorMessage = mJsonObject.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, HostAddPropertyLocationActivity.this);
                    }
                } catch (JSONException e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e(TAG, "Exception_location: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                // Transport failures are only logged, so the user sees the dialog close with no
                // message.
                Log.e(TAG, "onFailure_location: " + error.getMessage());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);
        // Only the first result is read, since a single permission was requested. A grant runs
        // getMap again, as a later visit does, so the map takes taps.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            // Connectivity is checked before the grant result, so offline the user sees only the
            // no-internet message whatever was chosen.
            if (CommonFunctions.isOnline(HostAddPropertyLocationActivity.this)) {
                boolean locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (!locationPermission) {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.location_permission), Snackbar.LENGTH_SHORT, this);
                } else {
                    getMap();
                }
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostAddPropertyLocationActivity.this);
            }
        }
    }

    /**
     * Only stores the position; it does not move the map, so the value affects the camera only
     * when onMapReady runs afterwards.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * After the user accepts the settings change, the last known network fix is read again and
     * stored if present; neither the map nor getMap is run again here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                if (Activity.RESULT_OK == resultCode) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    // The system requires a location permission before the last known fix is read,
                    // so the fix is skipped without one.
                    if (ActivityCompat.checkSelfPermission(HostAddPropertyLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(HostAddPropertyLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        Location mLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (mLocation != null) {
                            onLocationChanged(mLocation);
                        }
                    }
                }
                break;
        }

    }

    /**
     * With no fragment stacked, back leaves for ReadyToHostActivity and finishes; otherwise it
     * pops the pin fragment.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent intent = new Intent(HostAddPropertyLocationActivity.this, ReadyToHostActivity.class);
            startActivity(intent);
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
