/*
 * Shows search-result properties on a Google map, with a price-labelled marker for each property
 * that has coordinates and a horizontally scrolling card list over the map. The properties arrive
 * as a JSON array string in the "data_array" argument. onCreateView checks connectivity and
 * location permission and asks for the map asynchronously. onMapReady then parses the argument
 * into mList, places the markers and sets the card adapter. The static HASHMARKERS table links
 * each marker id to its property, so a marker tap can scroll the cards to the matching entry. The
 * map field is set only in onMapReady, and setMarker, markerlistener and onLocationChanged all
 * rely on it.
 */
package com.nortezo.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.nortezo.R;
import com.nortezo.adapter.MapPropertyAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.model.SearchResultPropertiesModelClass;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own map-ready callback, the click listener for the back button, and a
 * location listener that recentres the camera.
 */
public class SearchResultMapFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, LocationListener {
    /**
     * REQUEST_CODE_PERMISSION identifies the location permission request when its result comes
     * back. REQUEST_CHECK_SETTINGS is handed to CommonFunctions.locationrequest.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    final int REQUEST_CHECK_SETTINGS = 1;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * Keyed by Marker.getId(), so a tapped marker can be traced back to its property. Because it
     * is static, it outlives any single fragment instance.
     */
    public static Hashtable<String, SearchResultPropertiesModelClass> HASHMARKERS = new Hashtable<>();
    /**
     * Parsed properties in JSON order. The same list is given to the adapter, so card positions
     * match JSON indexes.
     */
    ArrayList<SearchResultPropertiesModelClass> mList = new ArrayList<>();
    /**
     * Cleared and refilled on each setMarker call. Properties without coordinates add no entry, so
     * indexes here need not match mList.
     */
    public ArrayList<Marker> markerList = new ArrayList<>();
    Typeface mBoldTypeface;
    MapPropertyAdapter mMapPropertyAdapter;
    GoogleMap map;
    DiscreteScrollView scrollView;
    ImageView mIv_Back;
    public CoordinatorLayout mParent_layout;
    private GoogleApiClient googleApiClient;
    private LinearLayout mParentLayout;
    RecyclerView mRv_MapProperties;
    /**
     * Holds the last marker added in setMarker.
     */
    Marker marker;
    private String TAG = "Keepers";

    public SearchResultMapFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property_map, container, false);
        // Bold face for the marker price labels. It must be loaded here, before getMapAsync can
        // lead to setMarker.
        mBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Bold.ttf");
        mParent_layout = (CoordinatorLayout) view.findViewById(R.id.parent_layout);
        // Offline, the permission and location-settings steps are skipped and only a snackbar
        // shows, but the map and markers still load below.
        if (CommonFunctions.isOnline(getActivity())) {
            String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            try {
                if (ActivityCompat.checkSelfPermission(getActivity(), mPermission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Asked through the fragment, so the answer reaches this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{mPermission},
                            REQUEST_CODE_PERMISSION);

                } else {
                    // Permission is already held, so it goes straight to the location settings
                    // request.
                    CommonFunctions.locationrequest(googleApiClient, getActivity(), REQUEST_CHECK_SETTINGS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
        }
        // The map is a child fragment in fragment_property_map. getMapAsync later calls
        // onMapReady, which is where the data is loaded.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mIv_Back = (ImageView) view.findViewById(R.id.iv_back);
        scrollView = (DiscreteScrollView) view.findViewById(R.id.picker);
        // The centred card scales up to 1.05 and cards away from the centre shrink toward 0.8. The
        // pivot sits at the bottom centre, so cards grow and shrink from their bottom edge.
        scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.05f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        mIv_Back.setOnClickListener(this);
        return view;
    }


    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // getArguments() must be non-null and carry "data_array" as a JSON array string. This is
        // the only source of properties.
        String mDataArray = getArguments().getString("data_array");
        propertiesView(mDataArray);
    }

    /**
     * Parses the string, fills mList, places markers and sets the adapter. The progress dialog is
     * removed both on success and on JSONException. For example, "[]" gives length 0, so no
     * markers and no adapter are made and the dialog is simply removed.
     */
    private void propertiesView(String mData) {
        try {
            CommonFunctions.showProgressDialog(getActivity());
            // onMapReady runs again when the view is made again, so the list starts empty.
            mList.clear();
            JSONArray mDataArray = new JSONArray(mData);
            if (mDataArray.length() > 0) {
                for (int i = 0; i < mDataArray.length(); i++) {
                    JSONObject mDataObj = mDataArray.optJSONObject(i);
                    SearchResultPropertiesModelClass mSearchResultPropertiesModelClass = new SearchResultPropertiesModelClass();

                    mSearchResultPropertiesModelClass.setmTitle(mDataObj.optString("title"));
                    // total_guests fills both mGuests and mTotal_guests. total_beds fills
                    // mBedrooms, while bed_count fills mTotal_beds.
                    mSearchResultPropertiesModelClass.setmGuests(mDataObj.optString("total_guests"));
                    mSearchResultPropertiesModelClass.setmPrice(mDataObj.optString("price_per_night"));
                    mSearchResultPropertiesModelClass.setmBedrooms(mDataObj.optString("total_beds"));
                    mSearchResultPropertiesModelClass.setmTotal_guests(mDataObj.optString("total_guests"));
                    mSearchResultPropertiesModelClass.setmTotal_beds(mDataObj.optString("bed_count"));
                    mSearchResultPropertiesModelClass.setmProperty_Rating(mDataObj.optString("property_rating"));
                    mSearchResultPropertiesModelClass.setmRaters_count(mDataObj.optString("raters_count"));
                    mSearchResultPropertiesModelClass.setmIs_Favourite(mDataObj.optString("is_favourite"));
                    // optString returns "" for a missing key, which is what setMarker tests for to
                    // skip a property without coordinates.
                    mSearchResultPropertiesModelClass.setmLat(mDataObj.optString("lat"));
                    mSearchResultPropertiesModelClass.setmLng(mDataObj.optString("lng"));
                    mSearchResultPropertiesModelClass.setmLocation(mDataObj.optString("location"));
                    mSearchResultPropertiesModelClass.setmId(mDataObj.optString("property_id"));
                    mSearchResultPropertiesModelClass.setmProperty_category(mDataObj.optString("property_category"));
                    mSearchResultPropertiesModelClass.setmRoom_type(mDataObj.optString("room_type"));
                    JSONArray mPropertyImagesArr = mDataObj.optJSONArray("property_images");
                    // A property without "property_images" keeps no image.
                    for (int j = 0; mPropertyImagesArr != null && j < mPropertyImagesArr.length(); j++) {
                        mSearchResultPropertiesModelClass.setmImageUrl(mPropertyImagesArr.optJSONObject(0).optString("image_url"));
                    }
                    mList.add(mSearchResultPropertiesModelClass);
                }
                // Markers are placed once for the whole list
                setMarker(mList);
                // The adapter also receives this fragment. It is only built when at least one
                // property was parsed.
                if (mList.size() > 0) {
                    mMapPropertyAdapter = new MapPropertyAdapter(getActivity(), mList, this);
                    scrollView.setOverScrollEnabled(true);
                    scrollView.setSlideOnFling(true);
                    // With slide-on-fling enabled, a fast fling can move past more than one card;
                    // 2100 is the fling threshold passed to the view.
                    scrollView.setSlideOnFlingThreshold(2100);
                    scrollView.setAdapter(mMapPropertyAdapter);

                }
            }
            CommonFunctions.removeProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            CommonFunctions.removeProgressDialog();
        }
    }

    /**
     * Non-empty lat and lng strings must parse as doubles. Only the first property can move the
     * camera, so if index 0 has no coordinates the camera stays put, even when later properties
     * have them.
     */
    private void setMarker(ArrayList<SearchResultPropertiesModelClass> mMapDataList) {
        markerList.clear();
        for (int j = 0; j < mMapDataList.size(); j++) {
            if (!mMapDataList.get(j).getmLat().equalsIgnoreCase("") && !mMapDataList.get(j).getmLng().equalsIgnoreCase("")) {
                // Marker icon showing the nightly price
                TextView mMarkerPrice = new TextView(getActivity());
                mMarkerPrice.setText(mMapDataList.get(j).getmPrice());
                mMarkerPrice.setTextColor(getActivity().getResources().getColor(R.color.red));
                mMarkerPrice.setTextSize(18);
                mMarkerPrice.setGravity(Gravity.CENTER);
                // Extra bottom padding keeps the price clear of the lower edge of the window
                // background.
                mMarkerPrice.setPadding(10, 0, 10, 10);
                mMarkerPrice.setTypeface(mBoldTypeface);
                IconGenerator generator = new IconGenerator(getActivity());
                generator.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_window_bg));
                generator.setContentView(mMarkerPrice);
                // The background drawable with the TextView inside is rendered into one bitmap,
                // which becomes the marker icon.
                Bitmap icon = generator.makeIcon();
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(mMapDataList.get(j).getmLat()), Double.parseDouble(mMapDataList.get(j).getmLng())))
                        .icon(BitmapDescriptorFactory.fromBitmap(icon)));
                // Recording the property under the new marker's id is what the click listener
                // reads back.
                HASHMARKERS.put(marker.getId(), mMapDataList.get(j));
                markerList.add(marker);
            }
            // For example, with three properties the camera is animated to the first at zoom 12,
            // and markers are still added for all three.
            if (j == 0) {
                if (!mMapDataList.get(j).getmLat().equalsIgnoreCase("") && !mMapDataList.get(j).getmLng().equalsIgnoreCase("")) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble(mMapDataList.get(j).getmLat()), Double.parseDouble(mMapDataList.get(j).getmLng())))
                            .zoom(12)// Sets the zoom
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                }
            }

        }
        // The click listener is set only after the markers exist and the table is filled.
        markerlistener();
    }

    /**
     * A tap finds the adapter position whose property id matches the marker's property, ignoring
     * case, and smooth-scrolls the cards there. Returning true consumes the click, so the map's
     * default centring and info window do not happen.
     */
    public void markerlistener() {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    // If the adapter is not built yet or the marker has no table entry, the
                    // exception is caught and logged, and the tap does nothing.
                    for (int i = 0; i < mMapPropertyAdapter.mList.size(); i++) {
                        if (HASHMARKERS.get(marker.getId()).getmId().equalsIgnoreCase(mMapPropertyAdapter.mList.get(i).getmId())) {
                            scrollView.smoothScrollToPosition(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onMarkerClick: " + e.getMessage());
                }
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                // The back arrow pops the back stack only when it has entries, so a fragment added
                // without one stays on screen.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);
        // grantResults is empty when the permission dialog is dismissed without an answer, so that
        // case does nothing.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            if (CommonFunctions.isOnline(getActivity())) {
                // Only one permission was requested, so only the first result is read.
                boolean locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (locationPermission) {
                    CommonFunctions.locationrequest(googleApiClient, getActivity(), REQUEST_CHECK_SETTINGS);
                } else {
                    CommonFunctions.snack_bar(mParent_layout, "Please Grant Permission to Access your Location", Snackbar.LENGTH_SHORT, getActivity());
                }
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
            }
        }

    }


    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        Log.i(TAG, "onLocationChanged: " + latitude + " " + longitude);
        LatLng mLatLng = new LatLng(latitude, longitude);
        // Jumps straight to the new point, then animates the zoom to 15 around it.
        map.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15));
    }

    /**
     * These provider and status callbacks are left empty; the LocationListener interface requires
     * them.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
