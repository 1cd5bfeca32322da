/*
 * Shows a booking's price breakdown by reading values already stored through
 * SharedPreferenceEditor and writing them into the layout's text views, each prefixed with the
 * stored currency code. onCreate fills every view in one pass, and the only values it works out
 * are the night count and the extra-guest cost. Tapping the weekend or service label opens a
 * dialog built by one of the two serviceDialog overloads. The shared mDialog field lets onClick
 * dismiss that dialog when its close icon is tapped. Stored values are joined as plain strings, so
 * their stored formatting is exactly what the user sees.
 */
package com.nortezo.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.common.SharedPreferenceEditor;

import java.math.BigDecimal;

public class PaymentDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferenceEditor sharedPreferenceEditor;
    private String mCurrencyCode;
    /**
     * Holds the most recently opened dialog. Each serviceDialog call replaces it, and the iv_close
     * case in onClick reads it, so it is set only once a dialog has been shown.
     */
    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        ImageView mIv_Back = findViewById(R.id.iv_back);
        TextView mTv_DueAmount = findViewById(R.id.tv_dueAmount);
        TextView mTv_AmountAndNights = findViewById(R.id.tv_amountAndNights);
        TextView mTv_TotalAmount_Nights = findViewById(R.id.tv_amount_nights);
        TextView mTv_Weekend = findViewById(R.id.tv_weekend);
        TextView mTv_TaxAmount = findViewById(R.id.tv_taxAmount);
        TextView mTv_ServiceFee_Title = findViewById(R.id.tv_service_fee_title);
        TextView mTv_ServiceFee = findViewById(R.id.tv_service_fee);
        TextView mTv_Total_Amount = findViewById(R.id.tv_total_amount);
        TextView mTv_First_PaymentAmount = findViewById(R.id.tv_first_payAmount);
        TextView mTv_Service = findViewById(R.id.tv_service);
        TextView mTv_City_Fee_Title = findViewById(R.id.tv_city_fee_title);
        TextView mTv_City_Fee = findViewById(R.id.tv_city_fee);
        TextView mTv_Cleaning_Fee_Title = findViewById(R.id.tv_cleaning_fee_title);
        TextView mTv_Cleaning_Fee = findViewById(R.id.tv_cleaning_fee);
        TextView mTv_No_Of_Guests = findViewById(R.id.tv_no_of_guests);
        TextView mTv_Fee_Per_Extra_Guest = findViewById(R.id.tv_fee_per_extra_guest);
        TextView mTv_Security_Deposit = findViewById(R.id.tv_security_deposit);
        LinearLayout mLayout_Extra_Guests = findViewById(R.id.ll_extra_guests);

        // The weekend label, which is the tap target for the weekend-price dialog, is hidden only
        // when the stored "week_end_days" value equals "0"; any other value shows it.
        if (sharedPreferenceEditor.getData("week_end_days").equalsIgnoreCase("0")) {
            mTv_Weekend.setVisibility(View.GONE);
        } else {
            mTv_Weekend.setVisibility(View.VISIBLE);
        }

        mIv_Back.setOnClickListener(this);
        mTv_Service.setOnClickListener(this);
        mTv_Weekend.setOnClickListener(this);

        // The currency code is joined to every amount below by plain concatenation, so a code of
        // "$" and a stored "120" display as "$120" with no spacing or number formatting.
        mCurrencyCode = sharedPreferenceEditor.getData("currency_code");

        mTv_DueAmount.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("initial_pay")));

        // Nights are the stored day count minus one, so a 3-day stay gives 2 nights.
        // Integer.parseInt throws if the stored value is not an integer string.
        int mTotal_Nights = (Integer.parseInt(sharedPreferenceEditor.getData("total_days")) - 1);

        // One night takes the singular label and more than one the plural, so fare 100 for 2
        // nights reads "100 x 2 Nights" after the currency code. For zero or fewer nights neither
        // branch runs, and the view keeps its layout text.
        if (mTotal_Nights == 1) {
            mTv_AmountAndNights.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("single_day_fare")).concat(" x ")
                    .concat(String.valueOf(mTotal_Nights)).concat(" Night"));
        } else if (mTotal_Nights > 1) {
            mTv_AmountAndNights.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("single_day_fare"))
                    .concat(" x ").concat(String.valueOf(mTotal_Nights)).concat(" Nights"));
        }

        // City Fee
        mTv_City_Fee_Title.setText(getResources().getString(R.string.city_fee).concat(" (").concat(mCurrencyCode.concat(sharedPreferenceEditor.getData("city_fee"))
                .concat(" ").concat(sharedPreferenceEditor.getData("city_fee_type"))).concat(")"));
        // The title above shows the "city_fee" rate and its type in brackets, while this line
        // shows the separate "city_fare" amount. Cleaning uses the same split of rate in the title
        // and amount in the value.
        mTv_City_Fee.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("city_fare")));

        // Cleaning Fee
        mTv_Cleaning_Fee_Title.setText(getResources().getString(R.string.cleaning_fee).concat(" (").concat(mCurrencyCode.concat(sharedPreferenceEditor.getData("cleaning_fee"))
                .concat(" ").concat(sharedPreferenceEditor.getData("cleaning_fee_type"))).concat(")"));
        mTv_Cleaning_Fee.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("cleaning_fare")));

        mTv_TaxAmount.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("tax_amount")));
        mTv_Total_Amount.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("total_amount")));
        mTv_TotalAmount_Nights.setText(mCurrencyCode.concat("" +sharedPreferenceEditor.getData("final_price")));

        // Service Fee
        mTv_ServiceFee_Title.setText(getResources().getString(R.string.service_fee).concat(" (")
                .concat(sharedPreferenceEditor.getData("service_fare")).concat("%)"));
        // The title shows "service_fare" followed by "%", so that stored value is displayed as a
        // percentage. This line shows the separate "service_amount" value.
        mTv_ServiceFee.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("service_amount")));

        // The same "initial_pay" value fills both the due amount at the top and this first-payment
        // row.
        mTv_First_PaymentAmount.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("initial_pay")));

        mTv_Security_Deposit.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("security_deposit")));

        // No of Guests
        int mNum_Of_Guests = Integer.parseInt(sharedPreferenceEditor.getData("num_of_guests"));
        int mMinimum_Guests = Integer.parseInt(sharedPreferenceEditor.getData("min_guests"));

        // Extra guests are considered only when a positive minimum is stored. With a minimum of 0
        // the extra-guest layout keeps whatever visibility the layout file gives it.
        if (mMinimum_Guests > 0) {

            if (mNum_Of_Guests > mMinimum_Guests) {
                mLayout_Extra_Guests.setVisibility(View.VISIBLE);
                // For example, 5 guests with a minimum of 3 gives 2 extra guests, shown as the
                // currency code, the per-guest price, "x" and "2".
                int mExtra_Guests = (mNum_Of_Guests - mMinimum_Guests);
                mTv_No_Of_Guests.setText(mCurrencyCode.concat(sharedPreferenceEditor.getData("price_per_extra_guest"))
                        .concat("x").concat(String.valueOf(mExtra_Guests)));
                // price_per_extra_guest may have cents, so 12.5 for 2 extra guests gives 25.
                BigDecimal mExtra_Guest_Cost = new BigDecimal(sharedPreferenceEditor.getData("price_per_extra_guest")).multiply(new BigDecimal(mExtra_Guests));
                // stripTrailingZeros with toPlainString prints 25.0 as "25" and 100 as "100"
                // rather than "1E+2". Unlike the other amounts, this total is shown without the
                // currency code.
                mTv_Fee_Per_Extra_Guest.setText(mExtra_Guest_Cost.stripTrailingZeros().toPlainString());
            } else {
                mLayout_Extra_Guests.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The back icon, both labels and the dialog's close icon all share this listener, so the
        // cases are told apart by view id.
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_weekend:

                String mWeekend_Data = getResources().getString(R.string.weekend_data);

                String mWeekend_Price = sharedPreferenceEditor.getData("price_for_weekend");

                // The weekend text comes from a string resource plus the stored
                // "price_for_weekend" value, and goes through the two-argument overload.
                serviceDialog(mWeekend_Data, mWeekend_Price);
                break;

            case R.id.tv_service:

                String mService_Data = getResources().getString(R.string.data);

                serviceDialog(mService_Data);
                break;

            case R.id.iv_close:
                // The close icon exists only inside a dialog created by serviceDialog, and that
                // method sets mDialog first, so the field is set by the time this case runs.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;

        }

    }

    /**
     * Builds a cancelable dialog from dialog_service and puts mData in its content view. The close
     * icon is routed back to this activity's onClick, whose iv_close case dismisses the dialog.
     */
    private void serviceDialog(String mData) {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dialog_service);
        mDialog.setCancelable(true);
        mDialog.show();

        ImageView mIv_Close = mDialog.findViewById(R.id.iv_close);
        TextView mContent = mDialog.findViewById(R.id.tv_content);

        mContent.setText(mData);

        mIv_Close.setOnClickListener(this);
    }

    /**
     * Builds the same dialog as the one-argument version but adds a line to the text. A "$" code
     * and "150" price give the text, a newline, then "Weekend Price - $150".
     */
    private void serviceDialog(String mData, String mWeekend_Price) {

        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dialog_service);
        mDialog.setCancelable(true);
        mDialog.show();

        ImageView mIv_Close = mDialog.findViewById(R.id.iv_close);
        TextView mContent = mDialog.findViewById(R.id.tv_content);

        mContent.setText(mData.concat("\n").concat("Weekend Price - ").concat(mCurrencyCode.concat(mWeekend_Price)));

        mIv_Close.setOnClickListener(this);

    }

}
