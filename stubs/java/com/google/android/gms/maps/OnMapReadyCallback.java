// Stand-in for play-services-maps' OnMapReadyCallback (not served for android.support).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
