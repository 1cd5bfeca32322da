/*
 * Runs a three-step checkout for one property: guest details, agreement to policies, then card and
 * billing details, each shown as a collapsible section inside one scroll view. onCreate fills the
 * booking summary from intent extras and stored preferences and, when online, loads the user's
 * profile to prefill the guest fields. Each Continue button runs its section's validation, which
 * either reports the first problem in a snackbar and scrolls to that section, or stores the
 * entered values, marks the step done and opens the next one. The edit links reopen an earlier
 * step and restore the stored values. Passing step three posts a payment request and, on a "true"
 * status, a booking request with the guest details, after which the home screen replaces this one.
 */
package com.nortezo.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.rilixtech.CountryCodePicker;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the click listener for the back arrow, the two detail links, the two edit links and the
 * three Continue buttons, and as the selection listener of the country spinner.
 */
public class BookingActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final int REQUEST_CODE = 1;

    private RelativeLayout mParent_layout;
    TextView mTv_BeginBookingTitle, mTv_RatingValue, mTv_ReviewCount, mTv_DueAmount, mTv_TotalAmount, mTv_PropertyName, mTv_GuestAndPets, mTv_NumberOne, mTv_UserName, mTv_UserEmail, mTv_OneEdit, mTv_OwnerName, mTv_Languages, mTv_NumberTwo, mTv_PoliciesTitle, mTv_TwoEdit, mTv_OwnerCancellationPolicy, mTv_DamagePolicy, mTv_AdditionalPolicy, mTv_NumberThree, mTv_PaymentTitle, mTv_UserEmailPayment, mTv_CancellationDate;
    ImageView mIv_Back, mIv_Property, mIv_OneTick, mIv_OwnerPic, mIv_TwoTick;
    LinearLayout mLayout_Booking, mLayout_ScrollChild, mLayout_OneEdit, mLayout_TwoEdit, mLayout_Policies, mLayout_Payment;
    RatingBar mRatingBar;
    ScrollView mScrollView;
    CheckBox mCb_Policies, mCb_SaveCard;
    EditText mEt_CheckIn, mEt_CheckOut, mEt_FirstName, mEt_LastName, mEt_Phone, mEt_Message, mEt_CardNumber, mEt_ExpMonth, mEt_ExpYear, mEt_CVV, mEt_Bill_Street, mEt_Bill_City, mEt_Bill_State, mEt_Bill_PostalCode;
    Spinner mSp_Country;
    Button mBtn_BookingContinue, mBtn_PoliciesContinue, mBtn_PaymentContinue;
    RadioButton mRb_Mr, mRb_Ms;
    RadioGroup mRadioGroup;
    RadioButton mRadio_btn;
    CountryCodePicker mCountryCodePicker;
    SharedPreferenceEditor sharedPreferenceEditor;

    /**
     * Every form value starts as an empty string, and the code treats empty as "not set". For
     * example, firstEdit only restores a field whose string is non-empty, and the guest summary
     * text depends on whether mPets is empty.
     */
    String mStr_Mr = "", mStr_Ms = "", mStr_FirstName = "", mStr_LastName = "", mStr_Phone = "", mStr_Message = "", mCountryCode = "", mStr_AgreeTerms = "", mStr_SaveCard = "", mStr_CardNumber = "", mStr_ExpMonth = "", mStr_ExpYear = "", mStr_CVV = "", mStr_Bill_FirstName = "", mStr_Bill_LastName = "", mStr_Bill_Street = "", mStr_Country = "", mStr_Bill_City = "", mStr_Bill_State = "", mStr_Bill_PostalCode = "", mProperty_ID = "", mPets = "", mGuests = "", mChildrens = "", mOwnerPic = "", mOwnerName = "", mTitle = "", mPropertyRating = "", mImageUrl = "", mOwner_languages = "";
    /**
     * Holds the country names shown in the billing spinner. It is filled once in onCreate and
     * sorted before the adapter is built.
     */
    private ArrayList<String> countriesList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        // The font is loaded from the app's assets and applied to the phone code picker, the title
        // radio buttons and the three Continue buttons.
        Typeface mRegularTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-pro-book.ttf");

        // Keeps the soft keyboard closed when the screen opens. onClick sets the same mode again
        // before each validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        mParent_layout = findViewById(R.id.parent_layout);

        mIv_Back = findViewById(R.id.iv_back);

        mScrollView = findViewById(R.id.scrollView);

        TextView mTv_TermsandCondition = findViewById(R.id.tv_termsAndconditions);
        TextView mTv_ViewDetails = findViewById(R.id.tv_viewdetails);
        mTv_DueAmount = findViewById(R.id.tv_dueAmount);
        mTv_TotalAmount = findViewById(R.id.tv_totalAmount);

        mIv_Property = findViewById(R.id.iv_icon);
        mTv_PropertyName = findViewById(R.id.tv_propertyName);
        mTv_RatingValue = findViewById(R.id.tv_ratingValue);
        mRatingBar = findViewById(R.id.ratingBar);
        mTv_ReviewCount = findViewById(R.id.tv_reviewCount);
        mEt_CheckIn = findViewById(R.id.et_arriveDate);
        mEt_CheckOut = findViewById(R.id.et_departDate);
        mTv_GuestAndPets = findViewById(R.id.tv_guestPetsCount);
        TextView mTv_ViewMoreBenefits = findViewById(R.id.tv_viewMoreBenefits);

        mLayout_ScrollChild = findViewById(R.id.ll_scrollChild);

        mLayout_Booking = findViewById(R.id.layout_beingBooking);
        mTv_NumberOne = findViewById(R.id.tv_numberOne);
        mTv_BeginBookingTitle = findViewById(R.id.tv_beingBookingTitle);
        mTv_OneEdit = findViewById(R.id.tv_oneEdit);
        mIv_OneTick = findViewById(R.id.iv_onetick);
        mLayout_TwoEdit = findViewById(R.id.layout_twoedit);
        mTv_UserName = findViewById(R.id.tv_userName);
        mRb_Mr = findViewById(R.id.rb_mr);
        mRb_Ms = findViewById(R.id.rb_ms);
        mRadioGroup = findViewById(R.id.radioGroup);
        mTv_UserEmail = findViewById(R.id.tv_userEmail);
        mEt_FirstName = findViewById(R.id.et_firstname);
        mEt_LastName = findViewById(R.id.et_lastname);
        mCountryCodePicker = findViewById(R.id.ccp_code);
        mEt_Phone = findViewById(R.id.login_phone_edt);
        mIv_OwnerPic = findViewById(R.id.iv_profilepic);
        mTv_OwnerName = findViewById(R.id.tv_owner_name);
        mTv_Languages = findViewById(R.id.tv_languages);
        mEt_Message = findViewById(R.id.et_yourMessage);
        mBtn_BookingContinue = findViewById(R.id.btn_oneContinue);

        mCountryCodePicker.registerPhoneNumberTextView(mEt_Phone);

        mLayout_Policies = findViewById(R.id.layout_policies);
        mTv_NumberTwo = findViewById(R.id.tv_numberTwo);
        mTv_PoliciesTitle = findViewById(R.id.tv_policiesTitle);
        mTv_TwoEdit = findViewById(R.id.tv_twoEdit);
        mIv_TwoTick = findViewById(R.id.iv_twotick);
        mLayout_OneEdit = findViewById(R.id.layout_oneedit);
        mTv_OwnerCancellationPolicy = findViewById(R.id.tv_cancellationPolicy);
        mTv_DamagePolicy = findViewById(R.id.tv_damagePolicy);
        mTv_AdditionalPolicy = findViewById(R.id.tv_additionalPolicy);
        mCb_Policies = findViewById(R.id.cb_policies);
        mBtn_PoliciesContinue = findViewById(R.id.btn_twoContinue);

        mLayout_Payment = findViewById(R.id.layout_payment);
        mTv_NumberThree = findViewById(R.id.tv_numberThree);
        mTv_PaymentTitle = findViewById(R.id.tv_paymentTitle);
        mTv_UserEmailPayment = findViewById(R.id.tv_userEmailPayment);
        mEt_CardNumber = findViewById(R.id.et_cardNumber);
        mEt_ExpMonth = findViewById(R.id.et_expMonth);
        mEt_ExpYear = findViewById(R.id.et_expYear);
        mEt_CVV = findViewById(R.id.et_cvv);
        mCb_SaveCard = findViewById(R.id.cb_saveCard);
        mEt_Bill_Street = findViewById(R.id.et_street_billing);
        mSp_Country = findViewById(R.id.spinnerCountry);
        mEt_Bill_City = findViewById(R.id.et_city_billing);
        mEt_Bill_State = findViewById(R.id.et_state_billing);
        mEt_Bill_PostalCode = findViewById(R.id.et_postalCode_billing);

        mTv_CancellationDate = findViewById(R.id.tv_cancellationDate);
        mBtn_PaymentContinue = findViewById(R.id.btn_threeContinue);

        mCountryCodePicker.setTypeFace(mRegularTypeface);
        mRb_Mr.setTypeface(mRegularTypeface);
        mRb_Ms.setTypeface(mRegularTypeface);
        mBtn_BookingContinue.setTypeface(mRegularTypeface);
        mBtn_PoliciesContinue.setTypeface(mRegularTypeface);
        mBtn_PaymentContinue.setTypeface(mRegularTypeface);

        // The notice is built from HTML font runs, so the two policy names appear in the red
        // colour and the surrounding words in black.
        mTv_TermsandCondition.setText(Html.fromHtml("<font color='#000000'>By clicking 'Continue' you are agreeing to our </font> " +
                "<font color='#BA0035'>Terms and Condition </font> <font color='#000000'>and </font> <font color='#BA0035'>Privacy Policy</font>"));

        // The check-in and check-out fields only display the dates passed in the intent. Making
        // them non-focusable stops the keyboard from editing them, and instantBook later parses
        // their text.
        mEt_CheckIn.setFocusable(false);
        mEt_CheckOut.setFocusable(false);

        // Every clickable view routes to the one onClick switch, which chooses the action by view
        // id.
        mIv_Back.setOnClickListener(this);
        mTv_ViewDetails.setOnClickListener(this);
        mTv_ViewMoreBenefits.setOnClickListener(this);
        mTv_OneEdit.setOnClickListener(this);
        mTv_TwoEdit.setOnClickListener(this);
        mBtn_BookingContinue.setOnClickListener(this);
        mBtn_PoliciesContinue.setOnClickListener(this);
        mBtn_PaymentContinue.setOnClickListener(this);

        // One Checkbox_check instance is registered per checkbox, but each reads both boxes. A
        // change to either one therefore refreshes both mStr_AgreeTerms and mStr_SaveCard.
        mRadioGroup.setOnCheckedChangeListener(new Radio_check());
        mCb_Policies.setOnCheckedChangeListener(new Checkbox_check());
        mCb_SaveCard.setOnCheckedChangeListener(new Checkbox_check());

        // Builds a locale for each ISO country code and keeps its display name. Names that come
        // back empty are skipped, so only countries with a readable name reach the spinner.
        String[] countries = Locale.getISOCountries();

        for (String country : countries) {
            Locale locale = new Locale("en", country);
            String iso = locale.getISO3Country();
            String code = locale.getCountry();
            String name = locale.getDisplayCountry();

            if (!"".equals(name)) {
                countriesList.add(name);
            }
        }

        // Sorts by natural String order, which compares character codes. The spinner list is
        // therefore alphabetical by display name and has no placeholder entry at its start.
        Collections.sort(countriesList);

        ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countriesList);

        // Assigning the adapter before the listener is attached means that mStr_Country only holds
        // a value once onItemSelected has reported a selection.
        mSp_Country.setAdapter(mSpinnerAdapter);

        mSp_Country.setOnItemSelectedListener(this);

        // Each extra is copied only when it is non-empty. A missing or empty extra leaves its
        // field at the "" default, which the later summary and rating checks rely on.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("property_id"))) {

            mProperty_ID = getIntent().getStringExtra("property_id");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("checkin_date"))) {

            String mCheckinDate = getIntent().getStringExtra("checkin_date");
            mEt_CheckIn.setText(mCheckinDate);

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("checkout_date"))) {

            String mCheckoutDate = getIntent().getStringExtra("checkout_date");
            mEt_CheckOut.setText(mCheckoutDate);

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("pets"))) {

            mPets = getIntent().getStringExtra("pets");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("guests"))) {

            mGuests = getIntent().getStringExtra("guests");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("childrens"))) {

            mChildrens = getIntent().getStringExtra("childrens");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("owner_pic"))) {

            mOwnerPic = getIntent().getStringExtra("owner_pic");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("owner_name"))) {

            mOwnerName = getIntent().getStringExtra("owner_name");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("owner_languages"))) {

            mOwner_languages = getIntent().getStringExtra("owner_languages");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {

            mTitle = getIntent().getStringExtra("title");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("property_rating"))) {

            mPropertyRating = getIntent().getStringExtra("property_rating");

        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("image_url"))) {

            mImageUrl = getIntent().getStringExtra("image_url");

        }

        // Picks one of four summary formats. The children branches compare only with the exact
        // string "0", so a children extra that was left empty counts as non-zero. For example,
        // guests "2", childrens "1" and an empty pets value give "2 Guests, 1 Childrens". When
        // guests is "0", no branch matches and the text is left unchanged.
        if (mPets.length() == 0 && mChildrens.equalsIgnoreCase("0") && !mGuests.equalsIgnoreCase("0")) {

            mTv_GuestAndPets.setText(mGuests.concat(" ").concat("Guests"));

        } else if (mPets.length() == 0 && !mChildrens.equalsIgnoreCase("0") && !mGuests.equalsIgnoreCase("0")) {

            mTv_GuestAndPets.setText(mGuests.concat(" ").concat("Guests").concat(", ").concat(mChildrens).concat(" ").concat("Childrens"));

        } else if (mPets.length() != 0 && !mChildrens.equalsIgnoreCase("0") && !mGuests.equalsIgnoreCase("0")) {

            mTv_GuestAndPets.setText(mGuests.concat(" ").concat("Guests").concat(", ").concat(mChildrens).concat(" ").concat("Childrens").concat(", Pets"));

        } else if (mPets.length() != 0 && mChildrens.equalsIgnoreCase("0") && !mGuests.equalsIgnoreCase("0")) {

            mTv_GuestAndPets.setText(mGuests.concat(" ").concat("Guests").concat(", Pets"));

        }

        mTv_PropertyName.setText(mTitle);
        mTv_RatingValue.setText(mPropertyRating);
        // Float.parseFloat runs only on a non-empty rating. For example, "4.5" sets the bar to
        // four and a half stars, while the text view shows the raw string.
        if (!mPropertyRating.equalsIgnoreCase("")) {
            mRatingBar.setRating(Float.parseFloat(mPropertyRating));
        }

        // Glide loads both images asynchronously from the extras' URLs. An empty URL leaves it to
        // Glide to handle the load.
        Glide.with(this).load(mImageUrl).into(mIv_Property);

        mTv_OwnerName.setText(mOwnerName);
        Glide.with(this).load(mOwnerPic).into(mIv_OwnerPic);

        mTv_Languages.setText(mOwner_languages);

        // The currency code and both amounts are read from shared preferences written elsewhere.
        // They are joined with no separator, so a code "USD" and an amount "120" display as
        // "USD120".
        String mCurrencyCode = sharedPreferenceEditor.getData("currency_code");

        mTv_DueAmount.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("initial_pay")));
        mTv_TotalAmount.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("total_amount")));

        // The profile is requested only when CommonFunctions reports a connection. Offline, a
        // snackbar appears and the guest fields stay as the layout left them.
        if (CommonFunctions.isOnline(this)) {

            getProfile();

        } else {

            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, BookingActivity.this);
        }

    }

    /**
     * Fetches the signed-in user's profile with a GET carrying the clientId header and the authId
     * and authToken headers from preferences. A progress dialog opens first and is removed on
     * every outcome: success with either status, a parsing exception, or a transport failure. Only
     * non-empty, non-"0" values are copied into the guest fields and the email labels.
     */
    private void getProfile() {

        CommonFunctions.showProgressDialog(this);

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in milliseconds, so 30000 allows thirty seconds.
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_PROFILE;

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform default charset before it is parsed as
                // JSON.
                final String response = new String(responseBody);

                Log.e("Nortezo", "profile_response: " + response);
                try {

                    JSONObject mResponse_Obj = new JSONObject(response);

                    // The status check ignores case, so "success" also counts. Any other status
                    // shows the server's error_message instead.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {

                        JSONObject mDataObj = mResponse_Obj.optJSONObject("data");

                        // Empty values and "0" are both skipped, so a profile without a first name
                        // keeps the layout's greeting and leaves the field blank. Otherwise the
                        // welcome string and the name are joined with a single space.
                        if (!mDataObj.optString("first_name").equalsIgnoreCase("") && !mDataObj.optString("first_name").equalsIgnoreCase("0")) {

                            mTv_UserName.setText(getResources().getString(R.string.welcome).concat(" ").concat(mDataObj.optString("first_name")));
                            mEt_FirstName.setText(mDataObj.optString("first_name"));
                        }

                        if (!mDataObj.optString("last_name").equalsIgnoreCase("") && !mDataObj.optString("last_name").equalsIgnoreCase("0")) {

                            mEt_LastName.setText(mDataObj.optString("last_name"));

                        }

                        // The same email fills the step-one label and the payment-step label, so
                        // both stay in agreement.
                        if (!mDataObj.optString("email").equalsIgnoreCase("") && !mDataObj.optString("email").equalsIgnoreCase("0")) {

                            mTv_UserEmail.setText(mDataObj.optString("email"));

                            mTv_UserEmailPayment.setText(mDataObj.optString("email"));

                        }

                        if (!mDataObj.optString("phone").equalsIgnoreCase("") && !mDataObj.optString("phone").equalsIgnoreCase("0")) {

                            mEt_Phone.setText(mDataObj.optString("phone"));

                        }

                    } else {

                        String mErrorMessage = mResponse_Obj.optString("error_message");

                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, BookingActivity.this);

                    }

                    // This call is reached on both status branches. An exception thrown inside the
                    // try skips it, and the catch then removes the dialog instead.
                    CommonFunctions.removeProgressDialog();

                } catch (Exception e1) {

                    e1.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Nortezo", "Exception: " + e1.getMessage());

                }

            }

            // A transport failure or a non-2xx reply only closes the dialog and logs the error.
            // The user sees no message, and the form stays editable by hand.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                CommonFunctions.removeProgressDialog();
                Log.e("Nortezo", "onFailure: " + error.getMessage());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:

                finish();

                break;

            case R.id.tv_viewdetails:

                Intent viewDetailsIntent = new Intent(BookingActivity.this, PaymentDetailsActivity.class);
                startActivity(viewDetailsIntent);

                break;

            case R.id.tv_oneEdit:

                firstEdit();

                break;

            case R.id.btn_oneContinue:

                // Hides the keyboard before each validation, so that a snackbar or a scroll is not
                // covered by it.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                firstValidation();

                break;

            case R.id.tv_twoEdit:

                secondEdit();

                break;

            case R.id.btn_twoContinue:

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                secondValidation();

                break;

            case R.id.btn_threeContinue:

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                thirdValidation();

                break;

        }
    }

    /**
     * Records the chosen country name. thirdValidation reads this field, and it is never read back
     * from the spinner directly.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        mStr_Country = parent.getItemAtPosition(position).toString();

        Log.i("Keepers", "country: " + mStr_Country);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Records the label of the checked title button. The text goes into mStr_Mr while Mr is
     * checked and into mStr_Ms otherwise, and the other is cleared. firstEdit uses whether each
     * string is empty to re-check the matching button.
     */
    private class Radio_check implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

            int selectedId = group.getCheckedRadioButtonId();

            mRadio_btn = findViewById(selectedId);

            if (mRb_Mr.isChecked()) {

                mStr_Mr = mRadio_btn.getText().toString();
                mStr_Ms = "";

            } else {

                mStr_Ms = mRadio_btn.getText().toString();
                mStr_Mr = "";

            }

        }

    }

    /**
     * Mirrors the two checkboxes into marker strings. "Agreed" or "" follows the policies box, and
     * "Saved" or "" follows the save-card box. secondEdit restores the policies box from the first
     * of these.
     */
    private class Checkbox_check implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (mCb_Policies.isChecked()) {

                mStr_AgreeTerms = "Agreed";

            } else {

                mStr_AgreeTerms = "";

            }

            if (mCb_SaveCard.isChecked()) {

                mStr_SaveCard = "Saved";

            } else {

                mStr_SaveCard = "";

            }

        }

    }

    private void firstValidation() {

        // Checks run in a fixed order: title, first name, last name, then phone with country code.
        // Only the first failure is reported, and it scrolls back to the booking section so the
        // field is in view.
        if (!mRb_Mr.isChecked() && !mRb_Ms.isChecked()) {

            CommonFunctions.snack_bar(mParent_layout, "Select your Title", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Booking);

        } else if (mEt_FirstName.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter First Name", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Booking);

        } else if (mEt_LastName.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter Last Name", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Booking);

        } else if (mEt_Phone.getText().toString().isEmpty() || mCountryCodePicker.getSelectedCountryCodeWithPlus().equalsIgnoreCase("")) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your Phone Number with Country Code", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Booking);

        } else {

            // On success, step one collapses. Its number turns to a grey circle with red text and
            // gains a tick and an edit link, while step two's number turns to a white-on-colour
            // circle and its section opens.
            mLayout_Booking.setVisibility(View.GONE);

            mTv_NumberOne.setBackground(getResources().getDrawable(R.drawable.grey_circle));
            mTv_NumberOne.setTextColor(getResources().getColor(R.color.red));
            mIv_OneTick.setVisibility(View.VISIBLE);
            mLayout_OneEdit.setVisibility(View.VISIBLE);

            mTv_NumberTwo.setBackground(getResources().getDrawable(R.drawable.num_circle));
            mTv_NumberTwo.setTextColor(getResources().getColor(R.color.white));
            mTv_PoliciesTitle.setTextColor(getResources().getColor(R.color.black));
            mLayout_Policies.setVisibility(View.VISIBLE);

            // These copies are what firstEdit restores and what instantBook sends as phone_number.
            // They are taken only after every check above has passed.
            mStr_FirstName = mEt_FirstName.getText().toString();
            mStr_LastName = mEt_LastName.getText().toString();
            mCountryCode = mCountryCodePicker.getSelectedCountryCodeWithPlus();
            // Stores the phone with the picker's dialling prefix in front and no separator.
            // Example: "+1" and "5550100" become "+15550100". firstEdit later writes the number
            // without the prefix back into the phone field.
            mStr_Phone = mCountryCode.concat(mEt_Phone.getText().toString());

            // The message is copied only when it is non-empty. Clearing the field later therefore
            // keeps the previous text in mStr_Message, although instantBook reads the field
            // itself.
            if (!mEt_Message.getText().toString().equalsIgnoreCase("")) {

                mStr_Message = mEt_Message.getText().toString();

            }

        }
    }

    /**
     * Step two only requires the policies checkbox; the save-card box is optional. On success it
     * collapses step two and opens the payment section, using the same grey-tick and white-circle
     * styling as step one.
     */
    private void secondValidation() {

        if (!mCb_Policies.isChecked()) {

            CommonFunctions.snack_bar(mParent_layout, "Please Agree Policies and Terms to Proceed Further!", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Policies);

        } else {

            mLayout_Policies.setVisibility(View.GONE);

            mTv_NumberTwo.setBackground(getResources().getDrawable(R.drawable.grey_circle));
            mTv_NumberTwo.setTextColor(getResources().getColor(R.color.red));
            mIv_TwoTick.setVisibility(View.VISIBLE);
            mLayout_TwoEdit.setVisibility(View.VISIBLE);

            mTv_NumberThree.setBackground(getResources().getDrawable(R.drawable.num_circle));
            mTv_NumberThree.setTextColor(getResources().getColor(R.color.white));
            mTv_PaymentTitle.setTextColor(getResources().getColor(R.color.black));
            mLayout_Payment.setVisibility(View.VISIBLE);

        }

    }

    private void thirdValidation() {

        // Each card and billing field is checked in order, and only the first failure is shown.
        // The month must parse as a whole number no greater than 12, so "13" is rejected and "07"
        // passes. The country check reads mStr_Country as set by the spinner listener.
        if (mEt_CardNumber.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your Card Number", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (mEt_ExpMonth.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your Card Expiry Month", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (Integer.parseInt(mEt_ExpMonth.getText().toString()) > 12) {

            CommonFunctions.snack_bar(mParent_layout, "Enter valid Month", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (mEt_ExpYear.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your Card Expiry Year", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (mEt_CVV.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your Card CVV Number", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (mEt_Bill_Street.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your Street", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (mStr_Country.equalsIgnoreCase("") && mStr_Country.equalsIgnoreCase("Select your Country")) {

            CommonFunctions.snack_bar(mParent_layout, "Select your Country", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (mEt_Bill_City.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your City", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (mEt_Bill_State.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your State", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else if (mEt_Bill_PostalCode.getText().toString().isEmpty()) {

            CommonFunctions.snack_bar(mParent_layout, "Enter your Postal Code", Snackbar.LENGTH_SHORT, BookingActivity.this);

            scrollAnimation(mLayout_Payment);

        } else {

            // The entered values are stored only once every check has passed. The payment request
            // itself then sends the stored booking id.
            mStr_CardNumber = mEt_CardNumber.getText().toString();
            mStr_ExpMonth = mEt_ExpMonth.getText().toString();
            mStr_ExpYear = mEt_ExpYear.getText().toString();
            mStr_CVV = mEt_CVV.getText().toString();
            mStr_Bill_Street = mEt_Bill_Street.getText().toString();
            mStr_Bill_City = mEt_Bill_City.getText().toString();
            mStr_Bill_State = mEt_Bill_State.getText().toString();
            mStr_Bill_PostalCode = mEt_Bill_PostalCode.getText().toString();

            // Connectivity is checked again here because the payment and booking requests both
            // need the network. Offline, only a snackbar appears and the stored values are kept.
            if (CommonFunctions.isOnline(this)) {

                payment();

            } else {

                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, BookingActivity.this);
            }

        }
    }

    /**
     * Posts the booking id from preferences to the payment endpoint with the same three headers as
     * the profile request. A "true" status leads into instantBook. Any other status, or a parsing
     * exception, only removes the dialog, and onFailure does the same after logging.
     */
    private void payment() {

        CommonFunctions.showProgressDialog(this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.PAYMENT;

        Log.e("Nortezo", "payment: " + mUrl);

        RequestParams params = new RequestParams();
        params.put("booking_id", sharedPreferenceEditor.getData("property_booking_id"));

        Log.e("Nortezo", "payment_params: " + params);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);

                try {

                    Log.e("Nortezo", "payment: " + response);

                    JSONObject mResponse_Obj = new JSONObject(response);

                    // This endpoint reports success as the string "true", unlike the profile and
                    // booking endpoints, which use "SUCCESS".
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("true")) {

                        // The dialog is removed first because instantBook opens its own progress
                        // dialog.
                        CommonFunctions.removeProgressDialog();

                        // The paid booking then gets the guest's details and message; instantBook
                        // shows "Payment Done Successfully" and goes home.
                        instantBook();

                    } else {

                        CommonFunctions.removeProgressDialog();

                    }

                } catch (Exception e) {

                    CommonFunctions.removeProgressDialog();

                    e.printStackTrace();
                    Log.e("Nortezo", "onFailure: " + e.getMessage());

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Nortezo", "onFailure: " + error.getMessage());

                CommonFunctions.removeProgressDialog();
            }
        });
    }

    /**
     * Sends the booking request with the guest's entered details and the dates from the two date
     * fields. The date fields must hold three parts in day, month, year order, separated by "/" or
     * "-". On SUCCESS it shows a snackbar, opens the home screen and closes this one. Other
     * statuses show the server's error_message, and the dialog is removed once the reply has been
     * handled.
     */
    private void instantBook() {

        // Changing "/" to "-" lets one split handle both separators. For example, "dd/mm/yyyy"
        // becomes "dd-mm-yyyy" and splits into {"dd","mm","yyyy"}.
        String mStartDate = mEt_CheckIn.getText().toString().replace("/", "-");
        String mEndDate = mEt_CheckOut.getText().toString().replace("/", "-");

        String [] startdate = mStartDate.split("-");
        String startyear = startdate[2];
        String startmonth = startdate[1];
        String startday = startdate[0];

        // Reorders the parts to year-month-day. The pieces at index 2, 1 and 0 are joined with
        // "-", so "dd-mm-yyyy" becomes "yyyy-mm-dd". The end date below is built the same way.
        String mStart_Date = startyear.concat("-").concat(startmonth).concat("-").concat(startday);

        String [] enddate = mEndDate.split("-");
        String endyear = enddate[2];
        String endmonth = enddate[1];
        String endday = enddate[0];

        String mEnd_Date = endyear.concat("-").concat(endmonth).concat("-").concat(endday);

        CommonFunctions.showProgressDialog(this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.INSTANT_BOOK;

        RequestParams params = new RequestParams();
        params.put("start_date", mStart_Date);
        params.put("end_date", mEnd_Date);
        // The guest count is read from preferences under num_of_guests, not from the guests extra
        // shown in the summary.
        params.put("guest_count", sharedPreferenceEditor.getData("num_of_guests"));
        params.put("first_name", mEt_FirstName.getText().toString());
        params.put("last_name", mEt_LastName.getText().toString());
        // The phone number is sent with the dialling prefix that firstValidation put in front of
        // it, for example "+15550100".
        params.put("phone_number", mStr_Phone);
        params.put("message", mEt_Message.getText().toString());
        params.put("property_id", mProperty_ID);
        // The same stored booking id as in payment ties this booking to the payment that was just
        // accepted.
        params.put("booking_id",sharedPreferenceEditor.getData("property_booking_id"));

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                final String response = new String(responseBody);

                Log.e("Keepers", "response: " + response);

                try {

                    JSONObject mResponseObj = new JSONObject(response);

                    // Only "SUCCESS", compared without case, counts as a completed booking. The
                    // request_id and owner_id in the reply are read but are not used afterwards.
                    if (mResponseObj.optString("status").equalsIgnoreCase("SUCCESS")) {

                        String mRequest_Id = mResponseObj.optString("request_id");
                        String mOwner_Id = mResponseObj.optString("owner_id");

                        CommonFunctions.snack_bar(mParent_layout, "Payment Done Successfully", Snackbar.LENGTH_SHORT, BookingActivity.this);

                        // Starting the home screen and then calling finish removes this screen
                        // from the back stack, so Back does not return to the completed form.
                        Intent mHomeIntent = new Intent(BookingActivity.this, HomeActivity.class);
                        startActivity(mHomeIntent);
                        finish();

                    } else {

                        // A rejected booking keeps the user on this screen, with the server's
                        // message shown in a snackbar.
                        String mErrorMessage = mResponseObj.optString("error_message");

                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, BookingActivity.this);

                    }

                } catch (Exception e1) {

                    e1.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Keepers", "Exception: " + e1.getMessage());

                }

                CommonFunctions.removeProgressDialog();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                CommonFunctions.removeProgressDialog();
                Log.e("Keepers", "onFailure: " + error.getMessage());
            }
        });
    }

    /**
     * Reopens step one. It restores the step-one number styling, hides the tick and edit link, and
     * closes the policies and payment sections if they are open. It then refills the title, names,
     * phone and message from the stored strings, or clears each one whose string is empty.
     */
    private void firstEdit() {

        mTv_NumberOne.setBackground(getResources().getDrawable(R.drawable.num_circle));
        mTv_NumberOne.setTextColor(getResources().getColor(R.color.white));
        mIv_OneTick.setVisibility(View.GONE);
        mLayout_OneEdit.setVisibility(View.GONE);

        if (mLayout_Policies.getVisibility() == View.VISIBLE) {

            mLayout_Policies.setVisibility(View.GONE);

        }

        if (mLayout_Payment.getVisibility() == View.VISIBLE) {

            mLayout_Payment.setVisibility(View.GONE);

        }

        mLayout_Booking.setVisibility(View.VISIBLE);

        // Each title button is set on its own from its stored string. Radio_check keeps at most
        // one of the two strings non-empty, so at most one button ends up checked.
        if (!mStr_Mr.equalsIgnoreCase("")) {

            mRb_Mr.setChecked(true);

        } else {

            mRb_Mr.setChecked(false);

        }

        if (!mStr_Ms.equalsIgnoreCase("")) {

            mRb_Ms.setChecked(true);

        } else {

            mRb_Ms.setChecked(false);

        }

        if (!mStr_FirstName.equalsIgnoreCase("")) {

            mEt_FirstName.setText(mStr_FirstName);

        } else {

            mEt_FirstName.setText("");

        }

        if (!mStr_LastName.equalsIgnoreCase("")) {

            mEt_LastName.setText(mStr_LastName);

        } else {

            mEt_LastName.setText("");

        }

        if (!mStr_Phone.equalsIgnoreCase("")) {

            // Strips the dialling prefix by its stored length. For example, "+15550100" with
            // mCountryCode "+1" gives substring(2), which is "5550100".
            mEt_Phone.setText(mStr_Phone.substring(mCountryCode.length()));

        } else {

            mEt_Phone.setText("");

        }

        if (!mStr_Message.equalsIgnoreCase("")) {

            mEt_Message.setText(mStr_Message);

        } else {

            // With no stored message, the field is cleared and shows the optional-message hint
            // again.
            mEt_Message.setText("");
            mEt_Message.setHint("Your Message.....(optional)");

        }

    }

    /**
     * Reopens step two. It restores the step-two number styling, hides its tick and edit link,
     * closes the booking and payment sections if they are open, and shows the policies section.
     */
    private void secondEdit() {

        mTv_NumberTwo.setBackground(getResources().getDrawable(R.drawable.num_circle));
        mTv_NumberTwo.setTextColor(getResources().getColor(R.color.white));
        mIv_TwoTick.setVisibility(View.GONE);
        mLayout_TwoEdit.setVisibility(View.GONE);

        if (mLayout_Booking.getVisibility() == View.VISIBLE) {

            mLayout_Booking.setVisibility(View.GONE);

        }

        if (mLayout_Payment.getVisibility() == View.VISIBLE) {

            mLayout_Payment.setVisibility(View.GONE);

        }

        mLayout_Policies.setVisibility(View.VISIBLE);

        // The checkbox is restored from mStr_AgreeTerms. Setting it fires Checkbox_check, which
        // rewrites both marker strings from the current state of both boxes.
        if (!mStr_AgreeTerms.equalsIgnoreCase("")) {

            mCb_Policies.setChecked(true);

        } else {

            mCb_Policies.setChecked(false);

        }

    }


    /**
     * scroll the ScrollView automatically to the given layout
     *
     * @param mLayout scrolling to this layout.
     */
    @SuppressLint("NewApi")
    private void scrollAnimation(final LinearLayout mLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Animates the scroll position from the current offset to the layout's top edge. Each
            // animation frame calls scrollTo with the interpolated value, so the move takes half a
            // second rather than jumping at once.
            ValueAnimator realSmoothScrollAnimation =
                    ValueAnimator.ofInt(mScrollView.getScrollY(), mLayout.getTop());

            // The duration is given in milliseconds, so 500 gives half a second.
            realSmoothScrollAnimation.setDuration(500);
            realSmoothScrollAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int scrollTo = (Integer) animation.getAnimatedValue();
                    mScrollView.scrollTo(0, scrollTo);
                }
            });

            realSmoothScrollAnimation.start();
        } else {
            // Below Honeycomb, where ValueAnimator is not available, the scroll view's own smooth
            // scroll to the same top edge is used instead.
            mScrollView.smoothScrollTo(0, mLayout.getTop());
        }
    }

}
