/*
 * Lets a host pin a property's location on a map and passes the coordinates to
 * HostAddPropertyLocationActivity, which the code casts getActivity() to. getMap either asks for
 * fine location permission or copies the network provider's last known fix into
 * latitude/longitude, then requests the map asynchronously. onMapReady centres on that fix and
 * adds a tap listener that replaces the marker and writes the tapped point into the activity's
 * mLatitude/mLongitude. Done rejects a point where both values are zero; otherwise it pops the
 * back stack and calls the activity's onMapReady with the activity's own map.
 */
package com.nortezo.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.HostAddPropertyLocationActivity;

public class PinLocationFragment extends Fragment implements OnMapReadyCallback, LocationListener, View.OnClickListener {
    private GoogleMap mMap;
    /**
     * Passed with the permission request made through the activity, so the result is delivered to
     * the activity rather than to this fragment.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    private RelativeLayout mParent_layout;
    private GoogleApiClient googleApiClient;
    /**
     * Stay 0.0 until onLocationChanged sets them, so without a fix the first camera move centres
     * on 0,0.
     */
    private double longitude, latitude;
    /**
     * Request code handed to CommonFunctions.locationrequest when a location provider is off.
     */
    final int REQUEST_CHECK_SETTINGS = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_location, container, false);

        SharedPreferenceEditor.getInstance(getActivity());

        mParent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        TextView mDone_tv = (TextView) view.findViewById(R.id.tv_done);

        ImageView mBack_iv = (ImageView) view.findViewById(R.id.iv_back);

        mDone_tv.setOnClickListener(this);

        mBack_iv.setOnClickListener(this);

        getMap();

        return view;
    }

    /**
     * Without permission, this only requests it and reads no location this time; offline, it only
     * shows a snackbar. In every case the map is still requested below.
     */
    private void getMap() {
        if (CommonFunctions.isOnline(getActivity())) {
            String[] mLocationPermission = {Manifest.permission.ACCESS_FINE_LOCATION};
            try {
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), mLocationPermission, REQUEST_CODE_PERMISSION);
                } else {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(getActivity().getApplicationContext().LOCATION_SERVICE);
                    // Only the cached network fix is read. A null result throws inside
                    // onLocationChanged, and the catch then leaves latitude and longitude at 0.0.
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    // The cached fix is used only when both GPS and network providers are on;
                    // otherwise location settings are requested and the coordinates stay as they
                    // are.
                    if (isGPSEnabled && isNetworkEnabled) {
                        //get lat,long
                        onLocationChanged(location);
                    } else {
                        CommonFunctions.locationrequest(googleApiClient, getActivity(), REQUEST_CHECK_SETTINGS);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
        }

        // The map fragment has to be declared in this fragment's layout, because the lookup goes
        // through the child fragment manager; its callback arrives in onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {

            mMap.setMyLocationEnabled(true);

            // Uses whatever latitude/longitude hold when the map becomes ready; a fix copied later
            // does not move the camera.
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));

            // The centre is set instantly, then the zoom to level 12 is animated.
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);

            mMap.moveCamera(center);

            mMap.animateCamera(zoom);

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Clearing first keeps only one pin on the map, removing the previous marker.
                    mMap.clear();
                    double mLatitude = latLng.latitude;
                    double mLongitude = latLng.longitude;
                    ((HostAddPropertyLocationActivity) getActivity()).mLatitude = mLatitude;
                    ((HostAddPropertyLocationActivity) getActivity()).mLongitude = mLongitude;
                    // The marker uses the app's pin drawable at the tapped point, and the camera
                    // recentres there at the same zoom of 12.
                    mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
                    CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
                    mMap.moveCamera(center);
                    mMap.animateCamera(zoom);
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only copies the coordinates; the map is not redrawn here.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.tv_done:
                // Both values at exactly 0.0 are taken as no pin yet, so a pin placed at latitude
                // 0, longitude 0 is refused too.
                if (((HostAddPropertyLocationActivity) getActivity()).mLatitude == 0.0 && ((HostAddPropertyLocationActivity) getActivity()).mLongitude == 0.0) {
                    CommonFunctions.snack_bar(mParent_layout, "Kindly Pin your Location in the Right Place", Snackbar.LENGTH_SHORT, getActivity());
                } else {
                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                        // The pop and the activity's map refresh happen only when the back stack
                        // has an entry; otherwise a valid Done tap does nothing.
                        getFragmentManager().popBackStack();
                        ((HostAddPropertyLocationActivity) getActivity()).onMapReady(((HostAddPropertyLocationActivity) getActivity()).mMap);
                    }
                }
                break;
        }
    }
}
