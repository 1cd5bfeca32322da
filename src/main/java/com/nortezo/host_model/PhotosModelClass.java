/*
 * Pairs an id with an image URL string; both are stored and returned unchanged and start as null.
 */
package com.nortezo.host_model;

public class PhotosModelClass {

    private String mId;
    private String mImage_url;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmImage_url() {
        return mImage_url;
    }

    public void setmImage_url(String mImage_url) {
        this.mImage_url = mImage_url;
    }
}
