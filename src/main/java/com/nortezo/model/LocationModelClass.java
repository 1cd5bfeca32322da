package com.nortezo.model;

/**
 * A recent search place: mLocation is the full address searched for, mLocationName the short name
 * shown above it. Both are null until set.
 */
public class LocationModelClass {

    private String mLocation;
    private String mLocationName;

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getmLocationName() {
        return mLocationName;
    }

    public void setmLocationName(String mLocationName) {
        this.mLocationName = mLocationName;
    }
}
