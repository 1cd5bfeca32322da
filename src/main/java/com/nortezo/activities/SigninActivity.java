/*
 * Phone-number sign-in screen. onCreate reads the Firebase device token and the userType extra,
 * links a country-code picker to the phone field, and makes the activity the submit button's click
 * handler. onClick checks the typed number and the connection before calling phonelogin.
 * phonelogin POSTs type, user_type, phone and device_token to the login endpoint. The success
 * callback stores the returned currency icon, auth id and auth token in shared preferences. Then,
 * depending on is_old_user and status, it opens OTPActivity with the profile details and closes
 * this screen. The progress dialog shown before the request is removed on every callback path.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.rilixtech.CountryCodePicker;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SigninActivity extends AppCompatActivity implements View.OnClickListener {
    CountryCodePicker mCountryCodePicker;
    EditText mPhone_et;
    String mCountryCode;
    String mPhonenum;
    FloatingActionButton mFab_Submit;
    private RelativeLayout mParent_layout;
    SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Account type taken from the launching intent's userType extra, 0 when the extra is absent.
     * It is sent as user_type and forwarded to OTPActivity.
     */
    int mUserType = 0;
    /**
     * Firebase instance-ID token captured once in onCreate and sent as device_token. The field
     * keeps the value read at that moment, even if a token is issued later.
     */
    private String mDevice_Token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Nortezo", "onCreate: " + FirebaseInstanceId.getInstance().getToken());
        mDevice_Token = FirebaseInstanceId.getInstance().getToken();
        setContentView(R.layout.activity_signin);
        mParent_layout = findViewById(R.id.parent_layout);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        Typeface mregularTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        mUserType = getIntent().getIntExtra("userType", 0);
        mCountryCodePicker = (CountryCodePicker) findViewById(R.id.ccp_code);
        mPhone_et = findViewById(R.id.login_phone_edt);
        mFab_Submit = findViewById(R.id.fab_submit);
        mFab_Submit.setOnClickListener(this);
        mCountryCodePicker.setTypeFace(mregularTypeface);
        // Registering the field lets the picker track the phone input. The login request still
        // sends only the field's own text, without the country code.
        mCountryCodePicker.registerPhoneNumberTextView(mPhone_et);
        mCountryCode = mCountryCodePicker.getSelectedCountryCodeWithPlus();
        mPhonenum = mCountryCode.concat(mPhone_et.getText().toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_submit:
                // An empty field is rejected first. Otherwise the raw text must be 6 to 15
                // characters long, inclusive: 5 digits shows validMobileNum, while 10 digits goes
                // on to the connectivity check.
                if (mPhone_et.getText().toString().isEmpty()) {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.enterMobileNum), Snackbar.LENGTH_SHORT, this);
                } else {
                    if (mPhone_et.getText().toString().isEmpty() && mCountryCodePicker.getSelectedCountryCodeWithPlus().equalsIgnoreCase("")) {
                        CommonFunctions.snack_bar(mParent_layout, "Enter your Mobile Number with Country Code", Snackbar.LENGTH_SHORT, this);
                    } else if (mPhone_et.getText().toString().length() >= 6 && mPhone_et.getText().toString().length() <= 15) {
                        // With no connection, no request is made and only a snackbar is shown.
                        if (CommonFunctions.isOnline(this)) {
                            phonelogin();
                        } else {
                            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
                        }
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.validMobileNum), Snackbar.LENGTH_SHORT, this);
                    }
                }
                break;
        }
    }


    private void phonelogin() {
        // The dialog stays until a callback removes it. The 30-second timeout limits how long that
        // can take when the server does not answer.
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.LOGIN;
        RequestParams params = new RequestParams();
        // Form fields of the POST: type is always 1, and phone is the bare number typed by the
        // user, without the country code.
        params.put("type", 1);
        params.put("user_type", mUserType);
        params.put("phone", mPhone_et.getText().toString());
        params.put("device_token", mDevice_Token);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    // The body is decoded with the platform default charset and parsed as one JSON
                    // object. Invalid JSON throws and is handled by the catch below.
                    String response = new String(responseBody);
                    Log.e("Nortezo", "login: " + statusCode);
                    JSONObject mLoginObj = new JSONObject(response);

                    String mStatus = mLoginObj.optString("status");
                    String mIsOldUser = mLoginObj.optString("is_old_user");
                    // optJSONObject returns null when data or client_settings is missing. The next
                    // optString call then throws, and the catch shows the went_wrong message
                    // instead of navigating.
                    JSONObject mData = mLoginObj.optJSONObject("data");
                    String mAuthID = mData.optString("id");
                    String mAuthToken = mData.optString("auth_token");
                    String mPhone = mData.optString("phone");
                    String mEmail = mData.optString("email");
                    String mFirstName = mData.optString("first_name");
                    String mLastName = mData.optString("last_name");
                    String mProfileImage = mData.optString("profile_image");
                    JSONObject mClientSettings = mLoginObj.optJSONObject("client_settings");
                    String mCurrencyIcon = mClientSettings.optString("currency_icon");
                    // The currency icon, auth id and auth token are saved before the navigation
                    // decision, so they are stored even when no branch below matches.
                    sharedPreferenceEditor.saveData("currency_code", mCurrencyIcon);
                    sharedPreferenceEditor.saveData("authId", mAuthID);
                    sharedPreferenceEditor.saveData("authtoken", mAuthToken);
                    Log.e("Nortezo", "auth_id: " + sharedPreferenceEditor.getData("authId"));
                    Log.e("Nortezo", "auth_token saved");
                    // An is_old_user of "0" goes to OTPActivity whatever the status. A value of
                    // "1" goes there only when status matches the waiting_for_otp or
                    // waiting_for_password string resource. Any other combination leaves this
                    // screen open, with the dialog removed and no message. All three branches pass
                    // the same extras, with full_name built as first name, a space, then last
                    // name.
                    if (mIsOldUser.equalsIgnoreCase("0")) {
                        Intent intent = new Intent(SigninActivity.this, OTPActivity.class);
                        intent.putExtra("phone", mPhone);
                        intent.putExtra("email", mEmail);
                        intent.putExtra("full_name", mFirstName.concat(" ").concat(mLastName));
                        intent.putExtra("profile_image", mProfileImage);
                        intent.putExtra("is_user", mIsOldUser);
                        intent.putExtra("userType", mUserType);
                        startActivity(intent);
                        finish();

                    } else if (mIsOldUser.equalsIgnoreCase("1") && mStatus.equalsIgnoreCase(getResources().getString(R.string.waiting_for_otp))) {
                        Intent intent = new Intent(SigninActivity.this, OTPActivity.class);
                        intent.putExtra("phone", mPhone);
                        intent.putExtra("email", mEmail);
                        intent.putExtra("full_name", mFirstName.concat(" ").concat(mLastName));
                        intent.putExtra("profile_image", mProfileImage);
                        intent.putExtra("is_user", mIsOldUser);
                        intent.putExtra("userType", mUserType);
                        startActivity(intent);
                        finish();
                    } else if (mIsOldUser.equalsIgnoreCase("1") && mStatus.equalsIgnoreCase(getResources().getString(R.string.waiting_for_password))) {
                        Intent intent = new Intent(SigninActivity.this, OTPActivity.class);
                        intent.putExtra("phone", mPhone);
                        intent.putExtra("email", mEmail);
                        intent.putExtra("full_name", mFirstName.concat(" ").concat(mLastName));
                        intent.putExtra("profile_image", mProfileImage);
                        intent.putExtra("is_user", mIsOldUser);
                        intent.putExtra("userType", mUserType);
                        startActivity(intent);
                        finish();
                    }
                    // This runs after finish(), which only schedules teardown, so the dialog is
                    // still dismissed on the paths that navigate away.
                    CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.i("Nortezo", "exception: " + e.getMessage());
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.went_wrong), Snackbar.LENGTH_SHORT, SigninActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP error the dialog is dismissed and the error is logged, but
                // no snackbar tells the user.
                CommonFunctions.removeProgressDialog();
                Log.i("Nortezo", "onFailure: " + error.getMessage());
            }
        });
    }
}
