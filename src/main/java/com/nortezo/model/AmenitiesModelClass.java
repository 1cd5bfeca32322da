package com.nortezo.model;

/**
 * Amenity name with its icon URL. Both are null until set.
 */
public class AmenitiesModelClass {

    private String mTitle;
    private String mImageUrl;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

}
