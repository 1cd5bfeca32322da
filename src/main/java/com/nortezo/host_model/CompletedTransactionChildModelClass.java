/*
 * Holds one row of completed-transaction data as plain strings plus an int view type, read and
 * written only through its paired getters and setters. No field is checked or converted, so every
 * value, including the amount and dates, reaches a reader exactly as the last setter stored it, or
 * as null if it was never set.
 */
package com.nortezo.host_model;

public class CompletedTransactionChildModelClass {

    private String mType;
    private String mFromDate;
    private String mToDate;
    private String mAmount;
    private String mProperty_Name;
    private String mBooking_ID;
    /**
     * Defaults to 0 when never set, and is the only field here stored as an int rather than a
     * String.
     */
    private int mView_Type;

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmFromDate() {
        return mFromDate;
    }

    public void setmFromDate(String mFromDate) {
        this.mFromDate = mFromDate;
    }

    public String getmToDate() {
        return mToDate;
    }

    public void setmToDate(String mToDate) {
        this.mToDate = mToDate;
    }

    public String getmAmount() {
        return mAmount;
    }

    public void setmAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getmProperty_Name() {
        return mProperty_Name;
    }

    public void setmProperty_Name(String mProperty_Name) {
        this.mProperty_Name = mProperty_Name;
    }

    public String getmBooking_ID() {
        return mBooking_ID;
    }

    public void setmBooking_ID(String mBooking_ID) {
        this.mBooking_ID = mBooking_ID;
    }

    public int getmView_Type() {
        return mView_Type;
    }

    public void setmView_Type(int mView_Type) {
        this.mView_Type = mView_Type;
    }
}
