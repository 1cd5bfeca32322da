/*
 * Robolectric tests that drive the account screens against an in-process server, whose Store the
 * tests read and change directly. They cover phone sign-in with OTP, Google and Facebook sign-in,
 * the profile form with photo pick and crop, the profile view, and logout from the home menu. Each
 * test launches an activity and acts on its views through helpers of the AppTest base. It then
 * checks the next started Intent, the user record in the Store and the saved preferences.
 * Facebook's background work is held in a queue for the length of each test, and answerGraph
 * replies to one queued graph request with a fixed body.
 */
package com.nortezo;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.LoginActivity;
import com.nortezo.activities.OTPActivity;
import com.nortezo.activities.ProfileActivity;
import com.nortezo.activities.RegisterOrUpdateActivity;
import com.nortezo.activities.SigninActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    /** Facebook's background work (graph requests) is held here; a test answers it as Facebook would. */
    private final List<Runnable> fbQueue = new ArrayList<>();
    /**
     * The SDK's own executor is saved so releaseFacebook can put it back. The executor is global
     * to the SDK, so later tests would otherwise queue work that nothing runs.
     */
    private Executor fbExecutor;

    @Before
    public void holdFacebookRequests() {
        // Read before replacing, since setExecutor overwrites the one executor the SDK uses in the
        // whole process.
        fbExecutor = FacebookSdk.getExecutor();
        // Each task the SDK submits is only added to the list, never run, so a graph request waits
        // until answerGraph completes it.
        FacebookSdk.setExecutor(fbQueue::add);
    }

    @After
    public void releaseFacebook() {
        FacebookSdk.setExecutor(fbExecutor);
    }

    @Test
    public void ownerSignsInByPhoneAndOtp() {
        LoginActivity login = launchLogin();
        // Choosing the owner role first is what makes the user record checked below carry userType
        // 1.
        click(login, R.id.tv_owner);
        click(login, R.id.btn_phonesignin);
        SigninActivity signin = launch(SigninActivity.class, nextStarted(login));
        type(signin, R.id.login_phone_edt, "912000111");
        click(signin, R.id.fab_submit);
        Intent toOtp = nextStarted(signin);

        // The code is read from the server's store because the Intent carries none. The record is
        // found by matching the phone just typed.
        Store.User u = server.store().users.values().stream().filter(x -> "912000111".equals(x.phone)).findFirst().get();
        assertEquals(1, u.userType);
        for (int i = 1; i <= 4; i++) assertFalse(toOtp.hasExtra("otp_" + i)); // the code stays with the server
        OTPActivity otp = launch(OTPActivity.class, toOtp);
        typeOtp(otp, u.otp); // what the user reads from the SMS
        // After a correct code the next screen is the profile form, and the server clears
        // otpPending.
        assertEquals(RegisterOrUpdateActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertFalse(u.otpPending);
        assertEquals("912000111", prefs().getData("LOGGEDIN_PHONE_NUM"));
        assertEquals(String.valueOf(u.id), prefs().getData("authId"));
        // A successful login also stores the currency code.
        assertEquals("$", prefs().getData("currency_code"));
    }

    @Test
    public void phoneChecksWrongOtpResendAndEditKeepingTheRole() {
        // SigninActivity is started directly with userType 1, to check that the role reaches the
        // OTP step as is_user "1" and comes back through the edit icon.
        Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), SigninActivity.class).putExtra("userType", 1);
        SigninActivity signin = launch(SigninActivity.class, fromLogin);
        click(signin, R.id.fab_submit);
        waitSnack(signin, signin.getString(R.string.enterMobileNum));
        type(signin, R.id.login_phone_edt, "12345");
        click(signin, R.id.fab_submit);
        waitSnack(signin, signin.getString(R.string.validMobileNum));
        // This number belongs to user 4 in the store, so sign-in continues with that existing
        // record.
        type(signin, R.id.login_phone_edt, "9000000004");
        click(signin, R.id.fab_submit);
        Intent toOtp = nextStarted(signin);
        assertEquals("1", toOtp.getStringExtra("is_user"));

        OTPActivity otp = launch(OTPActivity.class, toOtp);
        Store.User asha = server.store().users.get(4);
        // Picks a code sure to differ from the real one: "1111" if the real code is "0000", else
        // "0000".
        String wrong = asha.otp.equals("0000") ? "1111" : "0000";
        typeOtp(otp, wrong);
        waitSnack(otp, "The OTP you entered is incorrect");
        // A rejected code leaves the OTP pending on the server.
        assertTrue(asha.otpPending);

        assertEquals(View.GONE, otp.findViewById(R.id.tv_resendOTP).getVisibility());
        // Sixty-one seconds of simulated main-looper time are enough for the resend link, which is
        // hidden until then, to appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.tv_resendOTP).getVisibility());
        click(otp, R.id.tv_resendOTP);
        waitSnack(otp, "A new OTP has been sent to 9000000004");
        // asha.otp is read after the resend, so it holds the new code, which must now be accepted.
        typeOtp(otp, asha.otp);
        assertEquals(HomeActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertFalse(asha.otpPending);

        // A fresh OTP screen built from the same Intent checks that the edit icon goes back to
        // sign-in with userType 1 intact.
        OTPActivity again = launch(OTPActivity.class, toOtp);
        click(again, R.id.iv_edit);
        assertEquals(1, nextStarted(again).getIntExtra("userType", 0));
    }

    @Test
    public void signInWithGoogleAndFacebook() throws Exception {
        // Google: the sign-in screen answers with the account (a known user's email).
        LoginActivity login = launchLogin();
        click(login, R.id.btn_google_signin);
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // Builds the account the sign-in screen would return, from JSON. Its email matches user 4,
        // so the app links the Google id to that existing user.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-4").put("email", "asha.rao@example.com")
                .put("givenName", "Asha").put("expirationTime", "4102444800").put("obfuscatedIdentifier", "g-4")
                .put("grantedScopes", new org.json.JSONArray().put("email")).toString());
        // Delivers RESULT_OK with the account in the googleSignInAccount extra to the pending
        // sign-in request.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The server records the Google id and loginType 2 on the matched user.
        assertEquals("g-4", server.store().users.get(4).gmailId);
        assertEquals(2, server.store().users.get(4).loginType);
        assertEquals("4", prefs().getData("authId"));
        assertEquals("Asha", prefs().getData("NAME"));

        // Facebook, as an owner: the login callback gets the token, then the "me" request its profile.
        login = launchLogin();
        click(login, R.id.tv_owner);
        click(login, R.id.btn_fb_signin);
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The callback manager keeps its callbacks in a map. The test pulls the registered entry
        // out by reflection so it can call it directly, with no Facebook screen running.
        Map<?, ?> callbacks = (Map<?, ?>) field(field(login, "callbackManager"), "callbacks");
        @SuppressWarnings("unchecked")
        FacebookCallback<LoginResult> callback = (FacebookCallback<LoginResult>) field(callbacks.values().iterator().next(), "val$callback");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-77", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        AccessToken.setCurrentAccessToken(token); // as LoginManager does before the callback
        // onSuccess starts the "me" graph request. Because of the executor swap, that request
        // waits in fbQueue until answerGraph replies.
        callback.onSuccess(new LoginResult(token, Set.of("public_profile", "email"), Collections.emptySet()));
        answerGraph("me", "{\"id\":\"fb-77\",\"name\":\"Maya Costa\",\"email\":\"maya@example.com\",\"gender\":\"female\","
                + "\"picture\":{\"data\":{\"url\":\"https://graph.example/maya.jpg\"}}}");
        // A new owner coming from Facebook goes to the profile form. The server stores the first
        // word of the graph name as firstName.
        assertEquals(RegisterOrUpdateActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The authId the app saved is the new user's id in the store.
        Store.User maya = server.store().users.get(Integer.parseInt(prefs().getData("authId")));
        assertEquals("fb-77", maya.fbId);
        assertEquals("Maya", maya.firstName);
        assertEquals(1, maya.userType);
        assertEquals(maya.authToken, prefs().getData("authtoken"));
        assertEquals("maya@example.com", prefs().getData("EMAIL"));
        // Cleared because the current token is global and would otherwise carry into the next
        // test.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void newUserCompletesProfileWithCroppedPhoto() throws Exception {
        // A fresh store user with only a phone, signed in through prefs, plays a user who has just
        // passed the OTP step.
        Store.User u = signedInNewUser("912000222");
        RegisterOrUpdateActivity reg = launch(RegisterOrUpdateActivity.class);
        // The form fills the phone from the server asynchronously, so the test waits for it before
        // typing.
        waitFor(() -> text(reg, R.id.et_phoneNumber).equals("912000222"));
        pickPhoto(reg);
        type(reg, R.id.et_firstname, "Maya");
        type(reg, R.id.et_lastname, "Costa");
        type(reg, R.id.et_email, "maya@example.com");
        type(reg, R.id.et_currentCity, "Porto");
        type(reg, R.id.et_languages, "Portuguese, English");
        fillDob(reg);
        fillGender(reg);
        click(reg, R.id.iv_done);
        assertEquals(HomeActivity.class.getName(), nextStarted(reg).getComponent().getClassName());

        assertEquals("Costa", u.lastName);
        assertEquals("maya@example.com", u.email);
        // The date picker's month is zero-based, so the stored text shows the month one higher, in
        // day/month/year order.
        assertEquals("17/5/1990", u.dateOfBirth);
        assertEquals("Female", u.gender);
        assertTrue(u.registered);
        // The uploaded photo's key is saved as profileImage and is present in the server's image
        // map.
        assertTrue(server.store().images.containsKey(u.profileImage));
        // NAME joins the first and last name with a space.
        assertEquals("Maya Costa", prefs().getData("NAME"));
    }

    @Test
    public void profileFormShowsEachCheckOnceThenTheServersRefusal() throws Exception {
        // An empty phone lets the sequence reach the phone-number check.
        signedInNewUser("");
        RegisterOrUpdateActivity reg = launch(RegisterOrUpdateActivity.class);
        // Each action fills exactly the field the message before it named, so the next submit
        // fails at the following check. The order of steps must match the form's check order. The
        // final phone belongs to user 4, so the last submit passes every local check and is
        // refused by the server.
        Object[][] steps = { // the message, then what the user does about it
                {"Please Select Profile Image", (Step) () -> pickPhoto(reg)},
                {"Please enter your First Name", (Step) () -> type(reg, R.id.et_firstname, "Maya")},
                {"Please enter your Last Name", (Step) () -> type(reg, R.id.et_lastname, "Costa")},
                {"Please enter your Email", (Step) () -> type(reg, R.id.et_email, "maya@")},
                {"Please enter valid Email", (Step) () -> type(reg, R.id.et_email, "maya@example.com")},
                {"Please enter your Phone Number", (Step) () -> type(reg, R.id.et_phoneNumber, "9000000004")}, // Asha's
                {"Please enter your City", (Step) () -> type(reg, R.id.et_currentCity, "Porto")},
                {"Please enter your known Languages", (Step) () -> type(reg, R.id.et_languages, "Portuguese")},
                {"Please select your Date of Birth", (Step) () -> fillDob(reg)},
                {"Please select Gender", (Step) () -> fillGender(reg)},
                {"This mobile number belongs to another account", (Step) () -> { }}};
        // Each round submits, waits for the expected message, requires it to be the only snackbar
        // showing, and then performs the step's action.
        for (Object[] step : steps) {
            click(reg, R.id.iv_done);
            waitSnack(reg, (String) step[0]);
            assertEquals(List.of(step[0]), snacks(reg));
            ((Step) step[1]).run();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the message times out
        }
        // Because the server refused, no user in the store got the first name typed.
        assertFalse(server.store().users.values().stream().anyMatch(x -> "Maya".equals(x.firstName)));
    }

    interface Step { void run() throws Exception; }

    @Test
    public void profileTakesAnEmailWithASubdomainAndCapitals() {
        signIn4();
        RegisterOrUpdateActivity reg = launch(RegisterOrUpdateActivity.class);
        fillDob(reg); // Asha has none
        waitFor(() -> text(reg, R.id.et_email).equals("asha.rao@example.com"));
        // Mixed case, a hyphen, a digit and a multi-level domain must all pass the email check.
        type(reg, R.id.et_email, "asha.rao@Mail.example-1.co.uk");
        click(reg, R.id.iv_done);
        // Polls until the server's store holds the address exactly as typed, case included.
        waitFor(() -> server.store().users.get(4).email.equals("asha.rao@Mail.example-1.co.uk"));
    }

    @Test
    public void viewProfileFromHomeThenEdit() {
        signIn4();
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.iv_profile);
        ProfileActivity profile = launch(ProfileActivity.class, nextStarted(home));
        // Waits for the profile to load; the rest of the fields are then read at once.
        waitFor(() -> text(profile, R.id.tv_username).equals("Asha Rao"));
        assertEquals("Member since 2021", text(profile, R.id.tv_since));
        assertEquals("asha.rao@example.com", text(profile, R.id.tv_email));
        assertEquals("9000000004", text(profile, R.id.tv_phone));
        assertEquals("Mumbai", text(profile, R.id.tv_location));
        assertEquals("English, Marathi", text(profile, R.id.tv_languages));
        // The profile URL saved to prefs ends with the image path the server holds for user 4.
        assertTrue(prefs().getData("PROFILE_URL").endsWith("/images/grey.png"));
        click(profile, R.id.iv_edit);
        assertEquals(RegisterOrUpdateActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void facebookUserLogsOutFromTheMenu() throws Exception {
        signIn4();
        // EMAIL is set so the test can see logout clear it.
        prefs().saveData("EMAIL", "asha.rao@example.com");
        HomeActivity home = launch(HomeActivity.class);
        // A current Facebook token makes logout also revoke permissions through the graph
        // "/me/permissions/" request.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-4", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        RecyclerView menu = home.findViewById(R.id.rv_menu);
        // A RecyclerView binds rows only after measure and layout. A 600 by 2000 box lets position
        // 6, the row this test taps for logout, be bound.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 2000);
        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        menu.measure(0, 0); // the rebind opens the row's action
        menu.layout(0, 0, 600, 2000);
        shadowOf(getMainLooper()).idle();
        // Other dialogs may have been shown, so the confirmation is picked out by type, and the
        // error lists every shown dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst()
                .orElseThrow(() -> new AssertionError("no confirmation among " + ShadowDialog.getShownDialogs()));
        assertEquals("4", prefs().getData("authId")); // nothing cleared before "Yes"
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering the held revoke request lets logout finish and start the login screen.
        answerGraph("/me/permissions/", "{\"success\":true}");
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Logout leaves authId and EMAIL as empty strings.
        assertEquals("", prefs().getData("authId"));
        assertEquals("", prefs().getData("EMAIL"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void logoutAnsweredNoIsNotAskedAgainWhenTheMenuIsBoundAgain() {
        signIn4();
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView menu = laidOut(home, R.id.rv_menu);
        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        laidOut(home, R.id.rv_menu); // the rebind asks
        shadowOf(getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Answering No must close the dialog and keep the session.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        menu.getAdapter().notifyDataSetChanged(); // bound again, as after a scroll
        laidOut(home, R.id.rv_menu);
        shadowOf(getMainLooper()).idle();
        // Only one AlertDialog was ever shown, so binding the rows again after No did not ask a
        // second time.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        assertFalse(confirm.isShowing());
        assertEquals("4", prefs().getData("authId"));
    }

    // ------------------------------------------------------------ helpers
    /** LoginActivity, past its start-up permission request. */
    private static LoginActivity launchLogin() {
        LoginActivity login = launch(LoginActivity.class);
        // Idling runs the start-up work, which may start the permission request screen.
        shadowOf(getMainLooper()).idle();
        // Drains every started Intent, so later nextStarted calls see only what the test itself
        // causes.
        while (shadowOf(login).getNextStartedActivity() != null) { }
        return login;
    }

    /**
     * Signs in as user 4 by writing authId, the store's token and NAME to prefs, with no server
     * call.
     */
    private static void signIn4() {
        prefs().saveData("authId", "4");
        prefs().saveData("authtoken", server.store().users.get(4).authToken);
        prefs().saveData("NAME", "Asha Rao");
    }

    /** A user the phone login has just made and verified. */
    private static Store.User signedInNewUser(String phone) {
        Store.User u;
        // Holds the store's lock while adding the user and setting its phone, so other code
        // locking the store never sees the user without its phone.
        synchronized (server.store()) {
            u = server.store().newUser();
            u.phone = phone;
        }
        prefs().saveData("authId", String.valueOf(u.id));
        prefs().saveData("authtoken", u.authToken);
        return u;
    }

    private static void typeOtp(Activity a, String code) {
        int[] boxes = {R.id.et_otp1, R.id.et_otp2, R.id.et_otp3, R.id.et_otp4};
        // The code's four characters go one per box, in order. A code shorter than four characters
        // makes substring throw.
        for (int i = 0; i < 4; i++) type(a, boxes[i], code.substring(i, i + 1));
    }

    /** The camera icon, "Choose from Gallery", then the crop screen's answer: a square image file. */
    private static void pickPhoto(RegisterOrUpdateActivity reg) throws Exception {
        // Grants camera and storage first, so the app's permission checks pass when the camera
        // icon is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(reg, R.id.iv_camera);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the choice list is the gallery entry, which the ACTION_PICK check below
        // confirms.
        choose.getListView().performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(reg);
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        // Copies a test image to the external-storage file that the gallery pick returns.
        Files.copy(Paths.get("stubs/server/images/teal.png"), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The crop request names its output Uri. The test writes the image there itself and
        // returns that Uri, as the crop screen would.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picked.toPath(), Paths.get(out.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // After the crop, the app saves the local file path as PROFILE_URL.
        assertEquals(out.getPath(), prefs().getData("PROFILE_URL"));
    }

    private static void fillDob(RegisterOrUpdateActivity reg) {
        click(reg, R.id.et_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 selects the fifth month.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void fillGender(RegisterOrUpdateActivity reg) {
        click(reg, R.id.et_gender);
        click(reg, R.id.tv_female);
    }

    /** Answers the held graph request to this path with the given body, as Facebook's server would. */
    private void answerGraph(String path, String body) throws Exception {
        // Runs pending main-looper work first, so the request to be answered has already reached
        // the queue.
        shadowOf(getMainLooper()).idle();
        for (Runnable r : fbQueue) {
            Object task = field(r, "this$0"); // the AsyncTask behind the queued FutureTask
            // Only graph tasks carry requests; other queued work is skipped.
            if (task instanceof GraphRequestAsyncTask) for (GraphRequest g : (Iterable<GraphRequest>) field(task, "requests")) {
                if (path.equals(g.getGraphPath())) {
                    // GraphResponse offers no public constructor taking these arguments, so a
                    // declared one is made accessible. It gets the body as both raw text and JSON,
                    // with a null connection because no network was used.
                    Constructor<GraphResponse> c = GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
                    c.setAccessible(true);
                    g.getCallback().onCompleted(c.newInstance(g, null, body, new JSONObject(body)));
                    // Idles again so that work the callback posts to the main looper runs before
                    // the test's checks.
                    shadowOf(getMainLooper()).idle();
                    return;
                }
            }
        }
        // Failing when no queued request matches keeps a test from passing without the reply ever
        // being delivered.
        throw new AssertionError("no graph request to " + path);
    }

    /**
     * Reads a field by name, searching the object's class and then each superclass. It returns
     * null when no class declares the field, and wraps an access failure in a RuntimeException.
     */
    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Waits for the snackbar text. On timeout it replaces waitFor's error with one that lists the
     * snackbars showing.
     */
    private static void waitSnack(Activity a, String message) {
        try {
            waitFor(() -> snacks(a).contains(message));
        } catch (AssertionError e) {
            throw new AssertionError("no snackbar \"" + message + "\" among " + snacks(a));
        }
    }
}
