/*
 * Shows the sign-in screen: the user picks a role (traveller sets mUserType to 0, owner sets it to
 * 1) and then signs in with Facebook, Google or a phone number. The Facebook and Google paths each
 * fetch a profile from the provider and post it, with the role and the Firebase device token, to
 * the backend login endpoint. On a SUCCESS reply they store the user's identity and auth data
 * through SharedPreferenceEditor, then open HomeActivity or RegisterOrUpdateActivity depending on
 * is_old_user. The phone path only passes the role on to SigninActivity. Both provider results
 * come back through onActivityResult, which must forward to the Facebook callbackManager and check
 * RC_SIGN_IN for Google.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Handles every click itself through one onClick switch keyed on view id, so each clickable view
 * registered in onCreate needs a matching case there.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Current role choice, read when a login request is built rather than when the provider flow
     * starts, so the role shown at send time is the one posted.
     */
    public int mUserType = 0;
    private CallbackManager callbackManager;
    Button mFacebookSignin_btn, mGoogleSignin_btn, mPhoneSignin_btn;
    TextView mTraveller_type_tv, mOwner_type_tv;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult for the Google sign-in screen;
     * onActivityResult compares against it to pick out the Google result.
     */
    public static int RC_SIGN_IN = 1;
    /**
     * Firebase registration token sent as device_token in both backend login requests; overwritten
     * in onCreate.
     */
    private String mDevice_Token = "";
    private RelativeLayout mParent_layout;
    SharedPreferenceEditor sharedPreferenceEditor;

    /**
     * Request code handed to requestPermissions for the whole permission batch.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the CallbackManager and LoginManager are used,
        // since both depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // initialize facebook callbackmanager
        callbackManager = CallbackManager.Factory.create();

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Log.e("Keepers", "onCreate: " + FirebaseInstanceId.getInstance().getToken());

        // FirebaseInstanceId.getToken() returns null when no token has been generated yet; in that
        // case null is what later goes out as device_token.
        mDevice_Token = FirebaseInstanceId.getInstance().getToken();

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_login);

        if (AccessToken.getCurrentAccessToken() == null) {
        }

        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(LoginActivity.this);
        Typeface mRegularTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        mParent_layout = findViewById(R.id.parent_layout);
        mTraveller_type_tv = findViewById(R.id.tv_traveller);
        mOwner_type_tv = findViewById(R.id.tv_owner);
        mFacebookSignin_btn = findViewById(R.id.btn_fb_signin);
        mGoogleSignin_btn = findViewById(R.id.btn_google_signin);
        mPhoneSignin_btn = findViewById(R.id.btn_phonesignin);

        mTraveller_type_tv.setOnClickListener(this);
        mOwner_type_tv.setOnClickListener(this);
        mFacebookSignin_btn.setOnClickListener(this);
        mGoogleSignin_btn.setOnClickListener(this);
        mPhoneSignin_btn.setOnClickListener(this);

        // Simulates a tap on the traveller option so onClick runs its tv_traveller case, which
        // sets the default highlight and mUserType = 0 on every fresh start.
        mTraveller_type_tv.performClick();

        mFacebookSignin_btn.setTypeface(mRegularTypeface);
        mGoogleSignin_btn.setTypeface(mRegularTypeface);
        mPhoneSignin_btn.setTypeface(mRegularTypeface);

        // Asks for the full set of permissions when even one of the eight is missing; if all are
        // granted, no dialog appears.
        if (!checkPermission()) {
            requestPermission();
        }
    }

    @Override
    public void onClick(View view) {
        // The two role cases mirror each other: the chosen option gets the check icon and a white
        // background with red text, the other loses the icon and is shown red with white text.
        switch (view.getId()) {
            case R.id.tv_traveller:
                mTraveller_type_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_check), null, null, null);
                mOwner_type_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                mTraveller_type_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mTraveller_type_tv.setTextColor(getResources().getColor(R.color.red));
                mOwner_type_tv.setBackgroundColor(getResources().getColor(R.color.red));
                mOwner_type_tv.setTextColor(getResources().getColor(R.color.white));

                mUserType = 0;
                Log.i("Keepers", "traveller: " + mUserType);
                break;
            case R.id.tv_owner:
                mOwner_type_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_check), null, null, null);
                mTraveller_type_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                mTraveller_type_tv.setBackgroundColor(getResources().getColor(R.color.red));
                mTraveller_type_tv.setTextColor(getResources().getColor(R.color.white));
                mOwner_type_tv.setBackgroundColor(getResources().getColor(R.color.white));
                mOwner_type_tv.setTextColor(getResources().getColor(R.color.red));

                mUserType = 1;
                Log.i("Keepers", "owner: " + mUserType);
                break;
            // Facebook login runs only when CommonFunctions.isOnline reports a connection;
            // otherwise a short snackbar with the no_Internet string is shown on the parent
            // layout.
            case R.id.btn_fb_signin:
                if (CommonFunctions.isOnline(LoginActivity.this)) {
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
                    // Registers the result callback right after starting the login. The callback
                    // fires later, when onActivityResult passes the returned intent to
                    // callbackManager.
                    facebook_login();
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, LoginActivity.this);
                }
                break;
            case R.id.btn_google_signin:
                if (CommonFunctions.isOnline(LoginActivity.this)) {
                    signIn();
                } else {
                    CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, LoginActivity.this);
                }
                break;
            // Phone sign-in does no network work here: it passes the current role as the
            // "userType" extra and finishes this activity, so back navigation does not return to
            // it.
            case R.id.btn_phonesignin:
                Intent intent = new Intent(LoginActivity.this, SigninActivity.class);
                intent.putExtra("userType", mUserType);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Checks eight runtime permissions one by one and returns true only if every one is
     * PERMISSION_GRANTED. For example, with location granted but CAMERA denied it returns false.
     */
    public boolean checkPermission() {

        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.RECEIVE_SMS);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.READ_SMS);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.SEND_SMS);
        int FouthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        int FifthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int SixthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CALL_PHONE);
        int SeventhPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CAMERA);
        int EighthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FouthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FifthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SixthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SeventhPermissionResult == PackageManager.PERMISSION_GRANTED &&
                EighthPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the same eight permissions that checkPermission tests. The system shows only those
     * not yet granted and reports the answers under REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]
                {
                        android.Manifest.permission.RECEIVE_SMS,
                        android.Manifest.permission.READ_SMS,
                        android.Manifest.permission.SEND_SMS,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.CALL_PHONE,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, REQUEST_ID_MULTIPLE_PERMISSIONS);
    }

    private void facebook_login() {

        // register the login callback with the facebook LoginManager
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // On a successful Facebook login, issues a Graph "me" request for the profile fields
            // and passes the returned JSON to setProfileToView, which performs the backend login.
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Graph requests need a current access token, so when none is set the success is
                // ignored and no backend call is made.
                if (AccessToken.getCurrentAccessToken() != null) {
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    Log.i("Keepers", "Main: " + response.toString());
                                    setProfileToView(object);
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Requests the nested picture field, which arrives as picture.data.url;
                    // setProfileToView reads it in that shape.
                    parameters.putString("fields", "id,name,email,gender, birthday, picture");
                    request.setParameters(parameters);
                    // Runs off the main thread; onCompleted is called back once the Graph response
                    // arrives.
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                Log.i("Keepers", "FB Cancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("Keepers", "FB Error: " + error.getMessage());
            }
        });
    }

    /**
     * Turns the Facebook Graph profile into a backend login request of type 3. The whole body sits
     * in a try, so any exception while reading the JSON or building the request is only printed
     * and no request is sent.
     */
    private void setProfileToView(JSONObject jsonObject) {
        try {
            // optString returns an empty string, not null, for a missing key, so absent email,
            // gender or name are posted as empty values.
            String mEmail = jsonObject.optString("email");
            String mGender = jsonObject.optString("gender");
            String mName = jsonObject.optString("name");
            String mFb_id = jsonObject.optString("id");
            String mProfile_Image = "";
            // If "picture" or "data" is missing, optJSONObject returns null and this line throws;
            // the outer catch then prints the trace and skips the login request.
            if (!jsonObject.optJSONObject("picture").optJSONObject("data").optString("url").equalsIgnoreCase("")) {
                mProfile_Image = jsonObject.optJSONObject("picture").optJSONObject("data").optString("url");
            }

            // store the facebook id in sharedpreference
            sharedPreferenceEditor.saveData("FB_ID", mFb_id);

            // The progress dialog opened here is removed in every callback outcome below: success,
            // error status, parse exception and network failure.
            CommonFunctions.showProgressDialog(LoginActivity.this);
            AsyncHttpClient client = new AsyncHttpClient();
            // 30000 ms, i.e. the request gives up after 30 seconds and onFailure runs.
            client.setTimeout(30000);
            String mUrl = CommonFunctions.BASEURL + CommonFunctions.LOGIN;
            RequestParams params = new RequestParams();
            // Facebook requests send type 3 and fb_id; the Google path sends type 2 and gmail_id
            // to the same BASEURL + LOGIN endpoint.
            params.put("type", 3);
            params.put("user_type", mUserType);
            params.put("email", mEmail);
            params.put("name", mName);
            params.put("gender", mGender);
            params.put("fb_id", mFb_id);
            params.put("device_token", mDevice_Token);
            client.addHeader("clientId", "YOUR_CLIENT_ID");

            client.post(mUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The raw body is decoded with the platform default charset before JSON
                    // parsing; malformed JSON throws and is handled by the catch below.
                    String response = new String(responseBody);
                    try {
                        Log.d("Keepers", "login: " + statusCode);
                        JSONObject mFBObj = new JSONObject(response);
                        // Status matching ignores case, so "success" and "SUCCESS" are both
                        // accepted.
                        if (mFBObj.optString("status").equalsIgnoreCase("SUCCESS")) {
                            String mIsUser = mFBObj.optString("is_old_user");
                            JSONObject mData = mFBObj.optJSONObject("data");
                            String mAuthID = mData.optString("id");
                            String mAuthToken = mData.optString("auth_token");
                            // A reply without client_settings or data makes these chained calls
                            // throw; the catch removes the dialog and logs, and nothing is saved.
                            String mCurrencyIcon = mFBObj.optJSONObject("client_settings").optString("currency_icon");

                            // Saves the provider-side email and name, but takes the profile image
                            // URL from the server's data object, not from Facebook.
                            sharedPreferenceEditor.saveData("EMAIL", mEmail);
                            sharedPreferenceEditor.saveData("NAME", mName);
                            sharedPreferenceEditor.saveData("PROFILE_URL", mData.optString("profile_image"));
                            sharedPreferenceEditor.saveData("currency_code", mCurrencyIcon);
                            sharedPreferenceEditor.saveData("authId", mAuthID);
                            sharedPreferenceEditor.saveData("authtoken", mAuthToken);
                            // is_old_user "1" opens HomeActivity and "0" opens
                            // RegisterOrUpdateActivity, both finishing this screen. Any other
                            // value saves the data but leaves the user here once the dialog is
                            // removed.
                            if (mIsUser.equalsIgnoreCase("1")) {
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (mIsUser.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(LoginActivity.this, RegisterOrUpdateActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // On a non-SUCCESS status the server's error_message is shown as a
                            // snackbar; if that key is absent, optString yields an empty message.
                            String mErrorMessage = mFBObj.optString("error_message");
                            CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, LoginActivity.this);
                        }
                        CommonFunctions.removeProgressDialog();
                    } catch (Exception e) {
                        CommonFunctions.removeProgressDialog();
                        Log.i("Keepers", "Exception FB: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CommonFunctions.removeProgressDialog();
                    Log.i("Keepers", "onFailure FB: " + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens Google's account picker; the chosen account comes back in onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        if (mGoogleSignInClient != null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            Log.i("Keepers", "signIn: " + mGoogleSignInClient);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case is only logged
     * with its status code and no backend call is made.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            google_login(account);
        } catch (ApiException e) {
            Log.w("Google", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Turns a Google account into a backend login request of type 2. As in setProfileToView, any
     * exception before the post is caught and logged, and no request goes out.
     */
    private void google_login(GoogleSignInAccount account) {
        try {
            String mEmail = account.getEmail();
            // The given (first) name, not the display name, is what gets posted and saved as NAME.
            String mName = account.getGivenName();
            Log.i("Keepers", "google_login: " + account.getDisplayName() + " " + account.getFamilyName() + " " + account.getGivenName());
            String mGoogle_Id = account.getId();
            Uri mGooglePhoto = null;
            String mImage_URI = "";

            // A photo URL is taken only when present and not Uri.EMPTY; otherwise mImage_URI stays
            // an empty string.
            if (account.getPhotoUrl() != null && !(account.getPhotoUrl()).equals(Uri.EMPTY)) {
                mGooglePhoto = account.getPhotoUrl();
                mImage_URI = mGooglePhoto.toString();
            }

            CommonFunctions.showProgressDialog(LoginActivity.this);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(30000);
            String mUrl = CommonFunctions.BASEURL + CommonFunctions.LOGIN;
            RequestParams params = new RequestParams();
            params.put("type", 2);
            params.put("user_type", mUserType);
            params.put("email", mEmail);
            params.put("name", mName);
            // The Google account id goes out as gmail_id, in place of the fb_id field used on the
            // Facebook path.
            params.put("gmail_id", mGoogle_Id);
            params.put("device_token", mDevice_Token);
            client.addHeader("clientId", "YOUR_CLIENT_ID");

            client.post(mUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    try {
                        Log.d("Keepers", "login: " + statusCode);
                        JSONObject mGoogleObj = new JSONObject(response);
                        // Handles the reply exactly as the Facebook path does: on SUCCESS it saves
                        // the same six keys and routes on is_old_user "1" or "0"; on other
                        // statuses it shows error_message.
                        if (mGoogleObj.optString("status").equalsIgnoreCase("SUCCESS")) {
                            String mIsUser = mGoogleObj.optString("is_old_user");
                            JSONObject mData = mGoogleObj.optJSONObject("data");
                            String mAuthID = mData.optString("id");
                            String mAuthToken = mData.optString("auth_token");
                            String mCurrencyIcon = mGoogleObj.optJSONObject("client_settings").optString("currency_icon");

                            // Email and name come from the Google account, while the profile URL
                            // comes from the server's data object.
                            sharedPreferenceEditor.saveData("EMAIL", mEmail);
                            sharedPreferenceEditor.saveData("NAME", mName);
                            sharedPreferenceEditor.saveData("PROFILE_URL", mData.optString("profile_image"));
                            sharedPreferenceEditor.saveData("currency_code", mCurrencyIcon);
                            sharedPreferenceEditor.saveData("authId", mAuthID);
                            sharedPreferenceEditor.saveData("authtoken", mAuthToken);
                            if (mIsUser.equalsIgnoreCase("1")) {
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (mIsUser.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(LoginActivity.this, RegisterOrUpdateActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            String mErrorMessage = mGoogleObj.optString("error_message");
                            CommonFunctions.snack_bar(mParent_layout, mErrorMessage, Snackbar.LENGTH_SHORT, LoginActivity.this);
                        }
                        // Reached after both the success and error-status branches, so the dialog
                        // closes even when is_old_user matches neither "1" nor "0".
                        CommonFunctions.removeProgressDialog();
                    } catch (Exception e) {
                        CommonFunctions.removeProgressDialog();
                        e.printStackTrace();
                        Log.i("Keepers", "exception Google: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CommonFunctions.removeProgressDialog();
                    Log.i("Keepers", "onFailure Google: " + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Keepers", "Exception: " + e.getMessage());
        }
    }
}
