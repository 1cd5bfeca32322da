package com.nortezo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.InformationActivity;
import com.nortezo.activities.LoginActivity;
import com.nortezo.activities.MytripsActivity;
import com.nortezo.activities.SplashActivity;

import org.junit.Test;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class StartTest extends AppTest {

    /**
     * Returns null if the splash started nothing within three looper-seconds, so a caller's
     * getComponent() then fails with a NullPointerException rather than an assertion message.
     */
    private Intent afterSplash() {
        SplashActivity splash = launch(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserIsWelcomedThenSentToLogin() {
        Intent next = afterSplash();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        InformationActivity info = launch(InformationActivity.class, next);
        click(info, R.id.btn_continue);
        assertEquals(LoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    }

    /** Android 12 and later install the app only when each component with an intent filter says whether it is exported. */
    @Test
    public void everyComponentWithAnIntentFilterSaysWhetherItIsExported() throws Exception {
        NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent-filter");
        for (int i = 0; i < filters.getLength(); i++) {
            // An intent-filter's parent is the component that declares it, such as an activity;
            // getAttribute returns an empty string when the name is absent, and that string
            // becomes the failure message.
            Element component = (Element) filters.item(i).getParentNode();
            assertTrue(component.getAttribute("android:name"), component.hasAttribute("android:exported"));
        }
    }

    @Test
    public void savedUserLandsHomeWithPopularPropertiesCitiesAndMenu() {
        prefs().saveData("LOGGEDIN_PHONE_NUM", "9000000004");
        prefs().saveData("authId", "4");
        prefs().saveData("authtoken", server.store().users.get(4).authToken);
        Intent next = afterSplash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = launch(HomeActivity.class, next);
        RecyclerView popular = home.findViewById(R.id.rv_popular);
        RecyclerView cities = home.findViewById(R.id.rv_cities);
        // Both adapters are set only after their backend responses arrive, so the test polls
        // instead of asserting right away.
        waitFor(() -> popular.getAdapter() != null && cities.getAdapter() != null);
        assertEquals(server.store().published().size(), popular.getAdapter().getItemCount());
        assertEquals(3, cities.getAdapter().getItemCount());

        RecyclerView menu = home.findViewById(R.id.rv_menu);
        // A RecyclerView creates no view holders until it is measured and laid out; the 2000-pixel
        // height keeps position 1 on screen so findViewHolderForAdapterPosition does not return
        // null.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 2000);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(MytripsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
