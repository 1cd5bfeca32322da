/*
 * Shows a list of properties for a place, taken either from a JSON array handed in through the
 * intent or from a search request built from stored location and coordinates. onCreate picks the
 * source. getLocationPropertyResults fetches and parses the server reply, and setPropertyData
 * turns each array entry into a model plus a title-to-images map for the adapter. The last array
 * shown is kept in mDataArr, so the map button hands the same results to a map fragment. The
 * static IS_FILTER flag decides which source onCreate uses: it is set when the filter screen is
 * opened and cleared whenever the user heads back to the home screen.
 */
package com.nortezo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.SearchPropertyAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.fragment.SearchResultMapFragment;
import com.nortezo.model.SearchResultPropertiesModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final String TAG = "Keepers";
    private RecyclerView mRecyclerView;
    /**
     * Reused across loads; setPropertyData clears it before refilling, so a new sort replaces the
     * old rows rather than appending to them.
     */
    ArrayList<SearchResultPropertiesModelClass> mList = new ArrayList<>();
    private Context mContext;
    private TextView mNoData_tv;
    private SharedPreferenceEditor sharedPreferenceEditor;
    private double mLatitude;
    private double mLongitude;
    private String mLocation;
    private Dialog mDialog_Sortby;
    /**
     * Starts as an empty array, so tapping the map button before any load sends "[]". It is
     * replaced by each successful server load and by a parsed data_arr extra.
     */
    JSONArray mDataArr = new JSONArray();
    /**
     * Keyed by property title, with the raw property_images text as the value; two properties
     * sharing a title keep only the later one's images.
     */
    private HashMap<String, String> mMap = new HashMap<>();
    /**
     * Static, so it outlives this instance and is read by the next onCreate; when true and a
     * data_arr extra is present, onCreate skips the network request.
     */
    public static boolean IS_FILTER = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        mContext = SearchResultActivity.this;

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        RelativeLayout mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);

        ImageView mIv_Back = (ImageView) findViewById(R.id.iv_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.s_recycler_view);
        TextView mLayout_Sortby = (TextView) findViewById(R.id.ll_sort);
        TextView mLayout_Filter = (TextView) findViewById(R.id.ll_filter);
        TextView mLayout_Map = (TextView) findViewById(R.id.ll_map);
        TextView mToolbar_title = (TextView) findViewById(R.id.toolbar_title);
        mNoData_tv = (TextView) findViewById(R.id.tv_noData);

        // Set Title Value
        if(!TextUtils.isEmpty(sharedPreferenceEditor.getData("clicked_title")))
        {
            String mTitle = sharedPreferenceEditor.getData("clicked_title");
            mToolbar_title.setText(mTitle);
        }

        // Set Latitude and Longitude
        if(!sharedPreferenceEditor.getData("location").equalsIgnoreCase("") && !sharedPreferenceEditor.getData("latitude").equalsIgnoreCase("") && !sharedPreferenceEditor.getData("longitude").equalsIgnoreCase(""))
        {
            // This set is used only when all three of location, latitude and longitude are
            // non-empty. If any one is empty, the whole set comes from the loc, lat and lng keys,
            // so a location is never paired with coordinates from the other set.
            this.mLocation = sharedPreferenceEditor.getData("location");
            this.mLatitude = Double.parseDouble(sharedPreferenceEditor.getData("latitude"));
            this.mLongitude = Double.parseDouble(sharedPreferenceEditor.getData("longitude"));

        }
        else
        {
            this.mLocation = sharedPreferenceEditor.getData("loc");
            this.mLatitude = Double.parseDouble(sharedPreferenceEditor.getData("lat"));
            this.mLongitude = Double.parseDouble(sharedPreferenceEditor.getData("lng"));
        }

        // The filtered path is taken only when the filter handed a list in. There, an empty extra,
        // an empty array, or text that fails to parse all show the no-data view.
        if(IS_FILTER && getIntent().hasExtra("data_arr"))
        {
            String mDataStr = getIntent().getStringExtra("data_arr");

            try
            {
                if(mDataStr != null)
                {
                    if(mDataStr.equalsIgnoreCase(""))
                    {
                        mNoData_tv.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Stored in the field rather than a local, so the map button later sends
                        // these filtered results instead of an empty array.
                        mDataArr = new JSONArray(mDataStr);

                        if(mDataArr.length() > 0)
                        {
                            mNoData_tv.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            setPropertyData(mDataArr);
                        }
                        else
                        {
                            mNoData_tv.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    mNoData_tv.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mNoData_tv.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Without the filter path, a connection check gates the request; when offline only a
            // snackbar appears and the list and no-data views are left as they are.
            if(CommonFunctions.isOnline(this))
            {
                // The location goes in as a path segment and the coordinates as query values; with
                // location Goa, lat 15.5 and lng 73.8 the URL ends in Goa?lat=15.5&lng=73.8.
                String mUrl = CommonFunctions.BASEURL + CommonFunctions.SEARCH_PROPERTY + mLocation+"?lat="+mLatitude+"&lng="+mLongitude;

                Log.e(TAG, "getLocationPropertyResults: "+mUrl );

                getLocationPropertyResults(mUrl);
            }
            else
            {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, SearchResultActivity.this);
            }
        }

        // Listeners are attached on every path, including the offline and filtered ones, so the
        // toolbar controls respond whichever way the list was loaded.
        mLayout_Sortby.setOnClickListener(this);
        mLayout_Filter.setOnClickListener(this);
        mLayout_Map.setOnClickListener(this);
        mIv_Back.setOnClickListener(this);
        mToolbar_title.setOnClickListener(this);
    }

    /**
     * Shows a progress dialog, then issues an asynchronous GET to the given URL. The handler below
     * updates the list and no-data views from the reply, and removes the dialog on success, on a
     * parse error and on failure. The sort options call this method again with an extra flag on
     * the URL.
     */
    private void getLocationPropertyResults(String mUrl)
    {
        CommonFunctions.showProgressDialog(SearchResultActivity.this);

        final AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so a request waits 30 seconds before it reaches
        // onFailure.
        client.setTimeout(30000);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // The auth values are read from preferences on each call, so a token saved after this
        // activity started is still sent.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // new String(byte[]) decodes with the platform default charset.
                String response = new String(responseBody);
                Log.i(TAG, "getLocationPropertyResults: "+response );

                try
                {
                    JSONObject mResponse = new JSONObject(response);

                    // optString gives an empty string when status is absent, so a reply with
                    // neither SUCCESS nor FAILED changes no view and only removes the dialog.
                    String mStatus = mResponse.optString("status");

                    if(mStatus.equalsIgnoreCase("SUCCESS"))
                    {
                        // Overwrites the field, so the map button works with this result set from
                        // now on.
                        mDataArr = mResponse.optJSONArray("data");

                        if(mDataArr.length() > 0)
                        {
                            mNoData_tv.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);

                            setPropertyData(mDataArr);
                        }
                        else
                        {
                            mNoData_tv.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                    else if(mStatus.equalsIgnoreCase("FAILED"))
                    {
                        mNoData_tv.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);

                        // The server message replaces the no-data text and stays there for any
                        // later empty result, since the SUCCESS branch only toggles visibility and
                        // never resets the text.
                        String mErrorMessage = mResponse.optString("message");
                        mNoData_tv.setText(mErrorMessage);
                    }

                    // Removed only after the views are updated; when parsing throws part-way, the
                    // catch below removes it instead.
                    CommonFunctions.removeProgressDialog();
                }
                catch (Exception e)
                {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();

                    Log.i(TAG, "exception: "+e.getMessage() );
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // A network failure or timeout leaves the list and the no-data text untouched and
                // says so.
                CommonFunctions.removeProgressDialog();
                CommonFunctions.snack_bar(findViewById(R.id.parent_layout), getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, SearchResultActivity.this);

                    Log.i(TAG, "Search onFailure: "+error.getMessage() );
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:

                // Cleared before heading home, so the next onCreate of this activity fetches from
                // the server instead of reading a data_arr extra.
                IS_FILTER = false;

                Intent mHome_intent = new Intent(SearchResultActivity.this,HomeActivity.class);
                startActivity(mHome_intent);
                finish();

                break;

                case R.id.toolbar_title:

                // A title tap reopens the search screen and leaves IS_FILTER as it is.
                Intent mSearch_intent = new Intent(SearchResultActivity.this,SearchActivity.class);
                startActivity(mSearch_intent);
                finish();

                break;

            case R.id.ll_sort:
                // A fresh dialog is built on each tap and replaces the reference in
                // mDialog_Sortby; the option listeners below read that field when tapped, so they
                // dismiss the dialog currently shown.
                mDialog_Sortby = new Dialog(this);
                mDialog_Sortby.setContentView(R.layout.dialog_sortby);
                mDialog_Sortby.setCancelable(true);
                Window window = mDialog_Sortby.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // Pinned to the top-left corner, with y pushing it 100 pixels down from the top of
                // the screen.
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                wlp.y = 100;
                window.setAttributes(wlp);

                mDialog_Sortby.show();

                // The option views are looked up after show(); setContentView has already inflated
                // them, so each lookup finds its view.
                TextView mAverageRating_tv = (TextView) mDialog_Sortby.findViewById(R.id.tv_averagerating);
                TextView mBedroomsMtoL_tv = (TextView) mDialog_Sortby.findViewById(R.id.tv_bedroomsMtoL);
                TextView mBedroomsLtoM_tv = (TextView) mDialog_Sortby.findViewById(R.id.tv_bedroomsLtoM);
                TextView mPriceLtoH_tv = (TextView) mDialog_Sortby.findViewById(R.id.tv_priceLtoH);
                TextView mPriceHtoL_tv = (TextView) mDialog_Sortby.findViewById(R.id.tv_priceHtoL);
                TextView  mNumberOfReviews_tv = (TextView) mDialog_Sortby.findViewById(R.id.tv_noofreviews);

                // Each option dismisses the dialog and re-runs the search with exactly one extra
                // flag set to 1, so sorts never combine. With lat 15.5 and lng 73.8, this URL ends
                // in lat=15.5&lng=73.8&rating=1. The request carries no filter values, so after a
                // filtered load a sort shows the plain server search instead.
                mAverageRating_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(mDialog_Sortby.isShowing())
                        {
                            mDialog_Sortby.dismiss();
                        }

                        String mUrl = CommonFunctions.BASEURL + CommonFunctions.SEARCH_PROPERTY + mLocation+"?lat="+mLatitude+"&lng="+mLongitude+"&rating="+1+"";
                        getLocationPropertyResults(mUrl);
                    }
                });

                // The MtoL view sends bed_desc; the LtoM view below sends bed_asc.
                mBedroomsMtoL_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(mDialog_Sortby.isShowing())
                        {
                            mDialog_Sortby.dismiss();
                        }

                        String mUrl = CommonFunctions.BASEURL + CommonFunctions.SEARCH_PROPERTY + mLocation+"?lat="+mLatitude+"&lng="+mLongitude+"&bed_desc="+1+"";
                        getLocationPropertyResults(mUrl);
                    }
                });

                mBedroomsLtoM_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(mDialog_Sortby.isShowing())
                        {
                            mDialog_Sortby.dismiss();
                        }

                        String mUrl = CommonFunctions.BASEURL + CommonFunctions.SEARCH_PROPERTY + mLocation+"?lat="+mLatitude+"&lng="+mLongitude+"&bed_asc="+1+"";
                        getLocationPropertyResults(mUrl);
                    }
                });

                // The price views are wired HtoL first: HtoL sends price_desc and LtoH sends
                // price_asc.
                mPriceHtoL_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(mDialog_Sortby.isShowing())
                        {
                            mDialog_Sortby.dismiss();
                        }

                        String mUrl = CommonFunctions.BASEURL + CommonFunctions.SEARCH_PROPERTY + mLocation+"?lat="+mLatitude+"&lng="+mLongitude+"&price_desc="+1+"";
                        getLocationPropertyResults(mUrl);
                    }
                });

                mPriceLtoH_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(mDialog_Sortby.isShowing())
                        {
                            mDialog_Sortby.dismiss();
                        }

                        String mUrl = CommonFunctions.BASEURL + CommonFunctions.SEARCH_PROPERTY + mLocation+"?lat="+mLatitude+"&lng="+mLongitude+"&price_asc="+1+"";
                        getLocationPropertyResults(mUrl);
                    }
                });

                // Same pattern as the other options, sending reviews=1.
                mNumberOfReviews_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(mDialog_Sortby.isShowing())
                        {
                            mDialog_Sortby.dismiss();
                        }

                        String mUrl = CommonFunctions.BASEURL + CommonFunctions.SEARCH_PROPERTY + mLocation+"?lat="+mLatitude+"&lng="+mLongitude+"&reviews="+1+"";
                        getLocationPropertyResults(mUrl);
                    }
                });
                break;

            case R.id.ll_filter:

                // Set before leaving, so the next onCreate of this activity takes the data_arr
                // path when that extra is present. finish() drops this instance, so any filtered
                // results must arrive in a new one.
                IS_FILTER = true;

                Intent intent = new Intent(SearchResultActivity.this,PropertyFilterActivity.class);
                intent.putExtra("location",mLocation);
                startActivity(intent);
                finish();
                break;

            case R.id.ll_map:

                // The map fragment replaces whatever is in fragmentContainer and goes on the back
                // stack; onBackPressed checks that stack to pop the fragment rather than leave the
                // screen.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Bundle mBundle = new Bundle();
                // Passed as text; before any load, or after an empty or unparseable data_arr
                // extra, this is "[]".
                mBundle.putString("data_array", mDataArr.toString());
                SearchResultMapFragment searchResultMapFragment = new SearchResultMapFragment();
                searchResultMapFragment.setArguments(mBundle);
                ft.replace(R.id.fragmentContainer, searchResultMapFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }

    /**
     * Rebuilds the list and the image map from scratch and attaches a new adapter and layout
     * manager on each call, so a sort or reload fully replaces what was shown.
     */
    private void setPropertyData(JSONArray mDataArr)
    {
        mList.clear();
        mMap.clear();

        for (int i = 0; i < mDataArr.length(); i ++)
        {
            JSONObject mDataObj = mDataArr.optJSONObject(i);
            SearchResultPropertiesModelClass mSearchResultPropertiesModelClass = new SearchResultPropertiesModelClass();

            // optString returns an empty string for a missing key, so absent fields become blank
            // text rather than errors.
            mSearchResultPropertiesModelClass.setmTitle(mDataObj.optString("title"));
            mSearchResultPropertiesModelClass.setmGuests(mDataObj.optString("total_guests"));
            mSearchResultPropertiesModelClass.setmPrice(mDataObj.optString("price_per_night"));
            mSearchResultPropertiesModelClass.setmBedrooms(mDataObj.optString("bed_count"));
            mSearchResultPropertiesModelClass.setmProperty_Rating(mDataObj.optString("property_rating"));
            mSearchResultPropertiesModelClass.setmRaters_count(mDataObj.optString("raters_count"));
            mSearchResultPropertiesModelClass.setmIs_Favourite(mDataObj.optString("is_favourite"));
            mSearchResultPropertiesModelClass.setmLat(mDataObj.optString("lat"));
            mSearchResultPropertiesModelClass.setmLng(mDataObj.optString("lng"));
            mSearchResultPropertiesModelClass.setmLocation(mDataObj.optString("location"));
            mSearchResultPropertiesModelClass.setmId(mDataObj.optString("property_id"));
            mSearchResultPropertiesModelClass.setmProperty_category(mDataObj.optString("property_category"));
            mSearchResultPropertiesModelClass.setmRoom_type(mDataObj.optString("room_type"));

            // The title is read a second time as the map key; the adapter gets each property's
            // images through this map, not through the model.
            String mTitle = mDataObj.optString("title");
            String mImagesArr = mDataObj.optString("property_images");

            mMap.put(mTitle, mImagesArr);
            mList.add(mSearchResultPropertiesModelClass);
        }

        SearchPropertyAdapter mSearchPropertyAdapter = new SearchPropertyAdapter(mContext,mList,mMap);
        RecyclerView.LayoutManager mSearchLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mSearchLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mSearchPropertyAdapter);
    }

    /**
     * With no fragment on the back stack, back goes to the home screen and clears IS_FILTER, the
     * same as the back icon. With the map fragment shown, back only pops it, and the list
     * underneath stays as it was.
     */
    @Override
    public void onBackPressed() {

        // The map fragment is added through the support fragment manager
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            IS_FILTER = false;

            Intent intent = new Intent(SearchResultActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        else
            {
                this.getSupportFragmentManager().popBackStack();
            }
    }
}
