// Stand-in for play-services-maps' BitmapDescriptorFactory (not served for android.support):
// wraps a bitmap in a BitmapDescriptor; one for a drawable resource has no bitmap (drawn as a dot).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
