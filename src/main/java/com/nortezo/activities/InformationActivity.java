package com.nortezo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortezo.R;

/**
 * First screen of a new user, opened by SplashActivity when no login is saved: a short text about
 * the app and a button on to LoginActivity.
 */
public class InformationActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-black.ttf");
        Typeface mRegularTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-pro-book.ttf");

        TextView mTitle_tv = findViewById(R.id.tv_title);
        TextView mInfo_tv = findViewById(R.id.tv_info);
        Button mContinue_btn = findViewById(R.id.btn_continue);

        mTitle_tv.setTypeface(mBoldTypeface);
        mInfo_tv.setTypeface(mRegularTypeface);
        mContinue_btn.setTypeface(mBoldTypeface);

        mContinue_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // Finished, so Back from the login screen leaves the app instead of coming here.
                Intent intent = new Intent(InformationActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
