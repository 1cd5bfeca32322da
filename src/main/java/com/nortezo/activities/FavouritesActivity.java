/*
 * Shows the signed-in user's favourite properties. onCreate wires the back, reload and explore
 * controls and calls getFavourites, which fetches the list over HTTP with auth headers read from
 * SharedPreferenceEditor. The success callback fills mList with one
 * SearchResultPropertiesModelClass per entry and mMap with each entry's image data keyed by title,
 * then hands both to a new SearchPropertyAdapter. An empty list or a non-success status swaps the
 * list for the explore panel. The back icon, the explore button and the system back key all clear
 * IS_FAVOURITE, open HomeActivity and finish this screen.
 */
package com.nortezo.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.SearchPropertyAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.SearchResultPropertiesModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouritesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Anchor view for the error snackbar shown when the server reports a non-success status.
     */
    private RelativeLayout mParent_layout;
    /**
     * Rows for the adapter. They are cleared at the start of each fetch, so a reload replaces the
     * rows rather than appending to them.
     */
    ArrayList<SearchResultPropertiesModelClass> mList = new ArrayList<>();
    /**
     * Public static flag. onCreate sets it to true, and each exit path shown here (back icon,
     * explore button, system back) resets it to false before going to HomeActivity.
     */
    public static boolean IS_FAVOURITE = false;
    RecyclerView mRv_Favourites;
    private RelativeLayout mExploreLayout;
    /**
     * Maps each entry's title to its raw property_images string and is passed to the adapter
     * together with mList. If two favourites share a title, only the later entry's images are
     * kept.
     */
    private HashMap<String, String> mMap = new HashMap<>();
    /**
     * The reload icon is hidden whenever the explore panel is shown. It becomes visible again only
     * when a fetch returns at least one favourite.
     */
    ImageView mIv_Reload;
    private SharedPreferenceEditor sharedPreferenceEditor;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        // Kept so the adapter, which is built inside the asynchronous callback, receives the
        // activity as its context.
        mContext = this;
        IS_FAVOURITE = true;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-black.ttf");

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        ImageView mIv_Back = (ImageView) findViewById(R.id.iv_back);
        mIv_Reload = (ImageView) findViewById(R.id.iv_reload);
        mRv_Favourites = (RecyclerView) findViewById(R.id.favourites_recycler_view);
        mExploreLayout = (RelativeLayout) findViewById(R.id.layout_explore);
        Button mExplore_btn = (Button) findViewById(R.id.btn_explore);

        mIv_Back.setOnClickListener(this);
        mIv_Reload.setOnClickListener(this);
        mExplore_btn.setOnClickListener(this);
        mExplore_btn.setTypeface(mBoldTypeface);

        // The first fetch runs on every creation without a connectivity check. A network error
        // ends in onFailure, which only dismisses the dialog.
        getFavourites();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                IS_FAVOURITE = false;
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.iv_reload:
                // The list is hidden before refetching, so a fetch that fails or throws leaves it
                // hidden. Only a successful, non-empty response shows it again.
                if (mRv_Favourites.getVisibility() == View.VISIBLE) {
                    mRv_Favourites.setVisibility(View.GONE);
                }
                getFavourites();
                break;
            case R.id.btn_explore:
                IS_FAVOURITE = false;
                Intent mExploreIntent = new Intent(this, HomeActivity.class);
                startActivity(mExploreIntent);
                finish();
                break;
        }
    }

    /**
     * Shows a progress dialog, then sends an asynchronous GET with a 30-second timeout. clientId
     * is fixed, while authId and authToken come from stored preferences under the keys "authId"
     * and "authtoken". The response arrives later, so both collections are cleared here, before
     * the request is sent.
     */
    private void getFavourites() {
        CommonFunctions.showProgressDialog(this);

        mMap.clear();
        mList.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.FAVOURITE_PROPERTY;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mResponse_Obj = new JSONObject(response);
                    // The comparison ignores case, so "success" also counts. optString returns an
                    // empty string for a missing status, which falls to the error branch.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {
                        // If "data" is absent, optJSONArray returns null and length() throws. The
                        // catch below then only dismisses the dialog and logs, leaving the views
                        // as they were.
                        JSONArray mDataArr = mResponse_Obj.optJSONArray("data");
                        if (mDataArr.length() > 0) {
                            mRv_Favourites.setVisibility(View.VISIBLE);
                            mIv_Reload.setVisibility(View.VISIBLE);
                            mExploreLayout.setVisibility(View.GONE);

                            for (int i = 0; i < mDataArr.length(); i++) {
                                JSONObject mData_Obj = mDataArr.optJSONObject(i);

                                // Every field is read with optString, so a missing key leaves that
                                // field as an empty string instead of rejecting the row.
                                SearchResultPropertiesModelClass mSearchResultPropertiesModelClass = new SearchResultPropertiesModelClass();
                                mSearchResultPropertiesModelClass.setmTitle(mData_Obj.optString("title"));
                                mSearchResultPropertiesModelClass.setmGuests(mData_Obj.optString("total_guests"));
                                mSearchResultPropertiesModelClass.setmPrice(mData_Obj.optString("price_per_night"));
                                mSearchResultPropertiesModelClass.setmBedrooms(mData_Obj.optString("total_beds"));
                                mSearchResultPropertiesModelClass.setmProperty_Rating(mData_Obj.optString("property_rating"));
                                mSearchResultPropertiesModelClass.setmRaters_count(mData_Obj.optString("raters_count"));
                                mSearchResultPropertiesModelClass.setmIs_Favourite(mData_Obj.optString("is_favourite"));
                                mSearchResultPropertiesModelClass.setmLat(mData_Obj.optString("lat"));
                                mSearchResultPropertiesModelClass.setmLng(mData_Obj.optString("lng"));
                                mSearchResultPropertiesModelClass.setmLocation(mData_Obj.optString("location"));
                                mSearchResultPropertiesModelClass.setmId(mData_Obj.optString("property_id"));
                                mSearchResultPropertiesModelClass.setmProperty_category(mData_Obj.optString("property_category"));
                                mSearchResultPropertiesModelClass.setmRoom_type(mData_Obj.optString("room_type"));

                                // Images are kept per title for the adapter
                                String mTitle = mData_Obj.optString("title");
                                String mImagesArr = mData_Obj.optString("property_images");
                                mMap.put(mTitle,mImagesArr);

                                mList.add(mSearchResultPropertiesModelClass);
                            }
                             // Each successful fetch attaches a fresh adapter and layout manager
                             // rather than notifying an existing adapter.
                             SearchPropertyAdapter mFavouritesAdapter = new SearchPropertyAdapter(mContext,mList,mMap);
                             RecyclerView.LayoutManager mCityLayoutManager = new LinearLayoutManager(FavouritesActivity.this);
                             mRv_Favourites.setLayoutManager(mCityLayoutManager);
                             mRv_Favourites.setHasFixedSize(true);
                             mRv_Favourites.setItemAnimator(new DefaultItemAnimator());
                             mRv_Favourites.setAdapter(mFavouritesAdapter);
                        } else {
                            // No favourites: the explore panel replaces the list and the reload
                            // icon is hidden, leaving the explore button and back as the ways out.
                            mRv_Favourites.setVisibility(View.GONE);
                            mIv_Reload.setVisibility(View.GONE);
                            mExploreLayout.setVisibility(View.VISIBLE);
                        }
                        CommonFunctions.removeProgressDialog();
                    } else {
                        mRv_Favourites.setVisibility(View.GONE);
                        mIv_Reload.setVisibility(View.GONE);
                        mExploreLayout.setVisibility(View.VISIBLE);

                        // The server's message is shown in a snackbar on mParent_layout. A missing
                        // error_message yields empty snackbar text.
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, FavouritesActivity.this);
                    }
                    // Placed after both branches so the error branch also dismisses the dialog.
                    CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.i("Keepers", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                Log.i("Keepers", "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        IS_FAVOURITE = false;
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
