/*
 * Shows the signed-in user's profile by fetching it from the server with the stored auth id and
 * token, then filling the picture and text views from the JSON "data" object. onCreate wires the
 * back and edit icons and calls getProile only when CommonFunctions.isOnline reports a connection;
 * otherwise it shows a snackbar. The progress dialog opened in getProile is removed in each
 * response path. Back navigation, from either the icon or the system back button, starts
 * HomeActivity or HostNavigationActivity depending on the static HomeActivity.IS_PROFILE flag,
 * then finishes this screen.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.HostNavigationActivity;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Anchor view for snackbars, used both for the offline message and for error messages from the
     * server.
     */
    private RelativeLayout mParent_layout;

    /**
     * These views are fields rather than locals because the response handler fills them after
     * onCreate has returned.
     */
    ImageView mProfilePicture_iv;
    TextView mUsername_tv, mMemberSince_tv, mEmail_tv, mPhone_tv, mLocation_tv, mLanguages_tv, mGender_tv, mDOB_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        mParent_layout = findViewById(R.id.parent_layout);
        ImageView mBack_iv = findViewById(R.id.iv_back);
        ImageView mEdit_iv = findViewById(R.id.iv_edit);
        mProfilePicture_iv = findViewById(R.id.iv_profilePicture);
        mUsername_tv = findViewById(R.id.tv_username);
        mMemberSince_tv = findViewById(R.id.tv_since);
        mEmail_tv = findViewById(R.id.tv_email);
        mPhone_tv = findViewById(R.id.tv_phone);
        mLocation_tv = findViewById(R.id.tv_location);
        mLanguages_tv = findViewById(R.id.tv_languages);
        mGender_tv = findViewById(R.id.tv_gender);
        mDOB_tv = findViewById(R.id.tv_dob);

        mBack_iv.setOnClickListener(this);
        mEdit_iv.setOnClickListener(this);

        // When offline, no request is made and every profile view keeps its layout text.
        if (CommonFunctions.isOnline(this)) {
            getProile();
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:

                // IS_PROFILE picks the screen to return to. Both branches start that activity
                // explicitly and finish this one instead of relying on the back stack, and
                // onBackPressed repeats the same routing.
                if (HomeActivity.IS_PROFILE) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, HostNavigationActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;

            case R.id.iv_edit:
                // Opens RegisterOrUpdateActivity and finishes this screen, so this screen does not
                // stay in the back stack behind the editor.
                Intent mEditIntent = new Intent(this, RegisterOrUpdateActivity.class);
                startActivity(mEditIntent);
                finish();
                break;

        }

    }

    // Call get Profile API
    private void getProile() {

        // The progress dialog shown here is removed by removeProgressDialog after a success, after
        // a server error, in the catch block and in onFailure.
        CommonFunctions.showProgressDialog(ProfileActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        // The request times out after 30000 milliseconds, that is 30 seconds.
        client.setTimeout(30000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_PROFILE;

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // The id and token are read from stored keys "authId" and "authtoken" (lowercase t), so
        // they must have been saved under exactly those keys.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        // The handler runs after the request completes, so it reaches the views only through the
        // activity's fields.
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body bytes are decoded with the platform default charset.
                String response = new String(responseBody);

                Log.e("Nortezo", "profile_response: " + response);

                try {

                    JSONObject mResponse_Obj = new JSONObject(response);

                    // The views are filled only when "status" is "SUCCESS", compared ignoring
                    // case. Any other status shows the server's "error_message" in a snackbar.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {

                        JSONObject mDataObj = mResponse_Obj.optJSONObject("data");

                        // Throughout the response, an empty value or "0" counts as missing. For
                        // the picture that means the default_user drawable is shown; only a real
                        // image value is loaded and also saved as "PROFILE_URL".
                        if (mDataObj.optString("profile_image").equalsIgnoreCase("") || mDataObj.optString("profile_image").equalsIgnoreCase("0")) {
                            Glide.with(ProfileActivity.this).load(R.drawable.default_user).into(mProfilePicture_iv);
                        } else {
                            Glide.with(ProfileActivity.this).load(mDataObj.optString("profile_image")).into(mProfilePicture_iv);
                            sharedPreferenceEditor.saveData("PROFILE_URL", mDataObj.optString("profile_image"));
                        }

                        // The name is shown only when both first and last names are present,
                        // joined by a single space; otherwise the view keeps its layout text.
                        if (mDataObj.optString("first_name").equalsIgnoreCase("") || mDataObj.optString("first_name").equalsIgnoreCase("0")
                                || mDataObj.optString("last_name").equalsIgnoreCase("") || mDataObj.optString("last_name").equalsIgnoreCase("0")) {

                        } else {
                            mUsername_tv.setText(mDataObj.optString("first_name").concat(" ").concat(mDataObj.optString("last_name")));
                        }

                        if (!mDataObj.optString("created_at").equalsIgnoreCase("")
                                && !mDataObj.optString("created_at").equalsIgnoreCase("0")) {

                            // created_at must match dd/MM/yyyy HH:mm:ss, and only its four-digit
                            // year is shown after the member_since text. If parsing fails, the
                            // exception is printed and the line keeps its layout text.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                            Date createdDate;
                            try {
                                createdDate = simpleDateFormat.parse(mDataObj.optString("created_at"));
                                String year = (String) DateFormat.format("yyyy", createdDate);
                                mMemberSince_tv.setText(getResources().getString(R.string.member_since).concat(" ").concat(year));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // The remaining fields follow the same skip rule for empty or "0" values
                        // and are shown exactly as received.
                        if (mDataObj.optString("email").equalsIgnoreCase("") || mDataObj.optString("email").equalsIgnoreCase("0")) {

                        } else {
                            mEmail_tv.setText(mDataObj.optString("email"));
                        }

                        if (mDataObj.optString("phone").equalsIgnoreCase("") || mDataObj.optString("phone").equalsIgnoreCase("0")) {

                        } else {
                            mPhone_tv.setText(mDataObj.optString("phone"));
                        }

                        if (mDataObj.optString("address").equalsIgnoreCase("") || mDataObj.optString("address").equalsIgnoreCase("0")) {

                        } else {
                            mLocation_tv.setText(mDataObj.optString("address"));
                        }

                        if (mDataObj.optString("languages_known").equalsIgnoreCase("") || mDataObj.optString("languages_known").equalsIgnoreCase("0")) {

                        } else {
                            mLanguages_tv.setText(mDataObj.optString("languages_known"));
                        }

                        if (mDataObj.optString("gender").equalsIgnoreCase("") || mDataObj.optString("gender").equalsIgnoreCase("0")) {

                        } else {
                            mGender_tv.setText(mDataObj.optString("gender"));
                        }

                        if (mDataObj.optString("date_of_birth").equalsIgnoreCase("") || mDataObj.optString("date_of_birth").equalsIgnoreCase("0")) {

                        } else {
                            mDOB_tv.setText(mDataObj.optString("date_of_birth"));
                        }

                    } else {
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, ProfileActivity.this);
                    }

                    // Removed after either the success or the server-error branch, since both fall
                    // through to here.
                    CommonFunctions.removeProgressDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Nortezo", "Exception: " +e.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP failure the dialog is removed and the error is only logged;
                // the user sees no message.
                CommonFunctions.removeProgressDialog();
                Log.e("Nortezo", "onFailure: " +error.getMessage());
            }
        });

    }

    @Override
    public void onBackPressed() {

        if (HomeActivity.IS_PROFILE) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, HostNavigationActivity.class);
            startActivity(intent);
            finish();
        }

    }

}
