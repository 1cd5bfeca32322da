/*
 * Shows how many calendar dates were selected, read from the selected_dates intent extra,
 * alongside price, available and block controls. The back icon reopens
 * HostPropertyCalenderActivity and finishes this screen.
 */
package com.nortezo.host_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.R;

public class HostEditDateDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    EditText mPrice_per_Night_et;
    ImageView mAvailable_iv,mBlock_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_edit_date_details);

        // Defaults to 0 when the extra is absent, which leaves the count text as set in the
        // layout.
        int mDate_Count = getIntent().getIntExtra("selected_dates",0);

        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        TextView mSelected_Dates_tv = (TextView) findViewById(R.id.tv_dates_count);
        TextView mSave_tv = (TextView) findViewById(R.id.tv_view_save);

        mPrice_per_Night_et = (EditText) findViewById(R.id.et_price_per_night);
        mAvailable_iv = (ImageView) findViewById(R.id.iv_available);
        mBlock_iv = (ImageView) findViewById(R.id.iv_block);

        mBack_iv.setOnClickListener(this);
        mSave_tv.setOnClickListener(this);

        // For example, 1 gives "1 date Selected" and 4 gives "4 dates Selected". Zero or negative
        // counts change nothing.
        if (mDate_Count != 0)
        {
            if (mDate_Count == 1)
            {
                mSelected_Dates_tv.setText("".concat(String.valueOf(mDate_Count)).concat(" date Selected"));
            }
            else if (mDate_Count > 1)
            {
                mSelected_Dates_tv.setText("".concat(String.valueOf(mDate_Count)).concat(" dates Selected"));
            }

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_back:
                // Starts the calendar screen again instead of popping back to it.
                Intent intent = new Intent(this, HostPropertyCalenderActivity.class);
                startActivity(intent);
                finish();
                break;
        }

    }
}
