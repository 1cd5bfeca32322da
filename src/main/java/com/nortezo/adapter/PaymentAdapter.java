/*
 * Lists the user's saved payment methods and lets each row be made the default or deleted on the
 * server. onBindViewHolder shows a PayPal email or an account number and a default label, then
 * wires the label and the delete icon to GET requests. Each request is built from CommonFunctions
 * URL parts and carries stored auth headers. A progress dialog shows while a request runs, and
 * each handled outcome removes it. On a SUCCESS reply the adapter reorders or removes the entry in
 * the list it shares with PaymentActivity, refreshes the rows and calls the activity's
 * getPaymentMethod; other replies show the server's error_message in a snack bar.
 */
package com.nortezo.adapter;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.Interface.ItemClickListener;
import com.nortezo.R;
import com.nortezo.activities.PaymentActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.PaymentModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * THIS Adapter is used to show Payment details
 */

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.MyViewHolder> {
    /**
     * The list shared with PaymentActivity, not a copy. Index 0 is the slot a new default is moved
     * to.
     */
    private ArrayList<PaymentModelClass> mList;
    /**
     * Typed as PaymentActivity rather than Context because the handlers call its getPaymentMethod
     * and use its mParent_layout for snack bars.
     */
    private PaymentActivity mContext;
    /**
     * Source of the authId and authToken header values. The token is read under the lowercase key
     * "authtoken".
     */
    private SharedPreferenceEditor sharedPreferenceEditor;

    public PaymentAdapter(PaymentActivity paymentActivity, ArrayList<PaymentModelClass> mAllPaymentList) {
        mContext = paymentActivity;
        this.mList = mAllPaymentList;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // An empty PayPal email means the account number is shown: an email of "" shows the
        // account number, while any non-empty email is shown in its place.
        if (mList.get(position).getmPayPalEmail().equalsIgnoreCase("")) {
            holder.mTv_Account_Number.setText(mList.get(position).getmAccountNumber());
        } else {
            holder.mTv_Account_Number.setText(mList.get(position).getmPayPalEmail());
        }

        // Status 1 marks the default method and 0 any other. Any other value leaves the label's
        // previous text in place.
        if (mList.get(position).getmStatus() == 1) {
            holder.mTv_Default.setText("Default");
        } else if (mList.get(position).getmStatus() == 0) {
            holder.mTv_Default.setText("Make Default");
        }

        // The make-default call is attached only when the label offers it, and removed otherwise,
        // so tapping the current default does nothing, even on a holder recycled from another row.
        if (holder.mTv_Default.getText().toString().equalsIgnoreCase("Make Default")) {
            holder.mTv_Default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays up until one of the response callbacks below removes it.
                    CommonFunctions.showProgressDialog(mContext);
                    AsyncHttpClient client = new AsyncHttpClient();
                    // The timeout is in milliseconds, so 60000 is one minute.
                    client.setTimeout(60000);
                    // The target method's id is appended to the make-default path, for example
                    // BASEURL + MAKE_DEFAULT + "12".
                    String mUrl = CommonFunctions.BASEURL + CommonFunctions.MAKE_DEFAULT + mList.get(position).getmID();
                    client.addHeader("clientId", "YOUR_CLIENT_ID");
                    client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
                    client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
                    client.get(mUrl, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response = new String(responseBody);
                            try {
                                JSONObject mResponseObj = new JSONObject(response);
                                if (mResponseObj.optString("status").equalsIgnoreCase("SUCCESS")) {
                                    // The new default moves to the top by swapping with row 0: for
                                    // [A, B, C], a tap on C at position 2 gives [C, B, A]. The
                                    // move is signalled first, then every row rebinds so each
                                    // label and each captured position match the reordered list.
                                    Collections.swap(mList, position, 0);
                                    notifyItemMoved(position, 0);
                                    notifyDataSetChanged();
                                    CommonFunctions.removeProgressDialog();
                                    // The activity is called back only after the dialog has been
                                    // removed.
                                    mContext.getPaymentMethod();
                                } else {
                                    CommonFunctions.removeProgressDialog();
                                    String mErrorMessage = mResponseObj.optString("error_message");
                                    // Failures the server reports show its error_message.
                                    // Transport failures in onFailure are only logged, with
                                    // nothing shown to the user.
                                    CommonFunctions.snack_bar(mContext.mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, mContext);
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON still clears the dialog, so the
                                // screen is not left blocked behind it.
                                CommonFunctions.removeProgressDialog();
                                e.printStackTrace();
                                Log.i("Keepers", "Exception: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            CommonFunctions.removeProgressDialog();
                            Log.i("Keepers", "onFailure: " + error.getMessage());
                        }
                    });

                }
            });
        } else {
            holder.mTv_Default.setOnClickListener(null);
        }

        // Delete is wired on every bind, whatever the row's default status.
        holder.mIv_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFunctions.showProgressDialog(mContext);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(60000);
                // Delete reuses the make-default path, with the id and then the DELETE suffix
                // appended.
                String mUrl = CommonFunctions.BASEURL + CommonFunctions.MAKE_DEFAULT + mList.get(position).getmID() + CommonFunctions.DELETE;
                client.addHeader("clientId", "YOUR_CLIENT_ID");
                client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
                client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
                client.get(mUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        try {
                            JSONObject mResponseObj = new JSONObject(response);
                            if (mResponseObj.optString("status").equalsIgnoreCase("SUCCESS")) {
                                // removeItem drops the entry from the shared list before the
                                // activity is called back.
                                removeItem(position);
                                CommonFunctions.removeProgressDialog();
                                mContext.getPaymentMethod();
                            } else {
                                CommonFunctions.removeProgressDialog();
                                String mErrorMessage = mResponseObj.optString("error_message");
                                CommonFunctions.snack_bar(mContext.mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, mContext);
                            }
                        } catch (JSONException e) {
                            CommonFunctions.removeProgressDialog();
                            e.printStackTrace();
                            Log.i("Keepers", "Exception: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CommonFunctions.removeProgressDialog();
                        Log.i("Keepers", "onFailure: " + error.getMessage());
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Removes the entry and signals the removal, then rebinds all rows. Each row's listeners
     * captured its index at bind time, and the indexes after the removed one shift down by one:
     * deleting position 1 of four rows turns the old row 3 into row 2.
     */
    private void removeItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Holds one payment row's views. Taps are handled by listeners set on the label and the delete
     * icon, not on the row itself.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_Account_Number, mTv_Default;
        private ItemClickListener mItemClickListener;
        ImageView mIv_Delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIv_Delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            mTv_Account_Number = (TextView) itemView.findViewById(R.id.tv_account_number);
            mTv_Default = (TextView) itemView.findViewById(R.id.tv_default);
        }

    }
}
