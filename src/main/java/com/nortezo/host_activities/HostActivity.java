/*
 * Collects a prospective host's location, room type and guest count, then moves on to the
 * ready-to-host screen. onCreate finds the views, hooks clicks to this activity, fills the two
 * option lists and shows a price prefixed by a stored currency code. Tapping the type or guests
 * field reuses one bottom sheet and one RecyclerView, giving the list an adapter built over the
 * matching options. The Get Started button runs validation. The back arrow and system back both
 * open the home screen and finish this activity.
 */
package com.nortezo.host_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.activities.HomeActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_adapter.BottomSheetAdapter;

import java.util.ArrayList;

public class HostActivity extends AppCompatActivity implements View.OnClickListener {
    private CoordinatorLayout mParent_layout;
    private EditText mLocation_et, mType_et, mGuests_et;
    private TextView mPotentialPrice_tv, mPrice_tv;
    private ArrayList<String> mRoomTypeList = new ArrayList<>();
    private ArrayList<String> mGuestsList = new ArrayList<>();
    private BottomSheetBehavior mTypeBottomSheetBehavior, mGuestsBottomSheetBehavior;
    LinearLayout mBottomSheet;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);

        // init session
        SharedPreferenceEditor sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        //init views
        mParent_layout = findViewById(R.id.parent_layout);
        ImageView mBack_iv = findViewById(R.id.iv_back);
        mLocation_et = findViewById(R.id.et_location);
        mType_et = findViewById(R.id.et_type);
        mGuests_et = findViewById(R.id.et_guests);
        mPotentialPrice_tv = findViewById(R.id.tv_potentialPrice);
        mPrice_tv = findViewById(R.id.tv_price);
        Button mGetStarted_btn = findViewById(R.id.btn_getStarted);
        mBottomSheet = findViewById(R.id.layout_bottom_sheet);
        mRecyclerView = findViewById(R.id.recycler_view);

        //type and guests are picked from the bottom sheet, not typed
        mType_et.setFocusable(false);
        mGuests_et.setFocusable(false);

        //set listeners
        mBack_iv.setOnClickListener(this);
        mGetStarted_btn.setOnClickListener(this);
        mType_et.setOnClickListener(this);
        mGuests_et.setOnClickListener(this);

        //init bottom sheet
        mTypeBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        mTypeBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // BottomSheetBehavior.from returns the behavior held in the view's layout params, so this
        // is the same object as mTypeBottomSheetBehavior; both fields drive the one sheet.
        mGuestsBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        mGuestsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        //init room type
        mRoomTypeList.clear();
        mRoomTypeList.add("Private");
        mRoomTypeList.add("Entire House");
        mRoomTypeList.add("Shared Room");

        //init guests
        mGuestsList.clear();
        // i runs from 0 to 24, giving 25 entries "1 Guest" to "25 Guests"; only i = 0 takes the
        // singular label.
        for (int i = 0; i < 25; i++) {
            if ((i + 1) == 1) {
                mGuestsList.add(String.valueOf(i + 1).concat(" Guest"));
            } else {
                mGuestsList.add(String.valueOf(i + 1).concat(" Guests"));
            }
        }

        //set data
        mPotentialPrice_tv.setText(sharedPreferenceEditor.getData("currency_code").concat("153"));
        // Both price views show the stored currency code joined to the fixed text "153"; a stored
        // "$" gives "$153".
        mPrice_tv.setText(sharedPreferenceEditor.getData("currency_code").concat("153"));
    }

    @Override
    public void onClick(View v) {
        // Only the four listened ids are handled; any other view id falls through with no effect.
        switch (v.getId()) {

            case R.id.iv_back:
                // finish() removes this screen after the home screen starts, so back from home
                // does not return here.
                Intent intent = new Intent(HostActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.et_type:
                // A fresh adapter is built on every tap and is handed the target field and the
                // shared sheet behavior. Resetting the layout manager and adapter makes the one
                // RecyclerView show only the tapped field's options.
                BottomSheetAdapter mTypeAdapter = new BottomSheetAdapter(HostActivity.this, mRoomTypeList, mType_et, mTypeBottomSheetBehavior);
                RecyclerView.LayoutManager mTypeLayoutManager = new LinearLayoutManager(HostActivity.this);
                mRecyclerView.setLayoutManager(mTypeLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mTypeAdapter);
                // Moving from STATE_HIDDEN to STATE_COLLAPSED reveals the sheet at its peek
                // height.
                mTypeBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.et_guests:
                // Same steps as the type branch, but over the 25 guest labels and the guests
                // field.
                BottomSheetAdapter mGuestsAdapter = new BottomSheetAdapter(HostActivity.this, mGuestsList, mGuests_et, mGuestsBottomSheetBehavior);
                RecyclerView.LayoutManager mGuestsLayoutManager = new LinearLayoutManager(HostActivity.this);
                mRecyclerView.setLayoutManager(mGuestsLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mGuestsAdapter);
                mGuestsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.btn_getStarted:
                getValidated();
                break;
        }
    }

    /**
     * Method used to check input validation.
     */
    private void getValidated() {
        // Checks run in form order and only the first empty field's message appears. isEmpty does
        // not trim, so a location of only spaces passes. Type and guests can be filled only from
        // the sheet, since they are not focusable.
        if (mLocation_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your Location", Snackbar.LENGTH_SHORT, HostActivity.this);
        } else if (mType_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your Room Type", Snackbar.LENGTH_SHORT, HostActivity.this);
        } else if (mGuests_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Number of Guests", Snackbar.LENGTH_SHORT, HostActivity.this);
        } else {
            // The intent carries no extras; the next screen starts with nothing from this form.
            Intent intent = new Intent(HostActivity.this, ReadyToHostActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back pop to match the back arrow: the home screen is started
        // explicitly and this activity is finished.
        Intent intent = new Intent(HostActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
