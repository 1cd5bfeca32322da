/*
 * Lists a property's amenities, which arrive as a JSON array string in the "amenities" intent
 * extra. Each element's name and icon become an AmenitiesModelClass, and AmenitiesFeaturesAdapter
 * shows the list in a vertical RecyclerView. All parsing happens synchronously in onCreate, and
 * the progress dialog opened there is removed on every path. The share icon passes the "title"
 * extra and the stored "loc" value to CommonFunctions.shareProperty.
 */
package com.nortezo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.adapter.AmenitiesFeaturesAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.AmenitiesModelClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyAmenitiesActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView mIv_Back, mIv_Share;
    RecyclerView mRv_Features;
    TextView mNoData_tv;
    /**
     * Cleared in onCreate before filling, so it holds only the amenities from the current intent.
     */
    ArrayList<AmenitiesModelClass> mAmenitiesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_amenities);

        mIv_Back = findViewById(R.id.iv_back);
        mIv_Share = findViewById(R.id.iv_share);
        mRv_Features = findViewById(R.id.rv_features);
        mNoData_tv = findViewById(R.id.tv_noData);

        mIv_Back.setOnClickListener(this);
        mIv_Share.setOnClickListener(this);

        mAmenitiesList.clear();

        CommonFunctions.showProgressDialog(this);

        try {

            String mAmenitiesArr = getIntent().getStringExtra("amenities");

            // An empty string shows the no-data view. If the extra is missing, getStringExtra
            // returns null, this call throws, and the catch block below handles it.
            if (!mAmenitiesArr.equalsIgnoreCase("")) {

                JSONArray mAmenities_Arr = new JSONArray(mAmenitiesArr);

                // An empty array such as "[]" also shows the no-data message instead of the list.
                if (mAmenities_Arr.length() > 0) {

                    mNoData_tv.setVisibility(View.GONE);
                    mRv_Features.setVisibility(View.VISIBLE);

                    for (int i = 0; i < mAmenities_Arr.length(); i++) {

                        JSONObject mAmenities_Obj = mAmenities_Arr.optJSONObject(i);

                        AmenitiesModelClass amenitiesModelClass = new AmenitiesModelClass();
                        // The keys are read as spelled, "amenties_name" and "amenties_icon". A
                        // missing key gives an empty string through optString.
                        amenitiesModelClass.setmTitle(mAmenities_Obj.optString("amenties_name"));
                        amenitiesModelClass.setmImageUrl(mAmenities_Obj.optString("amenties_icon"));

                        mAmenitiesList.add(amenitiesModelClass);

                    }

                    AmenitiesFeaturesAdapter mAmenitiesFeaturesAdapter = new AmenitiesFeaturesAdapter(this, mAmenitiesList);

                    RecyclerView.LayoutManager mAmenitiesLayoutManager = new LinearLayoutManager(this);

                    mRv_Features.setLayoutManager(mAmenitiesLayoutManager);
                    mRv_Features.setHasFixedSize(true);
                    mRv_Features.setItemAnimator(new DefaultItemAnimator());
                    mRv_Features.setAdapter(mAmenitiesFeaturesAdapter);

                } else {
                    mRv_Features.setVisibility(View.GONE);
                    mNoData_tv.setVisibility(View.VISIBLE);
                }

                CommonFunctions.removeProgressDialog();

            } else {
                CommonFunctions.removeProgressDialog();
                mRv_Features.setVisibility(View.GONE);
                mNoData_tv.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Keepers", "onCreate: " + e.getMessage());
            CommonFunctions.removeProgressDialog();
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                CommonFunctions.shareProperty(this, getIntent().getStringExtra("title"), SharedPreferenceEditor.getInstance(this).getData("loc"));
                break;

        }

    }

}
