package com.nortezo;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.google.android.gms.location.places.Place;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: one backend stand-in for the JVM, a fresh store and fresh prefs per test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.TableGeocoder.class)
public abstract class AppTest {

    /**
     * The device's geocoder: every fix lies on a street in Calangute; names are looked up in the
     * places stand-in's table.
     */
    @Implements(Geocoder.class)
    public static class TableGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.ENGLISH);
            a.setLocality("Calangute");
            a.setAddressLine(0, "Baga Road, Calangute, Goa 403516, India");
            return Collections.singletonList(a);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Place p = Place.find(name);
            if (p == null) return Collections.emptyList();
            Address a = new Address(Locale.ENGLISH);
            a.setLatitude(p.getLatLng().latitude);
            a.setLongitude(p.getLatLng().longitude);
            return Collections.singletonList(a);
        }
    }
    protected static BackendServer server;

    static {
        server = BackendServer.start(0);
        System.setProperty("com.nortezo.baseurl", server.baseUrl());
    }

    @Before
    public void resetApp() throws Exception {
        server.reset();
        Field f = SharedPreferenceEditor.class.getDeclaredField("sharedpreferencesEditor");
        f.setAccessible(true);
        f.set(null, null);
        CommonFunctions.mProgressDialog = null; // a dialog left by the test before belongs to no window now
        // What the platform does before the app runs: the Firebase init provider.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.nortezo.firebaseinitprovider");
        // Image loads that the test before left running posted their answers to a looper that has been
        // reset since, so they never end, and a later load of the same image would wait on them.
        Field engine = Glide.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Field jobs = Engine.class.getDeclaredField("jobs");
        jobs.setAccessible(true);
        ((Map<?, ?>) jobs.get(engine.get(Glide.get(RuntimeEnvironment.getApplication())))).clear();
    }

    protected static SharedPreferenceEditor prefs() {
        return SharedPreferenceEditor.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds (background answers post to it), at most 10 s. */
    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The list, measured and laid out so that its rows have view holders. */
    protected static RecyclerView laidOut(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** The first view of the type in v's tree (depth first), or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Every snackbar text shown in the activity's window, latest last. */
    protected static List<String> snacks(Activity a) {
        List<String> out = new ArrayList<>();
        collectSnacks(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectSnacks(View v, List<String> out) {
        if (v.getId() == android.support.design.R.id.snackbar_text) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectSnacks(((ViewGroup) v).getChildAt(i), out);
    }

    /** The snackbar's text, waiting for one to show (the first, if there are several). */
    protected static String snack(Activity a) {
        waitFor(() -> a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }
}
