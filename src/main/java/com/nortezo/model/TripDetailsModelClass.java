/*
 * Gathers the details of one trip into eighteen string fields covering the property, its owner,
 * the dates, the location and the booking. Every field is paired with a getter and setter that
 * store and return the value unchanged, with no checks and nothing derived from other fields.
 * Fields start as null, so any reader of this object must cope with a field that was never set.
 */
package com.nortezo.model;

public class TripDetailsModelClass {

    private String mPropertyImage;
    private String mOwnerImage;
    /**
     * Check-in and check-out times are text, and nothing here checks that check-out follows
     * check-in.
     */
    private String mCheckinTime;
    private String mCheckoutTime;
    private String mOwnerName;
    /**
     * The phone number is text with no format check.
     */
    private String mOwnerPhone;
    private String mPropertyID;
    /**
     * Start and end dates are likewise text with no ordering check, so a caller comparing them
     * must parse them first.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * Latitude and longitude stay strings, so mapping code must parse them to numbers and handle
     * null or non-numeric values.
     */
    private String mLat;
    private String mLng;
    private String mTitle;
    private String mLocation;
    /**
     * Set separately from mPropertyID and mBooking_id, and the class does not relate the three
     * ids.
     */
    private String mID;
    private String mBooking_status;
    /**
     * A string, not a boolean, so its meaning rests on the text the caller stores.
     */
    private String mIs_instant;
    private String mBooking_id;
    /**
     * Kept as plain text, and the class applies no rule from it.
     */
    private String mCancellation_policy;

    public String getmCancellation_policy() {
        return mCancellation_policy;
    }

    public void setmCancellation_policy(String mCancellation_policy) {
        this.mCancellation_policy = mCancellation_policy;
    }

    public String getmBooking_id() {
        return mBooking_id;
    }

    public void setmBooking_id(String mBooking_id) {
        this.mBooking_id = mBooking_id;
    }

    public String getmIs_instant() {
        return mIs_instant;
    }

    public void setmIs_instant(String mIs_instant) {
        this.mIs_instant = mIs_instant;
    }

    public String getmBooking_status() {
        return mBooking_status;
    }

    public void setmBooking_status(String mBooking_status) {
        this.mBooking_status = mBooking_status;
    }

    public String getmPropertyImage() {
        return mPropertyImage;
    }

    public void setmPropertyImage(String mPropertyImage) {
        this.mPropertyImage = mPropertyImage;
    }

    public String getmOwnerImage() {
        return mOwnerImage;
    }

    public void setmOwnerImage(String mOwnerImage) {
        this.mOwnerImage = mOwnerImage;
    }

    public String getmCheckinTime() {
        return mCheckinTime;
    }

    public void setmCheckinTime(String mCheckinTime) {
        this.mCheckinTime = mCheckinTime;
    }

    public String getmCheckoutTime() {
        return mCheckoutTime;
    }

    public void setmCheckoutTime(String mCheckoutTime) {
        this.mCheckoutTime = mCheckoutTime;
    }

    public String getmOwnerName() {
        return mOwnerName;
    }

    public void setmOwnerName(String mOwnerName) {
        this.mOwnerName = mOwnerName;
    }

    public String getmOwnerPhone() {
        return mOwnerPhone;
    }

    public void setmOwnerPhone(String mOwnerPhone) {
        this.mOwnerPhone = mOwnerPhone;
    }

    public String getmPropertyID() {
        return mPropertyID;
    }

    public void setmPropertyID(String mPropertyID) {
        this.mPropertyID = mPropertyID;
    }

    public String getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getmEndDate() {
        return mEndDate;
    }

    public void setmEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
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

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getmID() {
        return mID;
    }

    public void setmID(String mID) {
        this.mID = mID;
    }


}
