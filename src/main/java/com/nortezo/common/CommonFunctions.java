/*
 * Gathers the app's shared constants and a few standalone static helpers. The constants fall into
 * three groups: endpoint paths appended to BASEURL, keys for extras and stored values, and
 * activity request codes. The nested PostParams class holds the form field names sent with
 * requests. isOnline checks connectivity, shareProperty and snack_bar build one-off UI, and
 * locationrequest asks Play services whether the location settings fit a high-accuracy request.
 * showProgressDialog and removeProgressDialog share the static mProgressDialog, so a shown dialog
 * stays up until removeProgressDialog or a later showProgressDialog closes it.
 */
package com.nortezo.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.nortezo.R;

/**
 * All members are static or compile-time constants, so callers use them without an instance.
 */
public class CommonFunctions {

    /**
     * Read once when the class loads: a set com.nortezo.baseurl system property wins, otherwise
     * the built-in default is used. The default ends with a slash and the paths below start
     * without one, so plain concatenation yields a full URL; an override must keep that trailing
     * slash.
     */
    public static final String BASEURL=System.getProperty("com.nortezo.baseurl", "https://demo.lodgehub.example/api/");
    public static final String CLIENT_ID="YOUR_CLIENT_ID";
    public static final String FIREBASE_CHATURL="https://lodgehub-chat.example/";

    /**
     * Endpoint paths. Those ending in '/' take a path segment appended, so GET_PROPERTY + 42 gives
     * get_property/42. Those ending in '=' take a query value, so PUBLISH_PROPERTY + 7 gives
     * publish-property?property_id=7.
     */
    public static final String OTP_VERIFY="otp-verify";
    public static final String LOGIN="login";
    public static final String ID="id";
    public static final String UPDATE_PROFILE="update-traveller-profile";
    public static final String AUTH_ID="authId";
    public static final String AUTH_TOKEN="authtoken";
    public static final String RESEND_OTP="resend-otp";
    public static final String HOME_LISTING="home-listings";
    public static final String SEARCH_PROPERTY="search-property/";
    public static final String GET_PROFILE="get-traveller-profile";
    public static final String OWNER_DETAILS="get_owner_details/";
    public static final String GET_PROPERTY="get_property/";
    public static final String GET_ROOMTYPE="get-room-types";
    public static final String ADD_PROPERTY="add-property/";
    public static final String GET_DATA="get-property/";
    public static final String GET_PROPERTY_IMAGE="get-property-images/";
     public static final String UPLOAD_IMAGE="property/upload-image";
    public static final String DELETE_PROPERTY_IMAGE="delete-property_image/";
    public static final String GET_AMENTIES="get-amenities";
    public static final String GET_HOST_AMENITIES="get-amenities-list";
    public static final String SAVE_AMENITIES="save-amenities";
    public static  final String CREATE_BOOKING="create-booking";
    public static final String PAYMENT="payment-done";
    public static final String PUBLISH_PROPERTY="publish-property?property_id=";
    public static final String GET_OWNER_PROPERTIES="get-my-properties";
    public static final String FAVOURITE="favourite/";
    public static final String FAVOURITE_PROPERTY="get-favourite-properties";
    public static final String GET_MY_TRIPS="get-my-trips";
    public static final String VIEW_BOOKING="get-booking/";
    public static final String REQUEST_REFUND_DEPOSIT="request-refund-deposit/";
    public static final String SEND_ENQUIRY="";
    public static final String GET_CANCELLATION_POLICY="get-cancellation-policy";
    public static final String CANCEL_TRIP="cancel-booking/";
    /**
     * A query suffix, not a path; because it starts with '?', it only fits after a path that
     * carries no query yet.
     */
    public static final String DELETE="?delete=1";

    /**
     * From here the strings are plain keys for passing or storing values, not endpoint paths.
     */
    public static final String CHECK_IN="check_in";
    public static final String CHECK_OUT="check_out";
    public static final String TOTAL_DAYS="total_days";
    public static final String GUESTS_COUNT="guests_count";
    public static final String PROPERTY_FILTER ="property-filter";

    public static final String WEEKEND_DAYS="week_end_days";
    public static final String MIN_PRICE="min_price";
    public static final String MAX_PRICE="max_price";
    public static final String PRICE_FOR_WEEKEND="price_for_weekend";
    public static final String SERVICE_AMOUNT="service_amount";
    /**
     * CITY_FEE and CITY_FARE are different strings, as are CLEANING_FEE and CLEANING_FARE, so a
     * value stored under one name is not found under the other.
     */
    public static final String CITY_FEE="city_fee";
    public static final String CITY_FARE="city_fare";
    public static final String CLEANING_FARE="cleaning_fare";
    public static final String EXTRA_GUEST_PRICE="price_per_extra_guest";
    public static final String TOTAL_AMOUNT="total_amount";
    public static final String CITY_FEE_TYPE="city_fee_type";
    public static final String CURRENCY_CODE="currency_code";
    public static final String SINGLE_DAY_FARE="single_day_fare";
    public static final String SERVICE_FARE="service_fare";

    public static final String COVER_PHOTO="cover_photo_change";
    public static final String LIST_AMENITIES="List_amenities";
    public static final String LIST_ROOM="list_room";

    public static final String GET_INBOX="get-inbox";

    /**
     * Same string as PostParams.CLEANING_FEE, so either constant reaches the same entry.
     */
    public static final String CLEANING_FEE="cleaning_fee";
    public static final String CLEANING_FEE_TYPE="cleaning_fee_type";
    public static final String TAX_AMOUNT="tax_amount";
    public static final String ON_STAGE="on_stage";
    public static final String REQUEST_FARE="request-fare";
    public static final String MINIMUM_GUETS="min_guests";
    public static final String NUM_OF_GUETS="num_of_guests";
    /**
     * Short forms lng and lat; SEARCH_LATITUDE and SEARCH_LONGITUDE below use the full words, so
     * the two pairs name different entries.
     */
    public static final String LONGITUDE ="lng";
    public static final String LATITUDE ="lat";
    public static final String PROPERTY_BOOKING_ID="property_booking_id";

    public static final String SINGLE_BED_COUNT="single_bed_count";
    public static final String DOUBLE_BED_COUNT="double_bed_count";
    public static final String QUEEN_BED_COUNT="queen_bed_count";
    public static final String SOFA_BED_COUNT="sofa_bed_count";
    public static final String BUNK_BED_COUNT="bunk_bed_count";
    public static final String FINAL_PRICE="final_price";
    public static final String INITIAL_PAY="initial_pay";
    public static final String SECURITY_DEPOSIT="security_deposit";
    public static final String ADD_PAYMENT_METHOD="add-payment-method";
    public static final String PAYMENT_METHOD="get-payment-methods";
    public static final String DELETE_OWNER_PROPERTY="delete-property?property_id=";
    public static final String MAKE_DEFAULT="make-default/";
    public static final String INSTANT_BOOK="instant-book";
    public static final String REQUEST_TO_BOOK="request-to-book";
    public static final String VIEW_BOOKING_DETAILS="owner/booking-details?id=";
    public static final String OWNER_GET_INBOX="owner/get-inbox";
    public static final String PERSONAL_CHAT="create-personal-chat/";
    public static final String BOOKING_DETAILS="get-booking-details/";
    public static final String BEDROOMS_COUNT="bedrooms_count";
    /**
     * The string here is "loc", while PostParams.ADDRESS is "address"; the two constants are not
     * interchangeable.
     */
    public static final String ADDRESS="loc";
    public static final String CANCEL_BOOKING="cancel-reservation?id=";

    public static final String HOST_TYPE="property-count";

     public static final String NAME = "NAME";
    public static final String EMAIL = "EMAIL";
    public static final String FB_ID = "FB_ID";
    public static final String PROFILE_URL = "PROFILE_URL";
    /**
     * Request codes 102, 101 and 100 must stay distinct from each other and from any code passed
     * to locationrequest, because onActivityResult tells the returning result apart only by this
     * number.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 102;
    public static final String CLICKED_TITLE = "clicked_title";
    public static final String PIN_LATITUDE = "pin_latitude";
    public static final String PIN_LONGITUDE = "pin_longitude";
    /**
     * Same value as SEARCH_LOCATION and PostParams.LOCATION, so all three names address one entry.
     */
    public static final String LOCATION = "location";
    public static final String PROPERTY_ID = "property_id";
public static final int TAKE_PHOTO = 101;
    public static final int CHOOSE_PHOTO = 100;
    public static final String LANGUAGE = "LANGUAGE";
    /**
     * Mutable state shared by showProgressDialog and removeProgressDialog. It holds at most the
     * latest dialog, and through it the context that dialog was built from, until
     * removeProgressDialog clears it.
     */
    public static  Dialog mProgressDialog ;
      public static final String SEARCH_LOCATION="location";
    /**
     * Ends at the latlng= query parameter, so the caller appends the coordinate pair directly
     * after it.
     */
    public static final String ADDRESS_API = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
    public static final String RECENT_LOCATION = "recent_locations";
    public static final String SEARCH_LATITUDE="latitude";
    public static final String SEARCH_LONGITUDE="longitude";
    public static final String LOGGEDIN_PHONE_NUM = "LOGGEDIN_PHONE_NUM";
    /**
     * Field names for request bodies. All its members are compile-time constants, so they are
     * reached as CommonFunctions.PostParams.X without any instance.
     */
    public class PostParams {

        public static final String PHONE = "phone";
        public static final String STATE = "state";
        public static final String CITY = "city";
        public static final String COUNTRY = "country";
        public static final String LOGIN_TYPE = "type";

        public static final String DEVICE_TYPE = "device_type";
        public static final String EMAIL = "email";
        public static final String DEVICE_TOKEN = "device_token";


        public static final String FB_ID = "fb_id";
        public static final String GMAIL_ID = "gmail_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String DOB = "date_of_birth";
        public static final String LANGUAGES = "languages_known";
        public static final String GENDER ="gender";


        public static final String PROFILE_PICTURE = "profile_image";
        public static final String USER_ID = "user_id";
        public static final String USER_TYPE = "user_type";


        //host
        public static final String PROPERTY_TYPE = "property_type";
        /**
         * The string here is "address", unlike the outer ADDRESS, which is "loc".
         */
        public static final String ADDRESS ="address";
        public static final String UNIT_BUILDING ="unit_building";
        public static final String POSTAL_CODE ="zip_code";
        public static final String PROPERTY_SIZE = "property_size";
        public static final String BATHROOS_COUNT = "bathroom_count";
        public static final String NO_OF_BEDROOMS = "no_of_bedrooms";


        public static final String LOCATION = "location";
        /**
         * The same strings as the outer LATITUDE and LONGITUDE.
         */
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";




        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";

        public static final String ROOM_TYPE = "room_type";

        public static final String GUEST_COUNT = "guest_count";


        //price
        public static final String PRICE_PER_NIGHT = "price_per_night";
        public static final String PRICE_MORE_THAN_ONE_WEEK = "price_more_than_one_week";
        public static final String PRICE_MORE_THAN_ONE_MONTH = "price_more_than_one_month";
        public static final String PRICE_PER_EXTRA_GUEST = "price_per_extra_guest";
        public static final String PRICE_MAX = "price_max";
        public static final String PRICE_MIN = "price_min";
        public static final String PRICE_PER_WEEKEND = "price_per_weekend";

        //amenities
        public static final String AMENITIES_ICON = "amenities_icon";
        public static final String AMENITIES_NAME = "amenities_name";
        public static final String AMENITIES = "amenities";




        /**
         * CHILDS_COUNT and CHILD_COUNT are different strings, childs_count and child_count, so
         * each request must use the one its endpoint reads.
         */
        public static final String ADULTS_COUNT = "adults_count";
        public static final String CHILDS_COUNT = "childs_count";
        public static final String CHILD_COUNT = "child_count";


        public static final String MIN_DAYS = "min_days";
        public static final String WEEKEND_DAYS = "weekend_days";
        public static final String CANCELLATION_POLICY = "cancellation_policy";


        //payment details
        public static final String CLEANING_FEE = "cleaning_fee";
        public static final String CLEANING_FEE_TYPE = "cleaning_fee_type";
        public static final String TAX = "tax";
        public static final String CITY_FEE_TYPE = "city_fee_type";
        public static final String CITY_FEE = "city_fee";

        public static final String SECURITY_DEPOSIT = "security_deposit";

        /**
         * The string here is bedroom_count, which differs from the outer BEDROOMS_COUNT
         * (bedrooms_count) and from NO_OF_BEDROOMS (no_of_bedrooms).
         */
        public static final String BEDROOM_COUNT = "bedroom_count";
        public static final String DOUBLE_BED = "double_bed";
        public static final String SINGLE_BED = "single_bed";
        public static final String QUEEN_BED = "queen_bed";
        public static final String SOFA_BED = "sofa_bed";
        public static final String BUNK_BED = "bunk_bed";


        /**
         * AUTHID matches the outer AUTH_ID, but AUTHTOKEN is authToken while the outer AUTH_TOKEN
         * is authtoken; keys are case-sensitive, so the two are distinct.
         */
        public static final String AUTHID = "authId";
        public static final String AUTHTOKEN = "authToken";
        public static final String CLIENTID = "clientId";


        public static final String PROPERTY_ID = "property_id";

        public static final String OTP = "otp";
        public static final String IMAGE = "image";
        public static final String IMAGE_ID = "image_id";
        public static final String BOOKING_ID ="booking_id";


        public static final String ROOM_TYPES = "room_types";
        //booking
        public static final String ID = "id";
        public static final String BOOKING_TYPE = "booking_type";

        public static final String CHECK_IN = "check_in";
        public static final String CHECK_OUT = "check_out";

        public static final String TOTAL = "total";



        /*Host Payment Requst parameters*/
        public static final String NAME = "name";
        /**
         * Same string as NAME above, so one request body cannot carry both as separate fields; the
         * later put overwrites the earlier.
         */
        public static final String BENIFICIARY_NAME = "name";
        public static final String ACCOUNT_NUMBER = "account_number";
        /**
         * Shares the string "type" with LOGIN_TYPE.
         */
        public static final String ACCOUNT_TYPE = "type";
        public static final String BANK_NAME = "bank_name";
        public static final String IFSC_CODE = "ifsc_code";
        public static final String COMMON = "common";
        public static final String PAYPAL_EMAIL = "pay_pal_email";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";


        //chat
        public static final String ENQUIRY_MESSAGE = "enquiry_message";
        public static final String MESSAGE = "message";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String FROM_DATE = "from_date";
        public static final String TO_DATE = "to_date";



        /**
         * The string here is extra_guest, singular, unlike the outer EXTRA_GUEST_PRICE key.
         */
        public static final String EXTRA_GUESTS = "extra_guest";





        public static final String BED_COUNT = "bed_count";

    }

    /**
     * Reports whether the active default network is connected. With no active network,
     * getActiveNetworkInfo returns null and the result is false. It checks link state only, not
     * whether BASEURL answers, and it needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();

    }

    /**
     * Shares a property as plain text (its title, then its location) through the system chooser.
     */
    public static void shareProperty(Activity activity, String title, String location) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // A null title drops the first line, so sharing with a null title and a location of Lisbon
        // sends just Lisbon; a null location is concatenated as the text null.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + "\n") + location);
        // The chooser is shown on every share, even when the user has set a default app for
        // ACTION_SEND.
        activity.startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }
    /**
     * Checks whether the device's location settings satisfy a high-accuracy request and, when the
     * user can fix them, shows the system dialog. The answer returns to the activity with
     * REQUEST_CHECK_SETTING as the request code. Any other status ends with no visible effect.
     */
    public static void locationrequest (GoogleApiClient apiClient, final Activity mcontext, final int REQUEST_CHECK_SETTING)
    {
        // All work happens only when apiClient is null. The client built here is assigned to the
        // local parameter and never reaches the caller; it is disconnected once the check answers.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(mcontext)
                    .addApi(LocationServices.API)
                    .build();

            apiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The 30-second and 5-second intervals only describe the request whose settings are
            // checked; no location updates are started here.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // setAlwaysShow drops the dialog's never option, and setNeedBle also asks for
            // Bluetooth LE scanning to be enabled.
            builder.setAlwaysShow(true);
            builder.setNeedBle(true);

            final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
            // The anonymous callback needs a final reference, and apiClient, a reassigned
            // parameter, cannot be captured.
            final GoogleApiClient client = apiClient;
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    // The client served this one check only, so it lets go of the activity now.
                    client.disconnect();
                    final Status status = locationSettingsResult.getStatus();
                    final LocationSettingsStates state = locationSettingsResult.getLocationSettingsStates();
                    // Only RESOLUTION_REQUIRED is acted on; SUCCESS and
                    // SETTINGS_CHANGE_UNAVAILABLE fall through without any call back to the
                    // activity.
                    switch (status.getStatusCode()) {

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(mcontext, REQUEST_CHECK_SETTING);
                            } catch (IntentSender.SendIntentException e) {
                                // If the dialog cannot be launched, the failure is only logged and
                                // onActivityResult is never called for this request.
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
    }
    /**
     * Does nothing for a null context. Each call first closes the dialog an earlier call left on
     * screen, then replaces mProgressDialog, so removeProgressDialog dismisses the one dialog
     * shown. A dialog whose activity is gone is no longer on screen and is only let go.
     */
    public static void showProgressDialog(Context mContext) {
        if (mContext != null) {
            // isShown is false once the earlier dialog has been dismissed or its window has gone,
            // so only a dialog still on screen is dismissed here.
            if (mProgressDialog != null && mProgressDialog.getWindow().getDecorView().isShown())
                mProgressDialog.dismiss();
            mProgressDialog = new Dialog(mContext, R.style.ProgressDialog);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background leaves only the layout_progress content visible.
            mProgressDialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
            // Back presses cannot close it, so only removeProgressDialog or a later
            // showProgressDialog takes it down.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setContentView(R.layout.layout_progress);
            mProgressDialog.show();
        }
    }

    /**
     * The reference is dropped after dismissing, so the static field keeps no closed dialog and
     * its activity; a repeat call does nothing.
     */
    public static void removeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Shows a snackbar on the given view with a light red background and white text; the activity
     * serves only to read the colours. mDuration takes a Snackbar duration such as LENGTH_LONG.
     */
    public static void snack_bar(View view, String mMessage, int mDuration, Activity activity) {

        Snackbar mSnackbar = Snackbar.make(view, mMessage, mDuration);
        View mSnackbar_view = mSnackbar.getView();
        mSnackbar_view.setBackgroundColor(activity.getResources().getColor(R.color.light_red));
        // The text view is found by the design library's snackbar_text id, so this cast depends on
        // that library's snackbar layout.
        TextView textView = (TextView) mSnackbar_view.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(activity.getResources().getColor(R.color.white));
        mSnackbar.show();

    }
}
