/*
 * Shows a profile form that is filled from the server when it opens and posted back when the user
 * taps Done. onCreate binds the views and routes every tap through onClick, then getProile fetches
 * the profile and copies each non-empty value into its field. A new photo comes from the camera or
 * gallery through onActivityResult, is cropped square by beginCrop, and handleCrop stores its
 * local path in selectedImage. getValidation checks the fields in a fixed order and calls
 * updateProfile only when all pass. updateProfile posts a multipart request, and on success
 * returns to the screen chosen by HomeActivity.IS_PROFILE.
 */
package com.nortezo.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.HostNavigationActivity;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class RegisterOrUpdateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * onActivityResult expects a "final_dates" string list for this request code and keeps its
     * last entry as the date of birth.
     */
    public static final int REQUEST_CODE = 1;
    ImageView mCameraEdit_iv;
    EditText mFirstName_et, mLastName_et, mMailID_et, mPhone_et, mCurrentCity_et, mLanguages_et, mDOB_et, mGender_et;
    String mStr_Gender;
    TextView mMale_tv, mFemale_tv, mOther_tv;
    LinearLayout mGenderBottomSheet;
    BottomSheetBehavior mGenderSheetBehavior;
    String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    ImageView mProfilePicture_iv;
    /**
     * An empty value means no image, and getValidation blocks on it. It holds either the server
     * image URL set by getProile or the local cropped path set by handleCrop, and updateProfile
     * opens it as a local File.
     */
    private String selectedImage = "";
    /**
     * mYear, mMonth and mDay hold today's date, read by setDate to open the picker on it.
     */
    private int mYear, mMonth, mDay, month, day, year;
    /**
     * Takes the last entry of the "final_dates" list returned for REQUEST_CODE.
     */
    String mDOB = "";
    /**
     * Set by takePhotoFromCamera before the camera starts, and deleted in onActivityResult when
     * the capture does not return RESULT_OK.
     */
    private File cameraFile;
    /**
     * Shared by the camera and gallery paths. The gallery result overwrites it with the picked
     * Uri, and the camera path reads the value set before capture.
     */
    private Uri uri = null;
    private CoordinatorLayout mParent_layout;
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Ties the requestPermissions call in onClick to its answer in onRequestPermissionsResult.
     */
    private static final int MY_REQUEST_CODE = 786;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_update);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Keeps the soft keyboard closed when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        mParent_layout = (CoordinatorLayout) findViewById(R.id.parent_layout);
        mGenderBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);

        ImageView mDone_iv = (ImageView) findViewById(R.id.iv_done);
        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        mProfilePicture_iv = (ImageView) findViewById(R.id.iv_profilePicture);
        mCameraEdit_iv = (ImageView) findViewById(R.id.iv_camera);
        mFirstName_et = (EditText) findViewById(R.id.et_firstname);
        mLastName_et = (EditText) findViewById(R.id.et_lastname);
        mMailID_et = (EditText) findViewById(R.id.et_email);
        mPhone_et = (EditText) findViewById(R.id.et_phoneNumber);
        mCurrentCity_et = (EditText) findViewById(R.id.et_currentCity);
        mLanguages_et = (EditText) findViewById(R.id.et_languages);
        mDOB_et = (EditText) findViewById(R.id.et_dob);
        mGender_et = (EditText) findViewById(R.id.et_gender);
        mMale_tv = (TextView) findViewById(R.id.tv_male);
        mFemale_tv = (TextView) findViewById(R.id.tv_female);
        mOther_tv = (TextView) findViewById(R.id.tv_other);

        // The gender sheet starts hidden. Tapping the gender field expands it, and picking an
        // option hides it again.
        mGenderSheetBehavior = BottomSheetBehavior.from(mGenderBottomSheet);
        mGenderSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);


        mDone_iv.setOnClickListener(this);
        mBack_iv.setOnClickListener(this);
        mGender_et.setOnClickListener(this);
        mDOB_et.setOnClickListener(this);
        mMale_tv.setOnClickListener(this);
        mFemale_tv.setOnClickListener(this);
        mOther_tv.setOnClickListener(this);
        mCameraEdit_iv.setOnClickListener(this);

        // With focus off, a tap on these fields runs onClick to open the sheet or date picker
        // instead of a keyboard, so their text comes only from those pickers or from the server.
        mGender_et.setFocusable(false);
        mDOB_et.setFocusable(false);

        // The profile is fetched only when online. Offline, the form stays empty and a snackbar
        // explains why.
        if (CommonFunctions.isOnline(this)) {
            getProile();
        } else {
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet),
                    Snackbar.LENGTH_SHORT, this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The static IS_PROFILE flag picks the screen to return to. onBackPressed and a
                // successful update use the same choice, and each finishes this activity after
                // starting the target.
                if (HomeActivity.IS_PROFILE) {
                    Intent intent = new Intent(RegisterOrUpdateActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(RegisterOrUpdateActivity.this, HostNavigationActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.iv_done:
                getValidation();
                break;
            case R.id.iv_camera:
                // Runtime permission requests exist only from Marshmallow (API 23) on. Below that,
                // permissions are granted at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If either permission is missing, both are requested together. The answer
                    // arrives in onRequestPermissionsResult.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
                    } else {
                        selectImage();
                    }
                } else {
                    selectImage();
                }
                break;
            case R.id.et_dob:
                setDate();
                break;
            case R.id.et_gender:
                mGenderSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.tv_male:
                // The option's visible label becomes the gender value shown in mGender_et, which
                // is the text updateProfile sends.
                mStr_Gender = mMale_tv.getText().toString();
                mGender_et.setText(mStr_Gender);
                mGenderSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.tv_female:
                mStr_Gender = mFemale_tv.getText().toString();
                mGender_et.setText(mStr_Gender);
                mGenderSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.tv_other:
                mStr_Gender = mOther_tv.getText().toString();
                mGender_et.setText(mStr_Gender);
                mGenderSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
        }
    }

    /**
     * Opens a date picker on today's date and writes the choice as day/month/year with no zero
     * padding. The picker's month is 0-based, hence the +1: 5 March 2001 gives monthOfYear 2 and
     * the text "5/3/2001".
     */
    public void setDate() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mDOB_et.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_REQUEST_CODE) {
            // Both permissions were requested in the order CAMERA then WRITE_EXTERNAL_STORAGE, so
            // both results must be present and granted. An empty result array, as when the request
            // is interrupted, falls through to the snackbar.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                CommonFunctions.snack_bar(mParent_layout, "Please Grant Permission in Settings to Select Image!!",
                        Snackbar.LENGTH_SHORT, this);
            }
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it, so only the Cancel item closes it
     * without a choice. Items are matched by their label text, so changing a label in options
     * needs the same change in the equals checks.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setCancelable(false);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    takePhotoFromCamera();
                } else if (options[item].equals("Choose from Gallery")) {
                    choosePhotoFromGallary();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void takePhotoFromCamera() {
        Calendar cal = Calendar.getInstance();
        // The file is named after the current time in milliseconds, such as 1500000000000.jpg, and
        // placed in the root of external storage.
        cameraFile = new File(Environment.getExternalStorageDirectory(), (cal.getTimeInMillis() + ".jpg"));

        // An empty file is made ready for the camera to write into. If a file with that name
        // already exists, it is deleted and recreated. An IOException is only printed, and the
        // camera is still started.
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

        // The Uri is kept in a field because the capture result is read from it in
        // onActivityResult case TAKE_PHOTO, not from the returned Intent.
        uri = Uri.fromFile(cameraFile);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // TAKE_PHOTO must match the camera case in onActivityResult.
        startActivityForResult(i, CommonFunctions.TAKE_PHOTO);
    }

    private void choosePhotoFromGallary() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // CHOOSE_PHOTO must match the gallery case in onActivityResult; the catch handles the case
            // where no activity can take the pick.
            startActivityForResult(i, CommonFunctions.CHOOSE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            CommonFunctions.snack_bar(mParent_layout, "Gallery not found!", Snackbar.LENGTH_SHORT, this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Nortezo", "req code" + requestCode);
        // Each request code has its own result path. REQUEST_CODE checks for RESULT_OK, the
        // gallery case checks only for non-null data, and the camera case checks the result code.
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The loop keeps only the last date in the list. An empty list leaves mDOB as
                    // it was, and that value is still written to the field.
                    ArrayList<String> selectedDates = data.getStringArrayListExtra("final_dates");

                    for (int i = 0; i < selectedDates.size(); i++) {
                        mDOB = selectedDates.get(i);
                    }
                    mDOB_et.setText(mDOB);

                }
                break;
            case CommonFunctions.CHOOSE_PHOTO:  //from Gallary
                // A cancelled gallery pick returns no data, so nothing happens and the current
                // image stays.
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        beginCrop(uri);
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.txt_img_error),
                                Snackbar.LENGTH_SHORT, this);
                    }
                }
                break;
            case CommonFunctions.TAKE_PHOTO:  //from Camera
                if (resultCode != RESULT_OK) {
                    // A cancelled capture leaves the pre-created file empty; it is removed.
                    if (cameraFile != null) cameraFile.delete();
                } else if (uri != null) {
                    beginCrop(uri);
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.txt_img_error),
                            Snackbar.LENGTH_SHORT, this);
                }
                break;
            // A crop that ends without data is ignored. Otherwise handleCrop tells success from
            // error by the result code.
            case Crop.REQUEST_CROP: //From Crop Activity
                if (data != null) {
                    handleCrop(resultCode, data);
                }
                break;
        }
    }

    /**
     * Crops the source into a new file named by the current milliseconds in external storage.
     * asSquare forces a 1:1 crop, and the result returns to onActivityResult under
     * Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                Calendar.getInstance().getTimeInMillis() + ".jpg"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The cropped output Uri is turned into a file path so updateProfile can upload it.
            // The same path is saved under PROFILE_URL and shown in the profile image with a
            // centre crop.
            selectedImage = getRealPathFromURI(Crop.getOutput(result));
            sharedPreferenceEditor.saveData("PROFILE_URL", selectedImage);
            Log.i("Nortezo", "handleCrop: " + selectedImage);
            Glide.with(this).load((selectedImage)
            ).centerCrop().crossFade().into(mProfilePicture_iv);
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonFunctions.snack_bar(mParent_layout, Crop.getError(result).getMessage(),
                    Snackbar.LENGTH_SHORT, this);
        }
    }

    /**
     * Resolves a Uri to a path. When the content resolver returns no cursor, the Uri's own path
     * part is used. Otherwise the DATA column of the first row is read and the cursor is closed.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        String result;

        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and stops the rest. For
     * example, a filled first name with an empty last name and empty email shows only the
     * last-name message. The request is sent only when every check passes and the device is
     * online.
     */
    private void getValidation() {
        if (selectedImage.equalsIgnoreCase("")) {
            CommonFunctions.snack_bar(mParent_layout, "Please Select Profile Image",
                    Snackbar.LENGTH_SHORT, this);
        } else if (mFirstName_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Please enter your First Name",
                    Snackbar.LENGTH_SHORT, this);
        } else if (mLastName_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Please enter your Last Name",
                    Snackbar.LENGTH_SHORT, this);
        } else if (mMailID_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Please enter your Email",
                    Snackbar.LENGTH_SHORT, this);
        } else if (!mMailID_et.getText().toString().matches(EMAIL_PATTERN)) {
            CommonFunctions.snack_bar(mParent_layout, "Please enter valid Email",
                    Snackbar.LENGTH_SHORT, this);
        } else if (mPhone_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Please enter your Phone Number",
                    Snackbar.LENGTH_SHORT, this);
        } else if (mCurrentCity_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Please enter your City",
                    Snackbar.LENGTH_SHORT, this);
        } else if (mLanguages_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Please enter your known Languages",
                    Snackbar.LENGTH_SHORT, this);
        } else if (mDOB_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Please select your Date of Birth",
                    Snackbar.LENGTH_SHORT, this);
        } else if (mGender_et.getText().toString().isEmpty()) {
            CommonFunctions.snack_bar(mParent_layout, "Please select Gender",
                    Snackbar.LENGTH_SHORT, this);
        } else {
            if (CommonFunctions.isOnline(this)) {
                updateProfile();
            } else {
                CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet),
                        Snackbar.LENGTH_SHORT, this);
            }
        }
    }

    /**
     * The progress dialog shown here is removed on every path of both response handlers. The
     * request carries auth headers read from preferences under the keys "authId" and "authtoken",
     * and times out after 30000 ms.
     */
    private void getProile() {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_PROFILE;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));

        client.get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    Log.e("Nortezo", "getProile: " + response);
                    JSONObject mResponse_Obj = new JSONObject(response);
                    // The status is compared ignoring case. Any other status shows the server's
                    // error_message in a snackbar.
                    if (mResponse_Obj.optString("status").equalsIgnoreCase("SUCCESS")) {

                        // If "data" is absent, this is null, and the exception from the next line
                        // is caught below, which closes the dialog.
                        JSONObject mDataObj = mResponse_Obj.optJSONObject("data");

                        // Both an empty string and "0" count as no value. In that case the default
                        // picture is shown and selectedImage stays empty, so getValidation will
                        // ask for an image.
                        if (!mDataObj.optString("profile_image").equalsIgnoreCase("") &&
                                !mDataObj.optString("profile_image").equalsIgnoreCase("0")) {
                            Glide.with(RegisterOrUpdateActivity.this).load((mDataObj.optString("profile_image"))
                            ).into(mProfilePicture_iv);
                            // Storing the server URL lets validation pass without a new pick.
                            selectedImage = mDataObj.optString("profile_image");
                            sharedPreferenceEditor.saveData("PROFILE_URL", selectedImage);
                        } else {
                            Glide.with(RegisterOrUpdateActivity.this).load(R.drawable.default_user).into(mProfilePicture_iv);
                        }

                        // The same empty-or-"0" rule applies to each text field. A field with no
                        // value keeps whatever it already showed.
                        if (!mDataObj.optString("first_name").equalsIgnoreCase("") &&
                                !mDataObj.optString("first_name").equalsIgnoreCase("0")) {
                            mFirstName_et.setText(mDataObj.optString("first_name"));
                        }

                        if (!mDataObj.optString("last_name").equalsIgnoreCase("") &&
                                !mDataObj.optString("last_name").equalsIgnoreCase("0")) {
                            mLastName_et.setText(mDataObj.optString("last_name"));
                        }

                        if (!mDataObj.optString("email").equalsIgnoreCase("") &&
                                !mDataObj.optString("email").equalsIgnoreCase("0")) {
                            mMailID_et.setText(mDataObj.optString("email"));
                        }

                        if (!mDataObj.optString("phone").equalsIgnoreCase("") &&
                                !mDataObj.optString("phone").equalsIgnoreCase("0")) {
                            mPhone_et.setText(mDataObj.optString("phone"));
                        }

                        if (!mDataObj.optString("address").equalsIgnoreCase("") &&
                                !mDataObj.optString("address").equalsIgnoreCase("0")) {
                            mCurrentCity_et.setText(mDataObj.optString("address"));
                        }
                        if (!mDataObj.optString("languages_known").equalsIgnoreCase("") &&
                                !mDataObj.optString("languages_known").equalsIgnoreCase("0")) {
                            mLanguages_et.setText(mDataObj.optString("languages_known"));
                        }
                        if (!mDataObj.optString("gender").equalsIgnoreCase("") &&
                                !mDataObj.optString("gender").equalsIgnoreCase("0")) {
                            mGender_et.setText(mDataObj.optString("gender"));
                        }
                        if (!mDataObj.optString("date_of_birth").equalsIgnoreCase("") &&
                                !mDataObj.optString("date_of_birth").equalsIgnoreCase("0")) {
                            mDOB_et.setText(mDataObj.optString("date_of_birth"));
                        }
                    } else {
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, RegisterOrUpdateActivity.this);
                    }
                    CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Nortezo", "onSuccess: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                Log.e("Nortezo", "onSuccess: " + error.getMessage());
            }
        });

    }

    /**
     * Sends every form field as text plus the image as a file part in one multipart POST, using
     * the same headers and timeout as getProile. The profile_image part is attached only if
     * selectedImage opens as a file. Otherwise the FileNotFoundException is printed and the
     * request goes without it.
     */
    private void updateProfile() {
        CommonFunctions.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.UPDATE_PROFILE;
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        RequestParams params = new RequestParams();
        params.put("first_name", mFirstName_et.getText().toString());
        params.put("last_name", mLastName_et.getText().toString());
        params.put("email", mMailID_et.getText().toString());
        params.put("phone", mPhone_et.getText().toString());
        params.put("address", mCurrentCity_et.getText().toString());
        params.put("languages_known", mLanguages_et.getText().toString());
        params.put("date_of_birth", mDOB_et.getText().toString());
        params.put("gender", mGender_et.getText().toString());
        try {
            params.put("profile_image", new File(selectedImage), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    Log.e("Nortezo", "updateProfile: " + response);
                    JSONObject mResponse_Obj = new JSONObject(response);
                    String mStatus = mResponse_Obj.optString("status");
                    // There are three outcomes: SUCCESS saves and leaves the screen, FAILURE shows
                    // the server's message, and any other status shows a generic input message and
                    // stays on the form.
                    if (mStatus.equalsIgnoreCase("SUCCESS")) {
                        // The saved name joins first and last name with one space, so "Ann" and
                        // "Lee" are stored as "Ann Lee".
                        sharedPreferenceEditor.saveData("NAME", (mFirstName_et.getText().toString()).concat(" ").
                                concat(mLastName_et.getText().toString()));
                        sharedPreferenceEditor.saveData("EMAIL", mMailID_et.getText().toString());
                        CommonFunctions.snack_bar(mParent_layout, "Profile Updated Successfully!!",
                                Snackbar.LENGTH_SHORT, RegisterOrUpdateActivity.this);

                        // The target screen is chosen by IS_PROFILE, as in the back handlers.
                        if (HomeActivity.IS_PROFILE) {
                            Intent intent = new Intent(RegisterOrUpdateActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(RegisterOrUpdateActivity.this, HostNavigationActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    } else if (mStatus.equalsIgnoreCase("FAILURE")) {
                        String mErrorMessage = mResponse_Obj.optString("error_message");
                        CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, RegisterOrUpdateActivity.this);
                    } else {
                        CommonFunctions.snack_bar(mParent_layout, "Please check your inputs!!",
                                Snackbar.LENGTH_SHORT, RegisterOrUpdateActivity.this);
                    }
                    // The dialog is removed after all three status branches. On success, finish()
                    // has already been called, so the dialog is removed while this activity is
                    // finishing.
                    CommonFunctions.removeProgressDialog();
                } catch (Exception e) {
                    CommonFunctions.removeProgressDialog();
                    e.printStackTrace();
                    Log.e("Nortezo", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP failure only closes the dialog and logs, and the form stays as
                // it was.
                CommonFunctions.removeProgressDialog();
                Log.e("Nortezo", "onFailure: " + error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super. It starts the screen chosen
        // by IS_PROFILE and finishes this one, the same as the back icon in onClick.
        if (HomeActivity.IS_PROFILE) {
            Intent intent = new Intent(RegisterOrUpdateActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(RegisterOrUpdateActivity.this, HostNavigationActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
