/*
 * Lists the user's chat conversations. onCreate wires the controls and records whether the screen
 * was opened from trips through the "from_trips" extra. It fetches only when
 * CommonFunctions.isOnline reports a connection. getChatConversations requests the inbox with
 * stored auth headers and turns each result into an InboxDataModelClass, taking the name, picture
 * and date from that result's owner entries. The rows go to a new InboxAdapter along with
 * mHandle_back, which also decides whether back returns to MytripsActivity or HomeActivity.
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
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.adapter.InboxAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.model.InboxDataModelClass;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class InboxActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView mRv_Inbox;
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Rows for the adapter. They are cleared before each request, so reloads do not duplicate
     * rows.
     */
    ArrayList<InboxDataModelClass> mList = new ArrayList<>();
    private RelativeLayout mParent_layout,mExplore_Layout;
    /**
     * Stays empty unless the launching intent carries a non-empty "from_trips" extra. Any
     * non-empty value routes back navigation to MytripsActivity.
     */
    private String mHandle_back = "";
    ImageView mReload_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "lineto-circular-black.ttf");

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mReload_iv = (ImageView) findViewById(R.id.iv_reload);
        Button mExplore_btn = (Button) findViewById(R.id.btn_explore);
        mRv_Inbox = (RecyclerView) findViewById(R.id.inbox_recycler_view);
        mExplore_Layout = (RelativeLayout) findViewById(R.id.layout_explore);
        mExplore_btn.setTypeface(mBoldTypeface);

        mBack_iv.setOnClickListener(this);
        mReload_iv.setOnClickListener(this);
        mExplore_btn.setOnClickListener(this);

        if (!TextUtils.isEmpty(getIntent().getStringExtra("from_trips"))) {
            mHandle_back = getIntent().getStringExtra("from_trips");
        }

        // When offline, no request is made and the list area keeps its layout defaults. The reload
        // icon retries with the same check.
        if (CommonFunctions.isOnline(this)) {
            getChatConversations();
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Uses the same routing as onBackPressed. Both branches start a new activity and
                // finish this one.
                if (!TextUtils.isEmpty(mHandle_back)) {
                    Intent intent = new Intent(this, MytripsActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent1 = new Intent(this, HomeActivity.class);
                    startActivity(intent1);
                    finish();
                }
                break;
            case R.id.iv_reload:
                if (CommonFunctions.isOnline(this)) {
                    getChatConversations();
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, this);
                }
                break;
            case R.id.btn_explore:
                Intent explore_intent = new Intent(this, HomeActivity.class);
                startActivity(explore_intent);
                finish();
                break;
        }
    }

    /**
     * Shows a progress dialog, then sends an asynchronous GET with a 30-second timeout. clientId
     * is fixed, and the auth values come from preferences. mList is cleared before sending because
     * the callback arrives later.
     */
    private void getChatConversations() {
        CommonFunctions.showProgressDialog(this);
        mList.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_INBOX;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    // Logs the entire response body at error level on every successful HTTP reply.
                    Log.e("Nortezo", "getChatConversations: "+response );
                    JSONObject mResponse_Obj = new JSONObject(response);
                    String mStatus = mResponse_Obj.optString("status");
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {
                        // A missing "results" key gives null here, so length() throws. The outer
                        // catch then dismisses the dialog and logs.
                        JSONArray mResult_Arr = mResponse_Obj.optJSONArray("results");
                        if (mResult_Arr.length() > 0) {
                            for (int p = 0; p < mResult_Arr.length(); p++) {
                                JSONObject mRequest_Chat_Obj = mResult_Arr.optJSONObject(p);
                                // One model is created per result. Its owner fields are filled in
                                // below, and it is added to mList only if the result has owner
                                // entries.
                                InboxDataModelClass inboxDataModelClass = new InboxDataModelClass();
                                inboxDataModelClass.setmRequest_Id(mRequest_Chat_Obj.optString("id"));
                                inboxDataModelClass.setmOwner_Id(mRequest_Chat_Obj.optString("owner_id"));
                                inboxDataModelClass.setmProperty_Id(mRequest_Chat_Obj.optString("property_id"));
                                inboxDataModelClass.setmChat_Node(mRequest_Chat_Obj.optString("chat_key"));
                                inboxDataModelClass.setmMessage(mRequest_Chat_Obj.optString("message"));
                                // A missing "owner" key also gives null and ends in the outer
                                // catch. That abandons the remaining results and the adapter
                                // setup, leaving the views unchanged.
                                JSONArray mRequest_OwnerData_Arr = mRequest_Chat_Obj.optJSONArray("owner");
                                // Rows come only from owner entries, one row per result. A result
                                // whose "owner" array is empty adds no row, and switches the
                                // screen to the explore panel while no earlier result added one.
                                if (mRequest_OwnerData_Arr.length() > 0) {
                                    // Each result with owners switches the list back on, so a
                                    // later result with owners undoes an explore panel shown for
                                    // an earlier empty one.
                                    CommonFunctions.removeProgressDialog();
                                    mRv_Inbox.setVisibility(View.VISIBLE);
                                    mReload_iv.setVisibility(View.VISIBLE);
                                    mExplore_Layout.setVisibility(View.GONE);
                                    // All owner entries write to the same model, so when there are
                                    // several owners the last one's name, picture and date win.
                                    // The result still yields exactly one row.
                                    for (int k = 0; k < mRequest_OwnerData_Arr.length(); k++) {
                                        JSONObject mRequest_OwnerData_Obj = mRequest_OwnerData_Arr.optJSONObject(k);
                                        inboxDataModelClass.setmFirstName(mRequest_OwnerData_Obj.optString("first_name"));
                                        inboxDataModelClass.setmLastName(mRequest_OwnerData_Obj.optString("last_name"));
                                        inboxDataModelClass.setmProfile_Picture(mRequest_OwnerData_Obj.optString("profile_image"));
                                        // Parses the server timestamp with Locale.ENGLISH, so
                                        // parsing does not depend on the device locale.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                        try
                                        {
                                            // Shown as "MMM dd", e.g. "Jan 05"
                                            Date messageUpdatedDate = simpleDateFormat.parse(mRequest_OwnerData_Obj.optString("updated_at"));
                                            String date = (String) DateFormat.format("dd", messageUpdatedDate);
                                            String monthString = (String) DateFormat.format("MMM", messageUpdatedDate);

                                            inboxDataModelClass.setmUpdated_Date(monthString.concat(" ").concat(date));
                                        }
                                        catch (ParseException e1)
                                        {
                                            // An unparseable or missing updated_at leaves the
                                            // model's updated date unset, but the row is still
                                            // added.
                                            e1.printStackTrace();
                                        }
                                    }
                                    mList.add(inboxDataModelClass);
                                } else if (mList.isEmpty()) {
                                    // mList starts empty, so the first result always reaches this
                                    // branch or the one above it. That guarantees the dialog is
                                    // dismissed once results exist.
                                    CommonFunctions.removeProgressDialog();
                                    mRv_Inbox.setVisibility(View.GONE);
                                    mReload_iv.setVisibility(View.GONE);
                                    mExplore_Layout.setVisibility(View.VISIBLE);
                                }
                            }
                            // The adapter is attached even when no rows were added. In that case
                            // it sits behind the visible explore panel.
                            InboxAdapter mInboxAdapter = new InboxAdapter(InboxActivity.this, mList,mHandle_back);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(InboxActivity.this);
                            mRv_Inbox.setLayoutManager(mLayoutManager);
                            mRv_Inbox.setHasFixedSize(true);
                            mRv_Inbox.setItemAnimator(new DefaultItemAnimator());
                            mRv_Inbox.setAdapter(mInboxAdapter);
                        } else {
                            // Empty results switch to the explore panel without a snackbar.
                            CommonFunctions.removeProgressDialog();
                            mRv_Inbox.setVisibility(View.GONE);
                            mReload_iv.setVisibility(View.GONE);
                            mExplore_Layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        CommonFunctions.removeProgressDialog();
                        mRv_Inbox.setVisibility(View.GONE);
                        mReload_iv.setVisibility(View.GONE);
                        mExplore_Layout.setVisibility(View.VISIBLE);
                        // A non-success status shows the server's error_message in a snackbar. A
                        // missing message gives empty text.
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, InboxActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Nortezo", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Dismisses the dialog and logs the error. The views keep whatever state they had
                // before the request.
                CommonFunctions.removeProgressDialog();
                Log.e("Nortezo", "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(mHandle_back)) {
            Intent intent = new Intent(this, MytripsActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
