/*
 * Lists the user's saved payment methods, fetched from the server with a GET, in a RecyclerView,
 * or shows a no-data label when none come back. onCreate starts the fetch once, and only when a
 * connection is present. The success handler builds one model per JSON entry into mList and binds
 * a fresh adapter. The back arrow, the system back key and the add button each start another
 * screen and finish this one, so this screen never stays beneath them.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.PaymentAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.PaymentModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    public RelativeLayout mParent_layout;
    RecyclerView mPayment_rv;
    TextView mNoData_tv;
    /**
     * Backing list for the adapter; getPaymentMethod clears it first so that repeated fetches do
     * not duplicate rows.
     */
    private ArrayList<PaymentModelClass> mList = new ArrayList<PaymentModelClass>();
    private SharedPreferenceEditor sharedPreferenceEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        // Only the add button uses this font.
        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-black.ttf");

        mParent_layout = findViewById(R.id.parent_layout);
        ImageView mBack_iv = findViewById(R.id.iv_back);
        mPayment_rv = findViewById(R.id.rv_payment);
        mNoData_tv = findViewById(R.id.tv_no_data);
        Button mAddPayment_btn = findViewById(R.id.btn_add_payment);
        mAddPayment_btn.setTypeface(mBoldTypeface);


        mBack_iv.setOnClickListener(this);
        mAddPayment_btn.setOnClickListener(this);

        // When offline, this class starts no later fetch, so only the snackbar appears.
        if (CommonFunctions.isOnline(PaymentActivity.this)) {
            getPaymentMethod();
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, PaymentActivity.this);

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back opens a new home screen rather than returning to the previous one, matching
                // onBackPressed.
                Intent intent = new Intent(PaymentActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_add_payment:
                Intent mAddPaymentIntent = new Intent(PaymentActivity.this, AddPaymentActivity.class);
                startActivity(mAddPaymentIntent);
                // Finishing here means this list is not kept behind the add screen.
                finish();
                break;
        }
    }

    public void getPaymentMethod() {
        mList.clear();
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // Sets a 60-second timeout, twice the one used by the OTP screen's calls.
        client.setTimeout(60 * 1000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.PAYMENT_METHOD;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // Sends the same three auth headers as the OTP calls, with the token again read under the
        // lowercase key "authtoken".
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                Log.i("Keepers", "onSuccess: " + response);
                try {
                    JSONObject mResponseObj = new JSONObject(response);
                    // Any status other than SUCCESS, including a missing one, shows error_message
                    // and leaves the list views unchanged.
                    if (mResponseObj.optString("status").equalsIgnoreCase("SUCCESS")) {
                        JSONArray mDataArr = mResponseObj.optJSONArray("data");
                        // An empty or missing array hides the list and shows the no-data view.
                        if (mDataArr != null && mDataArr.length() > 0) {
                            mNoData_tv.setVisibility(View.GONE);
                            mPayment_rv.setVisibility(View.VISIBLE);

                            for (int i1 = 0; i1 < mDataArr.length(); i1++) {
                                JSONObject mDataObj = mDataArr.optJSONObject(i1);
                                PaymentModelClass paymentModelClass = new PaymentModelClass();
                                paymentModelClass.setmAccountNumber(mDataObj.optString("account_number"));
                                // is_default is read as an int, and optInt gives 0 when the key is
                                // missing or not numeric.
                                paymentModelClass.setmStatus(mDataObj.optInt("is_default"));
                                paymentModelClass.setmID(mDataObj.optString("id"));
                                paymentModelClass.setmPayPalEmail(mDataObj.optString("pay_pal_email"));
                                mList.add(paymentModelClass);
                            }

                            // Each successful fetch sets a new adapter and layout manager over the
                            // shared mList.
                            PaymentAdapter mPaymentAdapter = new PaymentAdapter(PaymentActivity.this, mList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PaymentActivity.this);
                            mPayment_rv.setLayoutManager(mLayoutManager);
                            // Fixed size tells the RecyclerView that item changes will not alter
                            // its own size, so it can skip laying itself out again.
                            mPayment_rv.setHasFixedSize(true);
                            mPayment_rv.setItemAnimator(new DefaultItemAnimator());
                            mPayment_rv.setAdapter(mPaymentAdapter);
                        } else {
                            mPayment_rv.setVisibility(View.GONE);
                            mNoData_tv.setVisibility(View.VISIBLE);
                        }

                        // The dialog is removed on every path, including the catch block and
                        // onFailure below.
                        CommonFunctions.removeProgressDialog();
                    } else {
                        CommonFunctions.removeProgressDialog();
                        String mErrorMessage = mResponseObj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, PaymentActivity.this);
                    }

                } catch (JSONException e) {
                    // Malformed JSON leaves the views as they were and shows no message.
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.i("Keepers", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport failures are only logged; the user sees no snackbar.
                CommonFunctions.removeProgressDialog();
                Log.i("Keepers", "onFailure: " + throwable.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opens a new home screen instead of the default back navigation.
        Intent intent = new Intent(PaymentActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();

    }
}
