/*
 * Shows a host's listing checklist, with each setup step marked as done or next, and sends each
 * tap to the screen for that step. onCreate reads the property id and stage code from
 * SharedPreferenceEditor and two intent extras into fields. It then sets visibility and text
 * colours on six step rows by switching on the stage code. onClick and onBackPressed read only
 * those fields: mPropertyId is passed on to most step screens, and mFrom_listing decides whether
 * leaving goes to HostNavigationActivity or HomeActivity. The fields are written only in onCreate,
 * so they keep the values read when the screen was created.
 */
package com.nortezo.host_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.PropertyDescriptionActivity;
import com.nortezo.common.SharedPreferenceEditor;

/**
 * Acts as the single click listener for all of its own buttons, so it handles every tap in one id
 * switch instead of using separate listener objects.
 */
public class ReadyToHostActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays "" when the preference is empty. In that case onClick still sends "" as my_property_id
     * and saves "" under "id" for the preview, because neither place checks it.
     */
    private String mPropertyId = "";

    /**
     * Compared as a string, both in the switch and in equals("5"), so a value like "05" or " 5"
     * matches no case and leaves the layout's own defaults. Starting at "" rather than null keeps
     * the equals("5") call in onCreate from throwing.
     */
    private String mOn_stage = "";

    /**
     * Assigned and shown or hidden only in onCreate; no other method in this class reads it.
     */
    View mFinal_View;

    /**
     * Only whether this is empty matters. Any non-empty "from_listing" extra makes both the back
     * icon and the back key go to HostNavigationActivity, and its content is never checked.
     */
    String mFrom_listing = "";

    /**
     * Any non-empty "final" extra forces the final view and preview row to show, whatever the
     * stage code is.
     */
    String mFinal = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below. Without the layout they return null, and
        // the setOnClickListener calls would throw.
        setContentView(R.layout.activity_ready_to_host);

        // Fetched once here for reading. onClick fetches the instance again when it needs to
        // write.
        SharedPreferenceEditor sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);

        TextView mList_Basics_tv = (TextView) findViewById(R.id.tv_basics);
        TextView mBasics_Hint_tv = (TextView) findViewById(R.id.tv_hint_basics);
        TextView mAdd_Description_tv = (TextView) findViewById(R.id.tv_add_description);
        TextView mDescription_Hint_tv = (TextView) findViewById(R.id.tv_hint_add_description);
        TextView mAmenities_tv = (TextView) findViewById(R.id.tv_amenities);
        TextView mAmenities_Hint_tv = (TextView) findViewById(R.id.tv_hint_amenities);
        TextView mPricing_Terms_tv = (TextView) findViewById(R.id.tv_price_and_terms);
        TextView mPricing_Hint_tv = (TextView) findViewById(R.id.tv_hint_price_and_terms);
        TextView mAdd_Photos_tv = (TextView) findViewById(R.id.tv_add_photos);
        TextView mAdd_Photos_Hint_tv = (TextView) findViewById(R.id.tv_hint_add_photos);

        // These step rows are set to VISIBLE by the switch once their step is reached. With an
        // empty or unknown stage code they keep whatever visibility the layout gives them.
        RelativeLayout mBasics_layout = (RelativeLayout) findViewById(R.id.rl_basics);
        RelativeLayout mAdd_Description_Layout = (RelativeLayout) findViewById(R.id.rl_description);
        RelativeLayout mAmenities_Layout = (RelativeLayout) findViewById(R.id.rl_amenities);
        RelativeLayout mPricing_layout = (RelativeLayout) findViewById(R.id.rl_price_and_terms);
        RelativeLayout mAdd_Photos_Layout = (RelativeLayout) findViewById(R.id.rl_add_photos);

        // Each step has a continue and an edit layout. For every step it touches, the switch shows
        // exactly one of the pair, and in onClick both members of a pair open the same screen with
        // the same extras.
        LinearLayout mLocation_Continue_Layout = (LinearLayout) findViewById(R.id.ll_continue_address);
        LinearLayout mLocation_Edit_Layout = (LinearLayout) findViewById(R.id.ll_edit_address);

        LinearLayout mBasics_Continue_Layout = (LinearLayout) findViewById(R.id.ll_continue_basics);
        LinearLayout mBasics_Edit_Layout = (LinearLayout) findViewById(R.id.ll_edit_basics);

        LinearLayout mDescription_Continue_Layout = (LinearLayout) findViewById(R.id.ll_continue_add_description);
        LinearLayout mDescription_Edit_Layout = (LinearLayout) findViewById(R.id.ll_edit_add_description);

        LinearLayout mAmenities_Continue_Layout = (LinearLayout) findViewById(R.id.ll_continue_amenities);
        LinearLayout mAmenities_Edit_Layout = (LinearLayout) findViewById(R.id.ll_edit_amenities);

        LinearLayout mPricing_Continue_Layout = (LinearLayout) findViewById(R.id.ll_continue_price_and_terms);
        LinearLayout mPricing_Edit_Layout = (LinearLayout) findViewById(R.id.ll_edit_price_and_terms);

        LinearLayout mPhotos_Continue_Layout = (LinearLayout) findViewById(R.id.ll_continue_add_photos);
        LinearLayout mPhotos_Edit_Layout = (LinearLayout) findViewById(R.id.ll_edit_add_photos);

        this.mFinal_View = findViewById(R.id.final_view);

        RelativeLayout mLayout_Preview = (RelativeLayout) findViewById(R.id.layout_preview);
        TextView mPreview_tv = (TextView) findViewById(R.id.tv_preview);
        TextView mNext_tv = (TextView) findViewById(R.id.tv_next);

        // All fifteen views share this activity as listener. onClick tells them apart by view id,
        // so a view whose id is not in its switch does nothing.
        mLocation_Continue_Layout.setOnClickListener(this);
        mLocation_Edit_Layout.setOnClickListener(this);
        mBasics_Continue_Layout.setOnClickListener(this);
        mBasics_Edit_Layout.setOnClickListener(this);
        mDescription_Continue_Layout.setOnClickListener(this);
        mDescription_Edit_Layout.setOnClickListener(this);
        mAmenities_Continue_Layout.setOnClickListener(this);
        mAmenities_Edit_Layout.setOnClickListener(this);
        mPricing_Continue_Layout.setOnClickListener(this);
        mPricing_Edit_Layout.setOnClickListener(this);
        mPhotos_Continue_Layout.setOnClickListener(this);
        mPhotos_Edit_Layout.setOnClickListener(this);

        mPreview_tv.setOnClickListener(this);
        mNext_tv.setOnClickListener(this);
        mBack_iv.setOnClickListener(this);


        // getData is called a second time to take the value. An empty result leaves the "" default
        // in place, so mPropertyId is never null from this path.
        if (!TextUtils.isEmpty(sharedPreferenceEditor.getData("property_id"))) {
            mPropertyId = sharedPreferenceEditor.getData("property_id");
        }

        if (!TextUtils.isEmpty(sharedPreferenceEditor.getData("on_stage"))) {
            mOn_stage = sharedPreferenceEditor.getData("on_stage");
        }

        // getStringExtra returns null when the extra is absent, and TextUtils.isEmpty treats null
        // as empty. So the field keeps "" and later isEmpty and equals calls never see null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("final"))) {
            mFinal = getIntent().getStringExtra("final");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("from_listing"))) {
            mFrom_listing = getIntent().getStringExtra("from_listing");
        }

        // Logs the "final" extra at error level on each creation; it does not change what the
        // screen does.
        Log.e("Keepers", "onCreate: " + mFinal);

        // Both views are set in both branches, so the result never depends on the layout's default
        // visibility. They show with the "final" extra, or once on_stage says every step is done.
        if (!TextUtils.isEmpty(mFinal) || mOn_stage.equals("5")) {
            mFinal_View.setVisibility(View.VISIBLE);
            mLayout_Preview.setVisibility(View.VISIBLE);
        } else {
            mFinal_View.setVisibility(View.GONE);
            mLayout_Preview.setVisibility(View.GONE);
        }

        // Stage order: 1 location, 2 basics, 3 description, 6 amenities, 4 pricing, 5 photos.
        // Completed steps show "edit", the next step shows "continue".
        if (!TextUtils.isEmpty(mOn_stage)) {

            // Each case writes the full state for all steps up to and including the next one, and
            // ends in break, so no case relies on another. For example, "6" sets location, basics,
            // description and amenities to edit and shows pricing with continue.
            switch (mOn_stage) {
                // Location is done, so its edit button shows. The basics row appears with
                // continue, and its title and hint are recoloured.
                case "1":
                    mLocation_Continue_Layout.setVisibility(View.GONE);
                    mLocation_Edit_Layout.setVisibility(View.VISIBLE);
                    // A step that has become reachable gets its title in light_red and its hint in
                    // black. Steps not reached yet keep the layout's colours.
                    mList_Basics_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mBasics_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mBasics_layout.setVisibility(View.VISIBLE);
                    mBasics_Continue_Layout.setVisibility(View.VISIBLE);
                    mBasics_Edit_Layout.setVisibility(View.GONE);
                    break;

                case "2":
                    mLocation_Continue_Layout.setVisibility(View.GONE);
                    mLocation_Edit_Layout.setVisibility(View.VISIBLE);
                    mList_Basics_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mBasics_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mBasics_layout.setVisibility(View.VISIBLE);
                    mBasics_Continue_Layout.setVisibility(View.GONE);
                    mBasics_Edit_Layout.setVisibility(View.VISIBLE);
                    mAdd_Description_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mDescription_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAdd_Description_Layout.setVisibility(View.VISIBLE);
                    mDescription_Continue_Layout.setVisibility(View.VISIBLE);
                    mDescription_Edit_Layout.setVisibility(View.GONE);
                    break;

                // Same as "2", plus description switches to edit, and the amenities row appears as
                // the step to continue.
                case "3":
                    mLocation_Continue_Layout.setVisibility(View.GONE);
                    mLocation_Edit_Layout.setVisibility(View.VISIBLE);
                    mList_Basics_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mBasics_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mBasics_layout.setVisibility(View.VISIBLE);
                    mBasics_Continue_Layout.setVisibility(View.GONE);
                    mBasics_Edit_Layout.setVisibility(View.VISIBLE);
                    mAdd_Description_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mDescription_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAdd_Description_Layout.setVisibility(View.VISIBLE);
                    mDescription_Continue_Layout.setVisibility(View.GONE);
                    mDescription_Edit_Layout.setVisibility(View.VISIBLE);
                    mAmenities_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mAmenities_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAmenities_Layout.setVisibility(View.VISIBLE);
                    mAmenities_Continue_Layout.setVisibility(View.VISIBLE);
                    mAmenities_Edit_Layout.setVisibility(View.GONE);
                    break;

                // Amenities switches to edit, and the pricing row appears with continue.
                case "6":
                    mLocation_Continue_Layout.setVisibility(View.GONE);
                    mLocation_Edit_Layout.setVisibility(View.VISIBLE);
                    mList_Basics_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mBasics_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mBasics_layout.setVisibility(View.VISIBLE);
                    mBasics_Continue_Layout.setVisibility(View.GONE);
                    mBasics_Edit_Layout.setVisibility(View.VISIBLE);
                    mAdd_Description_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mDescription_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAdd_Description_Layout.setVisibility(View.VISIBLE);
                    mDescription_Continue_Layout.setVisibility(View.GONE);
                    mDescription_Edit_Layout.setVisibility(View.VISIBLE);
                    mAmenities_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mAmenities_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAmenities_Layout.setVisibility(View.VISIBLE);
                    mAmenities_Continue_Layout.setVisibility(View.GONE);
                    mAmenities_Edit_Layout.setVisibility(View.VISIBLE);
                    mPricing_Terms_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mPricing_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mPricing_layout.setVisibility(View.VISIBLE);
                    mPricing_Continue_Layout.setVisibility(View.VISIBLE);
                    mPricing_Edit_Layout.setVisibility(View.GONE);
                    break;

                // Pricing switches to edit, and the photos row appears with continue.
                case "4":
                    mLocation_Continue_Layout.setVisibility(View.GONE);
                    mLocation_Edit_Layout.setVisibility(View.VISIBLE);
                    mList_Basics_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mBasics_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mBasics_layout.setVisibility(View.VISIBLE);
                    mBasics_Continue_Layout.setVisibility(View.GONE);
                    mBasics_Edit_Layout.setVisibility(View.VISIBLE);
                    mAdd_Description_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mDescription_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAdd_Description_Layout.setVisibility(View.VISIBLE);
                    mDescription_Continue_Layout.setVisibility(View.GONE);
                    mDescription_Edit_Layout.setVisibility(View.VISIBLE);
                    mAmenities_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mAmenities_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAmenities_Layout.setVisibility(View.VISIBLE);
                    mAmenities_Continue_Layout.setVisibility(View.GONE);
                    mAmenities_Edit_Layout.setVisibility(View.VISIBLE);
                    mPricing_Terms_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mPricing_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mPricing_layout.setVisibility(View.VISIBLE);
                    mPricing_Continue_Layout.setVisibility(View.GONE);
                    mPricing_Edit_Layout.setVisibility(View.VISIBLE);
                    mAdd_Photos_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mAdd_Photos_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAdd_Photos_Layout.setVisibility(View.VISIBLE);
                    mPhotos_Continue_Layout.setVisibility(View.VISIBLE);
                    mPhotos_Edit_Layout.setVisibility(View.GONE);
                    break;

                // Every row shows edit and no continue button is visible. Together with the check
                // above, this is the stage that also shows the final view and preview.
                case "5":
                    mLocation_Continue_Layout.setVisibility(View.GONE);
                    mLocation_Edit_Layout.setVisibility(View.VISIBLE);
                    mList_Basics_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mBasics_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mBasics_layout.setVisibility(View.VISIBLE);
                    mBasics_Continue_Layout.setVisibility(View.GONE);
                    mBasics_Edit_Layout.setVisibility(View.VISIBLE);
                    mAdd_Description_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mDescription_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAdd_Description_Layout.setVisibility(View.VISIBLE);
                    mDescription_Continue_Layout.setVisibility(View.GONE);
                    mDescription_Edit_Layout.setVisibility(View.VISIBLE);
                    mAmenities_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mAmenities_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAmenities_Layout.setVisibility(View.VISIBLE);
                    mAmenities_Continue_Layout.setVisibility(View.GONE);
                    mAmenities_Edit_Layout.setVisibility(View.VISIBLE);
                    mPricing_Terms_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mPricing_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mPricing_layout.setVisibility(View.VISIBLE);
                    mPricing_Continue_Layout.setVisibility(View.GONE);
                    mPricing_Edit_Layout.setVisibility(View.VISIBLE);
                    mAdd_Photos_tv.setTextColor(getResources().getColor(R.color.light_red));
                    mAdd_Photos_Hint_tv.setTextColor(getResources().getColor(R.color.black));
                    mAdd_Photos_Layout.setVisibility(View.VISIBLE);
                    mPhotos_Continue_Layout.setVisibility(View.GONE);
                    mPhotos_Edit_Layout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Counts only the framework fragment manager's back stack. With entries present, back pops
        // the top one and stays on this screen; only an empty stack leaves the screen.
        if (getFragmentManager().getBackStackEntryCount() == 0) {

            // Starts the chosen screen and then finishes this one, rather than only finishing as
            // default back handling would. It uses the same target choice as the back icon in
            // onClick.
            if (!TextUtils.isEmpty(mFrom_listing)) {
                Intent mHome_intent = new Intent(ReadyToHostActivity.this, HostNavigationActivity.class);
                startActivity(mHome_intent);
                finish();
            } else {
                Intent mNav_intent = new Intent(ReadyToHostActivity.this, HomeActivity.class);
                startActivity(mNav_intent);
                finish();
            }

        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Every branch that starts an activity also calls finish(), so this screen never stays under
     * the step it opens; only the preview keeps it, so that back returns to the checklist.
     */
    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id, matched against the same ids whose views got this
        // listener in onCreate.
        switch (v.getId()) {

            case R.id.iv_back:

                // Matches onBackPressed, but without the fragment back stack check, so the icon
                // leaves the screen even while fragments are stacked.
                if (!TextUtils.isEmpty(mFrom_listing)) {
                    Intent mHome_intent = new Intent(ReadyToHostActivity.this, HostNavigationActivity.class);
                    startActivity(mHome_intent);
                    finish();
                } else {
                    Intent mNav_intent = new Intent(ReadyToHostActivity.this, HomeActivity.class);
                    startActivity(mNav_intent);
                    finish();
                }
                break;

            // The preview is the listing's own page, as travellers see it. That page reads the
            // property id from the "id" preference.
            case R.id.tv_preview:
                // Saved before startActivity, so the value is already stored when the opened
                // screen starts. It stores whatever mPropertyId holds, which can be "".
                SharedPreferenceEditor.getInstance(this).saveData("id", mPropertyId);
                Intent mPreview_intent = new Intent(ReadyToHostActivity.this, PropertyDescriptionActivity.class);
                startActivity(mPreview_intent);
                break;

            case R.id.tv_next:

                // Passes no extras, so the publish screen gets nothing from here except what is
                // already in shared preferences.
                Intent intent = new Intent(ReadyToHostActivity.this, HostPublishListingActivity.class);
                startActivity(intent);
                finish();

                break;

            case R.id.ll_continue_address:
                Intent mLocation_Continue_Intent = new Intent(ReadyToHostActivity.this, HostAddPropertyLocationActivity.class);
                // The "property_id" extra carries the step number "1", not the property. The
                // property id goes in "my_property_id". Basics, description, pricing and photos
                // follow the same pattern with "2", "3", "4" and "5".
                mLocation_Continue_Intent.putExtra("property_id", "1");
                mLocation_Continue_Intent.putExtra("my_property_id", mPropertyId);
                startActivity(mLocation_Continue_Intent);
                finish();
                break;

            // Builds the same intent as the continue branch above; the only difference between
            // continue and edit is which one the switch in onCreate made visible.
            case R.id.ll_edit_address:
                Intent mLocation_Edit_Intent = new Intent(ReadyToHostActivity.this, HostAddPropertyLocationActivity.class);
                mLocation_Edit_Intent.putExtra("property_id", "1");
                mLocation_Edit_Intent.putExtra("my_property_id", mPropertyId);
                startActivity(mLocation_Edit_Intent);
                finish();
                break;

            case R.id.ll_continue_basics:
                Intent mBasics_Continue_Intent = new Intent(ReadyToHostActivity.this, HostPropertyBasicsActivity.class);
                mBasics_Continue_Intent.putExtra("property_id", "2");
                mBasics_Continue_Intent.putExtra("my_property_id", mPropertyId);
                startActivity(mBasics_Continue_Intent);
                finish();
                break;

            case R.id.ll_edit_basics:
                Intent mBasics_Edit_Intent = new Intent(ReadyToHostActivity.this, HostPropertyBasicsActivity.class);
                mBasics_Edit_Intent.putExtra("property_id", "2");
                mBasics_Edit_Intent.putExtra("my_property_id", mPropertyId);
                startActivity(mBasics_Edit_Intent);
                finish();
                break;

            case R.id.ll_continue_add_description:
                Intent mDesc_Continue_Intent = new Intent(ReadyToHostActivity.this, HostDescriptionActivity.class);
                // Step number "3" here matches the stage code whose switch case marks description
                // as done.
                mDesc_Continue_Intent.putExtra("property_id", "3");
                mDesc_Continue_Intent.putExtra("my_property_id", mPropertyId);
                startActivity(mDesc_Continue_Intent);
                finish();
                break;

            case R.id.ll_edit_add_description:
                Intent mDesc_Edit_Intent = new Intent(ReadyToHostActivity.this, HostDescriptionActivity.class);
                mDesc_Edit_Intent.putExtra("property_id", "3");
                mDesc_Edit_Intent.putExtra("my_property_id", mPropertyId);
                startActivity(mDesc_Edit_Intent);
                finish();
                break;

            case R.id.ll_continue_amenities:
                // The amenities screen is started with no extras: neither a step number nor
                // my_property_id.
                Intent mAmenities_Continue_Intent = new Intent(ReadyToHostActivity.this, HostAmenitiesActivity.class);
                startActivity(mAmenities_Continue_Intent);
                finish();
                break;

            case R.id.ll_edit_amenities:
                Intent mAmenities_Edit_Intent = new Intent(ReadyToHostActivity.this, HostAmenitiesActivity.class);
                startActivity(mAmenities_Edit_Intent);
                finish();
                break;

            case R.id.ll_continue_price_and_terms:
                // The step number sent is "4", although the pricing continue button is shown by
                // stage "6" in onCreate.
                Intent mPricing_Continue_Intent = new Intent(ReadyToHostActivity.this, HostBasicPricingActivity.class);
                mPricing_Continue_Intent.putExtra("property_id", "4");
                mPricing_Continue_Intent.putExtra("my_property_id", mPropertyId);
                startActivity(mPricing_Continue_Intent);
                finish();
                break;

            case R.id.ll_edit_price_and_terms:
               Intent mPricing_Edit_Intent = new Intent(ReadyToHostActivity.this, HostBasicPricingActivity.class);
                mPricing_Edit_Intent.putExtra("property_id", "4");
                mPricing_Edit_Intent.putExtra("my_property_id", mPropertyId);
                startActivity(mPricing_Edit_Intent);
                finish();
                break;

            case R.id.ll_continue_add_photos:
                // Sends only the step number "5". No my_property_id is added for the photos
                // screen, in either continue or edit.
                Intent mPhotos_Continue_Intent = new Intent(ReadyToHostActivity.this, HostAddPhotosActivity.class);
                mPhotos_Continue_Intent.putExtra("property_id", "5");
                startActivity(mPhotos_Continue_Intent);
                finish();
                break;

            case R.id.ll_edit_add_photos:
                Intent mPhotos_Edit_Intent = new Intent(ReadyToHostActivity.this, HostAddPhotosActivity.class);
                // Same intent as the photos continue branch, with the step number as its only
                // extra.
                mPhotos_Edit_Intent.putExtra("property_id", "5");
                startActivity(mPhotos_Edit_Intent);
                finish();
                break;

        }
    }
}
