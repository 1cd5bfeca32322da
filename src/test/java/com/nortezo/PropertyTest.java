/*
 * Tests the property description page and each screen it opens, using properties 11 to 14 from the
 * test server's Store with traveller 4 signed in. openProperty saves the prefs a list leaves
 * behind, launches the page and returns only once the title shows. open then clicks a control,
 * checks which activity the started intent names, and launches that activity with the same intent,
 * so screens can be chained. The other static helpers read a map's markers, build calendar days,
 * pull each row's picture by reflection, and unwrap shared text from a chooser. Static flags on
 * HomeActivity and FavouritesActivity are set before launch to choose where Back leads.
 */
package com.nortezo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.nortezo.activities.AllReviewsActivity;
import com.nortezo.activities.AvailabilityCalenderActivity;
import com.nortezo.activities.ChatActivity;
import com.nortezo.activities.DescPropertyMapActivity;
import com.nortezo.activities.FavouritesActivity;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.OverviewActivity;
import com.nortezo.activities.PropertyAmenitiesActivity;
import com.nortezo.activities.PropertyDescriptionActivity;
import com.nortezo.activities.PropertyDetailsActivity;
import com.nortezo.activities.PropertyImageSliderActivity;
import com.nortezo.activities.PropertyOwnerActivity;
import com.nortezo.activities.SearchResultActivity;
import com.nortezo.model.PropertyModelClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The property page (jobs J16-J20): the page, its sub-pages, the host, share and message the host. */
public class PropertyTest extends AppTest {

    /** What a list leaves before opening the page: the signed-in traveller and the chosen place. */
    static PropertyDescriptionActivity openProperty(int id) {
        prefs().saveData("authId", "4");
        prefs().saveData("authtoken", server.store().users.get(4).authToken);
        // "$" is the sign shown before every price, giving labels such as "$120" and "$150".
        prefs().saveData("currency_code", "$");
        // Grants fine location through the application's shadow, so the page already holds the
        // permission when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An id missing from the store gives null here and a NullPointerException on the next
        // line.
        Store.Property p = server.store().properties.get(id);
        // The chosen place goes into prefs as strings: its id, its location text and its
        // coordinates.
        prefs().saveData("id", String.valueOf(id));
        prefs().saveData("loc", p.location);
        prefs().saveData("lat", String.valueOf(p.lat));
        prefs().saveData("lng", String.valueOf(p.lng));
        PropertyDescriptionActivity page = launch(PropertyDescriptionActivity.class);
        // The page loads asynchronously. The title matching the stored one marks the load as done,
        // so callers can assert at once.
        waitFor(() -> text(page, R.id.tv_housetitle).equals(p.title));
        return page;
    }

    static GoogleMap map(android.support.v7.app.AppCompatActivity a) {
        // A one-element array lets the callback lambda hand the map back. getMapAsync delivers it
        // later, so the helper waits for it. A layout without a map fragment fails with a
        // NullPointerException.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Clicks the control and starts, as the app would, the screen it opens. */
    static <T extends Activity> T open(Activity from, int control, Class<T> cls) {
        click(from, control);
        Intent next = nextStarted(from);
        // Fails if the control opens some other screen.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The next screen gets the very intent the app built, so its extras reach it unchanged.
        return launch(cls, next);
    }

    @Test
    public void propertyPageShowsTheStoredPlaceAndGoesBackHome() {
        // With IS_HOME set, Back leads to HomeActivity and clears the flag, as the end of this
        // test checks.
        HomeActivity.IS_HOME = true;
        PropertyDescriptionActivity page = openProperty(11);
        assertEquals("Calangute, Goa, India", text(page, R.id.tv_housedesc));
        assertEquals("$120", text(page, R.id.tv_pricepernight));
        assertEquals("$150", text(page, R.id.tv_priceperweekend));
        assertEquals("$30 Single Fee", text(page, R.id.tv_cleaningfee));
        assertEquals("8", text(page, R.id.tv_guestcount));
        assertEquals("Rahul Naik", text(page, R.id.tv_host_name).trim());
        // toUpperCase makes the check ignore the case of the am/pm marker.
        assertEquals("02:00 PM", text(page, R.id.tv_checkinHour).toUpperCase());
        // The page shows the first of the place's two photos. The slider below also has two pages.
        assertEquals("1 / 2", text(page, R.id.tv_imagescount));
        assertEquals(page.getString(R.string.instant_book), text(page, R.id.btn_checkavailability));
        assertEquals(5, ((RecyclerView) page.findViewById(R.id.rv_amenities_desc)).getAdapter().getItemCount());
        LinearLayout beds = page.findViewById(R.id.linearLayout);
        // Four rows of bed details, the last being common spaces with one sofa bed.
        assertEquals(4, beds.getChildCount());
        assertEquals("Common spaces", ((TextView) beds.getChildAt(3).findViewById(R.id.tv_bedroomTitle)).getText().toString());
        assertEquals("1 Sofa Bed", ((TextView) beds.getChildAt(3).findViewById(R.id.tv_typeOfBed)).getText().toString());
        // The page shows the title of the first review the store returns for property 11.
        assertEquals(server.store().reviewsOf(java.util.List.of(11)).get(0).reviewTitle, text(page, R.id.tv_reviewtitle));
        assertEquals(15.5439, map(page).getMarkers().get(0).getPosition().latitude, 1e-6);

        click(page, R.id.iv_back);
        assertEquals(HomeActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertFalse(HomeActivity.IS_HOME);
        assertTrue(page.isFinishing());
    }

    @Test
    public void subPagesOpenFromTheirControls() {
        synchronized (server.store()) { // a stay already booked at Sea Breeze Villa
            // A stay for user 2 from 10 to 12 days ahead, given status 3. The calendar then
            // refuses day 11 and allows day 13.
            Store.Booking b = server.store().newBooking(server.store().properties.get(11), server.store().users.get(2),
                    LocalDate.now().plusDays(10), LocalDate.now().plusDays(12), 2, 0, 1);
            b.status = 3;
        }
        PropertyDescriptionActivity page = openProperty(11);

        PropertyImageSliderActivity slider = open(page, R.id.iv_propertyslides, PropertyImageSliderActivity.class);
        assertEquals(2, ((android.support.v4.view.ViewPager) slider.findViewById(R.id.viewpager)).getAdapter().getCount());
        click(slider, R.id.iv_share); // the image addresses go as text
        // The chooser wraps the send intent in EXTRA_INTENT, and that inner intent's type is what
        // is checked.
        assertEquals("text/plain", ((Intent) nextStarted(slider).getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        OverviewActivity overview = open(page, R.id.tv_readmore, OverviewActivity.class);
        assertEquals(server.store().properties.get(11).description, text(overview, R.id.tv_overviewdesc));

        PropertyAmenitiesActivity amenities = open(page, R.id.tv_amenities_seeall, PropertyAmenitiesActivity.class);
        assertEquals(5, laidOut(amenities, R.id.rv_features).getAdapter().getItemCount());

        PropertyDetailsActivity details = open(page, R.id.tv_seeall_details, PropertyDetailsActivity.class);
        assertEquals("1800ft", text(details, R.id.tv_propertysize_value));
        assertEquals("3", text(details, R.id.tv_bedrooms_value));

        DescPropertyMapActivity mapPage = open(page, R.id.fab, DescPropertyMapActivity.class);
        assertEquals("Calangute, Goa, India", text(mapPage, R.id.tv_place));
        assertEquals(73.7553, map(mapPage).getMarkers().get(0).getPosition().longitude, 1e-6);

        AvailabilityCalenderActivity calendar = open(page, R.id.tv_check_availability, AvailabilityCalenderActivity.class);
        CalendarView cal = calendar.findViewById(R.id.calendar_view_availability);
        // Day 11 falls inside the booked stay; day 13 falls after it.
        assertFalse(cal.isSelectable(day(11)));
        assertTrue(cal.isSelectable(day(13)));

        AllReviewsActivity reviews = open(page, R.id.tv_readallreviews, AllReviewsActivity.class);
        RecyclerView rv = laidOut(reviews, R.id.reviews_recycler_view);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The second review has a holder after layout, so both rows are drawn.
        assertNotNull(rv.findViewHolderForAdapterPosition(1));
    }

    static Calendar day(int fromToday) {
        // GregorianCalendar counts months from 0, hence the minus one: a date in March (month 3)
        // becomes month 2. The time fields stay at midnight.
        LocalDate d = LocalDate.now().plusDays(fromToday);
        return new GregorianCalendar(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    @Test
    public void hostNameOpensTheHostsProfile() throws Exception {
        PropertyDescriptionActivity page = openProperty(12);
        // Property 12 belongs to host 1, who owns two properties, so the profile reads "2
        // Properties".
        PropertyOwnerActivity owner = open(page, R.id.tv_host_name, PropertyOwnerActivity.class);
        assertEquals("1", owner.getIntent().getStringExtra("owner_id"));
        waitFor(() -> text(owner, R.id.tv_owner_name).equals("Rahul Naik"));
        assertEquals(server.store().users.get(1).aboutMe, text(owner, R.id.tv_aboutOwner));
        assertEquals("2 Properties", text(owner, R.id.tv_propertycount));

        // Both lists show a place's cover, its first picture.
        String cover = "/images/" + server.store().properties.get(11).photos.get(0).file;
        // endsWith is used because the shown URL carries a prefix before /images/.
        assertTrue(pictures(page.findViewById(R.id.rv_properties)).get("Sea Breeze Villa").endsWith(cover));
        assertTrue(pictures(owner.findViewById(R.id.rv_owner_properties)).get("Sea Breeze Villa").endsWith(cover));
    }

    /** The picture each row of a list of places shows, by title. */
    @SuppressWarnings("unchecked")
    static Map<String, String> pictures(RecyclerView rv) throws Exception {
        waitFor(() -> rv.getAdapter() != null);
        // Reads the adapter's private mList field by reflection. An adapter without that field
        // throws NoSuchFieldException.
        Field list = rv.getAdapter().getClass().getDeclaredField("mList");
        list.setAccessible(true);
        Map<String, String> pictures = new HashMap<>();
        // Rows with the same title overwrite each other, so the map keeps the last one.
        for (PropertyModelClass p : (List<PropertyModelClass>) list.get(rv.getAdapter())) pictures.put(p.getmTitle(), p.getmImageUrl());
        return pictures;
    }

    @Test
    public void shareSendsTitleAndLocationAndNavigateOpensTheCoordinates() {
        PropertyDescriptionActivity page = openProperty(13);
        // The shared text is the title, a newline, then the stored location.
        String shared = "Indiranagar Garden House\n" + server.store().properties.get(13).location;
        assertEquals(shared, sharedText(page, R.id.iv_share));

        OverviewActivity overview = open(page, R.id.tv_readmore, OverviewActivity.class);
        assertEquals(shared, sharedText(overview, R.id.iv_share));

        DescPropertyMapActivity mapPage = open(page, R.id.fab, DescPropertyMapActivity.class);
        assertEquals(shared, sharedText(mapPage, R.id.iv_share));
        click(mapPage, R.id.iv_navigate);
        Intent nav = nextStarted(mapPage);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The geo URI holds the coordinates twice: once as the position and once as the q query.
        assertEquals("geo:12.9784,77.6408?q=12.9784,77.6408", nav.getDataString());
    }

    /**
     * Clicks the share icon, expects a chooser, and returns the text of the send intent wrapped
     * inside it.
     */
    static String sharedText(Activity a, int shareIcon) {
        click(a, shareIcon);
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void messageHostOpensAPersonalChat() {
        PropertyDescriptionActivity page = openProperty(14);
        click(page, R.id.tv_sendmessage);
        Intent chat = nextStarted(page);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Messaging the host creates a conversation in the store, and its id comes back as
        // request_id.
        Store.Conversation c = server.store().conversations.get(Integer.parseInt(chat.getStringExtra("request_id")));
        assertEquals(14, c.propertyId);
        assertEquals(4, c.travellerId);
        // Property 14 belongs to host 3. The chat uses the personal_chat node rather than
        // request_chat.
        assertEquals("3", chat.getStringExtra("owner_id"));
        assertEquals("personal_chat", chat.getStringExtra("chat_node"));
    }

    @Test
    public void placeWithoutReviewsShowsTheEmptyStateAndBackReturnsToFavourites() {
        // With IS_FAVOURITE set, the first Back leads to FavouritesActivity and clears the flag.
        // The second Back, with the flag cleared, leads to SearchResultActivity.
        FavouritesActivity.IS_FAVOURITE = true;
        PropertyDescriptionActivity page = openProperty(12);
        // Property 12 has no reviews: the empty text shows, the read-all link is hidden, and the
        // button offers request to book instead of instant book.
        assertEquals(page.getString(R.string.no_reviews), text(page, R.id.tv_reviewtitle));
        assertEquals(View.GONE, page.findViewById(R.id.tv_readallreviews).getVisibility());
        assertEquals(page.getString(R.string.request_book), text(page, R.id.btn_checkavailability));

        // An empty JSON array of reviews makes the reviews screen show its no-data text.
        Intent all = new Intent(page, AllReviewsActivity.class).putExtra("reviews_arr", "[]");
        AllReviewsActivity reviews = launch(AllReviewsActivity.class, all);
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.tv_noData).getVisibility());

        page.onBackPressed();
        assertEquals(FavouritesActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertFalse(FavouritesActivity.IS_FAVOURITE);
        page.onBackPressed();
        assertEquals(SearchResultActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }
}
