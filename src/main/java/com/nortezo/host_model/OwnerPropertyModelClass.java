/*
 * Carries five string fields about a property, each set and read through its own setter and getter
 * with no validation or conversion. Fields start as null, so a reader must handle any value that
 * was never set.
 */
package com.nortezo.host_model;

public class OwnerPropertyModelClass {

    private String mId;
    private String mPropertyTitle;
    /**
     * Kept as a String; nothing here restricts which values it may hold.
     */
    private String mOnStage;
    private String mPropertyImage;
    private String mPropertyLocation;

    public String getmPropertyLocation() {
        return mPropertyLocation;
    }

    public void setmPropertyLocation(String mPropertyLocation) {
        this.mPropertyLocation = mPropertyLocation;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmPropertyTitle() {
        return mPropertyTitle;
    }

    public void setmPropertyTitle(String mPropertyTitle) {
        this.mPropertyTitle = mPropertyTitle;
    }

    public String getmOnStage() {
        return mOnStage;
    }

    public void setmOnStage(String mOnStage) {
        this.mOnStage = mOnStage;
    }

    public String getmPropertyImage() {
        return mPropertyImage;
    }

    public void setmPropertyImage(String mPropertyImage) {
        this.mPropertyImage = mPropertyImage;
    }

}
