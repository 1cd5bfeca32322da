// Stand-in for play-services-maps' Marker (not served for android.support): a marker placed on a
// GoogleMap stand-in, with an id unique in the process ("m0", "m1", ...).
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicInteger;

public final class Marker {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final String mId;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final String mTitle;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("MarkerOptions needs a position");
        }
        mId = "m" + NEXT_ID.getAndIncrement();
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mTitle = options.getTitle();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    @Override
    public String toString() {
        return "Marker " + mId + " at " + mPosition + (mTitle == null ? "" : " \"" + mTitle + "\"");
    }
}
