/*
 * Shows one property on a map from the "lat", "lng" and "loc" intent extras, with buttons to go
 * back, share it and open it in a map app. onCreate checks connectivity and location permission,
 * asking for it when missing, and starts the map load; onMapReady then drops the pin and zooms in.
 * onRequestPermissionsResult continues the location-settings request once permission is granted,
 * and onClick routes the three image buttons.
 */
package com.nortezo.activities;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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

public class DescPropertyMapActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private GoogleApiClient googleApiClient;
    final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location permission
     * request.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    ImageView mIv_Back, mIv_Share, mIv_Navigate;
    /**
     * Coordinates kept as the strings received; parsed only when the map is ready, and used as
     * plain text in the navigation URI.
     */
    private String mLat;
    private String mLng;
    private String mLoc;
    private RelativeLayout mParent_layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desc_property_map);
        mLat = getIntent().getStringExtra("lat");
        mLng = getIntent().getStringExtra("lng");
        mLoc = getIntent().getStringExtra("loc");
        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);

        // When offline, no permission request or location check is made, but the map is still
        // loaded below.
        if (CommonFunctions.isOnline(DescPropertyMapActivity.this)) {
            String mPermission = permission.ACCESS_FINE_LOCATION;
            try {
                if (ActivityCompat.checkSelfPermission(DescPropertyMapActivity.this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult, which continues with the
                    // same location request as the granted branch here.
                    ActivityCompat.requestPermissions(DescPropertyMapActivity.this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
                } else {
                    CommonFunctions.locationrequest(googleApiClient, DescPropertyMapActivity.this, REQUEST_CHECK_SETTINGS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, DescPropertyMapActivity.this);
        }

        // getMapAsync calls onMapReady on this activity once the map can be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mIv_Back = (ImageView) findViewById(R.id.iv_back);
        mIv_Share = (ImageView) findViewById(R.id.iv_share);
        mIv_Navigate = (ImageView) findViewById(R.id.iv_navigate);
        TextView mTv_Place = (TextView) findViewById(R.id.tv_place);

        mIv_Back.setOnClickListener(this);
        mIv_Share.setOnClickListener(this);
        mIv_Navigate.setOnClickListener(this);
        mTv_Place.setText(mLoc);
    }

    /**
     * Manipulates the map once available.
     * Adds the property marker and moves the camera to it.
     */

    @Override
    public void onMapReady(GoogleMap mMap) {
        try {
            // A missing or non-numeric coordinate throws and is caught below, leaving the map
            // without a pin.
            double mLatitude = Double.parseDouble(mLat);
            double mLongitude = Double.parseDouble(mLng);
            mMap.addMarker(new MarkerOptions().position(new LatLng(mLatitude, mLongitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude));
            // The camera is first moved to the pin without animation, then animated to zoom level
            // 14 around it.
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);
        boolean allowed = false;
        // An empty result array, as when the request is cancelled, is ignored, and so is any other
        // request code.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            if (CommonFunctions.isOnline(DescPropertyMapActivity.this)) {
                switch (requestCode) {
                    case REQUEST_CODE_PERMISSION:
                        // Counts as granted only when the first result is a grant; only one
                        // permission is asked for.
                        allowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        break;
                }
                // Request location settings once permission is granted
                if (allowed) {
                    CommonFunctions.locationrequest(googleApiClient, DescPropertyMapActivity.this, REQUEST_CHECK_SETTINGS);
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.location_permission), Snackbar.LENGTH_SHORT, DescPropertyMapActivity.this);
                }
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, DescPropertyMapActivity.this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // Shares the "title" extra together with the location text.
                CommonFunctions.shareProperty(this, getIntent().getStringExtra("title"), mLoc);
                break;
            case R.id.iv_navigate:
                // Hands the pin to whatever map app the device has.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mLat + "," + mLng + "?q=" + mLat + "," + mLng)));
                break;
        }
    }
}
