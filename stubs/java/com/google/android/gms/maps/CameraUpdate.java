// Stand-in for play-services-maps' CameraUpdate (not served for android.support): a change to the
// camera (new target and/or zoom) that GoogleMap.moveCamera/animateCamera apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;   // null: keep the current target
    private final Float mZoom;      // null: keep the current zoom

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(mTarget != null ? mTarget : current.target,
                mZoom != null ? mZoom : current.zoom);
    }
}
