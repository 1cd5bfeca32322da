/*
 * Holds one booking's details as ten string fields, each written by a setter and read by a getter
 * with nothing computed between them. Numeric and flag-like values, such as the night count, guest
 * count and instant flag, stay strings, so any parsing or comparison falls to the caller. Unset
 * fields read as null.
 */
package com.nortezo.host_model;

public class ViewBookingModelClass {

    private String mBooking_id;
    /**
     * Stored as text, so a caller doing arithmetic on it must parse it and handle null or
     * non-numeric input.
     */
    private String mNumber_of_nights;
    private String mGuest_count;
    private String mTraveller_image;
    private String mTitle;
    private String mStart_date;
    /**
     * Also text rather than a boolean, so its meaning depends on whatever string the caller
     * stores.
     */
    private String mIs_instant;
    private String mTraveller_name;
    /**
     * The conversation with the guest: its id and its chat node.
     */
    private String mRequest_id;
    /**
     * Set independently of mRequest_id; nothing here keeps the two in step.
     */
    private String mChat_node;

    public String getmRequest_id() {
        return mRequest_id;
    }

    public void setmRequest_id(String mRequest_id) {
        this.mRequest_id = mRequest_id;
    }

    public String getmChat_node() {
        return mChat_node;
    }

    public void setmChat_node(String mChat_node) {
        this.mChat_node = mChat_node;
    }

    public String getmTraveller_name() {
        return mTraveller_name;
    }

    public void setmTraveller_name(String mTraveller_name) {
        this.mTraveller_name = mTraveller_name;
    }

    public String getmIs_instant() {
        return mIs_instant;
    }

    public void setmIs_instant(String mIs_instant) {
        this.mIs_instant = mIs_instant;
    }

    public String getmStart_date() {
        return mStart_date;
    }

    public void setmStart_date(String mStart_date) {
        this.mStart_date = mStart_date;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmTraveller_image() {
        return mTraveller_image;
    }

    public void setmTraveller_image(String mTraveller_image) {
        this.mTraveller_image = mTraveller_image;
    }

    public String getmGuest_count() {
        return mGuest_count;
    }

    public void setmGuest_count(String mGuest_count) {
        this.mGuest_count = mGuest_count;
    }

    public String getmNumber_of_nights() {
        return mNumber_of_nights;
    }

    public void setmNumber_of_nights(String mNumber_of_nights) {
        this.mNumber_of_nights = mNumber_of_nights;
    }

    public String getmBooking_id() {
        return mBooking_id;
    }

    public void setmBooking_id(String mBooking_id) {
        this.mBooking_id = mBooking_id;
    }
}
