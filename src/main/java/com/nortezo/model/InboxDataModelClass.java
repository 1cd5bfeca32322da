/*
 * Holds one inbox entry as eleven string fields, each exposed through a plain getter and setter.
 * Nothing is derived: the names stay separate, dates stay in whatever text form they were set in,
 * and every field reads as null until its setter runs.
 */
package com.nortezo.model;

public class InboxDataModelClass {

    private String mProfile_Picture;
    private String mRequest_Id;
    private String mOwner_Id;
    private String mProperty_Id;
    /**
     * Kept as text, so sorting entries by this date needs parsing by the caller, because string
     * order matches time order only for some formats.
     */
    private String mUpdated_Date;
    private String mMessage;

    private String mChat_Node;
    /**
     * First and last name are stored apart, so any full-name string has to be built by the caller.
     */
    private String mFirstName;
    private String mLastName;
    private String mCreated_at;

    /**
     * The accessors for mTraveller_id come before its field, which is declared further down; Java
     * allows this because field order does not matter to methods.
     */
    public String getmTraveller_id() {
        return mTraveller_id;
    }

    public void setmTraveller_id(String mTraveller_id) {
        this.mTraveller_id = mTraveller_id;
    }

    private String mTraveller_id;

    public String getmCreated_at() {
        return mCreated_at;
    }

    public void setmCreated_at(String mCreated_at) {
        this.mCreated_at = mCreated_at;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getmUpdated_Date() {
        return mUpdated_Date;
    }

    public void setmUpdated_Date(String mUpdated_Date) {
        this.mUpdated_Date = mUpdated_Date;
    }

    public String getmProfile_Picture() {
        return mProfile_Picture;
    }

    public void setmProfile_Picture(String mProfile_Picture) {
        this.mProfile_Picture = mProfile_Picture;
    }

    public String getmRequest_Id() {
        return mRequest_Id;
    }

    public void setmRequest_Id(String mRequest_Id) {
        this.mRequest_Id = mRequest_Id;
    }

    public String getmOwner_Id() {
        return mOwner_Id;
    }

    public void setmOwner_Id(String mOwner_Id) {
        this.mOwner_Id = mOwner_Id;
    }

    public String getmProperty_Id() {
        return mProperty_Id;
    }

    public void setmProperty_Id(String mProperty_Id) {
        this.mProperty_Id = mProperty_Id;
    }

    public String getmChat_Node() {
        return mChat_Node;
    }

    public void setmChat_Node(String mChat_Node) {
        this.mChat_Node = mChat_Node;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }
}
