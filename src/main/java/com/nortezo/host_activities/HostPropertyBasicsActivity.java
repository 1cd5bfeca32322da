/*
 * Collects the basic details of a host's property (type, guest count, room type, size, bathrooms,
 * bedrooms and bed counts) and posts them to the server as one step of a multi-screen listing
 * flow. onCreate fills the fixed picker lists. When the step number from the intent is at or below
 * the stored "on_stage" value, it switches the button to update mode and loads the saved details
 * through get_basic_details. Tapping a read-only field fills one shared bottom sheet with that
 * field's options. getBedroomsType rebuilds the per-bedroom rows and the parallel count lists from
 * the bedrooms text. The button runs getValidated, which derives the numeric counts and the bed
 * total, and then postPropertyBasics, which stores the returned property id and stage in
 * preferences and moves to the next screen.
 */
package com.nortezo.host_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_adapter.BedroomBottomSheetAdapter;
import com.nortezo.host_adapter.BedroomsAdapter;
import com.nortezo.host_adapter.BottomSheetAdapter;
import com.nortezo.host_fragment.BedSelectionFragment;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostPropertyBasicsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Option labels for the bottom-sheet pickers, built once in onCreate. getValidated later reads
     * a chosen label back by parsing its first word as a number.
     */
    private ArrayList<String> mPropertyTypeList = new ArrayList<>();
    private ArrayList<String> mGuestsList = new ArrayList<>();
    private ArrayList<String> mRoomTypeList = new ArrayList<>();
    private ArrayList<String> mBedroomsList = new ArrayList<>();
    private ArrayList<String> mBathroomsList = new ArrayList<>();
    /**
     * Bedroom numbers 1..n, one per bedroom row; its size is the bedroom count given to
     * BedroomsAdapter.
     */
    ArrayList<Integer> mBeds_Count_List = new ArrayList<>();
    /**
     * The next five lists run in parallel, each with one count per bedroom, where index i is
     * bedroom i + 1. They are public, so code outside this class can read and change them; the
     * lists are always cleared and resized together.
     */
    public ArrayList<Integer> mDoubleArray = new ArrayList<>();
    public ArrayList<Integer> mQueenArray = new ArrayList<>();
    public ArrayList<Integer> mSingleArray = new ArrayList<>();
    public ArrayList<Integer> mSofaArray = new ArrayList<>();
    public ArrayList<Integer> mBunkArray = new ArrayList<>();
    /**
     * Common-space bed counts in five fixed slots: 0 double, 1 queen, 2 single, 3 sofa, 4 bunk.
     */
    public ArrayList<Integer> mCommonSpacesArray = new ArrayList<>();
    /**
     * Rebuilt by getValidated as the five common-space counts followed by one total per bedroom;
     * its sum becomes mBeds_Count.
     */
    public ArrayList<Integer> mTotalBedsArray = new ArrayList<>();
    private EditText mProperty_Type_et, mGuests_et, mRoom_Type_et, mBedrooms_et, mBathrooms_et, mProperty_size_et;
    private View cell;
    private TextView mNext_tv;
    RecyclerView mRecyclerView, mBedrooms_rv;
    LinearLayout mBottomSheet, mBedroomsLinearLayout;
    private LinearLayout layout_common_spaces;
    public TextView mBedroom_Beds_tv, tv_common_spaces_count;
    /**
     * All five are taken from the same mBottomSheet view, so they are one behavior object: opening
     * any picker reuses the single sheet and the single mRecyclerView.
     */
    public BottomSheetBehavior mPropertyType_Sheet, mGuests_Sheet, mRoomType_Sheet, mBedrooms_Sheet, mBathrooms_Sheet;
    /**
     * Set to true just before the common-space bed picker is opened; this class never sets it back
     * to false.
     */
    public boolean mIs_Common = false;
    /**
     * Numeric values sent by postPropertyBasics. Guests and bathrooms are parsed from the field
     * text in getValidated, and bedrooms in getBedroomsType or get_basic_details.
     */
    private int mBeds_Count = 0, mBedrooms_Count = 0, mGuests_Count = 0;
    /**
     * Step number of this screen as a string, taken from the "property_id" extra. It is compared
     * with "on_stage" and appended to both request URLs.
     */
    private String mStep = "";
    private double mBathrooms_Count = 0;
    private SharedPreferenceEditor sharedPreferenceEditor;
    private CoordinatorLayout mParent_layout;
    public BedroomsAdapter bedroomsAdapter;
    /**
     * Common-space counts as "d,q,s,so,b" text for the "common" request parameter; empty until
     * saved details load, unless outside code fills it.
     */
    public String common = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_property_details);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        mStep = getIntent().getStringExtra("property_id");
        // Blanks the stored per-type bed counts so each visit starts without counts left over from
        // an earlier one; back navigation clears the same five keys.
        sharedPreferenceEditor.saveData("double_bed_count", "");
        sharedPreferenceEditor.saveData("queen_bed_count", "");
        sharedPreferenceEditor.saveData("single_bed_count", "");
        sharedPreferenceEditor.saveData("sofa_bed_count", "");
        sharedPreferenceEditor.saveData("bunk_bed_count", "");

        mParent_layout = findViewById(R.id.parent_layout);
        ImageView mBack_iv = findViewById(R.id.iv_back);
        mProperty_Type_et = findViewById(R.id.et_property_type);
        mGuests_et = findViewById(R.id.et_guests);
        mRoom_Type_et = findViewById(R.id.et_room_type);
        mBedrooms_et = findViewById(R.id.et_bedrooms);
        mBathrooms_et = findViewById(R.id.et_bathrooms);
        mProperty_size_et = findViewById(R.id.et_property_size);
        mNext_tv = findViewById(R.id.tv_next);
        mBottomSheet = findViewById(R.id.layout_bottom_sheet);
        mRecyclerView = findViewById(R.id.recycler_view);
        mBedrooms_rv = findViewById(R.id.rv_bedrooms);
        mBedroomsLinearLayout = findViewById(R.id.linearLayout);
        layout_common_spaces = findViewById(R.id.layout_common_spaces);
        tv_common_spaces_count = findViewById(R.id.tv_common_spaces_count);
        TextView tv_common_edit = findViewById(R.id.tv_common_edit);

        // With focus off, the fields cannot be typed into, so a tap reaches onClick and opens a
        // picker instead of the keyboard.
        mProperty_Type_et.setFocusable(false);
        mGuests_et.setFocusable(false);
        mRoom_Type_et.setFocusable(false);
        mBedrooms_et.setFocusable(false);
        mBathrooms_et.setFocusable(false);

        mNext_tv.setOnClickListener(this);
        mBack_iv.setOnClickListener(this);
        mProperty_Type_et.setOnClickListener(this);
        mGuests_et.setOnClickListener(this);
        mRoom_Type_et.setOnClickListener(this);
        mBedrooms_et.setOnClickListener(this);
        mBathrooms_et.setOnClickListener(this);
        tv_common_edit.setOnClickListener(this);

        mPropertyType_Sheet = BottomSheetBehavior.from(mBottomSheet);
        // Starts the shared sheet hidden; the repeated calls below act on the same behavior and
        // change nothing further.
        mPropertyType_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        mGuests_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mGuests_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        mRoomType_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mRoomType_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBedrooms_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mBedrooms_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBathrooms_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mBathrooms_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        mPropertyTypeList.clear();
        mPropertyTypeList.add("Apartment");
        mPropertyTypeList.add("Bungalow");
        mPropertyTypeList.add("Cabin");
        mPropertyTypeList.add("House");
        mPropertyTypeList.add("Long Term Rent");
        mPropertyTypeList.add("Mansion");
        mPropertyTypeList.add("Short Term Rent");

        mGuestsList.clear();
        // Builds "1 Guest", "2 Guests" ... "25 Guests"; only 1 takes the singular, so getValidated
        // can read the number before the space.
        for (int i = 0; i < 25; i++) {
            int x = i + 1;
            if (x == 1)
                mGuestsList.add(String.valueOf(x).concat(" Guest"));
            else
                mGuestsList.add(String.valueOf(x).concat(" Guests"));
        }

        mRoomTypeList.clear();
        mRoomTypeList.add("Entire House");
        mRoomTypeList.add("Room");
        mRoomTypeList.add("Shared Room");

        mBedroomsList.clear();
        // Same pattern for 1 to 20 bedrooms, for example "1 Bedroom" and "7 Bedrooms";
        // getBedroomsType parses the leading number.
        for (int i = 0; i < 20; i++) {
            int y = i + 1;
            if (y == 1)
                mBedroomsList.add(String.valueOf(y).concat(" Bedroom"));
            else
                mBedroomsList.add(String.valueOf(y).concat(" Bedrooms"));
        }

        // Half steps from 1 to 10, 19 labels in all. Their first word parses as a double, so "2.5
        // Bathrooms" becomes 2.5 in getValidated.
        mBathroomsList.clear();
        mBathroomsList.add("1 Bathroom");
        mBathroomsList.add("1.5 Bathrooms");
        mBathroomsList.add("2 Bathrooms");
        mBathroomsList.add("2.5 Bathrooms");
        mBathroomsList.add("3 Bathrooms");
        mBathroomsList.add("3.5 Bathrooms");
        mBathroomsList.add("4 Bathrooms");
        mBathroomsList.add("4.5 Bathrooms");
        mBathroomsList.add("5 Bathrooms");
        mBathroomsList.add("5.5 Bathrooms");
        mBathroomsList.add("6 Bathrooms");
        mBathroomsList.add("6.5 Bathrooms");
        mBathroomsList.add("7 Bathrooms");
        mBathroomsList.add("7.5 Bathrooms");
        mBathroomsList.add("8 Bathrooms");
        mBathroomsList.add("8.5 Bathrooms");
        mBathroomsList.add("9 Bathrooms");
        mBathroomsList.add("9.5 Bathrooms");
        mBathroomsList.add("10 Bathrooms");
        // Update mode applies only when a stage is stored and this step is not beyond it. For
        // example, step "2" with on_stage "4" shows Update, while step "5" with on_stage "4" shows
        // Next. Both strings are parsed as integers here.
        if (!TextUtils.isEmpty(sharedPreferenceEditor.getData("on_stage"))) {
            if (Integer.parseInt(mStep) <= Integer.parseInt(sharedPreferenceEditor.getData("on_stage"))) {
                mNext_tv.setText(getResources().getString(R.string.update));
                // Saved details load only when the caller passes the "my_property_id" extra and
                // the device is online. Otherwise the fields stay empty while the button still
                // reads Update.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("my_property_id"))) {
                    String mMy_property_id = getIntent().getStringExtra("my_property_id");
                    if (CommonFunctions.isOnline(this)) {
                        get_basic_details(mMy_property_id);
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
                    }
                }
            } else {
                mNext_tv.setText(getResources().getString(R.string._next));
            }
        } else {
            mNext_tv.setText(getResources().getString(R.string._next));
        }
    }

    private String TAG = "Keepers";

    /**
     * Loads a property's saved basics and fills the form, the per-bedroom lists and the bedroom
     * rows from them. The progress dialog opened here is closed on every path: success, non-true
     * status, exception and failure.
     */
    private void get_basic_details(String mMy_property_id) {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // Connection and response timeout of 30000 ms, that is 30 seconds.
        client.setTimeout(30000);
        // mStep goes in the path, and the id from the "my_property_id" extra goes in the
        // query.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_DATA + mStep + "?property_id=" + mMy_property_id;
        Log.e(TAG, "get_basic_details: " + mUrl);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    Log.e(TAG, "onSuccess: " + response);
                    JSONObject mObject = new JSONObject(response);
                    String mStatus = mObject.optString("status");
                    // This endpoint reports success as the text "true", unlike the post, which
                    // checks for "SUCCESS". Any other status only closes the dialog.
                    if (mStatus.equals("true")) {
                        CommonFunctions.removeProgressDialog();
                        JSONObject mData_object = mObject.optJSONObject("data");
                        String mProperty_type = mData_object.optString("property_type");
                        String mRoom_Type = mData_object.optString("room_type");
                        String mGuest_count = mData_object.optString("guest_count");
                        String mProperty_size = mData_object.optString("property_size");
                        double mBathroom_count = 0;
                        int mBedroom_count = 0;
                        // Each pass overwrites the two counts, so only the last room entry is
                        // kept. An empty or missing array leaves both counts at 0.
                        JSONArray mProperty_room_array = mData_object.optJSONArray("property_room");
                        if (mProperty_room_array != null && mProperty_room_array.length() > 0) {
                            for (int i = 0; i < mProperty_room_array.length(); i++) {
                                JSONObject mRoom_object = mProperty_room_array.optJSONObject(i);
                                mBathroom_count = mRoom_object.optDouble("bathroom_count", 0);
                                mBedroom_count = mRoom_object.optInt("bedroom_count");
                            }
                        }
                        // Resizes every per-bedroom list to the loaded bedroom count, filled with
                        // zeros, so the indexed sets below have a slot to write to. Three bedrooms
                        // gives [1,2,3] and five lists of [0,0,0].
                        mBeds_Count_List.clear();
                        mDoubleArray.clear();
                        mQueenArray.clear();
                        mSingleArray.clear();
                        mSofaArray.clear();
                        mBunkArray.clear();
                        mCommonSpacesArray.clear();
                        for (int i = 0; i < 5; i++) {
                            mCommonSpacesArray.add(0);
                        }
                        for (int i = 0; i < mBedroom_count; i++) {
                            mBeds_Count_List.add(i + 1);
                            mDoubleArray.add(0);
                            mQueenArray.add(0);
                            mSingleArray.add(0);
                            mSofaArray.add(0);
                            mBunkArray.add(0);
                        }
                        // Each entry sets one bed type for one bedroom, or for the common space. A
                        // later entry with the same bedroom and type overwrites an earlier one.
                        // Unknown bed types and other is_common_space values are skipped.
                        JSONArray mProperty_bedrooms_array = mData_object.optJSONArray("property_bedrooms");
                        if (mProperty_bedrooms_array != null && mProperty_bedrooms_array.length() > 0) {
                            for (int i = 0; i < mProperty_bedrooms_array.length(); i++) {
                                JSONObject mBedroom_object = mProperty_bedrooms_array.optJSONObject(i);
                                String mCommon_space = mBedroom_object.optString("is_common_space");
                                String mBed_type = mBedroom_object.optString("bed_type");
                                int mBedroom_number = mBedroom_object.optInt("bedroom_number");
                                int mCount = mBedroom_object.optInt("count");
                                if (mCommon_space.equals("0")) {
                                    switch (mBed_type) {
                                        default:
                                            break;
                                        case "double_bed":
                                            // bedroom_number is 1-based. A value of 0 or one above
                                            // the bedroom count throws; the catch then closes the
                                            // dialog, and none of the fields below are filled.
                                            mDoubleArray.set(mBedroom_number - 1, mCount);
                                            break;
                                        case "queen_bed":
                                            mQueenArray.set(mBedroom_number - 1, mCount);
                                            break;
                                        case "single_bed":
                                            mSingleArray.set(mBedroom_number - 1, mCount);
                                            break;
                                        case "sofa_bed":
                                            mSofaArray.set(mBedroom_number - 1, mCount);
                                            break;
                                        case "bunk_bed":
                                            mBunkArray.set(mBedroom_number - 1, mCount);
                                            break;
                                    }
                                } else if (mCommon_space.equals("1")) {
                                    switch (mBed_type) {
                                        default:
                                            break;
                                        case "double_bed":
                                            mCommonSpacesArray.set(0, mCount);
                                            break;
                                        case "queen_bed":
                                            mCommonSpacesArray.set(1, mCount);
                                            break;
                                        case "single_bed":
                                            mCommonSpacesArray.set(2, mCount);
                                            break;
                                        case "sofa_bed":
                                            mCommonSpacesArray.set(3, mCount);
                                            break;
                                        case "bunk_bed":
                                            mCommonSpacesArray.set(4, mCount);
                                            break;
                                    }
                                }
                            }
                        }
                        // The text fields are filled only after all entries parse, so a failure
                        // above leaves the form blank rather than half filled.
                        mProperty_Type_et.setText(mProperty_type);
                        mRoom_Type_et.setText(mRoom_Type);
                        mGuests_et.setText(mGuest_count);
                        mProperty_size_et.setText(mProperty_size);
                        // A count of 0 or less leaves the field empty, so validation will ask for
                        // it again. numberToString writes a whole count without ".0", as the
                        // picker labels do.
                        if (mBathroom_count == 1) {
                            mBathrooms_et.setText(JSONObject.numberToString(mBathroom_count).concat(" Bathroom"));
                        } else if (mBathroom_count > 1) {
                            mBathrooms_et.setText(JSONObject.numberToString(mBathroom_count).concat(" Bathrooms"));
                        }
                        // A bedroom count of 0 leaves the field empty, but the rows below are
                        // still shown with no entries.
                        if (mBedroom_count == 1) {
                            mBedrooms_et.setText(String.valueOf(mBedroom_count).concat(" Bedroom"));
                        } else if (mBedroom_count > 1) {
                            mBedrooms_et.setText(String.valueOf(mBedroom_count).concat(" Bedrooms"));
                        }
                        mBedrooms_Count = mBedroom_count;
                        // Sum of the five common-space slots. For example, [1,0,2,0,0] shows
                        // "Total Beds: 3" and sets common to "1,0,2,0,0".
                        int mBeds_count = mCommonSpacesArray.get(0) + mCommonSpacesArray.get(1) + mCommonSpacesArray.get(2) + mCommonSpacesArray.get(3) + mCommonSpacesArray.get(4);
                        tv_common_spaces_count.setText("Total Beds: ".concat(String.valueOf(mBeds_count)));
                        // Common-space bed counts in the order double,queen,single,sofa,bunk
                        common = (String.valueOf(mCommonSpacesArray.get(0)) + "," + String.valueOf(mCommonSpacesArray.get(1)) + "," + String.valueOf(mCommonSpacesArray.get(2)) + "," + String.valueOf(mCommonSpacesArray.get(3)) + "," + String.valueOf(mCommonSpacesArray.get(4)));
                        mBedrooms_rv.setVisibility(View.VISIBLE);
                        layout_common_spaces.setVisibility(View.VISIBLE);
                        // Builds the bedroom rows from the list just filled; this is the same
                        // setup getBedroomsType does, without zeroing the loaded counts.
                        bedroomsAdapter = new BedroomsAdapter(HostPropertyBasicsActivity.this, mBeds_Count_List);
                        RecyclerView.LayoutManager mPopularLayoutManager = new LinearLayoutManager(HostPropertyBasicsActivity.this);
                        mBedrooms_rv.setLayoutManager(mPopularLayoutManager);
                        mBedrooms_rv.setHasFixedSize(true);
                        mBedrooms_rv.setItemAnimator(new DefaultItemAnimator());
                        mBedrooms_rv.setAdapter(bedroomsAdapter);
                    } else {
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The bedroom text comes back with the views, but the rows and per-bedroom lists do not:
        // rebuild them, so a restored bed picker has its bedroom to write to.
        getBedroomsType();
    }

    /**
     * Rebuilds the bedroom rows from the bedrooms field text. Every per-bedroom list and the
     * common-space slots are reset to zero, so counts entered earlier are dropped. For "3
     * Bedrooms" it splits on spaces, takes 3, and builds rows 1 to 3 with zero counts. An empty
     * field leaves everything unchanged and the rows as they were.
     */
    public void getBedroomsType() {
        if (!mBedrooms_et.getText().toString().isEmpty()) {
            mBedrooms_rv.setVisibility(View.VISIBLE);
            layout_common_spaces.setVisibility(View.VISIBLE);
            String[] mBedrooms = mBedrooms_et.getText().toString().split(" ");
            mBedrooms_Count = Integer.parseInt(mBedrooms[0]);
            mBeds_Count_List.clear();
            mDoubleArray.clear();
            mQueenArray.clear();
            mSingleArray.clear();
            mSofaArray.clear();
            mBunkArray.clear();
            mCommonSpacesArray.clear();
            for (int i = 0; i < 5; i++) {
                mCommonSpacesArray.add(0);
            }
            for (int i = 0; i < mBedrooms_Count; i++) {
                mBeds_Count_List.add(i + 1);
                mDoubleArray.add(0);
                mQueenArray.add(0);
                mSingleArray.add(0);
                mSofaArray.add(0);
                mBunkArray.add(0);
            }
            bedroomsAdapter = new BedroomsAdapter(this, mBeds_Count_List);
            RecyclerView.LayoutManager mPopularLayoutManager = new LinearLayoutManager(this);
            mBedrooms_rv.setLayoutManager(mPopularLayoutManager);
            mBedrooms_rv.setHasFixedSize(true);
            mBedrooms_rv.setItemAnimator(new DefaultItemAnimator());
            mBedrooms_rv.setAdapter(bedroomsAdapter);
        }
    }

    /**
     * Checks the fields in a fixed order and shows a snackbar only for the first empty one, so the
     * user fixes them one at a time. When all are filled, it turns the labels into numbers, totals
     * the beds and posts if online.
     */
    private void getValidated() {
        if (mProperty_Type_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your Property Type", Snackbar.LENGTH_SHORT, this);
        } else if (mGuests_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Number of Guests", Snackbar.LENGTH_SHORT, this);
        } else if (mRoom_Type_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your Room Type", Snackbar.LENGTH_SHORT, this);
        } else if (mProperty_size_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Property Size", Snackbar.LENGTH_SHORT, this);
        } else if (mBathrooms_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Number of Bathrooms", Snackbar.LENGTH_SHORT, this);
        } else if (mBedrooms_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Number of Bedrooms", Snackbar.LENGTH_SHORT, this);
        } else {
            if (!mBathrooms_et.getText().toString().isEmpty()) {
                // The first word of the label is the number, for example "2.5 Bathrooms" gives 2.5
                // and "4 Guests" gives 4.
                String[] mBathrooms = mBathrooms_et.getText().toString().split(" ");
                mBathrooms_Count = Double.parseDouble(mBathrooms[0]);
            }
            if (!mGuests_et.getText().toString().isEmpty()) {
                String[] mGuests = mGuests_et.getText().toString().split(" ");
                mGuests_Count = Integer.parseInt(mGuests[0]);
            }
            // One total per bedroom from the per-bedroom arrays, then the common-space counts.
            // When the list is empty, mBeds_Count keeps its previous value, which is 0 after any
            // earlier post result.
            mTotalBedsArray = new ArrayList<>(mCommonSpacesArray);
            // Relies on the five per-bedroom lists having the same size as mDoubleArray, which
            // every rebuild keeps. For example, common [0,1,0,0,0] with double [1,0] and single
            // [0,2] gives [0,1,0,0,0,1,2].
            for (int i = 0; i < mDoubleArray.size(); i++)
                mTotalBedsArray.add(mDoubleArray.get(i) + mQueenArray.get(i) + mSingleArray.get(i) + mSofaArray.get(i) + mBunkArray.get(i));
            Log.e(TAG, "getValidated: " + mTotalBedsArray.size());
            Log.e(TAG, "getValidated: " + mTotalBedsArray);
            if (mTotalBedsArray.size() > 0) {
                // Restarts the sum so the total is built only from the current lists; the example
                // above gives mBeds_Count 4.
                mBeds_Count = 0;
                for (int i = 0; i < mTotalBedsArray.size(); i++) {
                    mBeds_Count = (mBeds_Count + mTotalBedsArray.get(i));
                }
            }
            Log.e(TAG, "getValidated: " + mBeds_Count);
            if (CommonFunctions.isOnline(this)) {
                postPropertyBasics();
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
            }
        }
    }

    /**
     * Posts the whole form to the add-property endpoint for this step. It sends the counts set by
     * getValidated, so it must run after getValidated. mBeds_Count is reset to 0 on every outcome,
     * so the next attempt recomputes it.
     */
    private void postPropertyBasics() {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.ADD_PROPERTY + mStep;
        Log.e("Alex", "postPropertyBasics: " + mUrl);
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferenceEditor.getData("authId"));
        // This sends the property id kept in preferences, not mStep. A successful save
        // stores the server's returned id under the same key.
        params.put("property_id", sharedPreferenceEditor.getData("property_id"));
        // The bedroom count and the per-bedroom lists below are sent together; each list holds one
        // count per bedroom, where index 0 is bedroom 1.
        params.put("no_of_bedrooms", mBedrooms_Count);
        params.put("bathroom_count", mBathrooms_Count);
        params.put("property_type", mProperty_Type_et.getText().toString());
        params.put("guest_count", mGuests_Count);
        params.put("room_type", mRoom_Type_et.getText().toString());
        params.put("bed_count", mBeds_Count);
        params.put("double_bed", mDoubleArray);
        params.put("queen_bed", mQueenArray);
        params.put("single_bed", mSingleArray);
        params.put("sofa_bed", mSofaArray);
        params.put("bunk_bed", mBunkArray);
        // Sent as the comma-separated text built when details load; getValidated does not rebuild
        // it from mCommonSpacesArray.
        params.put("common", common);
        params.put("device_type", "2");
        params.put("property_size", mProperty_size_et.getText().toString());
        Log.e("alex", "basic_params: " + params.toString());
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    Log.e("alex", "basic_property: " + response);
                    JSONObject mJsonObject = new JSONObject(response);
                    // On success the returned id and stage replace the stored ones; the next
                    // screens read these keys and onCreate compares "on_stage" with the step.
                    if (mJsonObject.optString("status").equals("SUCCESS")) {
                        mBeds_Count = 0;
                        JSONObject object = mJsonObject.optJSONObject("data");
                        String mProperty_Id = object.optString("id");
                        sharedPreferenceEditor.saveData("property_id", mProperty_Id);
                        sharedPreferenceEditor.saveData("on_stage", object.optString("on_stage"));
                        CommonFunctions.removeProgressDialog();
                        // The next screen is chosen by the button label set in onCreate. Next goes
                        // on to the description step, passing "3" as its step number, and Update
                        // returns to ReadyToHostActivity. A label matching neither keeps this
                        // activity open after the save.
                        if (mNext_tv.getText().toString().equalsIgnoreCase("Next")) {
                            Intent intent = new Intent(HostPropertyBasicsActivity.this, HostDescriptionActivity.class);
                            intent.putExtra("property_id", "3");
                            startActivity(intent);
                            finish();
                        } else if (mNext_tv.getText().toString().equalsIgnoreCase("Update")) {
                            Intent mIntent = new Intent(HostPropertyBasicsActivity.this, ReadyToHostActivity.class);
                            startActivity(mIntent);
                            finish();
                        }
                    } else {
                        CommonFunctions.removeProgressDialog();
                        mBeds_Count = 0;
                        // Shows the server's error_message; if that key is missing, optString
                        // gives an empty snackbar.
                        String mErrorMessage = mJsonObject.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, HostPropertyBasicsActivity.this);
                    }
                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    mBeds_Count = 0;
                    Log.e("alex", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                mBeds_Count = 0;
                Log.e("alex", "onFailure_basic: " + error.getMessage());
            }
        });
    }

    /**
     * Dispatches every click registered in onCreate. Each picker case builds a new adapter over
     * the shared recycler view, hands it the target field and the sheet, and then expands the one
     * shared sheet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving this screen blanks the stored bed counts, as onCreate and onBackPressed
                // do.
                sharedPreferenceEditor.saveData("double_bed_count", "");
                sharedPreferenceEditor.saveData("queen_bed_count", "");
                sharedPreferenceEditor.saveData("single_bed_count", "");
                sharedPreferenceEditor.saveData("sofa_bed_count", "");
                sharedPreferenceEditor.saveData("bunk_bed_count", "");
                Intent intent = new Intent(this, ReadyToHostActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.et_property_type:
                BottomSheetAdapter mPropertyTypeAdapter = new BottomSheetAdapter(this, mPropertyTypeList, mProperty_Type_et, mPropertyType_Sheet);
                RecyclerView.LayoutManager mPropertyTypeLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mPropertyTypeLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mPropertyTypeAdapter);
                mPropertyType_Sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.et_guests:
                BottomSheetAdapter mGuestsAdapter = new BottomSheetAdapter(this, mGuestsList, mGuests_et, mGuests_Sheet);
                RecyclerView.LayoutManager mGuestsLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mGuestsLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mGuestsAdapter);
                mGuests_Sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.et_room_type:
                BottomSheetAdapter mRoomTypeAdapter = new BottomSheetAdapter(this, mRoomTypeList, mRoom_Type_et, mRoomType_Sheet);
                RecyclerView.LayoutManager mRoomTypeLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mRoomTypeLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mRoomTypeAdapter);
                mRoomType_Sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.et_bedrooms:
                // Bedrooms use their own adapter type, unlike the other pickers, which share
                // BottomSheetAdapter.
                BedroomBottomSheetAdapter mBedroomsAdapter = new BedroomBottomSheetAdapter(this, mBedroomsList, mBedrooms_et, mBedrooms_Sheet);
                RecyclerView.LayoutManager mBedroomsLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mBedroomsLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mBedroomsAdapter);
                mBedrooms_Sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.et_bathrooms:
                BottomSheetAdapter mBathroomsAdapter = new BottomSheetAdapter(this, mBathroomsList, mBathrooms_et, mBathrooms_Sheet);
                RecyclerView.LayoutManager mBathroomsLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mBathroomsLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mBathroomsAdapter);
                mBathrooms_Sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.tv_next:
                getValidated();
                break;
            case R.id.tv_common_edit:
                // Marks the next bed selection as a common-space edit before opening
                // BedSelectionFragment with 0 as its argument. Adding the transaction to the back
                // stack lets Back close the fragment and return to this form.
                mIs_Common = true;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                BedSelectionFragment bedSelectionFragment = new BedSelectionFragment(0);
                ft.replace(R.id.fragmentContainer, bedSelectionFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The stored bed counts are cleared on every Back press, even when Back only closes the
        // bed picker.
        sharedPreferenceEditor.saveData("double_bed_count", "");
        sharedPreferenceEditor.saveData("queen_bed_count", "");
        sharedPreferenceEditor.saveData("single_bed_count", "");
        sharedPreferenceEditor.saveData("sofa_bed_count", "");
        sharedPreferenceEditor.saveData("bunk_bed_count", "");
        // Closes an open fragment first; with none on the stack, Back goes to ReadyToHostActivity
        // and ends this one, as the back arrow does.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            Intent intent = new Intent(this, ReadyToHostActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
