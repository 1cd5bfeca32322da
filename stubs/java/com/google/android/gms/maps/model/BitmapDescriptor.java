// Stand-in for play-services-maps' BitmapDescriptor (not served for android.support): holds the
// drawable resource id or the bitmap a marker icon was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /** The drawable resource id, or 0 when the icon was made from a bitmap. */
    public int getResourceId() {
        return mResourceId;
    }

    /** The bitmap, or null when the icon was made from a resource. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
