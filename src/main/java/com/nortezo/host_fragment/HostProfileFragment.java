/*
 * Loads the signed-in user's profile with one authenticated GET and fills the tab's picture and
 * text fields from it. Two buttons leave the host dashboard, one for the profile editor and one
 * for the traveller home. onCreateView binds every view before calling getProfile, because the
 * response handler writes straight into those fields. Values that are empty or "0" are skipped, so
 * such fields keep what the layout shows. Both navigation paths finish the hosting activity after
 * starting the next one.
 */
package com.nortezo.host_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.RegisterOrUpdateActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Profile tab of the host dashboard. It shows the same get-traveller-profile data as
 * ProfileActivity; edit opens RegisterOrUpdateActivity, which comes back to the dashboard because
 * IS_PROFILE is cleared first, and "switch to travelling" opens the traveller home.
 */
public class HostProfileFragment extends Fragment implements View.OnClickListener {

    private SharedPreferenceEditor sharedPreferenceEditor;
    private RelativeLayout mParent_layout;
    private String TAG = "Keepers";

    /**
     * Package-private view fields written by the response handler in getProfile.
     */
    ImageView mProfilePicture_iv;
    TextView mUsername_tv, mMemberSince_tv, mEmail_tv, mPhone_tv, mLocation_tv, mLanguages_tv, mGender_tv, mDOB_tv;

    public HostProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_profile, container, false);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());

        mParent_layout = view.findViewById(R.id.parent_layout);
        ImageView mEdit_iv = view.findViewById(R.id.iv_edit);
        TextView mSwitch_tv = view.findViewById(R.id.tv_switch_travelling);
        mProfilePicture_iv = view.findViewById(R.id.iv_profilePicture);
        mUsername_tv = view.findViewById(R.id.tv_username);
        mMemberSince_tv = view.findViewById(R.id.tv_since);
        mEmail_tv = view.findViewById(R.id.tv_email);
        mPhone_tv = view.findViewById(R.id.tv_phone);
        mLocation_tv = view.findViewById(R.id.tv_location);
        mLanguages_tv = view.findViewById(R.id.tv_languages);
        mGender_tv = view.findViewById(R.id.tv_gender);
        mDOB_tv = view.findViewById(R.id.tv_dob);

        mEdit_iv.setOnClickListener(this);
        mSwitch_tv.setOnClickListener(this);

        // Offline, only a snackbar is shown and every field keeps its layout text.
        if (CommonFunctions.isOnline(getActivity()))
            getProfile();
        else
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:
                // RegisterOrUpdateActivity returns to HostNavigationActivity when this is false.
                HomeActivity.IS_PROFILE = false;
                // IS_PROFILE is static on HomeActivity, so it has to be set before the editor
                // starts.
                Intent mEditIntent = new Intent(getActivity(), RegisterOrUpdateActivity.class);
                startActivity(mEditIntent);
                // The hosting activity is finished right after the start, so this tab does not
                // stay beneath the new screen.
                getActivity().finish();
                break;

            case R.id.tv_switch_travelling:
                // HomeActivity sets IS_PROFILE back to true.
                Intent mHomeIntent = new Intent(getActivity(), HomeActivity.class);
                startActivity(mHomeIntent);
                getActivity().finish();
                break;
        }
    }

    /**
     * Same request and display rules as ProfileActivity: "" and "0" mean no value and leave the
     * field empty. Every path removes the progress dialog.
     */
    private void getProfile() {
        CommonFunctions.showProgressDialog(getActivity());

        // The same headers as the host transaction screens: the client id plus the authId and
        // authtoken saved in shared preferences, with a 30 second timeout.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_PROFILE;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // The whole response body is logged.
                Log.e(TAG, "host_profile: " + response);
                try {
                    // The tab may have been left while the request ran.
                    if (!isAdded()) {
                        CommonFunctions.removeProgressDialog();
                        return;
                    }
                    JSONObject mResponse_Obj = new JSONObject(response);
                    // Success here is the string "SUCCESS" in any case, unlike the "true" used by
                    // the host booking endpoints.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {
                        JSONObject mDataObj = mResponse_Obj.optJSONObject("data");

                        // optString gives "" for a missing key, so an absent image falls through
                        // to the default drawable.
                        if (hasValue(mDataObj.optString("profile_image"))) {
                            Glide.with(HostProfileFragment.this).load(mDataObj.optString("profile_image")).into(mProfilePicture_iv);
                            // The URL is saved only when present; showing the default image leaves
                            // any URL saved earlier in place.
                            sharedPreferenceEditor.saveData("PROFILE_URL", mDataObj.optString("profile_image"));
                        } else {
                            Glide.with(HostProfileFragment.this).load(R.drawable.default_user).into(mProfilePicture_iv);
                        }

                        // The name is shown only when both parts have a value; if either is
                        // missing, the field keeps its layout text.
                        if (hasValue(mDataObj.optString("first_name")) && hasValue(mDataObj.optString("last_name")))
                            mUsername_tv.setText(mDataObj.optString("first_name").concat(" ").concat(mDataObj.optString("last_name")));

                        if (hasValue(mDataObj.optString("created_at"))) {
                            // created_at is read as day/month/year with a time, and only the year
                            // is shown after the member-since text. If parsing fails, the field is
                            // left as it was.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                            try {
                                Date mCreatedDate = simpleDateFormat.parse(mDataObj.optString("created_at"));
                                String year = (String) DateFormat.format("yyyy", mCreatedDate);
                                mMemberSince_tv.setText(getResources().getString(R.string.member_since).concat(" ").concat(year));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        setValue(mEmail_tv, mDataObj.optString("email"));
                        setValue(mPhone_tv, mDataObj.optString("phone"));
                        setValue(mLocation_tv, mDataObj.optString("address"));
                        setValue(mLanguages_tv, mDataObj.optString("languages_known"));
                        setValue(mGender_tv, mDataObj.optString("gender"));
                        setValue(mDOB_tv, mDataObj.optString("date_of_birth"));
                    } else {
                        // A non-success status shows the server's error_message in a snackbar.
                        CommonFunctions.snack_bar(mParent_layout, mResponse_Obj.optString("error_message"), Snackbar.LENGTH_SHORT, getActivity());
                    }
                    // Covers both branches of the status check. A missing data object makes the
                    // calls on mDataObj throw, and the catch below still removes the dialog.
                    CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request shows nothing to the user and leaves the fields as laid out.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    private boolean hasValue(String value) {
        // optString never returns null, so only "" and "0" are tested; a phone or date of birth of
        // "0" is treated as absent.
        return !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("0");
    }

    private void setValue(TextView textView, String value) {
        // Leaves the view unchanged rather than clearing it.
        if (hasValue(value))
            textView.setText(value);
    }
}
