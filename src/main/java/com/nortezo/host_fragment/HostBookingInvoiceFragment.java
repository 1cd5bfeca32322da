/*
 * Shows a host one booking's figures in editable fields and posts the edited figures back to the
 * server as an invoice. onCreateView takes the booking id from the fragment arguments and, when
 * online, calls get_property_details, which fills the date label and fields from the server and
 * hides the city and cleaning fee rows when their fee is "0". The send button runs getValidated,
 * which calls post_invoice_data only after the required fields are non-empty; a successful post
 * pops the back stack. mStart_date and mEnd_date are set by the fetch and sent back unchanged as
 * check_in and check_out, so the user cannot change the invoice dates.
 */
package com.nortezo.host_fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class HostBookingInvoiceFragment extends Fragment implements View.OnClickListener {
    private EditText mCity_fee_tv;
    private EditText mCleaning_fee_tv;
    private EditText mRoom_cost_tv;
    private EditText mGuests_tv;
    private EditText mExtra_guests_cost_tv;
    private EditText mTotal_tv;
    private RelativeLayout mParent_layout;
    private static final String TAG = "Keepers";
    /**
     * Stays "" when the argument is absent or empty; the fetch then asks for "id=" and the post
     * sends an empty booking_id.
     */
    private String mBooking_id = "";
    TextView mBooking_dates_tv;
    SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Raw yyyy-MM-dd strings from the fetch response, not the formatted label text; both stay ""
     * until a fetch succeeds.
     */
    private String mStart_date = "";
    private String mEnd_date = "";

    /**
     * Each fee has a title, an input and a separate view, and all three are shown or hidden
     * together; getValidated reads only the input's visibility to decide whether that fee is
     * required.
     */
    private View mCity_view;
    private View mCleaning_view;
    private TextView mCity_title;
    private TextView mCleaning_title;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_invoice, container, false);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());
        mParent_layout = view.findViewById(R.id.parent_layout);
        ImageView mBack_iv = view.findViewById(R.id.iv_back);
        mBooking_dates_tv = view.findViewById(R.id.tv_booking_dates);
        mCity_fee_tv = view.findViewById(R.id.tv_city_fee);
        mCleaning_fee_tv = view.findViewById(R.id.tv_cleaning_fee);
        mRoom_cost_tv = view.findViewById(R.id.tv_room_cost);
        mGuests_tv = view.findViewById(R.id.tv_guests);
        mExtra_guests_cost_tv = view.findViewById(R.id.tv_extra_guests_cost);
        mTotal_tv = view.findViewById(R.id.tv_total);
        TextView mSend_issue_invoice_tv = view.findViewById(R.id.tv_send_issue_invoice);

        mCity_title = view.findViewById(R.id.tv_city_title);
        mCleaning_title = view.findViewById(R.id.tv_cleaning_title);

        mCity_view = view.findViewById(R.id.city_view);
        mCleaning_view = view.findViewById(R.id.cleaning_view);

        mBack_iv.setOnClickListener(this);
        mSend_issue_invoice_tv.setOnClickListener(this);
        // The total holds the server's total_amount and can't be typed into; nothing here
        // recomputes it when the other fields are edited.
        mTotal_tv.setEnabled(false);

        if (!TextUtils.isEmpty(getArguments().getString("booking_id"))) {
            mBooking_id = getArguments().getString("booking_id");
        }
        // Offline, no request is made and every field keeps its inflated content, so a later send
        // may post empty dates.
        if (CommonFunctions.isOnline(getActivity())) {
            get_property_details();
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // With an empty back stack the back icon does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.tv_send_issue_invoice:
                getValidated();
                break;
        }
    }

    /**
     * The progress dialog opened here is removed on every outcome: a "true" status, any other
     * status, an exception while parsing, or a network failure.
     */
    private void get_property_details() {
        CommonFunctions.showProgressDialog(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + "owner/booking-details";
        StringBuilder sburl = new StringBuilder();
        sburl.append(mUrl);
        sburl.append("?");
        // For booking id 42 the URL becomes BASEURL + "owner/booking-details?id=42".
        sburl.append("id=" + mBooking_id);

        mUrl = sburl.toString();
        Log.e(TAG, "get_property_details: " + mUrl);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // Both auth values come from shared preferences under the keys "authId" and "authtoken";
        // post_invoice_data sends the same three headers.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e(TAG, "get_property_details: " + response);
                try {
                    JSONObject mObject = new JSONObject(response);
                    String mStatus = mObject.optString("status");
                    // The status check ignores case here, so "TRUE" also passes, while
                    // post_invoice_data uses a case-sensitive equals.
                    if (mStatus.equalsIgnoreCase("true")) {
                        CommonFunctions.removeProgressDialog();
                        JSONObject mData_object = mObject.optJSONObject("data");

                        mStart_date = mData_object.optString("start_date");
                        mEnd_date = mData_object.optString("end_date");

                        // A start or end date not in yyyy-MM-dd form throws ParseException before
                        // any view is set, so the catch below leaves the whole screen empty.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Date mCheck_in_date = simpleDateFormat.parse(mStart_date);
                        // DateFormat.format returns a CharSequence, hence the casts; "dd" is the
                        // two-digit day, "MMM" the short month name and "E" the short weekday
                        // name.
                        String in_date = (String) DateFormat.format("dd", mCheck_in_date);
                        String in_monthString = (String) DateFormat.format("MMM", mCheck_in_date);
                        String in_day = (String) DateFormat.format("E", mCheck_in_date);

                        Date mCheck_out_date = simpleDateFormat.parse(mEnd_date);
                        String out_date = (String) DateFormat.format("dd", mCheck_out_date);
                        String out_monthString = (String) DateFormat.format("MMM", mCheck_out_date);
                        String out_day = (String) DateFormat.format("E", mCheck_out_date);

                        // The label takes the form "<weekday>, <month> <day> to <weekday>, <month>
                        // <day>", with each part from the patterns above.
                        mBooking_dates_tv.setText(in_day.concat(", ").concat(in_monthString).concat(" ").
                                concat(in_date).concat(" to ").concat(out_day).
                                concat(", ").concat(out_monthString).concat(" ").concat(out_date));

                        // Only the exact string "0" hides the row; a missing key gives "" and
                        // "0.00" is not "0", so both leave the row visible, and an empty visible
                        // fee then blocks the send in getValidated.
                        if (!mData_object.optString("city_fee").equalsIgnoreCase("0")) {
                            mCity_title.setVisibility(View.VISIBLE);
                            mCity_fee_tv.setVisibility(View.VISIBLE);
                            mCity_view.setVisibility(View.VISIBLE);
                            mCity_fee_tv.setText(mData_object.optString("city_fee"));
                        } else {
                            mCity_title.setVisibility(View.GONE);
                            mCity_fee_tv.setVisibility(View.GONE);
                            mCity_view.setVisibility(View.GONE);
                        }


                        if (!mData_object.optString("cleaning_fee").equalsIgnoreCase("0")) {
                            mCleaning_title.setVisibility(View.VISIBLE);
                            mCleaning_fee_tv.setVisibility(View.VISIBLE);
                            mCleaning_view.setVisibility(View.VISIBLE);
                            mCleaning_fee_tv.setText(mData_object.optString("cleaning_fee"));
                        } else {
                            mCleaning_title.setVisibility(View.GONE);
                            mCleaning_fee_tv.setVisibility(View.GONE);
                            mCleaning_view.setVisibility(View.GONE);
                        }
                        // These four fields are filled unconditionally; any missing key yields ""
                        // through optString.
                        mRoom_cost_tv.setText(mData_object.optString("price_per_night"));
                        mGuests_tv.setText(mData_object.optString("total_guests"));
                        mExtra_guests_cost_tv.setText(mData_object.optString("price_per_extra_guest"));
                        mTotal_tv.setText(mData_object.optString("total_amount"));

                    } else {
                        // A non-true status only closes the dialog; the user sees no message and
                        // the fields stay as inflated.
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (Exception e) {
                    // By this point some views may already have been updated, since the exception
                    // can come from any step after the JSON parse.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers network errors and the 30-second timeout; the failure is only logged and
                // the user sees no message.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });

    }

    /**
     * Fields are checked top to bottom, and the first empty one stops the check with its own
     * message; a fee row hidden for a fee of "0" is not required. Only emptiness is tested, not
     * whether the text is a number. The network check runs only after all six fields pass.
     */
    private void getValidated() {
        if (mCity_fee_tv.getVisibility() == View.VISIBLE && mCity_fee_tv.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter City Fee", Snackbar.LENGTH_SHORT, getActivity());
        } else if (mCleaning_fee_tv.getVisibility() == View.VISIBLE && mCleaning_fee_tv.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Cleaning Fee", Snackbar.LENGTH_SHORT, getActivity());
        } else if (mRoom_cost_tv.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Room Cost", Snackbar.LENGTH_SHORT, getActivity());
        } else if (mGuests_tv.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter number of Guests", Snackbar.LENGTH_SHORT, getActivity());
        } else if (mExtra_guests_cost_tv.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Cost for Extra Guest", Snackbar.LENGTH_SHORT, getActivity());
        } else if (mTotal_tv.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Enter Total Amount", Snackbar.LENGTH_SHORT, getActivity());
        } else {
            // Connectivity is checked only after validation passes, so the field messages appear
            // even offline.
            if (CommonFunctions.isOnline(getActivity())) {
                post_invoice_data();
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());
            }
        }
    }

    /**
     * Sends the form to BASEURL + REQUEST_FARE with the same auth headers as the fetch. Hidden fee
     * inputs are still sent with whatever text they hold.
     */
    private void post_invoice_data() {
        CommonFunctions.showProgressDialog(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.REQUEST_FARE;
        Log.e(TAG, "post_invoice_data: " + mUrl);
        RequestParams params = new RequestParams();
        params.put("booking_id", mBooking_id);
        params.put("price_per_night", mRoom_cost_tv.getText().toString());
        params.put("price_per_extra_guest", mExtra_guests_cost_tv.getText().toString());
        params.put("total", mTotal_tv.getText().toString());
        // These are the unformatted dates from the fetch, not the text of the date label.
        params.put("check_in", mStart_date);
        params.put("check_out", mEnd_date);
        params.put("guest_count", mGuests_tv.getText().toString());
        params.put("cleaning_fee", mCleaning_fee_tv.getText().toString());
        params.put("city_fee", mCity_fee_tv.getText().toString());

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e(TAG, "post_invoice_data: " + response);
                try {
                    JSONObject mObject = new JSONObject(response);
                    // Only the exact lowercase "true" counts as success here.
                    if (mObject.optString("status").equals("true")) {
                        CommonFunctions.removeProgressDialog();
                        CommonFunctions.snack_bar(mParent_layout, "Invoice Sent Successfully", Snackbar.LENGTH_SHORT, getActivity());
                        // The snackbar is attached to this fragment's layout, which is then
                        // popped, so the message may be cut short.
                        if (getFragmentManager().getBackStackEntryCount() != 0) {
                            getFragmentManager().popBackStack();
                        }
                    } else {
                        // On a non-true status the screen stays open with its values, so the user
                        // can press send again.
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures, including the 30-second timeout, are only logged, and the screen keeps
                // its values.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });

    }
}
