package com.nortezo;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.nortezo.activities.DescPropertyMapActivity;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.InboxActivity;
import com.nortezo.activities.MyTripsDescActivity;
import com.nortezo.activities.MytripsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Traveller: my trips (list, trip screen, cancel, deposit refund, booking details and pay). */
public class TripsTest extends AppTest {

    /**
     * Set anew before every test from server.store(); bookings created through it are the ones the
     * app lists.
     */
    private Store store;

    @Before
    public void signIn() {
        store = server.store();
        prefs().saveData("authId", "4");
        prefs().saveData("authtoken", store.users.get(4).authToken);
        // Granted before, so the trip screen does not ask for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Asha's booking of a property, moved to start daysFromNow for 3 nights, with a status code. */
    private Store.Booking trip(int propertyId, int daysFromNow, int instant, int status) {
        // The booking is created for days 300 to 303 and its dates are then overwritten as
        // yyyy-MM-dd strings, so daysFromNow may be negative: -20 gives a stay that started 20
        // days ago and ended 17 days ago.
        synchronized (store) {
            Store.Booking b = store.newBooking(store.properties.get(propertyId), store.users.get(4),
                    LocalDate.now().plusDays(300), LocalDate.now().plusDays(303), 2, 0, instant);
            b.startDate = LocalDate.now().plusDays(daysFromNow).toString();
            b.endDate = LocalDate.now().plusDays(daysFromNow + 3).toString();
            b.status = status;
            return b;
        }
    }

    /**
     * Only works for rows that are laid out; otherwise the view holder is null and this throws.
     */
    private static String rowTitle(RecyclerView rv, int i) {
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens My trips, waits for the list and taps the trip with this title. */
    private MyTripsDescActivity open(String title) {
        MytripsActivity list = launch(MytripsActivity.class);
        // Only the upcoming list's adapter is awaited before both lists are read.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.myUpComingTrips_rv)).getAdapter() != null);
        // The upcoming list is searched before the past list, so the first row with a matching
        // title wins; the row's click starts MyTripsDescActivity, and that intent is launched in
        // its place.
        for (int id : new int[]{R.id.myUpComingTrips_rv, R.id.myPastTrips_rv}) {
            RecyclerView rv = laidOut(list, id);
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                if (rowTitle(rv, i).equals(title)) {
                    rv.findViewHolderForAdapterPosition(i).itemView.performClick();
                    return launch(MyTripsDescActivity.class, nextStarted(list));
                }
            }
        }
        // Reached when no row in either list has this title.
        throw new AssertionError("no trip " + title);
    }

    @Test
    public void myTripsAreSplitIntoUpcomingAndPastAndATripOpens() {
        // Property 11 starting in 10 days with status 3 is expected in the upcoming list, and
        // property 14 that started 20 days ago with status 7 in the past list.
        Store.Booking upcoming = trip(11, 10, 1, 3);
        trip(14, -20, 0, 7);
        MytripsActivity list = launch(MytripsActivity.class);
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.myUpComingTrips_rv)).getAdapter() != null);
        RecyclerView up = laidOut(list, R.id.myUpComingTrips_rv), past = laidOut(list, R.id.myPastTrips_rv);
        assertEquals(1, up.getAdapter().getItemCount());
        assertEquals("Sea Breeze Villa", rowTitle(up, 0));
        assertEquals(1, past.getAdapter().getItemCount());
        assertEquals("Alfama Rooftop Apartment", rowTitle(past, 0));

        up.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = nextStarted(list);
        assertEquals(MyTripsDescActivity.class.getName(), next.getComponent().getClassName());
        // Every extra is passed as a String, including the numeric booking id, status and instant
        // flag.
        assertEquals(String.valueOf(upcoming.id), next.getStringExtra("booking_id"));
        assertEquals("3", next.getStringExtra("status"));
        assertEquals("1", next.getStringExtra("is_instant"));
        assertEquals("9000000001", next.getStringExtra("owner_phone"));
        // Opening a trip also finishes the list, so returning from the trip screen has to start a
        // new list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void aTripWithoutPhotosIsListedWithTheOthers() {
        trip(11, 10, 1, 3);
        trip(12, 20, 0, 1);
        // With its photos removed, the property's row must still appear among the other upcoming
        // rows; it is expected at index 1, after the trip that starts sooner.
        synchronized (store) { store.properties.get(12).photos.clear(); }
        MytripsActivity list = launch(MytripsActivity.class);
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.myUpComingTrips_rv)).getAdapter() != null);
        RecyclerView up = laidOut(list, R.id.myUpComingTrips_rv);
        assertEquals(2, up.getAdapter().getItemCount());
        assertEquals("Fontainhas Heritage Room", rowTitle(up, 1));
    }

    @Test
    public void noTripsOffersExploreAndARefusedListShowsTheServersMessage() {
        // No bookings are seeded, so the list falls back to the explore layout and hides the trips
        // layout.
        MytripsActivity list = launch(MytripsActivity.class);
        waitFor(() -> list.findViewById(R.id.layout_explore).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.trips_layout).getVisibility());
        click(list, R.id.btn_explore);
        assertEquals(HomeActivity.class.getName(), nextStarted(list).getComponent().getClassName());

        // The backend refuses a token it does not know, and the list shows that refusal's message
        // in a snackbar.
        prefs().saveData("authtoken", "stale");
        assertEquals("Your session has expired, please log in again", snack(launch(MytripsActivity.class)));
    }

    @Test
    public void aTripShowsItsDetailsMapHostCallAndInbox() {
        trip(11, 10, 1, 3);
        MyTripsDescActivity trip = open("Sea Breeze Villa");
        assertEquals(store.properties.get(11).location, text(trip, R.id.tv_address));
        assertEquals("Rahul Naik", text(trip, R.id.tv_ownerName));
        assertEquals("Flexible", text(trip, R.id.tv_policy_type));
        assertEquals("Check-in 02:00 PM", text(trip, R.id.tv_checkinTime));
        assertEquals("Cancel trip", text(trip, R.id.btn_status));

        // The one-element array lets the lambda hand the map out, because a local captured by a
        // lambda must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        // The marker latitude is compared within 1e-6 because it is a double.
        assertEquals(15.5439, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);

        // The call icon only opens the dialler with the owner's number from the intent extra; it
        // does not place the call.
        click(trip, R.id.iv_call);
        Intent dial = nextStarted(trip);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());
        click(trip, R.id.map_overview);
        Intent overview = nextStarted(trip);
        assertEquals(DescPropertyMapActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals("15.5439", overview.getStringExtra("lat"));
        click(trip, R.id.ll_address);
        assertEquals(DescPropertyMapActivity.class.getName(), nextStarted(trip).getComponent().getClassName());
        click(trip, R.id.iv_message);
        Intent inbox = nextStarted(trip);
        assertEquals(InboxActivity.class.getName(), inbox.getComponent().getClassName());
        // The inbox is told it was opened from trips through a string "1" extra.
        assertEquals("1", inbox.getStringExtra("from_trips"));
    }

    @Test
    public void cancellingATripMarksItCancelledByYou() {
        Store.Booking b = trip(13, 10, 1, 3);
        MyTripsDescActivity trip = open("Indiranagar Garden House");
        // Cancelling writes status 6 to the store booking and sends the user back to a new My
        // trips list; reopening the trip shows the label for that status.
        click(trip, R.id.btn_status);
        assertEquals(MytripsActivity.class.getName(), nextStarted(trip).getComponent().getClassName());
        assertEquals(6, b.status);
        assertEquals("Cancelled by you", text(open("Indiranagar Garden House"), R.id.btn_status));
    }

    @Test
    public void askingForTheDepositBackSendsTheRequest() {
        // A stay that ended 10 days ago with status 8 offers the deposit refund, and requesting it
        // moves the store booking to status 11.
        Store.Booking b = trip(11, -10, 1, 8);
        MyTripsDescActivity trip = open("Sea Breeze Villa");
        assertEquals("Refund security deposit", text(trip, R.id.btn_status));
        click(trip, R.id.btn_status);
        assertEquals(MytripsActivity.class.getName(), nextStarted(trip).getComponent().getClassName());
        assertEquals(11, b.status);
        assertEquals("Refund request sent", text(open("Sea Breeze Villa"), R.id.btn_status));
    }

    @Test
    public void bookingDetailsAndPayingAnInvoice() {
        // A non-instant booking with status 2 offers the invoice; the amounts are set before the
        // screen loads so the invoice shows 500 and 40.
        Store.Booking b = trip(14, 20, 0, 2);
        synchronized (store) { b.totalAmount = 500; b.taxAmount = 40; }
        MyTripsDescActivity trip = open("Alfama Rooftop Apartment");
        assertEquals("View invoice", text(trip, R.id.btn_status));

        click(trip, R.id.ll_booking_details);
        waitFor(() -> text(trip, R.id.tv_booking_id).equals(String.valueOf(b.id)));
        assertEquals("2", text(trip, R.id.tv_total_guests));
        assertEquals("150", text(trip, R.id.tv_security_deposit));
        assertEquals(View.GONE, trip.findViewById(R.id.tv_pay).getVisibility());
        // Back closes the booking details view, so tv_pay leaves the hierarchy and findViewById
        // returns null.
        trip.onBackPressed();
        waitFor(() -> trip.findViewById(R.id.tv_pay) == null);

        click(trip, R.id.btn_status);
        waitFor(() -> trip.findViewById(R.id.tv_total_payment) != null && text(trip, R.id.tv_total_payment).equals("500"));
        assertEquals("40", text(trip, R.id.tv_tax));
        // Paying marks the booking paid, moves it to status 3 and returns to the list.
        click(trip, R.id.tv_pay);
        assertEquals(MytripsActivity.class.getName(), nextStarted(trip).getComponent().getClassName());
        assertTrue(b.paid);
        assertEquals(3, b.status);
    }

    @Test
    public void refusedCancelAndRefundShowTheServersMessage() {
        Store.Booking b = trip(13, 10, 1, 3), past = trip(11, -10, 1, 8);
        MyTripsDescActivity trip = open("Indiranagar Garden House");
        // The status is changed on the server after the screen has loaded, so the button still
        // offers cancelling and the server refuses it; nothing is started and a snackbar shows the
        // refusal.
        synchronized (store) { b.status = 5; }
        click(trip, R.id.btn_status);
        assertEquals("This trip can no longer be cancelled", snack(trip));
        assertNull(Shadows.shadowOf(trip).getNextStartedActivity());

        MyTripsDescActivity refund = open("Sea Breeze Villa");
        // Already at 11 on the server, so the refund request is refused and the status stays 11.
        synchronized (store) { past.status = 11; }
        click(refund, R.id.btn_status);
        assertEquals("You have already asked for the refund", snack(refund));
        assertEquals(11, past.status);
    }

    @Test
    public void statusButtonLabelFollowsInstantAndStatusCode() {
        // Rows are {is_instant, status, expected label}; the instant flag matters only for
        // statuses 1 and 2, where a non-instant booking waits for the owner or offers the invoice,
        // while an instant one offers cancelling; an unknown status such as 13 falls back to
        // "Status".
        String[][] cases = {
                {"0", "1", "Waiting for owner confirmation"}, {"0", "2", "View invoice"}, {"0", "3", "Cancel trip"},
                {"1", "1", "Cancel trip"}, {"1", "2", "Cancel trip"}, {"1", "3", "Cancel trip"},
                {"0", "4", "Expired"}, {"1", "5", "Cancelled by owner"}, {"0", "6", "Cancelled by you"},
                {"1", "7", "Trip completed"}, {"0", "8", "Refund security deposit"}, {"0", "10", "Trip completed"},
                {"1", "11", "Refund request sent"}, {"0", "12", "Refund received"}, {"0", "13", "Status"}};
        for (String[] c : cases) {
            // Built by hand with no matching store booking, so only the extras decide the label.
            Intent i = new Intent(RuntimeEnvironment.getApplication(), MyTripsDescActivity.class)
                    .putExtra("title", "Sea Breeze Villa").putExtra("booking_id", "1").putExtra("owner_phone", "9000000001")
                    .putExtra("is_instant", c[0]).putExtra("status", c[1]);
            // The failure message names the case, for example "0/2", so a failing row in the table
            // is easy to find.
            assertEquals(c[0] + "/" + c[1], c[2], text(launch(MyTripsDescActivity.class, i), R.id.btn_status));
        }
    }
}
