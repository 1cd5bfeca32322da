/*
 * Holds one property card's data as plain text fields, each behind a getter and setter that only
 * store and return the value. Nothing is parsed, checked or derived here. A caller fills it from a
 * server reply and reads it back to draw a card. Any use of price, coordinates or counts as
 * numbers therefore happens outside, and must expect null for a field that was never set.
 */
package com.nortezo.model;

/**
 * One property card (home, nearby and owner lists). All fields are Strings taken as sent by the
 * server, null until set; mIsFavourite is "0" for not favourite.
 */
public class PropertyModelClass {

    private String mId;
    private String mTitle;
    private String mLocation;
    /**
     * Latitude as text. A caller that turns it into a number gets null if it was never set, and
     * must handle text that is not a number.
     */
    private String mLat;
    private String mLng;
    private String mPrice;
    /**
     * Guest and bed totals are counts held as text, so comparing or adding them needs parsing
     * first.
     */
    private String mTotal_guests;
    private String mTotal_beds;
    /**
     * Compared as text, so an unset flag (null) and "0" are different values.
     */
    private String mIsFavourite;
    private String mProperty_category;
    private String mRoom_type;
    private String mImageUrl;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getmLat() {
        return mLat;
    }

    public void setmLat(String mLat) {
        this.mLat = mLat;
    }

    public String getmLng() {
        return mLng;
    }

    public void setmLng(String mLng) {
        this.mLng = mLng;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public String getmTotal_guests() {
        return mTotal_guests;
    }

    public void setmTotal_guests(String mTotal_guests) {
        this.mTotal_guests = mTotal_guests;
    }

    public String getmTotal_beds() {
        return mTotal_beds;
    }

    public void setmTotal_beds(String mTotal_beds) {
        this.mTotal_beds = mTotal_beds;
    }

    public String getmIsFavourite() {
        return mIsFavourite;
    }

    public void setmIsFavourite(String mIsFavourite) {
        this.mIsFavourite = mIsFavourite;
    }

    public String getmProperty_category() {
        return mProperty_category;
    }

    public void setmProperty_category(String mProperty_category) {
        this.mProperty_category = mProperty_category;
    }

    public String getmRoom_type() {
        return mRoom_type;
    }

    public void setmRoom_type(String mRoom_type) {
        this.mRoom_type = mRoom_type;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

}
