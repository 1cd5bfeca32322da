/*
 * This is the last step of listing a property: the host either publishes it or goes back to
 * ReadyToHostActivity to make changes. Publishing first checks connectivity, then sends an
 * authenticated GET for the property id stored in shared preferences. On a true status it opens
 * HostNavigationActivity and closes this screen. The back icon, the make-changes text and the
 * system back key all open ReadyToHostActivity with the extra final set to finished. A progress
 * dialog shown before the request is dismissed on every response path.
 */
package com.nortezo.host_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class HostPublishListingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "Keepers";
    /**
     * Supplies the property id and the auth values sent with the publish request.
     */
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Anchor view for the no-internet snackbar.
     */
    private RelativeLayout mParent_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_publish_listing);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        TextView mPublish_Listing_tv = (TextView) findViewById(R.id.tv_publish_listing);
        TextView mMake_Changes_tv = (TextView) findViewById(R.id.tv_make_changes);

        mBack_iv.setOnClickListener(this);
        mPublish_Listing_tv.setOnClickListener(this);
        mMake_Changes_tv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Intent mHome_intent = new Intent(HostPublishListingActivity.this, ReadyToHostActivity.class);
                mHome_intent.putExtra("final", "finished");
                startActivity(mHome_intent);
                finish();
                break;
            case R.id.tv_publish_listing:
                // Connectivity is checked before the request, so an offline tap only shows a short
                // snackbar and no progress dialog appears.
                if (CommonFunctions.isOnline(HostPublishListingActivity.this)) {
                    publish_property();
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostPublishListingActivity.this);
                }
                break;
            case R.id.tv_make_changes:
                Intent final_intent = new Intent(HostPublishListingActivity.this, ReadyToHostActivity.class);
                final_intent.putExtra("final", "finished");
                startActivity(final_intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the URL by appending the stored property_id to the publish path, adds the auth
     * headers, and waits up to 30 seconds for the reply.
     */
    private void publish_property() {
        CommonFunctions.showProgressDialog(HostPublishListingActivity.this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.PUBLISH_PROPERTY+sharedPreferenceEditor.getData("property_id");
        Log.e(TAG, "publish_property: "+mUrl);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        // The token is read under the lowercase key authtoken, while the header is named
        // authToken.
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform default charset before JSON parsing.
                String response = new String(responseBody);
                try {
                    JSONObject mObject = new JSONObject(response);
                    // Only the exact string true counts as success; any other status just closes
                    // the dialog and leaves the host on this screen with no message.
                    if (mObject.optString("status").equals("true")) {
                        CommonFunctions.removeProgressDialog();
                        Intent mDashboard_intent = new Intent(HostPublishListingActivity.this, HostNavigationActivity.class);
                        startActivity(mDashboard_intent);
                        finish();
                    } else {
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (Exception e) {
                    // Malformed JSON ends up here; the dialog is still removed so the screen is
                    // not left blocked.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and timeouts end here; the host stays on this screen and can tap
                // publish again.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent mHome_intent = new Intent(HostPublishListingActivity.this, ReadyToHostActivity.class);
        mHome_intent.putExtra("final", "finished");
        startActivity(mHome_intent);
        finish();
    }
}
