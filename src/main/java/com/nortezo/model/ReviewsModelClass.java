/*
 * Holds one review as six strings: title, description, rating, reviewer first and last name, and
 * creation date. Each passes through its setter and getter unchanged and is null until set.
 */
package com.nortezo.model;

public class ReviewsModelClass {

    private String mReviewTitle;
    private String mReviewDesc;
    /**
     * The rating is text, so numeric use needs parsing and a plan for null or malformed input.
     */
    private String mReviewRating;
    private String mReviewerFirstName;
    private String mReviewerLastName;
    /**
     * Stored as text in whatever format the caller supplies, with no date checks.
     */
    private String mReviewCreatedDate;

    public String getmReviewTitle() {
        return mReviewTitle;
    }

    public void setmReviewTitle(String mReviewTitle) {
        this.mReviewTitle = mReviewTitle;
    }

    public String getmReviewDesc() {
        return mReviewDesc;
    }

    public void setmReviewDesc(String mReviewDesc) {
        this.mReviewDesc = mReviewDesc;
    }

    public String getmReviewRating() {
        return mReviewRating;
    }

    public void setmReviewRating(String mReviewRating) {
        this.mReviewRating = mReviewRating;
    }

    public String getmReviewerFirstName() {
        return mReviewerFirstName;
    }

    public void setmReviewerFirstName(String mReviewerFirstName) {
        this.mReviewerFirstName = mReviewerFirstName;
    }

    public String getmReviewerLastName() {
        return mReviewerLastName;
    }

    public void setmReviewerLastName(String mReviewerLastName) {
        this.mReviewerLastName = mReviewerLastName;
    }

    public String getmReviewCreatedDate() {
        return mReviewCreatedDate;
    }

    public void setmReviewCreatedDate(String mReviewCreatedDate) {
        this.mReviewCreatedDate = mReviewCreatedDate;
    }

}
