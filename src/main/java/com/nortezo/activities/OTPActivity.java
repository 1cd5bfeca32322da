/*
 * Verifies a four-character code that the user types one character per box, for the phone number
 * passed in the launching intent. On success it stores the profile fields and sends the user to
 * the home screen or the registration screen. Four text watchers move focus from box to box, and
 * they fire the verify POST once the last box holds a character. A 60-second countdown runs
 * meanwhile, reveals the resend link when it ends, and restarts on resend. Both network calls send
 * auth headers read from shared preferences, and every response branch removes the shared progress
 * dialog opened before the request.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mParent_layout;
    TextView mTime_tv, mResendOTP_tv, mEnteredPhone;
    EditText mOTP_Code1, mOTP_Code2, mOTP_Code3, mOTP_Code4;
    ImageView mEdit_iv;
    ProgressBar mProgressBarCircle;
    /**
     * The prefilled code characters from the intent; each stays null unless its matching extra is
     * non-empty.
     */
    String otpnumber, otp1, otp2, otp3, otp4;
    /**
     * Profile values default to empty strings, so the preference writes after verification store
     * "" rather than null when an extra is absent.
     */
    String mPhone = "", mIsUser = "", mEmail = "", mFull_name = "", mProfile_image = "";

    SharedPreferenceEditor sharedPreferenceEditor;
    CountDownTimer mCountDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        sharedPreferenceEditor=SharedPreferenceEditor.getInstance(this);

        mParent_layout = findViewById(R.id.parent_layout);
        mProgressBarCircle = findViewById(R.id.progressbar_timerview);
        mTime_tv = findViewById(R.id.tv_time);
        mResendOTP_tv = findViewById(R.id.tv_resendOTP);
        mEdit_iv = findViewById(R.id.iv_edit);
        mOTP_Code1 = findViewById(R.id.et_otp1);
        mOTP_Code2 = findViewById(R.id.et_otp2);
        mOTP_Code3 = findViewById(R.id.et_otp3);
        mOTP_Code4 = findViewById(R.id.et_otp4);
        mEnteredPhone = findViewById(R.id.tv_enteredphno);

        mEdit_iv.setOnClickListener(this);
        mResendOTP_tv.setOnClickListener(this);

        // The watchers are attached before the prefill below, so those setText calls run through
        // them: a single character put into the fourth box triggers verification at once.
        mOTP_Code1.addTextChangedListener(new GenericTextWatcher(mOTP_Code1));
        mOTP_Code2.addTextChangedListener(new GenericTextWatcher(mOTP_Code2));
        mOTP_Code3.addTextChangedListener(new GenericTextWatcher(mOTP_Code3));
        mOTP_Code4.addTextChangedListener(new GenericTextWatcher(mOTP_Code4));

        // Each extra replaces its default only when it is non-empty; a missing or empty extra
        // leaves the field as declared.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("phone")))
            mPhone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("email")))
            mEmail = getIntent().getStringExtra("email");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("full_name")))
            mFull_name = getIntent().getStringExtra("full_name");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("profile_image")))
            mProfile_image = getIntent().getStringExtra("profile_image");

        if (!TextUtils.isEmpty(getIntent().getStringExtra("is_user")))
            mIsUser = getIntent().getStringExtra("is_user");

        if (!TextUtils.isEmpty(getIntent().getStringExtra("otp_1")))
            otp1 = getIntent().getStringExtra("otp_1");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("otp_2")))
            otp2 = getIntent().getStringExtra("otp_2");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("otp_3")))
            otp3 = getIntent().getStringExtra("otp_3");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("otp_4")))
            otp4 = getIntent().getStringExtra("otp_4");

        // The boxes are prefilled only when all four parts are present; otherwise they are left
        // for the user to type into.
        if (!TextUtils.isEmpty(otp1) && !TextUtils.isEmpty(otp2) && !TextUtils.isEmpty(otp3) && !TextUtils.isEmpty(otp4)) {
            mOTP_Code1.setText(otp1);
            mOTP_Code2.setText(otp2);
            mOTP_Code3.setText(otp3);
            mOTP_Code4.setText(otp4);
        }
        // The label shows a fixed prefix and separator followed by mPhone, which is empty when no
        // phone extra arrived.
        mEnteredPhone.setText("+91 - ".concat(mPhone));

        // Runs for 60 000 ms in total, with a tick every 1 000 ms.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Whole seconds left, truncated. For example, 45 500 ms gives 45, so the bar is
                // set to max minus 45 and the label reads 00:45, and the bar fills as time runs
                // down.
                int progress = (int) (millisUntilFinished / 1000);
                mProgressBarCircle.setProgress(mProgressBarCircle.getMax() - progress);

                mTime_tv.setText(String.format("%02d", progress / 60) + ":" + String.format("%02d", progress % 60));

            }

            @Override
            public void onFinish() {

                // Only the end of the countdown reveals the resend link; resend_otp hides it
                // again.
                mResendOTP_tv.setVisibility(View.VISIBLE);


            }

        };
        // Starts as soon as the screen is created; onPause and onResume leave it running, and
        // onDestroy cancels it.
        mCountDownTimer.start();


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_edit:
                // Returns to sign-in so the number can be edited, forwarding the userType extra (0
                // when absent); finishing removes this screen from the back stack.
                Intent intent=new Intent(OTPActivity.this,SigninActivity.class);
                intent.putExtra("userType", getIntent().getIntExtra("userType", 0));
                startActivity(intent);
                finish();
                break;

            case R.id.tv_resendOTP:
                // When offline, a tap only shows a snackbar, so the countdown is not restarted and
                // the link stays visible.
                if (CommonFunctions.isOnline(OTPActivity.this)) {
                    resend_otp();
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, OTPActivity.this);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from writing to the views of a destroyed screen.
        mCountDownTimer.cancel();
    }


    /**
     * There is one instance per box, and the wrapped view's id decides which neighbour gets focus,
     * so all four boxes share this class.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Moves focus between the OTP boxes and verifies once the last digit is entered
        @Override
        public void afterTextChanged(Editable editable) {

            String text = editable.toString();

            // Only lengths 0 and 1 are handled; longer text leaves focus where it is and, in the
            // last box, does not trigger verification.
            switch (view.getId()) {
                case R.id.et_otp1:
                    // The first box has no previous box, so clearing it keeps focus there.
                    if (text.length() == 1)
                        mOTP_Code2.requestFocus();
                    break;
                case R.id.et_otp2:
                    if (text.length() == 1)
                        mOTP_Code3.requestFocus();
                    else if (text.length() == 0)
                        mOTP_Code1.requestFocus();
                    break;

                case R.id.et_otp3:
                    if (text.length() == 1)
                        mOTP_Code4.requestFocus();
                    else if (text.length() == 0)
                        mOTP_Code2.requestFocus();
                    break;

                case R.id.et_otp4:
                    if (text.length() == 0) {
                        mOTP_Code3.requestFocus();
                    } else if (text.length() == 1) {
                        // Verification fires on every change that leaves exactly one character in
                        // the last box, so clearing and retyping that box sends the request again.
                        if (CommonFunctions.isOnline(OTPActivity.this)) {
                            otpVerify();
                        } else {
                            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, OTPActivity.this);

                        }
                    }
                    break;

            }
        }
    }

    private void otpVerify() {
        // Joins the boxes in order; for example, boxes holding 4, 7, 1 and 9 give "4719".
        String mRecievedOTP = mOTP_Code1.getText().toString() + mOTP_Code2.getText().toString() + mOTP_Code3.getText().toString() + mOTP_Code4.getText().toString();
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // Sets a 30-second limit for both connecting and waiting on the response.
        client.setTimeout(30 * 1000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.OTP_VERIFY;
        RequestParams params = new RequestParams();
        // The stored authId serves both as the request's id parameter and as a header.
        params.put("id", sharedPreferenceEditor.getData("authId"));
        params.put("otp", mRecievedOTP);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        // The token is read under the lowercase key "authtoken", unlike the "authId" key beside
        // it.
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String response = new String(bytes);
                    Log.e("Nortezo", "otpVerify: "+response );
                    JSONObject mOTPObj = new JSONObject(response);
                    // optString returns an empty string for a missing key, so a response without a
                    // status falls to the last branch and shows its message.
                    String mStatus = mOTPObj.optString("status");
                    String mMessage = mOTPObj.optString("message");
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {

                        // Profile values from the intent are saved only after the server accepts
                        // the code.
                        sharedPreferenceEditor.saveData("LOGGEDIN_PHONE_NUM", mPhone);
                        sharedPreferenceEditor.saveData("EMAIL", mEmail);
                        sharedPreferenceEditor.saveData("NAME", mFull_name);
                        sharedPreferenceEditor.saveData("PROFILE_URL", mProfile_image);
                        CommonFunctions.snack_bar(mParent_layout, mMessage, Snackbar.LENGTH_SHORT, OTPActivity.this);

                        // The is_user extra picks the next screen: "1" goes home and "0" goes to
                        // registration; any other value stays here and shows only the snackbar.
                        if (mIsUser.equalsIgnoreCase("1")) {
                            Intent intent = new Intent(OTPActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (mIsUser.equalsIgnoreCase("0")) {
                            Intent intent = new Intent(OTPActivity.this, RegisterOrUpdateActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (mStatus.equalsIgnoreCase("FAILURE")) {
                        String mErrorMessage = mOTPObj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, OTPActivity.this);

                    } else {
                        CommonFunctions.snack_bar(mParent_layout, mMessage, Snackbar.LENGTH_SHORT, OTPActivity.this);

                    }
                    // Every status branch reaches this line, including the success path after
                    // finish().
                    CommonFunctions.removeProgressDialog();

                } catch (Exception E) {
                    // A body that is not a JSON object lands here; the dialog is cleared and
                    // nothing is shown to the user.
                    CommonFunctions.removeProgressDialog();
                    E.printStackTrace();
                    Log.i("Nortezo", "Exception: " + E.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.i("Nortezo", "onFailure: " + throwable.getMessage());
                CommonFunctions.removeProgressDialog();
                // Every transport failure, including non-2xx HTTP statuses, is reported with the
                // same no-internet message.
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, OTPActivity.this);
            }
        });

    }

    /**
     * The countdown restarts from the full 60 s before the request, so it runs even if the request
     * fails, and the resend link hides until it ends. This is a GET that carries only the auth
     * headers.
     */
    private void resend_otp() {
        mCountDownTimer.start();
        mResendOTP_tv.setVisibility(View.GONE);
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout( 30 * 1000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.RESEND_OTP;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded outside the try, using the platform default charset.
                String response = new String(bytes);
                try {
                    JSONObject mObject = new JSONObject(response);
                    Log.e("Nortezo", "resend_otp: "+response );
                    String mStatus = mObject.optString("status");
                    String mMessage = mObject.optString("message");
                    // Status handling matches verification, except that success only shows the
                    // server message and the user stays here to type the new code.
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {
                        CommonFunctions.snack_bar(mParent_layout, mMessage, Snackbar.LENGTH_SHORT, OTPActivity.this);

                    } else if (mStatus.equalsIgnoreCase("FAILURE")) {
                        String mErrorMessage = mObject.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, OTPActivity.this);

                    } else {
                        CommonFunctions.snack_bar(mParent_layout, mMessage, Snackbar.LENGTH_SHORT, OTPActivity.this);

                    }
                    CommonFunctions.removeProgressDialog();
                } catch (Exception E) {
                    Log.i("Nortezo", "Exception: " + E.getMessage());
                    CommonFunctions.removeProgressDialog();
                    E.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Unlike verification, a transport failure here shows no snackbar; the countdown,
                // already restarted, keeps the link hidden until it ends.
                Log.i("Nortezo", "onFailure: " + throwable.getMessage());
                CommonFunctions.removeProgressDialog();
            }
        });
    }

}
