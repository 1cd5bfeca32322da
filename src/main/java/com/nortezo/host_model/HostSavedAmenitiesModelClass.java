/*
 * Pairs an amenity name with an icon URL string; both are stored and returned unchanged and start
 * as null.
 */
package com.nortezo.host_model;

public class HostSavedAmenitiesModelClass {

    private String mAmenitiesName;
    private String mIconUrl;

    public String getmAmenitiesName() {
        return mAmenitiesName;
    }

    public void setmAmenitiesName(String mAmenitiesName) {
        this.mAmenitiesName = mAmenitiesName;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }

    public void setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }
}
