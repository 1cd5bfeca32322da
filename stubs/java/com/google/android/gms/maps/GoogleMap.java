// Stand-in for play-services-maps' GoogleMap (not served for android.support): keeps markers,
// camera and listeners in memory; SupportMapFragment's view draws them as plain dots.
// A tap on that view (or performMapClick / performMarkerClick from a test) fires the listeners.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click was consumed. */
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private Runnable mOnChange;   // redraws the fragment's view

    GoogleMap() {
    }

    void setOnChange(Runnable onChange) {
        mOnChange = onChange;
    }

    private void changed() {
        if (mOnChange != null) mOnChange.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        changed();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
        changed();
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
        changed();
    }

    /** Applied at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** There is no location layer to show: nothing to do. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** A tap on the map at latLng (not on a marker). */
    public void performMapClick(LatLng latLng) {
        if (mMapClickListener != null) mMapClickListener.onMapClick(latLng);
    }

    /**
     * A tap on a marker. When no listener consumes it, the camera centres on the marker, as a map
     * does by default. Returns whether the listener consumed it.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
        if (!consumed) moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return consumed;
    }

    /** Pixels per degree at the current zoom (256 px for the whole world at zoom 0). */
    double pixelsPerDegree(float density) {
        return 256.0 * density * Math.pow(2, mCamera.zoom) / 360.0;
    }
}
