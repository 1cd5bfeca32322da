/*
 * Loads the host's chat conversations from the server when the view is created, provided the
 * device is online. It shows them in a RecyclerView, or shows a no-messages text when there are
 * none or the server reports failure. getOwnerChatConversations opens a progress dialog and sends
 * an authenticated GET. Its asynchronous callback turns each JSON entry into an
 * InboxDataModelClass in mList, then hands that list to a new InboxAdapter. The callback uses the
 * views and the preference helper bound in onCreateView, so the request must only start after they
 * are set.
 */
package com.nortezo.host_fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class HostInboxFragment extends Fragment implements View.OnClickListener {

    /**
     * Backing list for the adapter; it is cleared before every request and refilled in the success
     * callback, so repeated loads do not pile up duplicates.
     */
    ArrayList<InboxDataModelClass> mList = new ArrayList<>();
    private RecyclerView mHost_Inbox_rv;
    private TextView mNo_Message_tv;
    private RelativeLayout mParent_layout;
    private SharedPreferenceEditor sharedPreferenceEditor;

    public HostInboxFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_host_inbox, container, false);

        // Must be set before the request below, which reads the stored auth id and token from it
        // for the headers.
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());

        mParent_layout = view.findViewById(R.id.parent_layout);
        mHost_Inbox_rv = view.findViewById(R.id.rv_host_inbox);
        mNo_Message_tv = view.findViewById(R.id.tv_no_messages);

        ImageView mSearch_iv = view.findViewById(R.id.iv_search);

        mSearch_iv.setOnClickListener(this);


        // When offline, no request is made and the list and empty text keep whatever visibility
        // the layout gives them.
        if (CommonFunctions.isOnline(getActivity()))
            getOwnerChatConversations();
        else
            CommonFunctions.snack_bar(
                    mParent_layout,
                    getResources().getString(R.string.no_Internet),
                    Snackbar.LENGTH_SHORT,
                    getActivity());


        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Each call replaces the contents of mList. The progress dialog opened here is closed on every
     * path: success with status true, any other status, a thrown exception and network failure.
     */
    private void getOwnerChatConversations() {
        CommonFunctions.showProgressDialog(getActivity());
        mList.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 30000 ms, that is 30 seconds, for the request.
        client.setTimeout(30000);
        final String mUrl = CommonFunctions.BASEURL + CommonFunctions.OWNER_GET_INBOX;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);

                try {
                    Log.e("Nortezo", "getOwnerChatConversations: " + response);
                    JSONObject mResponse_Obj = new JSONObject(response);
                    String mStatus = mResponse_Obj.optString("status");

                    // Compared ignoring case, so "true" and "TRUE" both count; a missing status
                    // gives an empty string and takes the error branch.
                    if (mStatus.equalsIgnoreCase("true")) {

                        CommonFunctions.removeProgressDialog();
                        JSONArray mData_Arr = mResponse_Obj.optJSONArray("data");

                        // If "data" is absent, optJSONArray returns null and length() throws,
                        // which lands in the catch below after the dialog has already been closed.
                        if (mData_Arr.length() > 0) {
                            mHost_Inbox_rv.setVisibility(View.VISIBLE);
                            mNo_Message_tv.setVisibility(View.GONE);

                            for (int p = 0; p < mData_Arr.length(); p++) {
                                JSONObject mData_Chat_Obj = mData_Arr.optJSONObject(p);
                                InboxDataModelClass inboxDataModelClass = new InboxDataModelClass();
                                inboxDataModelClass.setmRequest_Id(mData_Chat_Obj.optString("request_id"));
                                inboxDataModelClass.setmOwner_Id(mData_Chat_Obj.optString("owner_id"));
                                inboxDataModelClass.setmTraveller_id(mData_Chat_Obj.optString("traveller_id"));
                                inboxDataModelClass.setmProperty_Id(mData_Chat_Obj.optString("property_id"));
                                inboxDataModelClass.setmChat_Node(mData_Chat_Obj.optString("chat_key"));
                                inboxDataModelClass.setmMessage(mData_Chat_Obj.optString("message"));
                                inboxDataModelClass.setmFirstName(mData_Chat_Obj.optString("first_name"));
                                inboxDataModelClass.setmLastName(mData_Chat_Obj.optString("last_name"));
                                inboxDataModelClass.setmProfile_Picture(mData_Chat_Obj.optString("profile_image"));
                                // Parsing uses an English locale and expects created_at as
                                // year-month-day hour:minute:second; the result is reformatted as
                                // the month abbreviation, a space and the two-digit day, for
                                // example "Mar 07".
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                                try {
                                    Date messageUpdatedDate = simpleDateFormat.parse(mData_Chat_Obj.optString("created_at"));
                                    String date = (String) DateFormat.format("dd", messageUpdatedDate);
                                    String monthString = (String) DateFormat.format("MMM", messageUpdatedDate);


                                    inboxDataModelClass.setmUpdated_Date(monthString.concat(" ").concat(date));
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }


                                mList.add(inboxDataModelClass);
                            }

                            // A fresh adapter and layout manager are attached on each successful
                            // load; the "from_host_inbox" string is passed to InboxAdapter as
                            // given.
                            InboxAdapter mInboxAdapter = new InboxAdapter(getActivity(), mList, "from_host_inbox");
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            mHost_Inbox_rv.setLayoutManager(mLayoutManager);
                            mHost_Inbox_rv.setHasFixedSize(true);
                            mHost_Inbox_rv.setItemAnimator(new DefaultItemAnimator());
                            mHost_Inbox_rv.setAdapter(mInboxAdapter);

                        } else {
                            mHost_Inbox_rv.setVisibility(View.GONE);
                            mNo_Message_tv.setVisibility(View.VISIBLE);
                        }

                    } else {
                        CommonFunctions.removeProgressDialog();

                        // A status other than true hides the list and shows the empty text, along
                        // with the server's error_message in a snackbar.
                        mHost_Inbox_rv.setVisibility(View.GONE);
                        mNo_Message_tv.setVisibility(View.VISIBLE);


                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout,
                                mErrorMessage,
                                Snackbar.LENGTH_SHORT,
                                getActivity());

                    }
                } catch (Exception e) {
                    // Any parse or runtime error only closes the dialog and logs; the list and
                    // empty text stay as they were.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Nortezo", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network or HTTP failure the dialog closes and the error is logged, with no
                // change to the views and no message to the user.
                CommonFunctions.removeProgressDialog();
                Log.e("Nortezo", "onFailure: " + error.getMessage());
            }
        });
    }


}
