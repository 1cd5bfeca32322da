/*
 * Describes one due payment by type, amount and status, all kept as strings and passed through
 * getters and setters unchanged. The amount is text, so callers must parse it themselves.
 */
package com.nortezo.model;

public class BookingPaymentModelClass {

    private String mDueType;
    private String mDueAmount;
    private String mDueStatus;

    public String getmDueType() {
        return mDueType;
    }

    public void setmDueType(String mDueType) {
        this.mDueType = mDueType;
    }

    public String getmDueAmount() {
        return mDueAmount;
    }

    public void setmDueAmount(String mDueAmount) {
        this.mDueAmount = mDueAmount;
    }

    public String getmDueStatus() {
        return mDueStatus;
    }

    public void setmDueStatus(String mDueStatus) {
        this.mDueStatus = mDueStatus;
    }
}
