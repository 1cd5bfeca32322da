/*
 * Carries one search-result property as sixteen text fields, each behind a getter and setter with
 * no checks, conversion or defaults. A caller fills it from the server's reply and reads it back
 * for a list row or the map carousel. Coordinates, price, counts and rating all stay strings.
 * Placing a marker or doing any maths needs parsing first, and must cope with null.
 */
package com.nortezo.model;

/**
 * One property of a search result, a favourites list or the map carousel. Every field is text
 * straight from the server (numbers and the "0"/"1" favourite flag included) and stays null until set.
 */
public class SearchResultPropertiesModelClass {

    private String mId;
    private String mTitle;
    private String mLocation;
    private String mLat;
    private String mLng;
    private String mPrice;
    /**
     * mGuests and mTotal_guests are separate fields with no link between them: setting one leaves
     * the other as it was. The same holds for mBedrooms and mTotal_beds.
     */
    private String mGuests;
    private String mBedrooms;
    private String mTotal_beds;
    private String mTotal_guests;
    /**
     * Rating and rater count are independent strings, and nothing keeps them consistent. A rating
     * can be set while the count stays null.
     */
    private String mProperty_Rating;
    private String mRaters_count;
    /**
     * Spelled differently from mIsFavourite in PropertyModelClass. Code that copies between the
     * two classes must pair getmIs_Favourite with setmIsFavourite by hand.
     */
    private String mIs_Favourite;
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

    public String getmGuests() {
        return mGuests;
    }

    public void setmGuests(String mGuests) {
        this.mGuests = mGuests;
    }

    public String getmBedrooms() {
        return mBedrooms;
    }

    public void setmBedrooms(String mBedrooms) {
        this.mBedrooms = mBedrooms;
    }

    public String getmTotal_beds() {
        return mTotal_beds;
    }

    public void setmTotal_beds(String mTotal_beds) {
        this.mTotal_beds = mTotal_beds;
    }

    public String getmTotal_guests() {
        return mTotal_guests;
    }

    public void setmTotal_guests(String mTotal_guests) {
        this.mTotal_guests = mTotal_guests;
    }

    public String getmProperty_Rating() {
        return mProperty_Rating;
    }

    public void setmProperty_Rating(String mProperty_Rating) {
        this.mProperty_Rating = mProperty_Rating;
    }

    public String getmRaters_count() {
        return mRaters_count;
    }

    public void setmRaters_count(String mRaters_count) {
        this.mRaters_count = mRaters_count;
    }

    public String getmIs_Favourite() {
        return mIs_Favourite;
    }

    public void setmIs_Favourite(String mIs_Favourite) {
        this.mIs_Favourite = mIs_Favourite;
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
