/*
 * Shows a text passed in the launching intent as the description under a title drawn in a bold
 * asset font. The back button closes the screen, and the share button passes the intent's title
 * and a stored location to the shared share helper.
 */
package com.nortezo.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

public class OverviewActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView mIv_Back, mIv_Share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);

        // Loaded from the app assets on each creation; only the title uses it.
        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");

        String mOverview = getIntent().getStringExtra("overview");
        TextView mOverviewTitle = findViewById(R.id.tv_overview);
        TextView mOverviewDesc = findViewById(R.id.tv_overviewdesc);
        mIv_Back = findViewById(R.id.iv_back);
        mIv_Share = findViewById(R.id.iv_share);

        mIv_Back.setOnClickListener(this);
        mIv_Share.setOnClickListener(this);

        mOverviewTitle.setTypeface(mBoldTypeface);
        mOverviewDesc.setText(mOverview);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // The title comes from the "title" extra, which is null when absent, and the
                // location comes from the preference key "loc".
                CommonFunctions.shareProperty(this, getIntent().getStringExtra("title"), SharedPreferenceEditor.getInstance(this).getData("loc"));
                break;
        }
    }
}
