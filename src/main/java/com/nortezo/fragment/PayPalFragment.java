/*
 * Collects a PayPal email and registers it with the server as a payment method, then reopens the
 * payment screen. onClick sends the add button to getValidation, which requires a non-empty field
 * and a connection, stores the text in mPaypal_Email_Str and calls addAccountDetails. That method
 * POSTs the email with auth headers. On a "SUCCESS" status the callback starts PaymentActivity and
 * finishes the host activity; otherwise the server's error message appears in a snackbar anchored
 * on mParent_layout.
 */
package com.nortezo.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.activities.PaymentActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalFragment extends Fragment implements View.OnClickListener {
    EditText mPaypal_Email_et;
    SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Anchor view for every snackbar on this screen.
     */
    private RelativeLayout mParent_layout;
    /**
     * Set in getValidation just before the request and read when the request parameters are built.
     */
    String mPaypal_Email_Str;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_pal, container, false);

        // Bold font loaded from the app's assets, used only for the add button.
        Typeface mBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Bold.ttf");

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());

        mParent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        ImageView mBack_iv = (ImageView) view.findViewById(R.id.iv_back);

        Button mAdd_btn = (Button) view.findViewById(R.id.btn_add);

        mPaypal_Email_et = (EditText) view.findViewById(R.id.et_paypal_email);

        mAdd_btn.setTypeface(mBoldTypeface);

        mBack_iv.setOnClickListener(this);

        mAdd_btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back pops only when there is an entry to pop; otherwise the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;

            case R.id.btn_add:
                getValidation();
                break;
        }
    }

    /**
     * Only emptiness is checked, so text made only of spaces, or any non-email text, is still
     * sent.
     */
    private void getValidation() {
        if (mPaypal_Email_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter PayPal Email", Snackbar.LENGTH_SHORT, getActivity());
        } else {
            mPaypal_Email_Str = mPaypal_Email_et.getText().toString();
            // Connectivity is checked before any request; offline, the no_Internet message is
            // shown and nothing is sent.
            if (CommonFunctions.isOnline(getActivity())) {
                addAccountDetails();
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
            }

        }
    }

    /**
     * Shows the progress dialog, then posts "type" and the stored email with the client id and the
     * auth id and token from shared preferences; the callbacks below remove the dialog.
     */
    private void addAccountDetails() {
        CommonFunctions.showProgressDialog(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.ADD_PAYMENT_METHOD;
        RequestParams params = new RequestParams();
        params.put("type", 1);
        params.put("pay_pal_email", mPaypal_Email_Str);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A screen left while the request ran has no activity to show the answer in or to
                // finish; the added method shows in the payment list.
                if (getActivity() == null)
                    return;
                String response = new String(responseBody);
                try {
                    JSONObject mResponseObj = new JSONObject(response);
                    // The status is compared ignoring case; a missing status reads as "" and takes
                    // the error branch.
                    if (mResponseObj.optString("status").equalsIgnoreCase("SUCCESS")) {
                        String mMessgae = mResponseObj.optString("message");
                        CommonFunctions.snack_bar(mParent_layout, mMessgae, Snackbar.LENGTH_SHORT, getActivity());
                        // PaymentActivity is started and the host activity finished, so the
                        // snackbar above sits on a screen that is closing.
                        Intent intent = new Intent(getActivity(), PaymentActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        CommonFunctions.removeProgressDialog();
                        // A missing error_message key gives an empty snackbar text.
                        String mErrorMessage = mResponseObj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, getActivity());
                    }
                } catch (JSONException e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.i("Keepers", "Exception: " + e.getMessage());
                }
                // Runs after each branch, so the success path, which does not remove the dialog
                // above, still has it removed here.
                CommonFunctions.removeProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-success statuses are only logged; the user sees the
                // dialog close with no message.
                CommonFunctions.removeProgressDialog();
                Log.i("Keepers", "onFailure: " + error.getMessage());
            }
        });
    }
}
