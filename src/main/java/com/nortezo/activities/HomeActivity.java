package com.nortezo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.MenuAdapter;
import com.nortezo.adapter.PopularPropertyAdapter;
import com.nortezo.adapter.PropertyAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.MenuModelClass;
import com.nortezo.model.PropertyModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The traveller's home: a side menu (MenuAdapter), a search entry, popular properties
 * (PopularPropertyAdapter) and cities (PropertyAdapter) from home-listings, and a way to the
 * profile.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True while the traveller side is in use. ProfileActivity and RegisterOrUpdateActivity go
     * back here when it is true and to HostNavigationActivity when it is false; the host profile
     * sets it to false before editing. It starts true so that a new user registering before the
     * first visit here also lands on the traveller side.
     */
    public static boolean IS_PROFILE = true;
    /**
     * Set by PopularPropertyAdapter when a card opens PropertyDescriptionActivity, so that its
     * back returns here; PropertyDescriptionActivity clears it.
     */
    public static boolean IS_HOME = false;

    private RelativeLayout mParent_layout;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mPopular_rv, mCities_rv;
    private TextView mPopular_tv, mCities_tv, mNo_data_tv;
    private SharedPreferenceEditor sharedPreferenceEditor;
    private ArrayList<PropertyModelClass> mPopularList = new ArrayList<>();
    private ArrayList<PropertyModelClass> mCitiesList = new ArrayList<>();
    private ArrayList<MenuModelClass> mMenuList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        IS_PROFILE = true;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-black.ttf");
        Typeface mRegularTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-pro-book.ttf");

        mParent_layout = findViewById(R.id.parent_layout);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ImageView mMenu_iv = findViewById(R.id.iv_menu);
        ImageView mProfile_iv = findViewById(R.id.iv_profile);
        LinearLayout mSearch_layout = findViewById(R.id.ll_search);
        TextView mSearch_tv = findViewById(R.id.tv_search);
        mPopular_tv = findViewById(R.id.tv_popular);
        mCities_tv = findViewById(R.id.tv_cities);
        mNo_data_tv = findViewById(R.id.tv_no_data);
        mPopular_rv = findViewById(R.id.rv_popular);
        mCities_rv = findViewById(R.id.rv_cities);
        LinearLayout mDrawerHeader = findViewById(R.id.ll_drawer_header);
        ImageView mDrawerPicture_iv = findViewById(R.id.iv_drawer_picture);
        TextView mDrawerName_tv = findViewById(R.id.tv_drawer_name);
        RecyclerView mMenu_rv = findViewById(R.id.rv_menu);

        mMenu_iv.setOnClickListener(this);
        mProfile_iv.setOnClickListener(this);
        mSearch_layout.setOnClickListener(this);
        mDrawerHeader.setOnClickListener(this);

        mSearch_tv.setTypeface(mRegularTypeface);
        mPopular_tv.setTypeface(mBoldTypeface);
        mCities_tv.setTypeface(mBoldTypeface);

        // Drawer header: the name and picture saved at login or on the last profile update.
        mDrawerName_tv.setText(sharedPreferenceEditor.getData("NAME"));
        if (TextUtils.isEmpty(sharedPreferenceEditor.getData("PROFILE_URL")))
            Glide.with(this).load(R.drawable.default_user).into(mDrawerPicture_iv);
        else
            Glide.with(this).load(sharedPreferenceEditor.getData("PROFILE_URL")).error(R.drawable.default_user).into(mDrawerPicture_iv);

        // Configure Google Sign In, as LoginActivity does. The client goes to MenuAdapter only
        // when the user signed in with Google, so that its logout reaches the Facebook branch for
        // a Facebook user.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = null;
        if (GoogleSignIn.getLastSignedInAccount(this) != null)
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Every row starts at status "0", unmarked: MenuAdapter marks a clicked row and opens its
        // screen on the bind that follows. Titles must match MenuAdapter's cases exactly.
        mMenuList.clear();
        mMenuList.add(new MenuModelClass("0", "Inbox", R.drawable.ic_icon, R.drawable.ic_icon));
        mMenuList.add(new MenuModelClass("0", "Trips", R.drawable.ic_icon, R.drawable.ic_icon));
        mMenuList.add(new MenuModelClass("0", "Payments", R.drawable.ic_icon, R.drawable.ic_icon));
        mMenuList.add(new MenuModelClass("0", "Favourites", R.drawable.ic_icon, R.drawable.ic_icon));
        mMenuList.add(new MenuModelClass("0", "Become a Host", R.drawable.ic_icon, R.drawable.ic_icon));
        mMenuList.add(new MenuModelClass("0", "Switch to Host", R.drawable.ic_icon, R.drawable.ic_icon));
        mMenuList.add(new MenuModelClass("0", "Logout", R.drawable.ic_icon, R.drawable.ic_icon));

        MenuAdapter mMenuAdapter = new MenuAdapter(HomeActivity.this, mMenuList, mGoogleSignInClient);
        mMenu_rv.setLayoutManager(new LinearLayoutManager(this));
        mMenu_rv.setItemAnimator(new DefaultItemAnimator());
        mMenu_rv.setAdapter(mMenuAdapter);

        if (CommonFunctions.isOnline(this)) {
            getHomeListing();
        } else {
            mNo_data_tv.setVisibility(View.VISIBLE);
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HomeActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.ll_search:
                // SearchActivity's back opens a new HomeActivity, so this one is finished.
                Intent mSearchIntent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(mSearchIntent);
                finish();
                break;

            case R.id.iv_profile:
            case R.id.ll_drawer_header:
                // ProfileActivity's back opens a new HomeActivity too (IS_PROFILE is true).
                Intent mProfileIntent = new Intent(HomeActivity.this, ProfileActivity.class);
                startActivity(mProfileIntent);
                finish();
                break;
        }
    }

    /**
     * Loads the home page. Every path removes the progress dialog: success, error status,
     * exception and failure.
     */
    private void getHomeListing() {
        CommonFunctions.showProgressDialog(HomeActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.HOME_LISTING;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e("Nortezo", "home_listing: " + response);
                try {
                    setHomeListing(new JSONObject(response));
                    CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    mNo_data_tv.setVisibility(View.VISIBLE);
                    Log.e("Nortezo", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                mNo_data_tv.setVisibility(View.VISIBLE);
                Log.e("Nortezo", "onFailure: " + error.getMessage());
            }
        });
    }

    /**
     * Expected answer of GET home-listings (traveller dialect, status compared ignoring case):
     * <pre>
     * { "status": "SUCCESS",
     *   "error_message": "...",                      // shown when status is not SUCCESS
     *   "data": {
     *     "popular_properties": [                    // cards of PopularPropertyAdapter, same keys
     *       { "property_id": "", "title": "",        // as get_property's "properties_near"
     *         "location": "", "lat": "", "lng": "",
     *         "price_per_night": "", "total_guests": "", "bed_count": "",
     *         "is_favourite": "0"|"1", "property_category": "", "room_type": "",
     *         "property_images": [ { "image_url": "" } ] } ],   // the first image is shown
     *     "cities": [                                 // rows of PropertyAdapter; a tap geocodes
     *       { "title": "", "location": "",           // "location" and searches there
     *         "image_url": "" } ] } }
     * </pre>
     * Either array may be missing or empty; its heading and list are then hidden. A city without
     * image_url falls back to its first property_images entry, if it has one.
     */
    private void setHomeListing(JSONObject mResponse_Obj) {
        if (!mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {
            mNo_data_tv.setVisibility(View.VISIBLE);
            CommonFunctions.snack_bar(mParent_layout, mResponse_Obj.optString("error_message"), Snackbar.LENGTH_SHORT, HomeActivity.this);
            return;
        }

        JSONObject mData_Obj = mResponse_Obj.optJSONObject("data");
        JSONArray mPopular_Arr = null;
        JSONArray mCities_Arr = null;
        if (mData_Obj != null) {
            mPopular_Arr = mData_Obj.optJSONArray("popular_properties");
            mCities_Arr = mData_Obj.optJSONArray("cities");
        }

        mPopularList.clear();
        if (mPopular_Arr != null) {
            for (int i = 0; i < mPopular_Arr.length(); i++) {
                JSONObject mProperty_Obj = mPopular_Arr.optJSONObject(i);
                if (mProperty_Obj == null)
                    continue;
                PropertyModelClass propertyModelClass = new PropertyModelClass();
                propertyModelClass.setmId(mProperty_Obj.optString("property_id"));
                propertyModelClass.setmTitle(mProperty_Obj.optString("title"));
                propertyModelClass.setmLocation(mProperty_Obj.optString("location"));
                propertyModelClass.setmLat(mProperty_Obj.optString("lat"));
                propertyModelClass.setmLng(mProperty_Obj.optString("lng"));
                propertyModelClass.setmPrice(mProperty_Obj.optString("price_per_night"));
                propertyModelClass.setmTotal_guests(mProperty_Obj.optString("total_guests"));
                propertyModelClass.setmTotal_beds(mProperty_Obj.optString("bed_count"));
                // The adapter treats anything but "0" as a favourite, so a missing flag is "0".
                String mIsFavourite = mProperty_Obj.optString("is_favourite");
                propertyModelClass.setmIsFavourite(TextUtils.isEmpty(mIsFavourite) ? "0" : mIsFavourite);
                propertyModelClass.setmProperty_category(mProperty_Obj.optString("property_category"));
                propertyModelClass.setmRoom_type(mProperty_Obj.optString("room_type"));
                propertyModelClass.setmImageUrl(firstImage(mProperty_Obj));
                mPopularList.add(propertyModelClass);
            }
        }

        mCitiesList.clear();
        if (mCities_Arr != null) {
            for (int i = 0; i < mCities_Arr.length(); i++) {
                JSONObject mCity_Obj = mCities_Arr.optJSONObject(i);
                if (mCity_Obj == null)
                    continue;
                PropertyModelClass propertyModelClass = new PropertyModelClass();
                propertyModelClass.setmTitle(mCity_Obj.optString("title"));
                propertyModelClass.setmLocation(mCity_Obj.optString("location"));
                String mImageUrl = mCity_Obj.optString("image_url");
                propertyModelClass.setmImageUrl(TextUtils.isEmpty(mImageUrl) ? firstImage(mCity_Obj) : mImageUrl);
                mCitiesList.add(propertyModelClass);
            }
        }

        if (mPopularList.size() > 0) {
            mPopular_tv.setVisibility(View.VISIBLE);
            mPopular_rv.setVisibility(View.VISIBLE);
            PopularPropertyAdapter mPopularAdapter = new PopularPropertyAdapter(HomeActivity.this, mPopularList);
            mPopular_rv.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
            mPopular_rv.setItemAnimator(new DefaultItemAnimator());
            mPopular_rv.setAdapter(mPopularAdapter);
        } else {
            mPopular_tv.setVisibility(View.GONE);
            mPopular_rv.setVisibility(View.GONE);
        }

        if (mCitiesList.size() > 0) {
            mCities_tv.setVisibility(View.VISIBLE);
            mCities_rv.setVisibility(View.VISIBLE);
            PropertyAdapter mCitiesAdapter = new PropertyAdapter(HomeActivity.this, mCitiesList);
            mCities_rv.setLayoutManager(new LinearLayoutManager(HomeActivity.this));
            mCities_rv.setNestedScrollingEnabled(false);
            mCities_rv.setItemAnimator(new DefaultItemAnimator());
            mCities_rv.setAdapter(mCitiesAdapter);
        } else {
            mCities_tv.setVisibility(View.GONE);
            mCities_rv.setVisibility(View.GONE);
        }

        mNo_data_tv.setVisibility(mPopularList.size() == 0 && mCitiesList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * image_url of the first entry of "property_images", or "" when there is none.
     */
    private String firstImage(JSONObject mObj) {
        JSONArray mImages_Arr = mObj.optJSONArray("property_images");
        if (mImages_Arr != null && mImages_Arr.length() > 0 && mImages_Arr.optJSONObject(0) != null)
            return mImages_Arr.optJSONObject(0).optString("image_url");
        return "";
    }

    /**
     * Back closes an open drawer first; otherwise it asks before leaving the app, like the host
     * dashboard.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
