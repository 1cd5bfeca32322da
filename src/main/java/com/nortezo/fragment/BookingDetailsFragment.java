/*
 * Shows the fee breakdown of one booking and, when allowed, lets the user pay for it. onCreateView
 * reads the booking id from the fragment arguments and shows the pay button only if
 * MyTripsDescActivity.FOR_PAYMENT is set. When online, it then calls getBookingDetails, which
 * fetches the booking by id and fills the text views. Tapping pay calls payment, which posts the
 * same id; a reply whose status is "true" opens MytripsActivity and closes the activities of the
 * current task. Both requests share the progress dialog, which is shown before sending and removed
 * in every callback.
 */
package com.nortezo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.activities.MyTripsDescActivity;
import com.nortezo.activities.MytripsActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView; a fee the server sends as empty or "0" keeps whatever text the layout
     * gives it.
     */
    TextView mTotalGuests_tv, mBooking_ID_tv, mCity_Fee_tv, mCleaning_Fee_tv, mFee_Per_Extra_Guest_tv,
            mSecurity_Deposit_tv, mTax_tv, mTotal_Payment_tv, mPay_tv;
    RecyclerView mPayment_rv;
    SharedPreferenceEditor sharedPreferenceEditor;
    private RelativeLayout mParent_layout;

    /**
     * Booking id from the arguments; it stays null when the "id" argument is missing or empty. It
     * is used both in the details URL and as the payment's booking_id.
     */
    String mId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_details, container, false);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());
        mParent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        ImageView mBack_iv = (ImageView) view.findViewById(R.id.iv_back);
        mTotalGuests_tv = (TextView) view.findViewById(R.id.tv_total_guests);
        mBooking_ID_tv = (TextView) view.findViewById(R.id.tv_booking_id);
        mCity_Fee_tv = (TextView) view.findViewById(R.id.tv_city_fee);
        mCleaning_Fee_tv = (TextView) view.findViewById(R.id.tv_cleaning_fee);
        mFee_Per_Extra_Guest_tv = (TextView) view.findViewById(R.id.tv_fee_per_extra_guest);
        mSecurity_Deposit_tv = (TextView) view.findViewById(R.id.tv_security_deposit);
        mTax_tv = (TextView) view.findViewById(R.id.tv_tax);
        mTotal_Payment_tv = (TextView) view.findViewById(R.id.tv_total_payment);
        mPayment_rv = (RecyclerView) view.findViewById(R.id.rv_payment);
        mPay_tv = (TextView) view.findViewById(R.id.tv_pay);

        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle.
        if (!TextUtils.isEmpty(getArguments().getString("id"))) {
            mId = getArguments().getString("id");
        }

        // Static flag on another activity, read once here; changing it later does not update a
        // screen that is already open.
        if (MyTripsDescActivity.FOR_PAYMENT){
            mPay_tv.setVisibility(View.VISIBLE);
        } else {
            mPay_tv.setVisibility(View.GONE);
        }

        mBack_iv.setOnClickListener(this);
        mPay_tv.setOnClickListener(this);

        // Being offline on open only shows a snackbar; nothing retries when the connection
        // returns.
        if (CommonFunctions.isOnline(getActivity())) {
            getBookingDetails();
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
        }

        return view;
    }

    /**
     * Sends a GET to BOOKING_DETAILS with the id appended to the path, using the same client id
     * and stored auth headers as the payment call.
     */
    private void getBookingDetails() {
        CommonFunctions.showProgressDialog(getActivity());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // With a null id, string concatenation appends the text "null".
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.BOOKING_DETAILS + mId;
        Log.e("Nortezo", "getBookingDetails: " + mUrl);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                try {
                    Log.e("Nortezo", "getBookingDetails: " + response);

                    JSONObject mResponse_Obj = new JSONObject(response);
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {

                        // optJSONObject yields null when "data" is missing or is not an object.
                        JSONObject mData_Obj = mResponse_Obj.optJSONObject("data");

                        // Each fee is copied only if its text is neither "" nor "0", and optString
                        // turns a missing key into "". Example: "city_fee": "0" is skipped and the
                        // view keeps its layout text, while "city_fee": "0.00" is shown as is.
                        if (!mData_Obj.optString("total_guests").equalsIgnoreCase("") && !mData_Obj.optString("total_guests").equalsIgnoreCase("0")) {
                            mTotalGuests_tv.setText(mData_Obj.optString("total_guests"));
                        }
                        if (!mData_Obj.optString("booking_id").equalsIgnoreCase("") && !mData_Obj.optString("booking_id").equalsIgnoreCase("0")) {
                            mBooking_ID_tv.setText(mData_Obj.optString("booking_id"));
                        }
                        if (!mData_Obj.optString("city_fee").equalsIgnoreCase("") && !mData_Obj.optString("city_fee").equalsIgnoreCase("0")) {
                            mCity_Fee_tv.setText(mData_Obj.optString("city_fee"));
                        }
                        if (!mData_Obj.optString("cleaning_fee").equalsIgnoreCase("") && !mData_Obj.optString("cleaning_fee").equalsIgnoreCase("0")) {
                            mCleaning_Fee_tv.setText(mData_Obj.optString("cleaning_fee"));
                        }
                        if (!mData_Obj.optString("price_per_extra_guest").equalsIgnoreCase("") && !mData_Obj.optString("price_per_extra_guest").equalsIgnoreCase("0")) {
                            mFee_Per_Extra_Guest_tv.setText(mData_Obj.optString("price_per_extra_guest"));
                        }
                        if (!mData_Obj.optString("security_deposit").equalsIgnoreCase("") && !mData_Obj.optString("security_deposit").equalsIgnoreCase("0")) {
                            mSecurity_Deposit_tv.setText(mData_Obj.optString("security_deposit"));
                        }
                        if (!mData_Obj.optString("tax_amount").equalsIgnoreCase("") && !mData_Obj.optString("tax_amount").equalsIgnoreCase("0")) {
                            mTax_tv.setText(mData_Obj.optString("tax_amount"));
                        }
                        if (!mData_Obj.optString("total_amount").equalsIgnoreCase("") && !mData_Obj.optString("total_amount").equalsIgnoreCase("0")) {
                            mTotal_Payment_tv.setText(mData_Obj.optString("total_amount"));
                        }

                        // On success the dialog is removed only after every view has been filled.
                        CommonFunctions.removeProgressDialog();
                    } else {
                        CommonFunctions.removeProgressDialog();
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        // The error text comes from "error_message"; if that key is absent,
                        // optString gives "" and the snackbar is empty.
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, getActivity());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Nortezo", "Exception: " + e.getMessage());
                    CommonFunctions.removeProgressDialog();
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
     * Back pops the fragment stack only when it has an entry; pay needs the button to be visible
     * and a connection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.tv_pay:
                // Repeats the FOR_PAYMENT decision made in onCreateView, since the button's
                // visibility reflects it.
                if (mPay_tv.getVisibility() == View.VISIBLE){
                    if (CommonFunctions.isOnline(getActivity())) {
                        payment();
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
                    }
                }
                break;
        }
    }

    /**
     * Posts only the booking id, with the stored auth id and token in headers; the server's reply
     * decides whether the trip list opens.
     */
    private void payment() {
        CommonFunctions.showProgressDialog(getActivity());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.PAYMENT;
        Log.e("Nortezo", "payment: " + mUrl);

        RequestParams params = new RequestParams();
        params.put("booking_id", mId);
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
                    // Unlike the details call, this reply counts as paid only when status reads
                    // "true", ignoring case.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("true")) {

                        CommonFunctions.removeProgressDialog();
                        CommonFunctions.snack_bar(mParent_layout, "Payment Done Successfully", Snackbar.LENGTH_SHORT, getActivity());

                        Intent intent = new Intent(getActivity(), MytripsActivity.class);
                        startActivity(intent);
                        // finishAffinity closes this activity and the ones below it in the same
                        // task that share its affinity, so back from the trip list does not return
                        // to the booking screens.
                        getActivity().finishAffinity();
                    } else {
                        // Any other status only removes the dialog; no message is shown.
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
                // Network failures and replies with a status of 300 or more are logged and the
                // dialog is removed, with no message to the user.
                Log.e("Nortezo", "onFailure: " + error.getMessage());
                CommonFunctions.removeProgressDialog();
            }
        });
    }
}
