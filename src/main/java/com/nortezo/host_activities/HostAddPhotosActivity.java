/*
 * Lets a host add photos to the property whose id is kept in shared preferences, pick a cover
 * photo by drag and drop, and move on in the listing flow. A photo comes from the gallery picker
 * or the camera, is cropped to a square, and is then posted to the upload endpoint. Each
 * successful upload or cover change, and the first load of an already finished step, refetches the
 * whole image list and rebuilds the drag-enabled grid. Activity results link the steps:
 * CHOOSE_PHOTO and TAKE_PHOTO lead to beginCrop, and Crop.REQUEST_CROP leads to handleCrop and
 * upload_image, while the uri, selectedImage and mImage_id fields carry values between these
 * callbacks. All three requests send the authId and authtoken stored in shared preferences and
 * open and close the progress dialog in CommonFunctions.
 */
package com.nortezo.host_activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.drag_view.DynamicGridView;
import com.nortezo.host_adapter.CustomGridAdapter;
import com.nortezo.host_model.PhotosModelClass;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One OnClickListener serves all five clickable views, and onClick dispatches on the view id.
 */
public class HostAddPhotosActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "Keepers";
    /**
     * Request code for the combined camera and storage permission request;
     * onRequestPermissionsResult acts only on results that carry it.
     */
    private static final int MY_REQUEST_CODE = 786;

    /**
     * Target file for the camera's full-size output, recreated on each capture in
     * takePhotoFromCamera.
     */
    private File cameraFile;
    /**
     * Filesystem path of the latest cropped image, set by handleCrop and read by upload_image when
     * it attaches the file.
     */
    private String selectedImage = "";
    /**
     * Both image sources use this field: the gallery result overwrites it with the picked URI, and
     * the camera flow sets it before launch.
     */
    private Uri uri = null;

    private TextView mNext_tv;
    private ImageView mOptions_iv;
    /**
     * Replaced on every load of a non-empty image list and null until the first such load.
     */
    private CustomGridAdapter customGridAdapter;

    public RelativeLayout mParent_layout;
    private LinearLayout mLayout_Add_Photos;
    private RelativeLayout mLayout_Photos;
    private DynamicGridView mDynamic_grid;

    /**
     * Images in the order the server returned them in the last get_property_images call; grid
     * positions index into this list.
     */
    private ArrayList<PhotosModelClass> mPhotosList = new ArrayList<>();

    private SharedPreferenceEditor sharedPreferenceEditor;

    /**
     * Public and static, so it is shared across instances and visible to other classes; nothing in
     * this class sets it back to false.
     */
    public static boolean IS_DELETE = false;
    /**
     * Step number from the launching intent, compared with on_stage to choose between Next and
     * Update.
     */
    private String mStep = "";
    /**
     * Id of the photo last long-pressed in cover mode; change_cover_photo sends it as the new
     * cover. Before any long-press it still holds its initial value.
     */
    private String mImage_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_add_photos);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(HostAddPhotosActivity.this);
        // Default VM policy, so file:// URIs can be handed to the camera and crop screens
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        mParent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mOptions_iv = (ImageView) findViewById(R.id.iv_options);
        mNext_tv = (TextView) findViewById(R.id.tv_next);
        mLayout_Add_Photos = (LinearLayout) findViewById(R.id.layout_add_photos);
        mLayout_Photos = (RelativeLayout) findViewById(R.id.layout_photos);
        FloatingActionButton mFab_Add = (FloatingActionButton) findViewById(R.id.fab_add);
        TextView mAdd_Photos = (TextView) findViewById(R.id.tv_add_photos_now);
        mDynamic_grid = (DynamicGridView) findViewById(R.id.dynamic_grid);

        mBack_iv.setOnClickListener(this);
        mOptions_iv.setOnClickListener(this);
        mNext_tv.setOnClickListener(this);
        mAdd_Photos.setOnClickListener(this);
        mFab_Add.setOnClickListener(this);

        // Read from the extra named property_id, although the server calls below take property_id
        // from shared preferences instead.
        mStep = getIntent().getStringExtra("property_id");

        if (!TextUtils.isEmpty(sharedPreferenceEditor.getData("on_stage"))) {
            // The intent's property_id holds the step number. A step at or before the stored
            // "on_stage" in the checklist's stage order 1, 2, 3, 6, 4, 5 is already done: the
            // button reads Update and its photos are loaded. For example, step 5 with on_stage 6
            // (amenities done) gives Next, and with on_stage 5 gives Update.
            if ("123645".indexOf(mStep) <= "123645".indexOf(sharedPreferenceEditor.getData("on_stage"))) {
                // A step missing from "123645" gives -1 and so always counts as done, while an
                // on_stage missing from it gives -1 and lets only such steps count as done.
                mNext_tv.setText(getResources().getString(R.string.update));
                // Photos of a finished step are fetched only when online; offline, the grid stays
                // as laid out and only a snackbar appears.
                if (CommonFunctions.isOnline(HostAddPhotosActivity.this))
                    get_property_images();
                else
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
            } else
                mNext_tv.setText(getResources().getString(R.string._next));
        } else {
            mNext_tv.setText(getResources().getString(R.string._next));
        }

        // Dropping a dragged photo makes it the cover photo
        mDynamic_grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Edit mode ends before the request. The dropped photo's id was recorded by the
                // long-click listener that the options menu installs.
                mDynamic_grid.stopEditMode();
                if (CommonFunctions.isOnline(HostAddPhotosActivity.this))
                    change_cover_photo();
                else
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
            }
        });
    }

    /**
     * Posts property_id and mImage_id to the cover photo endpoint. If status is true, compared
     * ignoring case here, it reports the change and reloads the list from the server. Any other
     * status, a parse error or a failure only closes the dialog.
     */
    private void change_cover_photo() {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // 30 second timeout in milliseconds, the same in all three requests.
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.COVER_PHOTO;
        Log.e(TAG, "change_cover_photo: " + mUrl);

        // Every request carries these three headers, and authId and authtoken are read from shared
        // preferences under exactly these keys, with a lowercase t in authtoken.
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        RequestParams params = new RequestParams();
        params.put("property_id", sharedPreferenceEditor.getData("property_id"));
        params.put("image_id", mImage_id);

        client.post(mUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset, like the other two responses.
                String response = new String(responseBody);
                try {
                    Log.e(TAG, "change_cover_photo: " + response);
                    JSONObject mObject = new JSONObject(response);

                    if (mObject.optString("status").equalsIgnoreCase("true")) {
                        // The dialog is closed before get_property_images opens it again.
                        CommonFunctions.removeProgressDialog();
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.cover_photo_change), Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
                        get_property_images();
                    } else {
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
                // Network errors and non-2xx replies end here; only the dialog is closed and the
                // error logged.
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_options:
                // Popup anchored to the options icon and inflated from R.menu.menu. Each item
                // changes how the grid behaves rather than acting at once.
                PopupMenu popup = new PopupMenu(HostAddPhotosActivity.this, mOptions_iv);
                popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.cover_photo:
                                CommonFunctions.snack_bar(mParent_layout, "Drag and Drop a Image to make Cover Photo.", Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
                                // A long-press starts drag mode only after this option has been
                                // picked, and the listener then stays installed for the rest of
                                // the activity's life.
                                mDynamic_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Edit mode starts at the pressed cell, and that cell's id
                                        // is captured now because onActionDrop gets no position
                                        // and change_cover_photo reads the field.
                                        mDynamic_grid.startEditMode(position);
                                        mImage_id = mPhotosList.get(position).getmId();
                                        return true;
                                    }
                                });
                                break;
                            case R.id.delete_photo:
                                // Sets the shared delete flag and redraws every cell so each one
                                // is rebuilt while it is set.
                                IS_DELETE = true;
                                customGridAdapter.notifyDataSetChanged();
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
                break;

            case R.id.iv_back:
                // Back goes to the checklist screen rather than the previous activity, and finish
                // removes this one from the stack; onBackPressed does the same.
                Intent intent = new Intent(HostAddPhotosActivity.this, ReadyToHostActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.tv_next:
                // The text set in onCreate chooses the destination, so this depends on the update
                // and _next strings reading Update and Next, ignoring case. Any other text makes
                // the tap do nothing.
                if (mNext_tv.getText().toString().equalsIgnoreCase("Next")) {
                    // On the first pass through the flow, the host continues to publishing.
                    Intent final_intent = new Intent(HostAddPhotosActivity.this, HostPublishListingActivity.class);
                    startActivity(final_intent);
                    finish();
                } else if (mNext_tv.getText().toString().equalsIgnoreCase("Update")) {
                    // Editing a finished step returns to the checklist.
                    Intent final_intent = new Intent(HostAddPhotosActivity.this, ReadyToHostActivity.class);
                    startActivity(final_intent);
                    finish();
                }
                break;

            case R.id.tv_add_photos_now:
                // Runtime permissions exist from API 23. Older versions grant them at install, so
                // the chooser opens straight away.
                if (Build.VERSION.SDK_INT >= 23) {
                    // The camera permission is needed for capture, and storage because the camera
                    // and crop outputs are files in external storage. If either is missing, both
                    // are requested.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
                    } else {
                        selectImage();
                    }
                } else {
                    selectImage();
                }
                break;

            case R.id.fab_add:

                // The floating button follows the same permission path as the add-photos prompt.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
                    } else {
                        selectImage();
                    }
                } else {
                    selectImage();
                }
                break;
        }

    }

    /**
     * Shows a cancelable dialog that offers gallery or camera; each choice dismisses it before
     * starting its intent.
     */
    private void selectImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HostAddPhotosActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_add_photos, null);
        builder.setView(dialogView);
        builder.setCancelable(true);

        TextView mGallery_tv = (TextView) dialogView.findViewById(R.id.tv_gallery);
        TextView mCamera_tv = (TextView) dialogView.findViewById(R.id.tv_camera);

        // show() creates the dialog, which the click handlers below need so they can dismiss it.
        final AlertDialog dialog = builder.show();

        mGallery_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                choosePhotoFromGallary();
            }
        });

        mCamera_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                takePhotoFromCamera();
            }
        });
    }

    /**
     * Opens the media store picker. If no app handles ACTION_PICK, startActivityForResult throws
     * and a snackbar says so.
     */
    private void choosePhotoFromGallary() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, CommonFunctions.CHOOSE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            CommonFunctions.snack_bar(mParent_layout, "Gallery not found!", Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
        }
    }

    /**
     * Prepares an empty JPEG in the external storage root, named by the current time in
     * milliseconds, and has the camera write into it.
     */
    private void takePhotoFromCamera() {
        Calendar cal = Calendar.getInstance();
        cameraFile = new File(Environment.getExternalStorageDirectory(), (cal.getTimeInMillis() + ".jpg"));

        // A file of the same name is deleted and recreated so the camera starts from an empty
        // file. A failed create is only logged, and the camera still launches.
        if (!cameraFile.exists()) {
            try {
                cameraFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            cameraFile.delete();

            try {
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This is kept in a field so the TAKE_PHOTO result can find the captured file.
        uri = Uri.fromFile(cameraFile);

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full-size image to that file.
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(i, CommonFunctions.TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The length check guards the two indexes read below.
        if (requestCode == MY_REQUEST_CODE && grantResults.length > 1) {
            // The indexes follow the order of the array passed to requestPermissions: 0 is CAMERA
            // and 1 is WRITE_EXTERNAL_STORAGE. Both must be granted before the picker opens. An
            // interrupted request returns empty arrays and changes nothing.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                CommonFunctions.snack_bar(mParent_layout, "Please Grant Permission in Settings to Select Image!!", Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "req code" + requestCode);
        switch (requestCode) {
            // CHOOSE_PHOTO is the gallery picker and TAKE_PHOTO is the camera, as started in
            // choosePhotoFromGallary and takePhotoFromCamera.
            case CommonFunctions.CHOOSE_PHOTO:
                // With null data nothing happens; the resultCode is not checked in this case.
                if (data != null) {
                    // Overwrites the shared uri with the picked content URI.
                    uri = data.getData();
                    if (uri != null) {
                        beginCrop(uri);
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.txt_img_error), Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
                    }
                }
                break;

            case CommonFunctions.TAKE_PHOTO:
                // The camera writes into the file named by EXTRA_OUTPUT and returns no URI in
                // data, so the uri saved by takePhotoFromCamera is what gets cropped. Backing out
                // of the camera leaves that file empty, so nothing is cropped.
                if (resultCode != RESULT_OK)
                    break;
                if (uri != null) {
                    beginCrop(uri);
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.txt_img_error), Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
                }
                break;

            case Crop.REQUEST_CROP:
                // Only results with data reach handleCrop, so a crop that returns none is ignored.
                if (data != null)
                    handleCrop(resultCode, data);
                break;
        }
    }

    /**
     * Sends the source image to the crop screen, which writes a square crop to a new time-named
     * JPEG in external storage and reports back under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), (Calendar.getInstance().getTimeInMillis() + ".jpg")));
        Crop.of(source, outputUri).asSquare().start(HostAddPhotosActivity.this);
    }

    /**
     * On success it turns the crop output URI into a file path for upload_image and uploads when
     * online. On Crop.RESULT_ERROR it shows the library's error message, and any other result,
     * such as a cancelled crop, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            selectedImage = getRealPathFromURI(Crop.getOutput(result));
            Log.e(TAG, "handleCrop: " + selectedImage);
            if (CommonFunctions.isOnline(HostAddPhotosActivity.this))
                upload_image();
            else
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);

        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonFunctions.snack_bar(mParent_layout, Crop.getError(result).getMessage(), Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
        }
    }

    /**
     * Resolves a URI to a filesystem path. When the resolver returns no cursor, as for the file
     * URIs made by beginCrop, the URI's own path is used; otherwise the DATA column of the first
     * row is read.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String s = cursor.getString(idx);
            cursor.close();
            return s;
        }
    }

    /**
     * Posts the cropped file as multipart form data with the property id. If status is true it
     * shows the server's success_message, stores the returned stage and reloads the images;
     * otherwise the dialog just closes.
     */
    private void upload_image() {

        CommonFunctions.showProgressDialog(HostAddPhotosActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.UPLOAD_IMAGE;
        Log.e(TAG, "upload_image: " + mUrl);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        RequestParams params = new RequestParams();
        params.put("property_id", sharedPreferenceEditor.getData("property_id"));

        try {
            // If the file can't be opened, the exception is only logged and the post still goes
            // out with property_id alone.
            params.put("image", new File(selectedImage), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "basic_params: " + params.toString());

        client.post(mUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mObject = new JSONObject(response);

                    if (mObject.optString("status").equals("true")) {
                        CommonFunctions.removeProgressDialog();

                        String mMessage = mObject.optString("success_message");
                        CommonFunctions.snack_bar(mParent_layout, mMessage, Snackbar.LENGTH_SHORT, HostAddPhotosActivity.this);
                        // The listing's stage, which the checklist reads.
                        sharedPreferenceEditor.saveData("on_stage", mObject.optJSONObject("data").optString("on_stage"));

                        // The reload comes after the stage is saved, so the grid then matches the
                        // server's list, including the new photo.
                        get_property_images();

                    } else {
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
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    /**
     * Fetches the images of the stored property_id, which is appended directly to the endpoint
     * path, and rebuilds mPhotosList and the grid. It is public, so other classes can also trigger
     * a reload.
     */
    public void get_property_images() {

        CommonFunctions.showProgressDialog(HostAddPhotosActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_PROPERTY_IMAGE + sharedPreferenceEditor.getData("property_id");
        Log.e(TAG, "get_property_images: " + mUrl);

        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mObject = new JSONObject(response);

                    if (mObject.optString("status").equals("true")) {
                        CommonFunctions.removeProgressDialog();
                        // data is read as text and parsed as a JSON array below; a value that is
                        // not an array throws before the list is cleared and ends in the catch
                        // with the list unchanged.
                        String mData = mObject.optString("data");

                        // An empty "data" string leaves the layout untouched.
                        if (!TextUtils.isEmpty(mData)) {
                            JSONArray mData_arr = new JSONArray(mData);
                            // The list is cleared first so repeated reloads after an upload, cover
                            // change or delete don't keep stale entries.
                            mPhotosList.clear();
                            if (mData_arr.length() > 0) {
                                for (int i = 0; i < mData_arr.length(); i++) {
                                    // Each entry keeps only id and image_url, and a missing key
                                    // becomes an empty string through optString.
                                    JSONObject mData_object = mData_arr.optJSONObject(i);
                                    PhotosModelClass photosModelClass = new PhotosModelClass();
                                    photosModelClass.setmId(mData_object.optString("id"));
                                    photosModelClass.setmImage_url(mData_object.optString("image_url"));
                                    mPhotosList.add(photosModelClass);
                                }

                                // A non-empty list replaces the prompt with the grid and shows the
                                // options icon and the Next or Update control.
                                mLayout_Add_Photos.setVisibility(View.GONE);
                                mLayout_Photos.setVisibility(View.VISIBLE);
                                mOptions_iv.setVisibility(View.VISIBLE);
                                mNext_tv.setVisibility(View.VISIBLE);

                                // Each load makes a new adapter over the same list object,
                                // replacing the one that the delete option refreshes.
                                customGridAdapter = new CustomGridAdapter(HostAddPhotosActivity.this, mPhotosList, 2);
                                mDynamic_grid.setAdapter(customGridAdapter);
                            } else {
                                // No photos, as after the last one is deleted: the screen goes
                                // back to the add-photos prompt of a new listing.
                                mLayout_Add_Photos.setVisibility(View.VISIBLE);
                                mLayout_Photos.setVisibility(View.GONE);
                                mOptions_iv.setVisibility(View.GONE);
                                mNext_tv.setVisibility(View.GONE);
                            }
                        }
                    } else {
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
                CommonFunctions.removeProgressDialog();
                Log.e(TAG, "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Like the back icon, this opens the checklist screen and finishes instead of doing the
        // default back behavior.
        Intent intent = new Intent(HostAddPhotosActivity.this, ReadyToHostActivity.class);
        startActivity(intent);
        finish();
    }
}
