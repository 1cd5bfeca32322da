/*
 * Fills a draggable grid of property photos, marks the first one as the cover and, while the
 * activity's static delete flag is on, shows a delete button on each cell. Tapping that button
 * clears the flag and sends a delete request for the photo's id. On a success status it shows the
 * server's message and has HostAddPhotosActivity reload its images. The progress dialog shown
 * before the request is closed whether the request fails, reports a non-true status or returns
 * text that is not JSON.
 */
package com.nortezo.host_adapter;

import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.drag_view.BaseDynamicGridAdapter;
import com.nortezo.host_activities.HostAddPhotosActivity;
import com.nortezo.host_model.PhotosModelClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomGridAdapter extends BaseDynamicGridAdapter {

    private static final String TAG = "Keepers";
    private HostAddPhotosActivity mContext;
    private ArrayList<PhotosModelClass> mPhotosList = new ArrayList<>();
    private SharedPreferenceEditor sharedPreferenceEditor;

    public CustomGridAdapter(HostAddPhotosActivity pContext, ArrayList<PhotosModelClass>
            pPhotoList,
                             int pColumnCount) {
        super(pContext, pPhotoList, pColumnCount);
        mContext = pContext;
        mPhotosList = pPhotoList;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A cell is inflated only when the grid offers none to reuse. Its ViewHolder is stored as
        // the view's tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_photos, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is loaded as a Bitmap into a target bound to the cell's image view, so a reused
        // cell cancels its earlier load, and set on the captured holder once it is ready.
        Glide.with(mContext)
                .load(getItem(position).getmImage_url())
                .asBitmap()
                .error(R.mipmap.ic_launcher)
                .into(new BitmapImageViewTarget(holder.mPhoto_iv) {
                    @Override
                    public void onResourceReady
                            (Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.mPhoto_iv.setImageBitmap(bitmap);
                    }
                });

        // The first photo in the list is the cover photo; a reused cell drops its label.
        if (position == 0) {
            holder.mCover_Photo_tv.setVisibility(View.VISIBLE);
        } else {
            holder.mCover_Photo_tv.setVisibility(View.GONE);
        }

        // Both branches set visibility because cells are reused. The flag is a static field of
        // HostAddPhotosActivity, so every cell reads the same value.
        if (HostAddPhotosActivity.IS_DELETE) {
            holder.mDelete_iv.setVisibility(View.VISIBLE);
        } else {
            holder.mDelete_iv.setVisibility(View.GONE);
        }

        if (holder.mDelete_iv.getVisibility() == View.VISIBLE) {
            holder.mDelete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the static flag means the next getView call on any cell hides its
                    // delete button.
                    HostAddPhotosActivity.IS_DELETE = false;
                    // The id is read from mPhotosList at the position captured when this cell was
                    // bound.
                    String mId = mPhotosList.get(position).getmId();
                    if (CommonFunctions.isOnline(mContext)) {
                        // call api for delete photo
                        delete_photo(mId);
                        holder.mDelete_iv.setVisibility(View.GONE);
                    } else {
                        // When offline, no request is made and a short snackbar on the activity's
                        // parent layout reports the missing connection.
                        CommonFunctions.snack_bar(mContext.mParent_layout, mContext
                                        .getResources().
                                        getString(R.string.no_Internet),
                                Snackbar.LENGTH_SHORT, mContext);
                    }

                }
            });
        }
        return convertView;
    }

    /**
     * Sends the delete as a GET with the photo id appended to BASEURL plus DELETE_PROPERTY_IMAGE.
     * The reply arrives later on the handler, so returning from here says nothing about the
     * outcome.
     */
    private void delete_photo(String pId) {

        CommonFunctions.showProgressDialog(mContext);

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 30000 is 30 seconds.
        client.setTimeout(30000);

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.DELETE_PROPERTY_IMAGE + pId;
        Log.e(TAG, "delete_photo: "+mUrl);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // The auth values are read from shared preferences each time a request is built.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);

                Log.e(TAG, "onSuccess: " + response);

                try {

                    JSONObject mObject = new JSONObject(response);
                    // Only a status equal to true, ignoring case, counts as success. Any other or
                    // missing status just closes the dialog without a message.
                    if (mObject.optString("status").equalsIgnoreCase("true")){
                        String mSuccess_message = mObject.optString("success_message");
                        CommonFunctions.removeProgressDialog();
                        CommonFunctions.snack_bar(mContext.mParent_layout, mSuccess_message,
                                Snackbar.LENGTH_SHORT, mContext);
                        // Reloading through the activity is what removes the deleted photo from
                        // the grid; this adapter never edits mPhotosList itself.
                        mContext.get_property_images();
                    }else {
                        CommonFunctions.removeProgressDialog();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON ends up here, and the progress dialog is
                    // still closed.
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
                // Network errors, timeouts and non-2xx statuses end here. The dialog is closed and
                // the error is only logged, with no message shown to the user.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());

            }
        });
    }

    private class ViewHolder {

        TextView mCover_Photo_tv;
        ImageView mPhoto_iv, mDelete_iv;

        private ViewHolder(View convertView) {
            mCover_Photo_tv = convertView.findViewById(R.id.tv_cover_photo);
            mPhoto_iv = convertView.findViewById(R.id.iv_photo);
            mDelete_iv = convertView.findViewById(R.id.iv_delete);
        }

    }
}
