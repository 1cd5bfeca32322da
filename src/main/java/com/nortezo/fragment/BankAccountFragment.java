/*
 * Collects a payee's bank account number, beneficiary name, bank name and IFSC code, checks that
 * none is empty, and posts them to the server's add-payment-method endpoint. The back icon and the
 * add button both route to onClick, and the button runs getValidation. getValidation copies the
 * field text into the string fields only once every field is filled, then calls addAccountDetails
 * if the device is online. On a "SUCCESS" reply the screen opens PaymentActivity and finishes its
 * own activity; other replies show the server's error message in a snackbar.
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

public class BankAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Input fields bound in onCreateView; onClick and the validation read them, so they are null
     * until the view is created.
     */
    EditText mAccount_Number_et, mBenificiary_Name_et, mBank_Name_et, mIFSC_Code_et;
    /**
     * Snapshot of the field text taken after validation passes; addAccountDetails sends these
     * rather than rereading the fields.
     */
    String mAccount_Number_Str, mBenificiary_Name_Str, mBank_Name_Str, mIFSC_Code_Str;
    SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Root layout that every snackbar on this screen is anchored to.
     */
    private RelativeLayout mParent_layout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_account, container, false);
        Typeface mBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Bold.ttf");

        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());
        mParent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        ImageView mBack_iv = (ImageView) view.findViewById(R.id.iv_back);
        Button mAdd_btn = (Button) view.findViewById(R.id.btn_add);
        mAccount_Number_et = (EditText) view.findViewById(R.id.et_account_number);
        mBenificiary_Name_et = (EditText) view.findViewById(R.id.et_benificiary_name);
        mBank_Name_et = (EditText) view.findViewById(R.id.et_bank_name);
        mIFSC_Code_et = (EditText) view.findViewById(R.id.et_ifsc_code);

        mAdd_btn.setTypeface(mBoldTypeface);

        mBack_iv.setOnClickListener(this);
        mAdd_btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Pops only when the back stack has an entry; with an empty stack the tap does
                // nothing.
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
     * Checks fields in screen order and stops at the first empty one, showing its message and
     * moving focus there. Only zero-length text counts as empty, so a field of spaces passes.
     * Example: number filled and name blank, so the name message shows and the bank and IFSC
     * fields are not checked.
     */
    private void getValidation() {
        if (mAccount_Number_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your account number", Snackbar.LENGTH_SHORT, getActivity());
            mAccount_Number_et.requestFocus();
        } else if (mBenificiary_Name_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your benificiary name", Snackbar.LENGTH_SHORT, getActivity());
            mBenificiary_Name_et.requestFocus();
        } else if (mBank_Name_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your benificiary bank name", Snackbar.LENGTH_SHORT, getActivity());
            mBank_Name_et.requestFocus();
        } else if (mIFSC_Code_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter your benificiary IFSC Code", Snackbar.LENGTH_SHORT, getActivity());
            mIFSC_Code_et.requestFocus();
        } else {
            mAccount_Number_Str = mAccount_Number_et.getText().toString();
            mBenificiary_Name_Str = mBenificiary_Name_et.getText().toString();
            mBank_Name_Str = mBank_Name_et.getText().toString();
            mIFSC_Code_Str = mIFSC_Code_et.getText().toString();

            // The offline check runs only after all four fields pass, so an offline user sees
            // field errors first.
            if (CommonFunctions.isOnline(getActivity())){
                addAccountDetails();
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
            }
        }
    }

    /**
     * Shows a progress dialog, then posts the saved strings with the stored auth id and token as
     * headers; the dialog is removed in the reply callbacks.
     */
    private void addAccountDetails() {
        CommonFunctions.showProgressDialog(getActivity());

        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, so 30000 waits up to 30 seconds.
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.ADD_PAYMENT_METHOD;

        RequestParams params = new RequestParams();
        params.put("type", 2);
        params.put("bank_name", mBank_Name_Str);
        params.put("account_number", mAccount_Number_Str);
        params.put("ifsc_code", mIFSC_Code_Str);
        params.put("name", mBenificiary_Name_Str);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // The keys differ in case ("authId" versus "authtoken") and must match the keys the values
        // were stored under.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A screen left while the request ran has no activity to show the answer in or to
                // finish; the added method shows in the payment list.
                if (getActivity() == null)
                    return;
                // Decodes the body with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject mResponseObj = new JSONObject(response);
                    // The status comparison ignores case, so "success" also counts.
                    if (mResponseObj.optString("status").equalsIgnoreCase("SUCCESS")) {

                        String mMessgae = mResponseObj.optString("message");
                        CommonFunctions.snack_bar(mParent_layout, mMessgae, Snackbar.LENGTH_SHORT, getActivity());

                        // Opens the payment list and finishes the host activity, so the form is
                        // removed from the task.
                        Intent intent = new Intent(getActivity(), PaymentActivity.class);
                        startActivity(intent);
                        getActivity().finish();

                    } else {
                        CommonFunctions.removeProgressDialog();
                        String mErrorMessage = mResponseObj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, getActivity());
                    }

                } catch (JSONException e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.i("Keepers", "Exception: " + e.getMessage());
                }
                // Runs after both branches and after a parse error, so the dialog is removed
                // whenever a reply arrives while the screen is attached.
                CommonFunctions.removeProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();

                // A network failure or a status of 300 or more lands here and is only logged; the
                // user sees no message.
                Log.i("Keepers", "onFailure: " + error.getMessage());
            }
        });
    }
}
