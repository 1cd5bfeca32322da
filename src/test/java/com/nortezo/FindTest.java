/*
 * Exercises finding places: searching by place, recent place, city row or current location;
 * sorting and filtering the results; the map's markers and cards; and the favourite hearts on each
 * list. Each test first signs in as user 4 by writing prefs, then usually seeds a search position
 * in prefs and launches SearchResultActivity, whose list arrives asynchronously from the shared
 * server. The helpers wait for an adapter to appear and lay each RecyclerView out again before
 * reading rows, so view holders exist for the positions they inspect. Tests that change server
 * data or read favourites take the store's monitor. Two filter tests hold that monitor while
 * launching the filter screen so that, as their inline comments say, its lists have not arrived
 * yet.
 */
package com.nortezo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.nortezo.activities.CalenderActivity;
import com.nortezo.activities.FavouritesActivity;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.PropertyDescriptionActivity;
import com.nortezo.activities.PropertyFilterActivity;
import com.nortezo.activities.SearchActivity;
import com.nortezo.activities.SearchResultActivity;
import com.nortezo.fragment.SearchResultMapFragment;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindTest extends AppTest {

    /**
     * Writes the id, token and currency sign the screens read from prefs. It also sets
     * SearchResultActivity's static IS_FILTER back to false, because a static keeps whatever a
     * screen in an earlier test left in it.
     */
    private static void signIn() {
        prefs().saveData("authId", "4");
        prefs().saveData("authtoken", server.store().users.get(4).authToken);
        prefs().saveData("currency_code", "$");
        SearchResultActivity.IS_FILTER = false;
    }

    /** The filter screen as the results' filter button opens it, its two lists loaded. */
    private static PropertyFilterActivity filter() {
        SearchResultActivity result = aroundGoa();
        click(result, R.id.ll_filter);
        PropertyFilterActivity f = launch(PropertyFilterActivity.class, nextStarted(result));
        RecyclerView rooms = f.findViewById(R.id.rv_roomtype), amenities = f.findViewById(R.id.rv_amenities);
        // Both the room-type and amenity lists must be bound before box can find their checkboxes.
        waitFor(() -> rooms.getAdapter() != null && amenities.getAdapter() != null);
        return f;
    }

    private static CheckBox box(RecyclerView rv, String name) {
        // Scans rows from position 0 with no upper bound. A name that is not listed ends in an
        // exception once the position passes the last row, because there is no holder there.
        for (int i = 0; ; i++) {
            CheckBox box = row(rv, i).findViewById(R.id.check_box);
            if (box.getText().toString().equals(name)) return box;
        }
    }

    /** Shows the filter's results screen and returns it. */
    private static SearchResultActivity showResults(PropertyFilterActivity f) {
        // The results screen is only recorded as started, so it is checked and then launched from
        // that intent.
        click(f, R.id.btn_showfilterresults);
        Intent next = nextStarted(f);
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        return launch(SearchResultActivity.class, next);
    }

    private static View row(RecyclerView rv, int i) {
        // Measuring and laying out again on every call keeps holders current after a
        // notifyDataSetChanged. The 20000-pixel height lets every row of these short lists get a
        // holder.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static RecyclerView results(SearchResultActivity a) {
        RecyclerView rv = a.findViewById(R.id.s_recycler_view);
        // An adapter appears only once the search answer has been bound, so this waits for the
        // first load.
        waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            l.add(((TextView) row(rv, i).findViewById(R.id.tv_propertyname)).getText().toString());
        return l;
    }

    private static Store.Property property(String title) {
        // Matches the exact title; get() throws if no property in the store has it.
        return server.store().properties.values().stream().filter(p -> p.title.equals(title)).findFirst().get();
    }

    /** The next screen the activity opened (past any permission prompt). */
    private static String started(Activity a) {
        Intent i;
        // Intents without a component, such as the permission prompt, are skipped until a screen
        // with a class is found.
        do i = nextStarted(a); while (i.getComponent() == null);
        return i.getComponent().getClassName();
    }

    /** The results for India, searched from Panaji. */
    private static SearchResultActivity aroundGoa() {
        prefs().saveData("location", "India");
        prefs().saveData("latitude", "15.4909");
        prefs().saveData("longitude", "73.8278");
        // The coordinates are put into prefs before launch because the results screen reads its
        // search position from prefs when it starts.
        return launch(SearchResultActivity.class);
    }

    /** The results' map: its fragment, once the list has loaded. */
    private static SearchResultMapFragment openMap(SearchResultActivity result) {
        // The map is opened only after the list has loaded, so it has the results to place.
        results(result);
        click(result, R.id.ll_map);
        return (SearchResultMapFragment) result.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static GoogleMap mapOf(SearchResultMapFragment fragment) {
        // A one-element array lets the callback hand the map out of the lambda. The wait for
        // markers means the fragment has already drawn the results.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() > 0);
        return map[0];
    }

    private static boolean hearted(View row, int id) {
        // Any drawable other than ic_favselected, including none created from a resource, counts
        // as not hearted.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_favselected;
    }

    private static Set<Integer> favourites() {
        // Copies user 4's favourites under the store's monitor, or returns an empty set if the
        // user has none, so later changes do not alter the snapshot.
        synchronized (server.store()) { return new HashSet<>(server.store().favourites.getOrDefault(4, Set.of())); }
    }

    @Test
    public void placeOrRecentPlaceSearchesThere() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.ll_search);
        SearchActivity search = launch(SearchActivity.class, nextStarted(home));
        PlaceAutocompleteFragment place = (PlaceAutocompleteFragment)
                search.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // The place goes through the geocoder shadow, which takes coordinates from the places
        // table, and the latitude saved in prefs is checked below.
        place.search("goa");
        Intent next = nextStarted(search);
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("15.4909", prefs().getData("latitude"));

        SearchResultActivity result = launch(SearchResultActivity.class, next);
        assertEquals("Panaji, Goa, India", text(result, R.id.toolbar_title));
        // Only these two places come back for the Goa search, in this order.
        assertEquals(List.of("Fontainhas Heritage Room", "Sea Breeze Villa"), titles(results(result)));

        // The place searched is now a recent place; a tap on it searches there again.
        SearchActivity again = launch(SearchActivity.class);
        RecyclerView recent = again.findViewById(R.id.recent_recycler_view);
        waitFor(() -> recent.getAdapter() != null);
        // Tapping the first recent place starts the search again from that place.
        row(recent, 0).performClick();
        assertEquals(SearchResultActivity.class.getName(), started(again));
        assertEquals("Panaji, Goa, India", prefs().getData("location"));
        // The full name goes to location, and only its first part goes to clicked_title.
        assertEquals("Panaji", prefs().getData("clicked_title"));
        assertEquals("15.4909", prefs().getData("latitude"));
    }

    /** The home's city row with the title, once the list has loaded. */
    private static View city(HomeActivity home, String title) {
        RecyclerView cities = home.findViewById(R.id.rv_cities);
        waitFor(() -> cities.getAdapter() != null);
        // Like box, this loops until a matching row is found and has no end for a title that is
        // absent.
        for (int i = 0; ; i++)
            if (((TextView) row(cities, i).findViewById(R.id.tv_name)).getText().toString().equals(title)) return row(cities, i);
    }

    @Test
    public void cityRowLooksItsPlaceUpOffTheMainThread() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        city(home, "Goa").performClick();
        assertNull(shadowOf(home).peekNextStartedActivity()); // the tap returns before the lookup answers
        assertEquals(SearchResultActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("15.4909", prefs().getData("latitude"));
    }

    @Test
    public void cityTheGeocoderCannotPlaceSearchesByItsNameNotByTheCityBefore() {
        // Moving the Alfama property to Sintra adds a Sintra row to the home's city list, and the
        // geocoder's places table has nothing for that name.
        signIn();
        synchronized (server.store()) { property("Alfama Rooftop Apartment").city = "Sintra"; }
        HomeActivity home = launch(HomeActivity.class);
        city(home, "Goa").performClick();
        nextStarted(home);
        // Goa is searched first, so prefs hold its latitude. After the Sintra tap they read 0.0,
        // which shows Goa's coordinates were not carried over.
        assertEquals("15.4909", prefs().getData("latitude"));
        city(home, "Sintra").performClick();
        nextStarted(home);
        assertEquals("Sintra", prefs().getData("clicked_title"));
        assertEquals("0.0", prefs().getData("latitude"));
        assertEquals("0.0", prefs().getData("longitude"));
    }

    @Test
    public void currentLocationSearchesTheLocalityOnceAFixComes() {
        signIn();
        SearchActivity search = launch(SearchActivity.class);
        click(search, R.id.ll_gps);
        // The first tap asks for fine location before anything else happens.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(search).getNextStartedActivity(); // the permission prompt
        // The denial is delivered with request code 2, the same way the system would deliver it.
        search.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        TextView snack = search.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(search.getString(R.string.location_permission), snack.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
        // With permission granted and both providers on, only a missing fix stops the search now.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(search, R.id.ll_gps); // no fix known yet: nothing to search until one comes
        assertEquals(null, shadowOf(search).peekNextStartedActivity());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(15.5439);
        fix.setLongitude(73.7553);
        // The geocoder shadow names every fix Calangute, so the search title and the clicked title
        // below come from it.
        shadowOf(lm).simulateLocation(fix);

        Intent next = nextStarted(search);
        assertEquals("Calangute", prefs().getData("clicked_title"));
        assertEquals("15.5439", prefs().getData("latitude"));
        SearchResultActivity result = launch(SearchResultActivity.class, next);
        assertEquals("Calangute", text(result, R.id.toolbar_title));
        assertEquals("Sea Breeze Villa", titles(results(result)).get(0));
    }

    @Test
    public void eachSortOptionOrdersTheResultsByItsKey() {
        signIn();
        SearchResultActivity result = aroundGoa();
        RecyclerView rv = results(result);
        // The Goa search returns three places, so each sort is checked over three rows.
        assertEquals(3, rv.getAdapter().getItemCount());

        Store store = server.store();
        // Insertion order fixes the sequence of sorts, and the last one, price low to high,
        // decides the order checked at the end. Descending sorts negate their key so that a single
        // ascending check fits them all: ratings 4.5 then 4.0 give -4.5 <= -4.0.
        Map<Integer, ToDoubleFunction<Store.Property>> sorts = new LinkedHashMap<>();
        sorts.put(R.id.tv_averagerating, p -> -store.rating(p));
        sorts.put(R.id.tv_bedroomsMtoL, p -> -p.bedCount);
        sorts.put(R.id.tv_bedroomsLtoM, p -> p.bedCount);
        sorts.put(R.id.tv_priceHtoL, p -> -p.pricePerNight);
        sorts.put(R.id.tv_noofreviews, p -> -store.reviewCount(p));
        sorts.put(R.id.tv_priceLtoH, p -> p.pricePerNight);
        for (Map.Entry<Integer, ToDoubleFunction<Store.Property>> sort : sorts.entrySet()) {
            // Each sort installs a new adapter, so the test waits until the adapter differs from
            // the one seen before the tap.
            RecyclerView.Adapter before = rv.getAdapter();
            click(result, R.id.ll_sort);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(sort.getKey()).performClick();
            waitFor(() -> rv.getAdapter() != before);
            List<String> shown = titles(rv);
            assertEquals(3, shown.size());
            // Equal keys pass because the check uses <=.
            for (int i = 1; i < shown.size(); i++)
                assertTrue(shown.toString(), sort.getValue().applyAsDouble(property(shown.get(i - 1)))
                        <= sort.getValue().applyAsDouble(property(shown.get(i))));
        }
        // The three places ordered by price, lowest first.
        assertEquals(List.of("Fontainhas Heritage Room", "Indiranagar Garden House", "Sea Breeze Villa"), titles(rv));
    }

    @Test
    public void resultRowRecycledFromARowWithoutCountsOrPriceShowsItsOwn() {
        signIn();
        synchronized (server.store()) {
            Store.Property bare = property("Sea Breeze Villa");
            // With zero counts and a zero price, the row hides those fields; the price is set to
            // INVISIBLE.
            bare.guestCount = 0;
            bare.bedCount = 0;
            bare.pricePerNight = 0;
        }
        RecyclerView rv = results(aroundGoa());
        List<String> titles = titles(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(titles.indexOf("Sea Breeze Villa"));
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.tv_price).getVisibility());
        rv.getAdapter().bindViewHolder(holder, titles.indexOf("Fontainhas Heritage Room")); // as a scroll recycles it
        // Binding the same holder to a full row must make every field that was hidden for the bare
        // row visible again.
        for (int id : new int[]{R.id.tv_guestscount, R.id.tv_guests, R.id.ll_horizonatlView, R.id.tv_bedscount, R.id.tv_beds,
                R.id.tv_price, R.id.tv_per_night})
            assertEquals(View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
    }

    @Test
    public void resultRowRecycledFromARatedRowShowsNoRatingForAnUnratedPlace() {
        signIn();
        RecyclerView rv = results(aroundGoa());
        List<String> titles = titles(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(titles.indexOf("Sea Breeze Villa"));
        RatingBar stars = holder.itemView.findViewById(R.id.ratingBar);
        // Sea Breeze Villa has reviews, so its holder starts with stars.
        assertTrue(stars.getRating() > 0);
        rv.getAdapter().bindViewHolder(holder, titles.indexOf("Fontainhas Heritage Room")); // no reviews yet
        // The stars must go back to zero rather than keep the earlier row's rating.
        assertEquals(0f, stars.getRating(), 0f);
    }

    @Test
    public void filterByTypeAmenityGuestsPriceAndDatesShowsWhatMatches() {
        signIn();
        PropertyFilterActivity f = filter();
        assertEquals("India", text(f, R.id.et_location));
        box(f.findViewById(R.id.rv_roomtype), "Entire House").performClick();
        box(f.findViewById(R.id.rv_amenities), "Pool").performClick();
        click(f, R.id.tv_addGuest);
        click(f, R.id.tv_addGuest);
        ((CrystalRangeSeekbar) f.findViewById(R.id.priceRangeSeekBar)).dragThumbsTo(100, 15000);
        // The left thumb at 100 is shown as the minimum.
        assertEquals("100", text(f, R.id.tv_minAmount));

        click(f, R.id.et_checkin);
        Intent pick = nextStarted(f);
        CalenderActivity calendar = launch(CalenderActivity.class, pick);
        Calendar in = Calendar.getInstance();
        // Check-in is ten days ahead and checkout three days after it.
        in.add(Calendar.DAY_OF_MONTH, 10);
        Calendar out = (Calendar) in.clone();
        out.add(Calendar.DAY_OF_MONTH, 3);
        CalendarView cv = calendar.findViewById(R.id.calendar_view);
        cv.selectDay(in);
        cv.selectDay(out);
        click(calendar, R.id.ll_selectDates);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // RESULT_OK is passed directly; the data intent is the one the calendar set.
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        // Calendar.MONTH counts from 0, so one is added to match the field's day/month/year text.
        String from = in.get(Calendar.DAY_OF_MONTH) + "/" + (in.get(Calendar.MONTH) + 1) + "/" + in.get(Calendar.YEAR);
        assertEquals(from, text(f, R.id.et_checkin));

        SearchResultActivity result = showResults(f);
        // Only Sea Breeze Villa matches all the choices.
        assertEquals(List.of("Sea Breeze Villa"), titles(results(result)));
        // The choices are saved in prefs as the lists' toString form, for example "[Pool]".
        assertEquals("[Entire House]", prefs().getData("list_room"));
        assertEquals("[Pool]", prefs().getData("List_amenities"));
        assertEquals("2", prefs().getData("guests_count"));
        assertEquals(from, prefs().getData("check_in"));
    }

    @Test
    public void filterThatMatchesNothingShowsNoPlaces() {
        signIn();
        PropertyFilterActivity f = filter();
        ((CrystalRangeSeekbar) f.findViewById(R.id.priceRangeSeekBar)).dragThumbsTo(0, 40);
        SearchResultActivity result = showResults(f);
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_noData).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.s_recycler_view).getVisibility());

        // Back from a place the results open without a filtered list: the search is asked again.
        SearchResultActivity again = launch(SearchResultActivity.class);
        assertEquals(3, results(again).getAdapter().getItemCount());
    }

    @Test
    public void searchWithNoPlacesOpensAnEmptyMap() {
        signIn();
        prefs().saveData("location", "Reykjavik");
        prefs().saveData("latitude", "64.1466");
        prefs().saveData("longitude", "-21.9426");
        SearchResultActivity result = launch(SearchResultActivity.class);
        // The no-data message names the place searched.
        waitFor(() -> text(result, R.id.tv_noData).equals("No places found for Reykjavik"));
        click(result, R.id.ll_map);
        // Even with no places, the map fragment still replaces the list.
        assertTrue(result.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SearchResultMapFragment);
    }

    @Test
    public void filterRestoresItsLastChoicesAndResetClearsThem() {
        signIn();
        prefs().saveData("guests_count", "2");
        prefs().saveData("list_room", "[Room]");
        PropertyFilterActivity f = filter();
        RecyclerView rooms = f.findViewById(R.id.rv_roomtype);
        // The room types and guest count saved in prefs are restored, so one more guest makes 3.
        assertTrue(box(rooms, "Room").isChecked());
        click(f, R.id.tv_addGuest);
        assertEquals("3", text(f, R.id.tv_noOfGuest));

        click(f, R.id.tv_reset);
        assertFalse(box(rooms, "Room").isChecked());
        // Reset unchecks the boxes, clears the guest pref and sets the counter to 0, so the next
        // add shows 1.
        assertEquals("", prefs().getData("guests_count"));
        click(f, R.id.tv_addGuest);
        assertEquals("1", text(f, R.id.tv_noOfGuest));

        // Back after a reset shows the search's place again.
        click(f, R.id.iv_back);
        SearchResultActivity result = launch(SearchResultActivity.class, nextStarted(f));
        // After the reset, the results show all three places again.
        assertEquals(3, results(result).getAdapter().getItemCount());
    }

    @Test
    public void resetBeforeTheListsLoadClearsTheRest() {
        signIn();
        prefs().saveData("guests_count", "2");
        SearchResultActivity result = aroundGoa();
        click(result, R.id.ll_filter);
        Intent open = nextStarted(result);
        synchronized (server.store()) { // the room types and amenities are still on their way
            PropertyFilterActivity f = launch(PropertyFilterActivity.class, open);
            click(f, R.id.tv_reset);
            // Reset still zeroes the counter and clears the pref while the lists are absent.
            assertEquals("0", text(f, R.id.tv_noOfGuest));
            assertEquals("", prefs().getData("guests_count"));
        }
    }

    @Test
    public void showResultsBeforeTheListsLoadSearchesWithoutThem() {
        signIn();
        SearchResultActivity result = aroundGoa();
        click(result, R.id.ll_filter);
        Intent open = nextStarted(result);
        PropertyFilterActivity f;
        synchronized (server.store()) { // the room types and amenities are still on their way
            f = launch(PropertyFilterActivity.class, open);
            click(f, R.id.btn_showfilterresults);
        }
        SearchResultActivity shown = launch(SearchResultActivity.class, nextStarted(f));
        assertEquals(3, results(shown).getAdapter().getItemCount());
        // With the lists not yet loaded, an empty room list is saved and every place is shown.
        assertEquals("[]", prefs().getData("list_room"));
    }

    @Test
    public void calendarAndLocationSettingsAnswersEachFillTheirOwnField() {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(15.5439);
        fix.setLongitude(73.7553);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        PropertyFilterActivity f = filter();
        // Of the three dates, check-in takes the first and checkout takes the last.
        Intent dates = new Intent().putStringArrayListExtra("final_dates", new ArrayList<>(List.of("5/3/2030", "6/3/2030", "8/3/2030")));
        shadowOf(f).callOnActivityResult(PropertyFilterActivity.REQUEST_CODE, Activity.RESULT_OK, dates);
        assertEquals("5/3/2030", text(f, R.id.et_checkin));
        assertEquals("8/3/2030", text(f, R.id.et_checkout));
        // The calendar result leaves the location field as it was.
        assertEquals("India", text(f, R.id.et_location));
        shadowOf(f).callOnActivityResult(3, Activity.RESULT_OK, null); // location settings turned on
        // The location comes from the last known fix, which the geocoder shadow names Calangute.
        assertEquals("Calangute", text(f, R.id.et_location));
    }

    @Test
    public void mapShowsAPriceMarkerPerPlaceAndACardOpensThePlace() {
        signIn();
        SearchResultActivity result = aroundGoa();
        SearchResultMapFragment fragment = openMap(result);
        GoogleMap map = mapOf(fragment);
        List<String> titles = titles(result.findViewById(R.id.s_recycler_view));
        // There is one marker per result, in list order, so the third marker sits at the third
        // row's latitude.
        assertEquals(3, map.getMarkers().size());
        Store.Property last = property(titles.get(2));
        assertEquals(last.lat, map.getMarkers().get(2).getPosition().latitude, 1e-6);

        DiscreteScrollView cards = fragment.getView().findViewById(R.id.picker);
        assertEquals(3, cards.getAdapter().getItemCount());
        map.performMarkerClick(map.getMarkers().get(2));
        // The marker tap scrolls the cards to the same index; the two seconds let that scroll
        // finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, cards.getCurrentItem());

        row(cards, 2).performClick();
        assertEquals(PropertyDescriptionActivity.class.getName(), started(result));
        // Opening a place from a card stores its id in prefs.
        assertEquals(String.valueOf(last.id), prefs().getData("id"));
    }

    @Test
    public void mapHearsTheAnswerToItsLocationPermissionRequest() {
        signIn();
        SearchResultActivity result = aroundGoa();
        openMap(result);
        ShadowActivity.PermissionsRequest asked = shadowOf(result).getLastRequestedPermission();
        // The denial is answered with the code and permissions the map actually asked for.
        result.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertTrue(snacks(result).contains("Please Grant Permission to Access your Location"));
    }

    @Test
    public void mapBackFromTheBackStackShowsEachPlaceOnce() {
        signIn();
        SearchResultActivity result = aroundGoa();
        SearchResultMapFragment fragment = openMap(result);
        mapOf(fragment);
        // Replacing the map and putting it on the back stack destroys its view.
        result.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new Fragment()).addToBackStack(null).commit();
        result.getSupportFragmentManager().executePendingTransactions();
        result.getSupportFragmentManager().popBackStackImmediate(); // the map's view is made again
        mapOf(fragment);
        // After the view is rebuilt, the cards still number three, not twice that.
        assertEquals(3, ((RecyclerView) fragment.getView().findViewById(R.id.picker)).getAdapter().getItemCount());
    }

    @Test
    public void placeWithoutImagesStillShowsOnTheMap() {
        signIn();
        SearchResultActivity result = aroundGoa();
        results(result);
        // The fragment is built directly from a JSON place that has no image field at all.
        SearchResultMapFragment fragment = new SearchResultMapFragment();
        Bundle args = new Bundle();
        args.putString("data_array", "[{\"property_id\":11,\"title\":\"Sea Breeze Villa\",\"location\":\"Calangute, Goa\","
                + "\"lat\":15.5439,\"lng\":73.7553,\"price_per_night\":120,\"total_guests\":4,\"bed_count\":3,\"is_favourite\":\"0\","
                + "\"property_category\":\"Villa\",\"room_type\":\"Entire House\"}]");
        fragment.setArguments(args);
        result.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
        assertEquals(1, mapOf(fragment).getMarkers().size());
        assertEquals(1, ((RecyclerView) fragment.getView().findViewById(R.id.picker)).getAdapter().getItemCount());
    }

    @Test
    public void heartOnAResultAMapCardOrAHomeCardTogglesTheFavourite() {
        signIn();
        SearchResultActivity result = aroundGoa();
        RecyclerView rv = results(result);
        View first = row(rv, 0); // Fontainhas Heritage Room, the nearest
        first.findViewById(R.id.iv_propertyfav).performClick();
        waitFor(() -> hearted(first, R.id.iv_propertyfav));
        // The first row's heart adds property 12 to user 4's favourites on the server.
        assertEquals(Set.of(12), favourites());
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        rv.getAdapter().notifyDataSetChanged(); // a row bound again, as after scrolling, keeps its heart
        View again = row(rv, 0);
        assertTrue(hearted(again, R.id.iv_propertyfav));
        again.findViewById(R.id.iv_propertyfav).performClick();
        waitFor(() -> !hearted(again, R.id.iv_propertyfav));
        // A second tap removes it again, leaving the set empty.
        assertEquals(Set.of(), favourites());

        SearchResultMapFragment fragment = openMap(result);
        mapOf(fragment);
        RecyclerView cards = fragment.getView().findViewById(R.id.picker);
        View card = row(cards, 1); // Sea Breeze Villa
        card.findViewById(R.id.iv_fav).performClick();
        waitFor(() -> hearted(card, R.id.iv_fav));
        assertEquals(Set.of(11), favourites());
        cards.getAdapter().notifyDataSetChanged();
        assertTrue(hearted(row(cards, 1), R.id.iv_fav));

        HomeActivity home = launch(HomeActivity.class);
        RecyclerView popular = home.findViewById(R.id.rv_popular);
        waitFor(() -> popular.getAdapter() != null);
        View homeCard = row(popular, 1); // after Alfama Rooftop Apartment, rated higher
        assertEquals("Sea Breeze Villa", ((TextView) homeCard.findViewById(R.id.tv_propertyname)).getText().toString());
        // The home card shows the heart added from the map card and removes it on a tap.
        assertTrue(hearted(homeCard, R.id.iv_fav));
        homeCard.findViewById(R.id.iv_fav).performClick();
        waitFor(() -> !hearted(homeCard, R.id.iv_fav));
        assertEquals(Set.of(), favourites());
    }

    @Test
    public void heartOnAHomeCardStaysWhenTheCardIsBoundAgain() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView popular = home.findViewById(R.id.rv_popular);
        waitFor(() -> popular.getAdapter() != null);
        View card = row(popular, 0);
        card.findViewById(R.id.iv_fav).performClick();
        waitFor(() -> hearted(card, R.id.iv_fav));
        popular.getAdapter().notifyDataSetChanged(); // bound again, as after scrolling
        assertTrue(hearted(row(popular, 0), R.id.iv_fav));
    }

    /**
     * Taps the heart of row `from` and, before the answer comes, binds its holder to row `to`, as a
     * scroll that recycles it does; the holder keeps showing `to`'s heart.
     */
    private static void heartThenRecycle(RecyclerView rv, int heart, int from, int to) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(from);
        // The count is taken before the tap, so the wait knows when the server has added this
        // favourite.
        int before = favourites().size();
        holder.itemView.findViewById(heart).performClick();
        // Rebinding right after the tap, before the answer, imitates a scroll that reuses the
        // holder.
        rv.getAdapter().bindViewHolder(holder, to);
        boolean shown = hearted(holder.itemView, heart);
        // The heart is compared only after the server has added the favourite and the latest
        // dialog has closed, so a late answer would have had its chance to change it.
        waitFor(() -> favourites().size() == before + 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown, hearted(holder.itemView, heart));
    }

    @Test
    public void heartAnsweredAfterItsHolderShowsAnotherPlaceLeavesThatPlacesHeart() {
        signIn();
        SearchResultActivity result = aroundGoa();
        RecyclerView rv = results(result);
        // Laying out first makes holders exist for the positions heartThenRecycle reads.
        row(rv, 0);
        heartThenRecycle(rv, R.id.iv_propertyfav, 0, 1);

        SearchResultMapFragment fragment = openMap(result);
        mapOf(fragment);
        RecyclerView cards = fragment.getView().findViewById(R.id.picker);
        row(cards, 1);
        heartThenRecycle(cards, R.id.iv_fav, 1, 2);

        // Emptying the favourites means the home tap on row 0 adds one, which heartThenRecycle
        // waits for.
        synchronized (server.store()) { server.store().favourites.clear(); }
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView popular = home.findViewById(R.id.rv_popular);
        waitFor(() -> popular.getAdapter() != null);
        row(popular, 0);
        heartThenRecycle(popular, R.id.iv_fav, 0, 1);
    }

    @Test
    public void favouritesListTheMarkedPlacesAndOpenOne() {
        signIn();
        FavouritesActivity none = launch(FavouritesActivity.class);
        // With no favourites, the explore layout is shown in place of a list.
        waitFor(() -> none.findViewById(R.id.layout_explore).getVisibility() == View.VISIBLE);

        // An ordered set, so the list is expected to show 14 and then 11.
        synchronized (server.store()) { server.store().favourites.put(4, new LinkedHashSet<>(List.of(14, 11))); }
        FavouritesActivity favs = launch(FavouritesActivity.class);
        RecyclerView rv = favs.findViewById(R.id.favourites_recycler_view);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(List.of("Alfama Rooftop Apartment", "Sea Breeze Villa"), titles(rv));
        assertTrue(hearted(row(rv, 0), R.id.iv_propertyfav));
        row(rv, 1).performClick();
        assertEquals(PropertyDescriptionActivity.class.getName(), started(favs));
        // Opening a favourite stores its id in prefs, the same way the map cards do.
        assertEquals("11", prefs().getData("id"));
    }
}
