/*
 * Shows a property's id, size, and bedroom, bathroom and bed counts, taken straight from intent
 * extras. Each value is set only when its extra is non-empty, so a missing value leaves the layout
 * text in place. The progress dialog is shown and removed within onCreate because all the reading
 * is synchronous. Back finishes the screen, and share calls CommonFunctions.shareProperty with the
 * "title" extra and the stored "loc" value.
 */
package com.nortezo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

public class PropertyDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_details);

        ImageView mIv_Back = findViewById(R.id.iv_back);
        ImageView mIv_Share = findViewById(R.id.iv_share);
        TextView mTv_PropertyIdValue = findViewById(R.id.tv_propertyid_value);
        TextView mTv_BathroomsValue = findViewById(R.id.tv_bathrooms_value);
        TextView mTv_BedroomsValue = findViewById(R.id.tv_bedrooms_value);
        TextView mTv_BedsValue = findViewById(R.id.tv_beds_value);
        TextView mTv_PropertySizeValue = findViewById(R.id.tv_propertysize_value);

        mIv_Back.setOnClickListener(this);
        mIv_Share.setOnClickListener(this);

        CommonFunctions.showProgressDialog(this);

        // TextUtils.isEmpty is true for both null and "", so an absent extra and an empty extra
        // are skipped alike.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            String mId = getIntent().getStringExtra("id");
            mTv_PropertyIdValue.setText(mId);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("property_size"))) {
            // "ft" is appended with no space, so a size of "1200" shows as "1200ft".
            mTv_PropertySizeValue.setText(getIntent().getStringExtra("property_size").concat("ft"));
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("bedrooms"))) {
            String mBedrooms = getIntent().getStringExtra("bedrooms");
            mTv_BedroomsValue.setText(mBedrooms);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("bathrooms"))) {
            String mBathrooms = getIntent().getStringExtra("bathrooms");
            mTv_BathroomsValue.setText(mBathrooms);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("beds"))) {
            String mBeds = getIntent().getStringExtra("beds");
            mTv_BedsValue.setText(mBeds);
        }

        // The dialog is removed before onCreate returns, so it only covers the reading of the
        // extras above.
        CommonFunctions.removeProgressDialog();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // The title comes from the intent, but the location comes from the stored "loc"
                // value rather than from an extra.
                CommonFunctions.shareProperty(this, getIntent().getStringExtra("title"), SharedPreferenceEditor.getInstance(this).getData("loc"));
                break;
        }

    }
}
