/*
 * Shows reviews passed in as a JSON array string in the "reviews_arr" extra. Each element becomes
 * a ReviewsModelClass holding the title, text, rating, reviewer names and a month-and-year date.
 * The list then feeds a ReviewsAdapter in a vertical RecyclerView. An empty array hides the list
 * and shows the no-data text instead. The share icon hands the "title" extra and the saved "loc"
 * value to CommonFunctions.shareProperty.
 */
package com.nortezo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.adapter.ReviewsAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.ReviewsModelClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllReviewsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView mIv_Back, mIv_Share;
    RecyclerView mRv_Reviews;
    TextView mNoData_tv;
    /**
     * Backing list handed to the adapter; it is filled only in onCreate.
     */
    ArrayList<ReviewsModelClass> mReviewsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reviews);

        mIv_Back = (ImageView) findViewById(R.id.iv_back);
        mIv_Share = (ImageView) findViewById(R.id.iv_share);
        mRv_Reviews = (RecyclerView) findViewById(R.id.reviews_recycler_view);
        mNoData_tv = (TextView) findViewById(R.id.tv_noData);

        mIv_Back.setOnClickListener(this);
        mIv_Share.setOnClickListener(this);

        mReviewsList.clear();

        CommonFunctions.showProgressDialog(AllReviewsActivity.this);
        // Any exception, such as a missing or malformed "reviews_arr", lands in the outer catch.
        // There the dialog is removed, and neither visibility branch has run.
        try {
            String mReviewsArr = getIntent().getStringExtra("reviews_arr");
            JSONArray mReviews_Arr = new JSONArray(mReviewsArr);
            // Visibility is switched before parsing the items, so a later exception still leaves
            // the list shown with no adapter set.
            if (mReviews_Arr.length() > 0) {
                mRv_Reviews.setVisibility(View.VISIBLE);
                mNoData_tv.setVisibility(View.GONE);
                for (int i = 0; i < mReviews_Arr.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // calls below then throw, which ends the whole loop in the outer catch.
                    JSONObject mReviews_Obj = mReviews_Arr.optJSONObject(i);

                    ReviewsModelClass reviewsModelClass = new ReviewsModelClass();
                    reviewsModelClass.setmReviewTitle(mReviews_Obj.optString("review_title"));
                    reviewsModelClass.setmReviewDesc(mReviews_Obj.optString("review"));
                    reviewsModelClass.setmReviewRating(mReviews_Obj.optString("review_rating"));
                    reviewsModelClass.setmReviewerFirstName(mReviews_Obj.optString("reviewer_first_name"));
                    reviewsModelClass.setmReviewerLastName(mReviews_Obj.optString("reviewer_last_name"));

                    // Timestamps must match "dd/MM/yyyy HH:mm:ss", and only the month and year are
                    // kept. A value in month 03 of year YYYY becomes the abbreviated month name in
                    // the device locale, a space, and YYYY.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                    try {
                        Date reviewCreatedDate = simpleDateFormat.parse(mReviews_Obj.optString("created_at"));
                        String monthString  = (String) DateFormat.format("MMM",  reviewCreatedDate);
                        String year  = (String) DateFormat.format("yyyy",  reviewCreatedDate);

                        reviewsModelClass.setmReviewCreatedDate(monthString.concat(" ").concat(year));
                    } catch (ParseException e) {
                        // A parse failure skips only the date; the review is still added, with no
                        // created date set.
                        e.printStackTrace();
                    }

                    mReviewsList.add(reviewsModelClass);
                }

                ReviewsAdapter mReviewsAdapter = new ReviewsAdapter(AllReviewsActivity.this, mReviewsList);
                RecyclerView.LayoutManager mPopularLayoutManager = new LinearLayoutManager(AllReviewsActivity.this);
                mRv_Reviews.setLayoutManager(mPopularLayoutManager);
                // Tells the RecyclerView that item changes do not alter its own size.
                mRv_Reviews.setHasFixedSize(true);
                mRv_Reviews.setItemAnimator(new DefaultItemAnimator());
                mRv_Reviews.setAdapter(mReviewsAdapter);
            } else {
                mRv_Reviews.setVisibility(View.GONE);
                mNoData_tv.setVisibility(View.VISIBLE);
            }

            // Parsing is synchronous, so the dialog is shown and removed within onCreate.
            CommonFunctions.removeProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Keepers", "onCreate: " + e.getMessage());
            CommonFunctions.removeProgressDialog();
        }
    }

    /**
     * Reacting to Button's click event
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // The title comes from this activity's intent, and the location comes from the
                // "loc" value saved in shared preferences.
                CommonFunctions.shareProperty(this, getIntent().getStringExtra("title"), SharedPreferenceEditor.getInstance(this).getData("loc"));
                break;
            default:
                break;
        }
    }
}
