/*
 * Binds the fare lines of the payment breakdown layout, then parses the booking_data argument.
 * Each total is written as the stored currency code followed directly by the server's string, with
 * no spacing or rounding. Only the host earnings line is computed, using BigDecimal arithmetic on
 * three of the amounts. The back icon pops the fragment back stack.
 */
package com.nortezo.host_fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.common.SharedPreferenceEditor;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Payment breakdown screen. It shows the fares of the booking that the booking details screen
 * hands in as "booking_data" (the owner/booking-details answer as JSON text), and its only action
 * is going back.
 */
public class HostPaymentBreakdownFragment extends Fragment implements View.OnClickListener {

    TextView mPrice_Into_Nights_tv;
    TextView mCleaning_Fee_Per_Guest_tv;
    TextView mSecurity_Deposit_Fee_tv;
    TextView mTax_Percentage_Fee_tv;
    TextView mUser_Payment_Fee_tv;
    TextView mHost_Earn_Amount_tv;
    TextView Total_Cleaning_Fee_tv;
    TextView mExtra_Fee_Per_Guest_tv;
    TextView mCity_Fee_Per_Guest;
    TextView mTotal_City_Fee_tv;
    TextView mTotal_Extra_Guest_Fee_tv;
    TextView mService_Percentage_Fee_tv;
    TextView mTotal_Nights_Fee_tv;
    TextView mService_Total_Fee_tv;
    TextView mTax_Total_Fee_tv;

    public HostPaymentBreakdownFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment's view must be.
        View view = inflater.inflate(R.layout.fragment_host_payment_breakdown, container, false);


        ImageView mBack_iv = view.findViewById(R.id.iv_back);

        mPrice_Into_Nights_tv = view.findViewById(R.id.tv_day_price_into_nights);

        TextView mInfo_tv = view.findViewById(R.id.tv_info);

        mTotal_Nights_Fee_tv = view.findViewById(R.id.tv_total_nights_fee);

        mCleaning_Fee_Per_Guest_tv = view.findViewById(R.id.tv_cleaning_fee_per_guest);
        Total_Cleaning_Fee_tv = view.findViewById(R.id.tv_total_cleaning_fee);
        mCity_Fee_Per_Guest = view.findViewById(R.id.tv_city_fee_per_guest);
        mTotal_City_Fee_tv = view.findViewById(R.id.tv_total_city_fee);
        mExtra_Fee_Per_Guest_tv = view.findViewById(R.id.tv_extra_fee_per_guest);
        mTotal_Extra_Guest_Fee_tv = view.findViewById(R.id.tv_total_extra_guest_fee);

        mSecurity_Deposit_Fee_tv = view.findViewById(R.id.tv_security_deposit_fee);
        mService_Percentage_Fee_tv = view.findViewById(R.id.tv_service_percentage_fee);
        mService_Total_Fee_tv = view.findViewById(R.id.tv_service_total_fee);
        mTax_Percentage_Fee_tv = view.findViewById(R.id.tv_tax_percentage_fee);
        mTax_Total_Fee_tv = view.findViewById(R.id.tv_tax_total_fee);
        mUser_Payment_Fee_tv = view.findViewById(R.id.tv_user_payment_fee);
        mHost_Earn_Amount_tv = view.findViewById(R.id.tv_host_earn_amount);


        // Back is the only view wired to onClick.
        mBack_iv.setOnClickListener(this);

        try {
            // If no arguments bundle was set, getArguments() returns null and this line throws a
            // NullPointerException, which the JSONException catch does not cover.
            JSONObject mData = new JSONObject(getArguments().getString("booking_data"));
            // The code is prefixed with no separator, so a code "$" and a calc_price "250.00"
            // display as "$250.00".
            String mCurrencyCode = SharedPreferenceEditor.getInstance(getActivity()).getData("currency_code");
            // optString returns an empty string for a missing key, so an absent fare shows the
            // currency code alone.
            mTotal_Nights_Fee_tv.setText(mCurrencyCode.concat(mData.optString("calc_price")));
            Total_Cleaning_Fee_tv.setText(mCurrencyCode.concat(mData.optString("cleaning_fare")));
            mTotal_City_Fee_tv.setText(mCurrencyCode.concat(mData.optString("city_fare")));
            mTotal_Extra_Guest_Fee_tv.setText(mCurrencyCode.concat(mData.optString("extra_guest_fare")));
            mSecurity_Deposit_Fee_tv.setText(mCurrencyCode.concat(mData.optString("security_deposit")));
            mService_Total_Fee_tv.setText(mCurrencyCode.concat(mData.optString("service_amount")));
            mTax_Total_Fee_tv.setText(mCurrencyCode.concat(mData.optString("tax_amount")));
            // total_amount also starts the earnings calculation below. Total 120.50 minus service
            // 10.25 minus tax 5.00 gives 105.25. Total 100.00 minus 10.00 minus 0.00 gives 90.00,
            // which stripTrailingZeros turns into 9E+1 and toPlainString prints as "90". All three
            // values must be numeric strings: an empty or non-numeric one makes BigDecimal throw
            // NumberFormatException, which this catch does not handle.
            mUser_Payment_Fee_tv.setText(mCurrencyCode.concat(mData.optString("total_amount")));
            // The host earns the guest's total less the service fee and tax.
            mHost_Earn_Amount_tv.setText(mCurrencyCode.concat(new BigDecimal(mData.optString("total_amount"))
                    .subtract(new BigDecimal(mData.optString("service_amount")))
                    .subtract(new BigDecimal(mData.optString("tax_amount"))).stripTrailingZeros().toPlainString()));
        } catch (JSONException e) {
            // Before the booking has loaded there is nothing to show: the lines keep their 0.00.
            e.printStackTrace();
        }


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
        }
    }
}
