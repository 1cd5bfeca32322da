/*
 * Shows the host's own properties as a list of rows, each with a title, an image and an overflow
 * menu that edits or deletes that property. The menu's edit choice hands the property to
 * ReadyToHostActivity through shared preferences and then closes the current screen. The delete
 * choice calls the server and, when it answers with status "true", asks the owning
 * HostListingFragment to reload its properties. The fragment both supplies the snackbar's parent
 * layout and owns the reload, so the adapter must be built with the same fragment that shows it.
 */
package com.nortezo.host_adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.ReadyToHostActivity;
import com.nortezo.host_fragment.HostListingFragment;
import com.nortezo.host_model.OwnerPropertyModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class HostPropertyListingAdapter extends RecyclerView.Adapter<HostPropertyListingAdapter.MyViewHolder> {
    private ArrayList<OwnerPropertyModelClass> mList = new ArrayList<>();
    private SharedPreferenceEditor sharedPreferenceEditor;
    private HostListingFragment hostListingFragment;
    private Activity mContext;
    public int mGrid_Position;

    /**
     * Keeps the caller's list object itself, not a copy, so row count and contents follow whatever
     * the caller puts in that list.
     */
    public HostPropertyListingAdapter(Activity activity, ArrayList<OwnerPropertyModelClass> pPropertyList, HostListingFragment hostListingFragment) {
        mContext = activity;
        this.mList = pPropertyList;
        this.hostListingFragment = hostListingFragment;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_host_listing, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.mProperty_Title_tv.setText(mList.get(position).getmPropertyTitle());
        Glide.with(mContext).load(mList.get(position).getmPropertyImage()).into(holder.mProperty_iv);

        // A new listener is set on every bind because recycled holders still carry the listener
        // from their previous row.
        holder.mMore_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popup = new PopupMenu(mContext, holder.mMore_iv);
                //Inflating the Popup using xml file
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.property_menu, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // Returning true for every item, including unknown ids, marks each click as
                    // handled.
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_edit:
                                popup.dismiss();
                                // The edit screen reads the stage and id from shared preferences,
                                // so both must be saved before the activity starts.
                                sharedPreferenceEditor.saveData("on_stage", mList.get(position).getmOnStage());
                                sharedPreferenceEditor.saveData("property_id", mList.get(position).getmId());
                                Intent intent = new Intent(mContext, ReadyToHostActivity.class);
                                intent.putExtra("from_listing", "1");
                                mContext.startActivity(intent);
                                // Finishing this activity takes it off the back stack, so leaving
                                // the edit screen does not return to this list.
                                mContext.finish();
                                break;

                            case R.id.item_delete:
                                popup.dismiss();
                                delete_property(mList.get(position).getmId());
                                break;

                            case R.id.item_disable:
                                popup.dismiss();
                                // Disable only closes the menu and changes no data.
                                break;
                        }
                        return true;
                    }
                });
                popup.show(); //showing popup menu
            }
        });
    }

    /**
     * Deletes one property by id with a GET whose path ends in that id, signed with the stored
     * authId and authtoken headers. The progress dialog shown first is removed on each outcome:
     * success, a false status, an unparsable body, and a network failure.
     */
    private void delete_property(String mProperty_id) {
        CommonFunctions.showProgressDialog(mContext);
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout is in milliseconds, so 30000 waits up to 30 seconds.
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.DELETE_OWNER_PROPERTY + mProperty_id;
        Log.e("Keepers", "delete_property: " + mUrl);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e("Keepers", "delete_property: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString yields an empty string when "status" is missing, so such a reply
                    // takes the else branch like an explicit failure.
                    if (jsonObject.optString("status").equals("true")) {
                        CommonFunctions.removeProgressDialog();
                        CommonFunctions.snack_bar(hostListingFragment.mParent_layout, "Property Deleted Successfully!!", Snackbar.LENGTH_SHORT, mContext);
                        // The list shown here is refreshed by reloading from the server rather
                        // than by removing the row locally.
                        hostListingFragment.get_owner_properties();
                    } else {
                        CommonFunctions.removeProgressDialog();
                    }

                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e("Keepers", "Exception: " + e.getMessage());
                    // An unreadable reply leaves the outcome open; the reloaded list shows it.
                    hostListingFragment.get_owner_properties();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only clears the dialog; the list is not reloaded.
                CommonFunctions.removeProgressDialog();
                Log.e("Keepers", "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's title, property image and overflow-menu icon once per inflated view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mMore_iv, mProperty_iv;
        TextView mProperty_Title_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            mProperty_Title_tv = itemView.findViewById(R.id.tv_property_title);
            mMore_iv = itemView.findViewById(R.id.iv_more);
            mProperty_iv = itemView.findViewById(R.id.iv_property);
        }
    }
}
