/*
 * Groups a header row of completed-transaction strings with a list of
 * CompletedTransactionChildModelClass rows held in mData. The class only stores references: the
 * list given to setmData is kept as is, and the same object comes back from getmData, so changes
 * made through either side show in both.
 */
package com.nortezo.host_model;

import java.util.ArrayList;

public class CompletedTransactionHeaderModelClass {

    private String mDate;
    private String mType;
    private String mAmount;
    private String mAccount_Number;
    private int mView_Type;

    /**
     * Null until setmData is called, because no empty list is created here.
     */
    private ArrayList<CompletedTransactionChildModelClass> mData;

    public ArrayList<CompletedTransactionChildModelClass> getmData() {
        return mData;
    }

    public void setmData(ArrayList<CompletedTransactionChildModelClass> mData) {
        this.mData = mData;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmAmount() {
        return mAmount;
    }

    public void setmAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getmAccount_Number() {
        return mAccount_Number;
    }

    public void setmAccount_Number(String mAccount_Number) {
        this.mAccount_Number = mAccount_Number;
    }

    public int getmView_Type() {
        return mView_Type;
    }

    public void setmView_Type(int mView_Type) {
        this.mView_Type = mView_Type;
    }



}
