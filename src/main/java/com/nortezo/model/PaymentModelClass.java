/*
 * Holds a payout record with a PayPal email, an account number, an int status and an id, each
 * stored and returned unchanged.
 */
package com.nortezo.model;

public class PaymentModelClass {

    private String mPayPalEmail;
    private String mAccountNumber;
    /**
     * A primitive int, so an unset status reads as 0 rather than null, unlike the string fields.
     */
    private int mStatus;
    private String mID;

    public String getmAccountNumber() {
        return mAccountNumber;
    }

    public void setmAccountNumber(String mAccountNumber) {
        this.mAccountNumber = mAccountNumber;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public String getmID() {
        return mID;
    }

    public void setmID(String mID) {
        this.mID = mID;
    }

    public String getmPayPalEmail() {
        return mPayPalEmail;
    }

    public void setmPayPalEmail(String mPayPalEmail) {
        this.mPayPalEmail = mPayPalEmail;
    }



}
