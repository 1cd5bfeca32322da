// Stand-in for play-services-maps' BitmapDescriptor (not served for android.support): holds the
// bitmap a marker icon was made from (none for a drawable resource).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The bitmap, or null when the icon was made from a resource. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
