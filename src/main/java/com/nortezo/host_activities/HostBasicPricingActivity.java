/*
 * Collects the prices, fees, deposit, check-in and check-out hours, minimum stay, cancellation
 * policy and instant-book choice for one step of a property listing, and posts them to the server.
 * onCreate binds the views, builds the guest-count and hour lists, and then requests the
 * cancellation policies. Only when that reply succeeds does the activity read its step from the
 * intent, label the button Next or Update, and perhaps load saved pricing into the form. Taps on
 * the day and fee-type chips set shared string fields, which post_basic_pricing sends with the
 * text fields once getValidated passes. A successful post stores the returned stage and opens
 * either the photo screen or ReadyToHostActivity.
 */
package com.nortezo.host_activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_adapter.BottomSheetAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so one switch in onClick handles every chip, every
 * picker field, and the back and next controls.
 */
public class HostBasicPricingActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The text inputs. Four of them (additional guests after, check-in, check-out and cancellation
     * policy) are made non-focusable in onCreate and open a bottom-sheet list instead of the
     * keyboard.
     */
    private EditText mNightly_Pricing_et, mTaxes_et, mMore_Than_One_Week_et, mMore_Than_One_Month_et, mWeekend_Pricing_et, mCleaning_Fee_et, mCity_Fee_et, mAdditional_Guests_Fee_After_et,
                     mSecurity_Deposit_et, mCheck_In_et, mCheck_Out_et, mMinimum_Stay_et, mAdditional_Guest_Per_Night_et, mPayment_Part_et, mFirst_Payment_et, mCancellation_Policy_et;
    /**
     * The one bottom-sheet layout that holds mRecyclerView. Every picker reuses it.
     */
    LinearLayout mBottomSheet;
    /**
     * BottomSheetBehavior.from returns the behavior attached to mBottomSheet, so every field
     * assigned in onCreate refers to the same object. Opening any of them shows the same sheet.
     */
    public BottomSheetBehavior mCurrency_Sheet, mAdditionalGuestsFeeAfter_Sheet, mPayment_Parts_Sheet, mCheck_In_Sheet, mCheck_Out_Sheet, mCancellation_Policy_Sheet;
    /**
     * The list shown inside the shared sheet. Each picker tap attaches a new adapter and layout
     * manager to it.
     */
    RecyclerView mRecyclerView;
    private CoordinatorLayout mParent_layout;
    /**
     * The weekend-day chips, the four cleaning-fee-type chips, the four city-fee-type chips and
     * the Next/Update button. The chips show selection by colour: light red with white text when
     * chosen, white with black text otherwise.
     */
    private TextView mFri_tv, mSat_tv, mSun_tv, mCleaning_Single_Fee_tv, mCleaning_Per_Night_tv,
            mCleaning_Per_Guest_tv, mCleaning_Per_Guest_Per_Night_tv, mCity_Single_Fee_tv, mCity_Per_Night_tv, mCity_Per_Guest_tv,
            mCity_Per_Guest_Per_Night_tv, mNext_tv;
    /**
     * The instant-book switch. Its listener keeps mBooking_type in step with it.
     */
    private Switch mSwitch_Instant_Book;
    /**
     * Selections sent with the post. mDay_Str holds weekend_days as Saturday, Friday,Saturday or
     * Saturday,Sunday. The two fee strings hold Single Fee, Per Night, Per Guest or Per Guest Per
     * Night. Each fee string stays empty until a chip is tapped or a saved type loads.
     */
    private String mDay_Str = "", mCleaning_Fee_Str = "", mCity_Fee_Str = "";
    /**
     * mFri and mSun are 0/1 flags for whether Friday or Sunday joins Saturday. A Friday or Sunday
     * tap sets its own flag and clears the other, so these taps never leave both at 1.
     * mBooking_type is 1 while instant book is on.
     */
    private int mFri = 0, mSun = 0, mBooking_type = 0;
    /**
     * Option lists for the pickers. mCancellation_policy_list is filled only from the policy reply
     * and stays empty until then.
     */
    private ArrayList<String> mCurrency_List = new ArrayList<>(), mGuest_Fee_After_List = new ArrayList<>(), mTime_List = new ArrayList<>(), mPayment_Parts_List = new ArrayList<>(),
                              mCancellation_policy_list = new ArrayList<>();
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Path segment for both the get-data URL and the add-property URL, taken from the intent's
     * property_id extra.
     */
    private String mStep = "";
    /**
     * Log tag used by every request and error log in this activity.
     */
    private String TAG = "Keepers";

    /**
     * Binds the views and listeners, hides the sheet and fills the local option lists, then starts
     * the policy request. Everything that depends on the intent happens in that request's reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_basic_pricing);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        // The default weekend is Saturday alone, which matches mFri and mSun both being 0. A host
        // who taps no day chip therefore posts Saturday.
        mDay_Str = "Saturday";
        mParent_layout = (CoordinatorLayout)findViewById(R.id.parent_layout);
        ImageView mBack_iv = (ImageView)findViewById(R.id.iv_back);
        mNext_tv = (TextView)findViewById(R.id.tv_next);
        mNightly_Pricing_et = (EditText)findViewById(R.id.et_nightly_pricing);
        mMore_Than_One_Week_et = (EditText)findViewById(R.id.et_price_more_than_one_week);
        mMore_Than_One_Month_et = (EditText)findViewById(R.id.et_price_more_than_one_month);
        mWeekend_Pricing_et = (EditText)findViewById(R.id.et_weekend_pricing);
        mTaxes_et = (EditText)findViewById(R.id.et_taxes);
        mCleaning_Fee_et = (EditText)findViewById(R.id.et_cleaning_fee);
        mCity_Fee_et = (EditText)findViewById(R.id.et_city_fee);
        mAdditional_Guest_Per_Night_et = (EditText)findViewById(R.id.et_additional_guests_per_night);
        mAdditional_Guests_Fee_After_et = (EditText)findViewById(R.id.et_additional_guest_fee_after);
        mSecurity_Deposit_et = (EditText)findViewById(R.id.et_security_deposit);
        mCheck_In_et = (EditText)findViewById(R.id.et_check_in);
        mCheck_Out_et = (EditText)findViewById(R.id.et_check_out);
        mMinimum_Stay_et = (EditText)findViewById(R.id.et_minimum_stay);
        mCancellation_Policy_et = (EditText)findViewById(R.id.et_cancellation_policy);
        mFri_tv = (TextView)findViewById(R.id.tv_day_friday);
        mSat_tv = (TextView)findViewById(R.id.tv_day_saturday);
        mSun_tv = (TextView)findViewById(R.id.tv_day_sunday);
        mCleaning_Single_Fee_tv = (TextView)findViewById(R.id.tv_clean_single_fee);
        mCleaning_Per_Night_tv = (TextView)findViewById(R.id.tv_clean_per_night);
        mCleaning_Per_Guest_tv = (TextView)findViewById(R.id.tv_clean_per_guest);
        mCleaning_Per_Guest_Per_Night_tv = (TextView)findViewById(R.id.tv_clean_per_guest_per_night);
        mCity_Single_Fee_tv = (TextView)findViewById(R.id.tv_city_single_fee);
        mCity_Per_Night_tv = (TextView)findViewById(R.id.tv_city_per_night);
        mCity_Per_Guest_tv = (TextView)findViewById(R.id.tv_city_per_guest);
        mCity_Per_Guest_Per_Night_tv = (TextView)findViewById(R.id.tv_city_per_guest_per_night);
        mBottomSheet = (LinearLayout) findViewById(R.id.layout_bottom_sheet);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSwitch_Instant_Book = (Switch) findViewById(R.id.switch_instant_book);

        // setChecked fires this listener whenever it changes the switch state. A booking type
        // loaded by get_saved_pricing reaches mBooking_type that way.
        mSwitch_Instant_Book.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    mBooking_type = 1;
                } else{
                    mBooking_type = 0;
                }

            }
        });

        // These fields cannot take focus, so a tap goes to onClick and opens the picker rather
        // than the keyboard.
        mAdditional_Guests_Fee_After_et.setFocusable(false);
        mCheck_In_et.setFocusable(false);
        mCheck_Out_et.setFocusable(false);
        mCancellation_Policy_et.setFocusable(false);

        mBack_iv.setOnClickListener(this);
        mNext_tv.setOnClickListener(this);
        mAdditional_Guests_Fee_After_et.setOnClickListener(this);
        mCheck_In_et.setOnClickListener(this);
        mCheck_Out_et.setOnClickListener(this);
        mCancellation_Policy_et.setOnClickListener(this);
        mFri_tv.setOnClickListener(this);
        mSat_tv.setOnClickListener(this);
        mSun_tv.setOnClickListener(this);
        mCleaning_Single_Fee_tv.setOnClickListener(this);
        mCleaning_Per_Night_tv.setOnClickListener(this);
        mCleaning_Per_Guest_tv.setOnClickListener(this);
        mCleaning_Per_Guest_Per_Night_tv.setOnClickListener(this);
        mCity_Single_Fee_tv.setOnClickListener(this);
        mCity_Per_Night_tv.setOnClickListener(this);
        mCity_Per_Guest_tv.setOnClickListener(this);
        mCity_Per_Guest_Per_Night_tv.setOnClickListener(this);


        // Each setState(STATE_HIDDEN) below acts on this same behavior. The sheet starts hidden
        // and stays hidden until a picker field is tapped.
        mCurrency_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mCurrency_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        mAdditionalGuestsFeeAfter_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mAdditionalGuestsFeeAfter_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        mCheck_In_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mCheck_In_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        mCheck_Out_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mCheck_Out_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        mCancellation_Policy_Sheet = BottomSheetBehavior.from(mBottomSheet);
        mCancellation_Policy_Sheet.setState(BottomSheetBehavior.STATE_HIDDEN);



        // Builds 15 labels. p=0 gives x=1 and the singular 1 Guest; p=1 gives 2 Guests, and so on
        // up to 15 Guests.
        mGuest_Fee_After_List.clear();
        for (int p=0;p<15;p++){
            int x = p+1;
            if(x == 1){
                mGuest_Fee_After_List.add(String.valueOf(x).concat(" Guest"));
            }else{
                mGuest_Fee_After_List.add(String.valueOf(x).concat(" Guests"));

            }
        }


        // Twenty-four whole hours from 00:00 to 23:00, shared by the check-in and check-out
        // pickers.
        mTime_List.clear();
        mTime_List.add("00:00");
        mTime_List.add("01:00");
        mTime_List.add("02:00");
        mTime_List.add("03:00");
        mTime_List.add("04:00");
        mTime_List.add("05:00");
        mTime_List.add("06:00");
        mTime_List.add("07:00");
        mTime_List.add("08:00");
        mTime_List.add("09:00");
        mTime_List.add("10:00");
        mTime_List.add("11:00");
        mTime_List.add("12:00");
        mTime_List.add("13:00");
        mTime_List.add("14:00");
        mTime_List.add("15:00");
        mTime_List.add("16:00");
        mTime_List.add("17:00");
        mTime_List.add("18:00");
        mTime_List.add("19:00");
        mTime_List.add("20:00");
        mTime_List.add("21:00");
        mTime_List.add("22:00");
        mTime_List.add("23:00");

        // This call comes last, so every view its reply touches (mNext_tv and the form fields) is
        // already bound.
        get_cancellation_policy();

    }


    /**
     * Loads the cancellation policy titles, then sets the button label and decides whether to load
     * saved pricing. It shows the progress dialog, and the success, exception and failure paths
     * each remove it.
     */
    private void get_cancellation_policy() {

        CommonFunctions.showProgressDialog(this);

        final AsyncHttpClient client = new AsyncHttpClient();
        // Thirty-second timeout for this client's requests.
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_CANCELLATION_POLICY;

        Log.e(TAG, "get_cancellation_policy: " + mUrl);

        // Every request in this activity sends these headers: a fixed client id plus the stored
        // authId and authtoken values.
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId",sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken",sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decodes the body with the platform default charset before parsing it as JSON.
                String response =  new String(responseBody);
                try {
                    JSONObject mObject = new JSONObject(response);

                    // status is compared with the string true. A missing key reads as empty
                    // through optString and counts as failure, which only closes the dialog.
                    if(mObject.optString("status").equals("true")){

                        // The dialog closes before the rest of the work, because get_saved_pricing
                        // may open a new one further down.
                        CommonFunctions.removeProgressDialog();
                        // data is read as a string and re-parsed as an array. If it is empty or
                        // missing, the list is skipped but the step logic below still runs.
                        String mData = mObject.optString("data");

                        if(!TextUtils.isEmpty(mData)){

                            JSONArray mData_arr = new JSONArray(mData);
                            if(mData_arr.length() > 0){

                                // Clearing first stops titles from doubling if the list was
                                // already filled. Each entry adds its title, and an entry with no
                                // title adds an empty string.
                                mCancellation_policy_list.clear();
                                for(int i=0;i<mData_arr.length();i++){

                                    String mCancellation_title = mData_arr.optJSONObject(i).optString("title");
                                    mCancellation_policy_list.add(mCancellation_title);
                                }
                            }
                        }

                        // mStep is set only here, after the policies load with status
                        // "true". Until then it stays "", which is what the get-property and
                        // add-property URLs would carry.
                        mStep = getIntent().getStringExtra("property_id");
                        // With no stored on_stage the listing counts as new, and the else branch
                        // labels the button Next.
                        if(!TextUtils.isEmpty(sharedPreferenceEditor.getData("on_stage"))){

                            // mStep is compared with the stored on_stage in the checklist's
                            // stage order 1, 2, 3, 6, 4, 5. At or before it, this is an existing
                            // step: the button reads Update and saved values load. After it, or
                            // with no on_stage, the button reads Next.
                            if("123645".indexOf(mStep) <= "123645".indexOf(sharedPreferenceEditor.getData("on_stage"))){

                                // This branch runs when mStep's position is at or before
                                // on_stage's. For mStep 3 and on_stage 6, positions 2 and 3 give 2
                                // <= 3, so Update. For mStep 4 and on_stage 6, 4 <= 3 fails and
                                // the button reads Next. A step missing from the string gives -1,
                                // which passes against any stored stage.
                                mNext_tv.setText(getResources().getString(R.string.update));
                                // Saved pricing loads only when my_property_id came with the
                                // intent. That id goes in the query string, while mStep is
                                // the path segment.
                                if(!TextUtils.isEmpty(getIntent().getStringExtra("my_property_id"))){

                                    String mMy_property_id = getIntent().getStringExtra("my_property_id");
                                    // Offline, the form stays empty, a snackbar says so, and the
                                    // button keeps its Update label.
                                    if(CommonFunctions.isOnline(HostBasicPricingActivity.this)){
                                        get_saved_pricing(mMy_property_id);
                                    }else {
                                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostBasicPricingActivity.this);
                                    }
                                }
                            }else{
                                // A step later than the stored stage is new work, so the form
                                // starts blank and the button reads Next.
                                mNext_tv.setText(getResources().getString(R.string._next));
                            }
                        }else{
                            mNext_tv.setText(getResources().getString(R.string._next));
                        }

                    }else{

                        // With a non-true status, mStep stays empty and the button keeps the text
                        // set in the layout.
                        CommonFunctions.removeProgressDialog();
                    }


                } catch (Exception e) {
                    // Parse errors land here. If one happens before mStep is assigned, mStep also
                    // stays empty.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "onFailure: "+e.getMessage() );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // On a network or HTTP error only the dialog closes and the error is logged. The
                // policy list and mStep both stay empty.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());

            }
        });
    }

    /**
     * Fills the form from pricing saved for this property. mStep must be set first, since it
     * forms the URL path.
     */
    private void get_saved_pricing(String mMy_property_id) {

        // Opens a new dialog; the caller closed the previous one just before this call.
        CommonFunctions.showProgressDialog(this);

        final AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // For example, mStep 3 and id 42 give BASEURL + GET_DATA + 3?property_id=42.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_DATA + mStep + "?property_id=" + mMy_property_id;

        Log.e(TAG, "get_saved_pricing: " + mUrl);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId",sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken",sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Same default-charset decoding as the policy request.
                String response =  new String(responseBody);

                try {

                    Log.e(TAG, "get_saved_pricing: "+response );

                    JSONObject mObject = new JSONObject(response);
                    String mStatus = mObject.optString("status");

                    if(mStatus.equals("true")){

                        // data must be an object here. If it is absent, the first read below
                        // throws inside the try, which closes the dialog and logs the error.
                        JSONObject mData_object = mObject.optJSONObject("data");

                        // Each value is read with optString, so a missing key reads as empty and a
                        // numeric zero reads as the string 0.
                        String mNightly_price = mData_object.optString("price_per_night");
                        String mTax = mData_object.optString("tax");
                        String mPrice_more_than_one_week = mData_object.optString("price_more_than_one_week");
                        String mPrice_more_than_one_month = mData_object.optString("price_more_than_one_month");
                        String mWeekend_pricing = mData_object.optString("price_per_weekend");
                        String mWeekend_days = mData_object.optString("weekend_days");
                        String mCleaning_fee = mData_object.optString("cleaning_fee");
                        String mCleaning_fee_type = mData_object.optString("cleaning_fee_type");
                        String mCity_fee = mData_object.optString("city_fee");
                        String mCity_fee_type = mData_object.optString("city_fee_type");
                        String mSecurity_deposit = mData_object.optString("security_deposit");
                        String mExtra_Guest = mData_object.optString("is_extra_guest");
                        String mPrice_per_extra_guest = mData_object.optString("price_per_extra_guest");
                        String mCheck_in = mData_object.optString("check_in");
                        String mCheck_out = mData_object.optString("check_out");
                        String mCancellation_policy = mData_object.optString("cancellation_policy");
                        String mMinimum_stay = mData_object.optString("min_days");
                        // This local shadows the field of the same name. The field itself changes
                        // only through the switch listener, when setChecked below alters the
                        // switch.
                        String mBooking_type = mData_object.optString("booking_type");


                        // Empty and 0 both count as unset. The field is then left untouched so its
                        // hint stays visible, and the same rule applies to each value that
                        // follows.
                        if(!TextUtils.isEmpty(mNightly_price) && !mNightly_price.equals("0")){
                            mNightly_Pricing_et.setText(mNightly_price);
                        }

                        if(!TextUtils.isEmpty(mTax) && !mTax.equals("0")){
                            mTaxes_et.setText(mTax);
                        }

                        if(!TextUtils.isEmpty(mPrice_more_than_one_week) && !mPrice_more_than_one_week.equals("0")){
                            mMore_Than_One_Week_et.setText(mPrice_more_than_one_week);
                        }

                        if(!TextUtils.isEmpty(mPrice_more_than_one_month) && !mPrice_more_than_one_month.equals("0")){
                            mMore_Than_One_Month_et.setText(mPrice_more_than_one_month);
                        }

                        if(!TextUtils.isEmpty(mWeekend_pricing) && !mWeekend_pricing.equals("0")){
                            mWeekend_Pricing_et.setText(mWeekend_pricing);
                        }

                        // Only the three combinations the day chips can produce are recognised,
                        // ignoring case. Any other value leaves mDay_Str at its Saturday default.
                        // Each branch sets the flag that a later Saturday tap reads, so the loaded
                        // choice survives that tap.
                        if(!TextUtils.isEmpty(mWeekend_days) && !mWeekend_days.equals("0")){

                            if(mWeekend_days.equalsIgnoreCase("Saturday")){

                                // Saturday alone colours only the Saturday chip. mFri and mSun
                                // keep their zero defaults.
                                mDay_Str = "Saturday";
                                mSat_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mSat_tv.setTextColor(getResources().getColor(R.color.white));
                            }else if(mWeekend_days.equalsIgnoreCase("Friday,Saturday")){

                                // Friday joins Saturday. Setting mFri keeps the pair when Saturday
                                // is tapped later, and Sunday is shown unselected.
                                mDay_Str = "Friday,Saturday";
                                mFri = 1;
                                mFri_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mFri_tv.setTextColor(getResources().getColor(R.color.white));
                                mSat_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mSat_tv.setTextColor(getResources().getColor(R.color.white));
                                mSun_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mSun_tv.setTextColor(getResources().getColor(R.color.black));
                            }else if(mWeekend_days.equalsIgnoreCase("Saturday,Sunday")){

                                // Sunday joins Saturday, mirroring the Friday case.
                                mDay_Str = "Saturday,Sunday";
                                mSun = 1;
                                mFri_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mFri_tv.setTextColor(getResources().getColor(R.color.black));
                                mSat_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mSat_tv.setTextColor(getResources().getColor(R.color.white));
                                mSun_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mSun_tv.setTextColor(getResources().getColor(R.color.white));
                            }

                        }

                        if(!TextUtils.isEmpty(mCleaning_fee) && !mCleaning_fee.equals("0")){
                            mCleaning_Fee_et.setText(mCleaning_fee);
                        }

                        // The saved type chooses which of the four cleaning chips is highlighted,
                        // and the other three are reset. mCleaning_Fee_Str gets the matching
                        // label, so a post without a new tap sends the loaded type again. An
                        // unrecognised type leaves every chip and the string as they were.
                        if(!TextUtils.isEmpty(mCleaning_fee_type) && !mCleaning_fee_type.equals("0")){

                            if(mCleaning_fee_type.equalsIgnoreCase("Single Fee")){

                                mCleaning_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mCleaning_Single_Fee_tv.setTextColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Fee_Str = "Single Fee";
                            }else if(mCleaning_fee_type.equalsIgnoreCase("Per Night")){

                                mCleaning_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mCleaning_Per_Night_tv.setTextColor(getResources().getColor(R.color.white));
                                mCleaning_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Fee_Str = "Per Night";
                            }else if(mCleaning_fee_type.equalsIgnoreCase("Per Guest")){

                                mCleaning_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mCleaning_Per_Guest_tv.setTextColor(getResources().getColor(R.color.white));
                                mCleaning_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Fee_Str = "Per Guest";
                            }else if(mCleaning_fee_type.equalsIgnoreCase("Per Guest Per Night")){

                                mCleaning_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mCleaning_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.white));
                                mCleaning_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCleaning_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                                mCleaning_Fee_Str = "Per Guest Per Night";
                            }
                        }

                        if(!TextUtils.isEmpty(mCity_fee) && !mCity_fee.equals("0")){
                            mCity_Fee_et.setText(mCity_fee);
                        }

                        // Same four-way selection as for cleaning, applied to the city-fee chips
                        // and mCity_Fee_Str.
                        if(!TextUtils.isEmpty(mCity_fee_type) && !mCity_fee_type.equals("0")){

                            if(mCity_fee_type.equalsIgnoreCase("Single Fee")){

                                mCity_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mCity_Single_Fee_tv.setTextColor(getResources().getColor(R.color.white));
                                mCity_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Fee_Str = "Single Fee";
                            }else if(mCity_fee_type.equalsIgnoreCase("Per Night")){

                                mCity_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mCity_Per_Night_tv.setTextColor(getResources().getColor(R.color.white));
                                mCity_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Fee_Str = "Per Night";
                            }else if(mCity_fee_type.equalsIgnoreCase("Per Guest")){

                                mCity_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mCity_Per_Guest_tv.setTextColor(getResources().getColor(R.color.white));
                                mCity_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Fee_Str = "Per Guest";
                            }else if(mCity_fee_type.equalsIgnoreCase("Per Guest Per Night")){

                                mCity_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                                mCity_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.white));
                                mCity_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                                mCity_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                                mCity_Fee_Str = "Per Guest Per Night";
                            }
                        }

                        if(!TextUtils.isEmpty(mSecurity_deposit) && !mSecurity_deposit.equals("0")){
                            mSecurity_Deposit_et.setText(mSecurity_deposit);
                        }

                        // price_per_extra_guest fills the per-night additional-guest price field.
                        if(!TextUtils.isEmpty(mPrice_per_extra_guest) && !mPrice_per_extra_guest.equals("0")){

                            mAdditional_Guest_Per_Night_et.setText(mPrice_per_extra_guest);
                        }

                        // The saved is_extra_guest text is shown unchanged in the picker field.
                        // The post sends this field back under the key extra_guest.
                        if(!TextUtils.isEmpty(mExtra_Guest) && !mExtra_Guest.equals("0")){

                            mAdditional_Guests_Fee_After_et.setText(mExtra_Guest);
                        }

                        // Check-in and check-out are shown as stored, whatever their format, even
                        // though the pickers offer only whole hours.
                        if(!TextUtils.isEmpty(mCheck_in) && !mCheck_in.equals("0")){

                            mCheck_In_et.setText(mCheck_in);
                        }

                        if(!TextUtils.isEmpty(mCheck_out) && !mCheck_out.equals("0")){

                            mCheck_Out_et.setText(mCheck_out);
                        }

                        if(!TextUtils.isEmpty(mCancellation_policy) && !mCancellation_policy.equals("0")){

                            mCancellation_Policy_et.setText(mCancellation_policy);
                        }

                        if(!TextUtils.isEmpty(mMinimum_stay) && !mMinimum_stay.equals("0")){

                            mMinimum_Stay_et.setText(mMinimum_stay);
                        }

                        // Only the exact strings 0 and 1 move the switch. Any other value leaves
                        // both the switch and mBooking_type unchanged.
                        if(mBooking_type.equals("0")){

                            mSwitch_Instant_Book.setChecked(false);
                        }

                        if(mBooking_type.equals("1")){

                            mSwitch_Instant_Book.setChecked(true);
                        }

                        CommonFunctions.removeProgressDialog();
                    }else{

                        // A non-true status leaves the form blank and the default selections in
                        // place.
                        CommonFunctions.removeProgressDialog();
                    }

                } catch (Exception e) {
                    // Any exception, including a missing data object, ends here after closing the
                    // dialog.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // On failure the form stays blank; the user can still fill it and post.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }


    /**
     * Dispatches every control registered in onCreate by its view id.
     */
    @Override
    @SuppressLint("ResourceType")
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_back:

                // Opens ReadyToHostActivity and finishes, so this screen is not left on the back
                // stack. onBackPressed does the same.
                Intent intent = new Intent(HostBasicPricingActivity.this, ReadyToHostActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.tv_next:

                // Validation decides whether the post is sent.
                getValidated();
                break;

            // Friday joins Saturday. Friday is highlighted, Sunday is cleared, and the flags are
            // set so that a later Saturday tap keeps Friday,Saturday. The Saturday chip's colours
            // are not touched.
            case R.id.tv_day_friday:

                mFri_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mFri_tv.setTextColor(getResources().getColor(R.color.white));

                mSun_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mSun_tv.setTextColor(getResources().getColor(R.color.black));

                mFri = 1;
                mSun = 0;
                mDay_Str = "";
                mDay_Str = "Friday".concat(",").concat("Saturday");
                break;

            case R.id.tv_day_saturday:

                // Saturday always stays in the set, so this tap only recomputes mDay_Str from the
                // flags and changes no colours. mFri 1 gives Friday,Saturday; mSun 1 gives
                // Saturday,Sunday; neither gives Saturday alone.
                mDay_Str = "";

                if(mFri == 1 && mSun == 0){
                    mDay_Str = "Friday".concat(",").concat("Saturday");
                }else if(mFri == 0 && mSun == 1){
                    mDay_Str = "Saturday".concat(",").concat("Sunday");
                }else{
                    mDay_Str = "Saturday";
                }

                break;

            case R.id.tv_day_sunday:

                // Mirror of the Friday case: Sunday joins Saturday and Friday is dropped, so the
                // set becomes Saturday,Sunday.
                mFri_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mFri_tv.setTextColor(getResources().getColor(R.color.black));

                mSun_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mSun_tv.setTextColor(getResources().getColor(R.color.white));
                mSun = 1;
                mFri = 0;
                mDay_Str = "";
                mDay_Str = "Saturday".concat(",").concat("Sunday");
                break;


            // Each cleaning chip highlights itself, resets the other three and stores its label in
            // mCleaning_Fee_Str, so only one type is held at a time.
            case R.id.tv_clean_single_fee:

                mCleaning_Fee_Str = "";
                mCleaning_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mCleaning_Single_Fee_tv.setTextColor(getResources().getColor(R.color.white));
                mCleaning_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Fee_Str = "Single Fee";
                break;

            case R.id.tv_clean_per_night:

                mCleaning_Fee_Str = "";
                mCleaning_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mCleaning_Per_Night_tv.setTextColor(getResources().getColor(R.color.white));
                mCleaning_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Fee_Str = "Per Night";
                break;

            case R.id.tv_clean_per_guest:

                mCleaning_Fee_Str = "";
                mCleaning_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mCleaning_Per_Guest_tv.setTextColor(getResources().getColor(R.color.white));
                mCleaning_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Fee_Str = "Per Guest";
                break;

            case R.id.tv_clean_per_guest_per_night:

                mCleaning_Fee_Str = "";
                mCleaning_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mCleaning_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.white));
                mCleaning_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCleaning_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                mCleaning_Fee_Str = "Per Guest Per Night";
                break;

            // The city-fee chips work the same way and write mCity_Fee_Str.
            case R.id.tv_city_single_fee:

                mCity_Fee_Str = "";
                mCity_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mCity_Single_Fee_tv.setTextColor(getResources().getColor(R.color.white));
                mCity_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Fee_Str = "Single Fee";
                break;

            case R.id.tv_city_per_night:

                mCity_Fee_Str = "";
                mCity_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mCity_Per_Night_tv.setTextColor(getResources().getColor(R.color.white));
                mCity_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Fee_Str = "Per Night";
                break;

            case R.id.tv_city_per_guest:

                mCity_Fee_Str = "";
                mCity_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mCity_Per_Guest_tv.setTextColor(getResources().getColor(R.color.white));
                mCity_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Fee_Str = "Per Guest";
                break;

            case R.id.tv_city_per_guest_per_night:

                mCity_Fee_Str = "";
                mCity_Per_Guest_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.light_red));
                mCity_Per_Guest_Per_Night_tv.setTextColor(getResources().getColor(R.color.white));
                mCity_Single_Fee_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Single_Fee_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Per_Night_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Night_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Per_Guest_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mCity_Per_Guest_tv.setTextColor(getResources().getColor(R.color.black));
                mCity_Fee_Str = "Per Guest Per Night";
                break;

            case R.id.et_additional_guest_fee_after:

                // The adapter receives the 15 guest labels, the field to show the pick in, and the
                // sheet behavior.
                BottomSheetAdapter mGuest_Fee_After_Adapter = new BottomSheetAdapter(this, mGuest_Fee_After_List, mAdditional_Guests_Fee_After_et ,mAdditionalGuestsFeeAfter_Sheet);
                RecyclerView.LayoutManager mGuest_Fee_After_LayoutManager = new LinearLayoutManager(this);
                // A new layout manager and adapter replace whatever the previous picker installed
                // on the shared list.
                mRecyclerView.setLayoutManager(mGuest_Fee_After_LayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mGuest_Fee_After_Adapter);
                // COLLAPSED shows the sheet at its peek height. Because every behavior field is
                // the same object, this opens the one shared sheet.
                mAdditionalGuestsFeeAfter_Sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.et_check_in:

                // Check-in and check-out share mTime_List, but each passes its own field to its
                // adapter.
                BottomSheetAdapter mCheck_In_Adapter = new BottomSheetAdapter(this, mTime_List, mCheck_In_et ,mCheck_In_Sheet);
                RecyclerView.LayoutManager mCkeck_In_LayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mCkeck_In_LayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mCheck_In_Adapter);
                mCheck_In_Sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);


                break;

            case R.id.et_check_out:

                BottomSheetAdapter mCheck_Out_Adapter = new BottomSheetAdapter(this, mTime_List, mCheck_Out_et ,mCheck_Out_Sheet);
                RecyclerView.LayoutManager mCkeck_Out_LayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mCkeck_Out_LayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mCheck_Out_Adapter);
                mCheck_Out_Sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.et_cancellation_policy:

                // If the policy request failed or returned no titles, this adapter receives an
                // empty list.
                BottomSheetAdapter mCancellation_Policy_Adapter = new BottomSheetAdapter(this, mCancellation_policy_list, mCancellation_Policy_et ,mCancellation_Policy_Sheet);
                RecyclerView.LayoutManager mCancellation_Policy_LayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mCancellation_Policy_LayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mCancellation_Policy_Adapter);
                mCancellation_Policy_Sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            default:
                break;
        }

    }

    /**
     * Checks the required fields in a fixed order and reports only the first empty one. The order
     * is nightly price, tax, deposit, check-in, check-out, minimum stay and cancellation policy.
     * The weekly, monthly and weekend prices, the fees and the guest fields are optional and may
     * post empty. The post is sent only when every check passes and the device is online.
     */
    private void getValidated() {

        // isEmpty does not trim, so a field that holds only spaces passes the check.
        if(mNightly_Pricing_et.getText().toString().isEmpty()){

            CommonFunctions.snack_bar(mParent_layout, "Enter your Nightly Price", Snackbar.LENGTH_SHORT, this);
        }else if(mTaxes_et.getText().toString().isEmpty()){

            CommonFunctions.snack_bar(mParent_layout, "Enter your Tax", Snackbar.LENGTH_SHORT, this);
        }
        else if(mSecurity_Deposit_et.getText().toString().isEmpty()){

            CommonFunctions.snack_bar(mParent_layout, "Enter Security Deposit", Snackbar.LENGTH_SHORT, this);
        }
        else if(mCheck_In_et.getText().toString().isEmpty()){

            CommonFunctions.snack_bar(mParent_layout, "Select Check-in Time", Snackbar.LENGTH_SHORT, this);
        }else if(mCheck_Out_et.getText().toString().isEmpty()){

            CommonFunctions.snack_bar(mParent_layout, "Select Check-out Time", Snackbar.LENGTH_SHORT, this);
        }else if(mMinimum_Stay_et.getText().toString().isEmpty()){

            CommonFunctions.snack_bar(mParent_layout, "Enter Minimum Nights", Snackbar.LENGTH_SHORT, this);
        }else if(mCancellation_Policy_et.getText().toString().isEmpty()){

            CommonFunctions.snack_bar(mParent_layout, "Select Cancellation Policy", Snackbar.LENGTH_SHORT, this);
        }else{

            if(CommonFunctions.isOnline(this)){

                post_basic_pricing();

            }else{
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
            }
        }

    }

    /**
     * Saves this step to add-property/mStep. The property_id in the body comes from shared
     * preferences, not from the intent.
     */
    private void post_basic_pricing() {

        CommonFunctions.showProgressDialog(this);

        final AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // If the policy request never succeeded, mStep is still empty and the URL ends at
        // ADD_PROPERTY.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.ADD_PROPERTY + mStep;

        Log.e(TAG, "post_basic_pricing: " + mUrl);


        RequestParams params = new RequestParams();
        // user_id reuses the stored authId, the same value sent in the authId header.
        params.put("user_id",sharedPreferenceEditor.getData("authId"));
        params.put("property_id",sharedPreferenceEditor.getData("property_id"));
        params.put("price_per_night",mNightly_Pricing_et.getText().toString());
        params.put("price_more_than_one_week",mMore_Than_One_Week_et.getText().toString());
        params.put("price_more_than_one_month",mMore_Than_One_Month_et.getText().toString());
        params.put("price_per_weekend",mWeekend_Pricing_et.getText().toString());
        // The three selection strings go as the chip taps or the saved load left them. A fee type
        // with no selection goes as an empty string.
        params.put("weekend_days",mDay_Str);
        params.put("tax",mTaxes_et.getText().toString());
        params.put("cleaning_fee",mCleaning_Fee_et.getText().toString());
        params.put("cleaning_fee_type",mCleaning_Fee_Str);
        params.put("city_fee",mCity_Fee_et.getText().toString());
        params.put("city_fee_type",mCity_Fee_Str);
        params.put("price_per_extra_guest",mAdditional_Guest_Per_Night_et.getText().toString());
        // The picker label is sent as shown, for example 2 Guests.
        params.put("extra_guest",mAdditional_Guests_Fee_After_et.getText().toString());
        params.put("security_deposit",mSecurity_Deposit_et.getText().toString());
        params.put("check_in",mCheck_In_et.getText().toString());
        params.put("check_out",mCheck_Out_et.getText().toString());
        params.put("cancellation_policy",mCancellation_Policy_et.getText().toString());
        params.put("min_days",mMinimum_Stay_et.getText().toString());
        // booking_type goes as the int 0 or 1 that the switch listener maintains.
        params.put("booking_type",mBooking_type);

        Log.e(TAG, "basic_params: " + params.toString() );

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId",sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken",sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded and parsed as in the other requests.
                String response =  new String(responseBody);
                try {

                    Log.e(TAG, "post_basic_pricing: " + response);
                    JSONObject mObject = new JSONObject(response);
                    String mStatus = mObject.optString("status");

                    if(mStatus.equals("true")){

                        CommonFunctions.removeProgressDialog();
                        // The listing's stage, which the checklist reads.
                        sharedPreferenceEditor.saveData("on_stage", mObject.optJSONObject("data").optString("on_stage"));
                        // The selection strings are cleared before the activity navigates away.
                        mCleaning_Fee_Str = "";
                        mCity_Fee_Str = "";
                        mDay_Str = "";

                        // The destination is chosen from the button's current text, matched
                        // against Next and Update ignoring case. A label that matches neither
                        // leaves this screen open, with the selections now cleared.
                        if (mNext_tv.getText().toString().equalsIgnoreCase("Next")){

                            Intent intent = new Intent(HostBasicPricingActivity.this, HostAddPhotosActivity.class);
                            // The next screen always gets the fixed property_id "5", not
                            // mStep.
                            intent.putExtra("property_id","5");
                            startActivity(intent);
                            finish();
                        } else if(mNext_tv.getText().toString().equalsIgnoreCase("Update")){

                            // An update returns to ReadyToHostActivity instead of moving on to
                            // photos.
                            Intent mIntent = new Intent(HostBasicPricingActivity.this, ReadyToHostActivity.class);
                            startActivity(mIntent);
                            finish();
                        }

                    }else {

                        // With a non-true status the form keeps what was entered, so the host can
                        // post again.
                        CommonFunctions.removeProgressDialog();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // On failure the entered values stay, and the host can retry.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());

            }
        });


    }

    /**
     * System back behaves like the back arrow: it starts ReadyToHostActivity and finishes rather
     * than only popping the stack.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(HostBasicPricingActivity.this, ReadyToHostActivity.class);
        startActivity(intent);
        finish();
    }
}
