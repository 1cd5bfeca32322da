/*
 * Loads one property owner's profile from the server and fills a profile screen with it: picture,
 * name, bio, contacts, languages, join year, one featured review and a horizontal list of the
 * owner's properties. onCreate reads the "owner_id" extra, binds the views and starts
 * getOwnerDetails. That method's asynchronous callback parses the JSON reply and writes straight
 * into the views. The raw "reviews" value from the reply is kept in mReview_Arr and handed to
 * AllReviewsActivity when "read all reviews" is tapped, so that button only carries data after a
 * successful load.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.PopularPropertyAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.PropertyModelClass;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyOwnerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Appended to the request URL; it is set from the intent extra in onCreate.
     */
    String mOwner_id = "";
    SharedPreferenceEditor sharedPreferenceEditor;
    AppCompatImageView mIv_Back;
    AppCompatImageView mIv_Share;
    ImageView mIv_OwnerPicture;
    TextView mTv_Ownername;
    TextView mTv_PropertyCount;
    TextView mTv_Since;
    TextView mTv_AboutOwner;
    TextView mTv_OwnerLocation;
    TextView mTv_OwnerPhone;
    TextView mTv_OwnerEmail;
    TextView mTv_OwnerKnownLanguages;
    TextView mTv_ReviewTitle;
    TextView mTv_Reviewdby;
    TextView mTv_Reviewdesc;
    RatingBar mReview_rating;
    TextView mTv_Readallreview;
    private RelativeLayout mParent_layout;
    RecyclerView mRv_OwnerProperties;
    /**
     * Built from "property_list" in the reply; it backs the property carousel.
     */
    ArrayList<PropertyModelClass> mOwnerPropertiesList = new ArrayList<>();
    /**
     * Raw text of the owner's "reviews" field. It stays empty until a successful response, so a
     * tap before that passes an empty extra.
     */
    String mReview_Arr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_owner);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(PropertyOwnerActivity.this);
        mOwner_id = getIntent().getStringExtra("owner_id");

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        mIv_Back = (AppCompatImageView) findViewById(R.id.iv_back);
        mIv_Share = (AppCompatImageView) findViewById(R.id.iv_share);
        mIv_OwnerPicture = (ImageView) findViewById(R.id.iv_ownerPicture);
        mTv_Ownername = (TextView) findViewById(R.id.tv_owner_name);
        mTv_Since = (TextView) findViewById(R.id.tv_owner_since);
        mTv_AboutOwner = (TextView) findViewById(R.id.tv_aboutOwner);
        mTv_OwnerLocation = (TextView) findViewById(R.id.tv_owner_location);
        mTv_OwnerPhone = (TextView) findViewById(R.id.tv_owner_phone);
        mTv_OwnerEmail = (TextView) findViewById(R.id.tv_owner_email);
        mTv_OwnerKnownLanguages = (TextView) findViewById(R.id.tv_owner_languages);
        mTv_ReviewTitle = (TextView) findViewById(R.id.tv_reviewtitle);
        mTv_Reviewdby = (TextView) findViewById(R.id.tv_reviewdby);
        mTv_Reviewdesc = (TextView) findViewById(R.id.tv_reviewdesc);
        mReview_rating = (RatingBar) findViewById(R.id.ratingBar);
        mTv_Readallreview = (TextView) findViewById(R.id.tv_readallreviews);
        mTv_PropertyCount = (TextView) findViewById(R.id.tv_propertycount);
        mRv_OwnerProperties = (RecyclerView) findViewById(R.id.rv_owner_properties);

        mTv_Ownername.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mIv_Back.setOnClickListener(this);
        mTv_Readallreview.setOnClickListener(this);

        getOwnerDetails();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_readallreviews:

                Intent intentAllReviews = new Intent(PropertyOwnerActivity.this, AllReviewsActivity.class);
                // Forwards the reviews as a string and leaves AllReviewsActivity to parse it.
                intentAllReviews.putExtra("reviews_arr", mReview_Arr);
                startActivity(intentAllReviews);
                break;
        }
    }

    /*Get the owner details API call*/
    private void getOwnerDetails() {

        // Cleared before the request, so a repeated call rebuilds the carousel from the new reply
        // only.
        mOwnerPropertiesList.clear();
        // The dialog opened here is removed on every callback path: normal success, the catch, and
        // onFailure.
        CommonFunctions.showProgressDialog(PropertyOwnerActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so this is 30 seconds.
        client.setTimeout(30000);
        // The id is appended as it is. A missing extra makes getStringExtra return null, which
        // string concatenation turns into the text "null".
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.OWNER_DETAILS + mOwner_id;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // Credentials are read on each request from shared preferences under the keys "authId" and
        // "authtoken", so they must be saved before this screen opens.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decodes the body with the platform default charset.
                String response = new String(responseBody);

                try {

                    JSONObject mResponse_Obj = new JSONObject(response);

                    String mStatus = mResponse_Obj.optString("status");

                    // The comparison ignores case, so "success" also counts. Any other status
                    // shows the server's error message instead.
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {

                        JSONObject mData_obj = mResponse_Obj.optJSONObject("data");

                        Glide.with(PropertyOwnerActivity.this).load(mData_obj.optString("profile_image")).into(mIv_OwnerPicture);

                        // The full name is set only when both parts are present and neither is the
                        // placeholder "0". For a first name "Ana" and an empty last name, the
                        // layout's default text stays. optString yields "" for a missing key, so
                        // absent fields behave like empty ones.
                        if (!(mData_obj.optString("first_name").equalsIgnoreCase(""))
                                && !(mData_obj.optString("first_name").equalsIgnoreCase("0"))
                                && !(mData_obj.optString("last_name").equalsIgnoreCase(""))
                                && !(mData_obj.optString("last_name").equalsIgnoreCase("0"))) {

                            mTv_Ownername.setText(mData_obj.optString("first_name").concat(" ").concat(mData_obj.optString("last_name")));
                        }

                        if (!(mData_obj.optString("about_me").equalsIgnoreCase(""))
                                && !(mData_obj.optString("about_me").equalsIgnoreCase("0"))) {
                            mTv_AboutOwner.setText(mData_obj.optString("about_me"));
                        }

                        if (!(mData_obj.optString("address").equalsIgnoreCase(""))
                                && !(mData_obj.optString("address").equalsIgnoreCase("0"))) {
                            mTv_OwnerLocation.setText(mData_obj.optString("address"));
                        }

                        if (!(mData_obj.optString("phone").equalsIgnoreCase(""))
                                && !(mData_obj.optString("phone").equalsIgnoreCase("0"))) {
                            mTv_OwnerPhone.setText(mData_obj.optString("phone"));
                        }

                        if (!(mData_obj.optString("email").equalsIgnoreCase(""))
                                && !(mData_obj.optString("email").equalsIgnoreCase("0"))) {
                            mTv_OwnerEmail.setText(mData_obj.optString("email"));
                        }

                        if (!(mData_obj.optString("languages_known").equalsIgnoreCase(""))
                                && !(mData_obj.optString("languages_known").equalsIgnoreCase("0"))) {
                            mTv_OwnerKnownLanguages.setText(mData_obj.optString("languages_known"));
                            // The displayed languages are also stored under "LANGUAGE",
                            // overwriting whatever an earlier owner left there.
                            sharedPreferenceEditor.saveData("LANGUAGE", mTv_OwnerKnownLanguages.getText().toString());
                        }

                        if (!(mData_obj.optString("created_at").equalsIgnoreCase(""))
                                && !(mData_obj.optString("created_at").equalsIgnoreCase("0"))) {

                            // created_at must match day/month/year with a 24-hour time. Only the
                            // year is shown, after the member_since string and a space. A value in
                            // any other format raises ParseException, which is logged and leaves
                            // the since text unchanged.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                            try {

                                Date reviewCreatedDate = simpleDateFormat.parse(mData_obj.optString("created_at"));
                                String year = (String) DateFormat.format("yyyy", reviewCreatedDate);
                                mTv_Since.setText(getResources().getString(R.string.member_since).concat(" ").concat(year));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // Read as text first only to test whether it is present. An absent key
                        // gives "" and takes the branch that hides the review views.
                        String mReviewObj = mData_obj.optString("review");

                        if (!(mReviewObj.equalsIgnoreCase(""))) {

                            mTv_Reviewdby.setVisibility(View.VISIBLE);
                            mTv_Reviewdesc.setVisibility(View.VISIBLE);
                            mReview_rating.setVisibility(View.VISIBLE);
                            mTv_Readallreview.setVisibility(View.VISIBLE);

                            JSONObject mReview_Obj = mData_obj.optJSONObject("review");
                            mTv_Reviewdby.setText(mReview_Obj.optString("reviewer_first_name").concat(" ").concat(mReview_Obj.optString("reviewer_last_name")));
                            mTv_ReviewTitle.setText(mReview_Obj.optString("review_title"));
                            mTv_Reviewdesc.setText(mReview_Obj.optString("review"));
                            // Float.parseFloat throws on a non-numeric rating such as an empty
                            // string. That jumps to the outer catch, so the reviews string and
                            // property list below are not filled for this response.
                            mReview_rating.setRating(Float.parseFloat(mReview_Obj.optString("review_rating")));

                        } else {

                            mTv_Reviewdby.setVisibility(View.GONE);
                            mTv_Reviewdesc.setVisibility(View.GONE);
                            mReview_rating.setVisibility(View.GONE);
                            mTv_Readallreview.setVisibility(View.GONE);
                            mTv_ReviewTitle.setText("No Reviews..");
                        }

                        /*STORE OWNER REVIEW ARRAY*/

                        mReview_Arr = mData_obj.optString("reviews");

                        /*GET OWNER PROPERTIES*/

                        JSONArray mPropertyArr = mResponse_Obj.optJSONArray("property_list");

                        // optJSONArray returns null when "property_list" is absent, which also
                        // ends in the outer catch. An empty array shows "No Properties".
                        if (mPropertyArr.length() > 0) {

                            if (mPropertyArr.length() == 1) {
                                // One entry gives "1 Property"; three give "3 Properties".
                                mTv_PropertyCount.setText("".concat(String.valueOf(mPropertyArr.length())).concat(" ").concat("Property"));
                            } else {
                                mTv_PropertyCount.setText("".concat(String.valueOf(mPropertyArr.length())).concat(" ").concat("Properties"));
                            }

                            for (int i = 0; i < mPropertyArr.length(); i++) {

                                JSONObject mOwnerProperty_Obj = mPropertyArr.optJSONObject(i);
                                PropertyModelClass propertyModelClass = new PropertyModelClass();

                                // Each field is copied as text. optString turns a missing key into
                                // an empty string, so the model never receives null from these
                                // reads.
                                propertyModelClass.setmTitle(mOwnerProperty_Obj.optString("title"));
                                propertyModelClass.setmLocation(mOwnerProperty_Obj.optString("location"));
                                propertyModelClass.setmPrice(mOwnerProperty_Obj.optString("price_per_night"));
                                propertyModelClass.setmTotal_guests(mOwnerProperty_Obj.optString("total_guests"));
                                propertyModelClass.setmTotal_beds(mOwnerProperty_Obj.optString("bed_count"));
                                propertyModelClass.setmIsFavourite(mOwnerProperty_Obj.optString("is_favourite"));
                                propertyModelClass.setmId(mOwnerProperty_Obj.optString("property_id"));
                                propertyModelClass.setmLat(mOwnerProperty_Obj.optString("lat"));
                                propertyModelClass.setmLng(mOwnerProperty_Obj.optString("lng"));
                                propertyModelClass.setmProperty_category(mOwnerProperty_Obj.optString("property_category"));
                                propertyModelClass.setmRoom_type(mOwnerProperty_Obj.optString("room_type"));

                                JSONArray mPropertyImagesArr = mOwnerProperty_Obj.optJSONArray("property_images");

                                // The model keeps the first image's URL, the cover.
                                if (mPropertyImagesArr.length() > 0) {
                                    JSONObject mPropertyImagesObj = mPropertyImagesArr.optJSONObject(0);
                                    propertyModelClass.setmImageUrl(mPropertyImagesObj.optString("image_url"));
                                }

                                mOwnerPropertiesList.add(propertyModelClass);
                            }

                            if (mOwnerPropertiesList.size() > 0) {

                                // The adapter is created once, after the loop, over the whole
                                // list, and the carousel scrolls horizontally.
                                PopularPropertyAdapter mOwnerPropertiesAdapter = new PopularPropertyAdapter(PropertyOwnerActivity.this, mOwnerPropertiesList);
                                RecyclerView.LayoutManager mPopularLayoutManager = new LinearLayoutManager(PropertyOwnerActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                mRv_OwnerProperties.setLayoutManager(mPopularLayoutManager);
                                mRv_OwnerProperties.setHasFixedSize(true);
                                mRv_OwnerProperties.setItemAnimator(new DefaultItemAnimator());
                                mRv_OwnerProperties.setAdapter(mOwnerPropertiesAdapter);
                            }

                        } else {
                            mTv_PropertyCount.setText("No Properties");
                        }

                    } else {

                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        // Shows error_message in a short snackbar on the root layout. optString
                        // gives an empty message if the field is absent.
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, PropertyOwnerActivity.this);
                    }

                    CommonFunctions.removeProgressDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Keepers", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP error only logs the message. The screen keeps its layout
                // defaults, and nothing retries the request.
                CommonFunctions.removeProgressDialog();
                Log.e("Keepers", "onFailure: " + error.getMessage());
            }
        });

    }
}
