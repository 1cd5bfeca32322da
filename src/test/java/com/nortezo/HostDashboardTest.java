/*
 * Drives the host side of the app under Robolectric from end to end. Each test signs a user in
 * through saved preferences, seeds bookings in the server's Store, launches host screens and works
 * their views. It then checks the intents they start, the fragments they show, their snackbars and
 * the Store's changed fields. Nearly every helper idles the main looper after acting, so posted
 * work and fragment transactions finish before anything is asserted. launch, waitFor, text, click,
 * snack, find, nextStarted, prefs and server are inherited from AppTest.
 */
package com.nortezo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hostcalendar.view.HostCalendarView;
import com.nortezo.activities.ChatActivity;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.RegisterOrUpdateActivity;
import com.nortezo.host_activities.HostEditDateDetailsActivity;
import com.nortezo.host_activities.HostNavigationActivity;
import com.nortezo.host_activities.HostPropertyBookingDetailsActivity;
import com.nortezo.host_activities.HostPropertyCalenderActivity;
import com.nortezo.host_activities.HostViewBookingActivity;
import com.nortezo.host_activities.ReadyToHostActivity;
import com.nortezo.host_fragment.HostBookingInvoiceFragment;
import com.nortezo.host_fragment.HostCompletedTransactionFragment;
import com.nortezo.host_fragment.HostFutureTransactionFragment;
import com.nortezo.host_fragment.HostListingFragment;
import com.nortezo.host_fragment.HostPaymentBreakdownFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HostDashboardTest extends AppTest {

    // ---- helpers
    private static void signIn(int id) {
        // The screens read the signed-in user from these three preferences. The token is copied
        // from the Store's user record, so the server accepts the requests. The "$" currency code
        // is why fare checks below expect a "$" prefix.
        prefs().saveData("authId", String.valueOf(id));
        prefs().saveData("authtoken", server.store().users.get(id).authToken);
        prefs().saveData("currency_code", "$");
    }

    /** Asha's (user 4) booking of a property, starting in `in` days for `nights`, in the given state. */
    private static Store.Booking booking(int propertyId, int in, int nights, int instant, int status) {
        // Holds the Store's monitor so the booking is created and its dates and status are
        // rewritten as one step for any other code that locks the same Store.
        Store s = server.store();
        synchronized (s) {
            // newBooking is given a start at least one day ahead, whatever `in` is. The next two
            // lines then write the real dates, so past stays can be seeded. For example, in = -10
            // and nights = 3 give a start ten days ago and an end seven days ago.
            LocalDate start = LocalDate.now().plusDays(Math.max(in, 1));
            Store.Booking b = s.newBooking(s.properties.get(propertyId), s.users.get(4), start, start.plusDays(nights), 2, 0, instant);
            b.startDate = LocalDate.now().plusDays(in).toString();
            b.endDate = LocalDate.now().plusDays(in + nights).toString();
            b.status = status;
            return b;
        }
    }

    /**
     * Waits until the adapter holds more than i items. It then measures and lays the list out in a
     * fixed 1000 by 2000 area so the holder at position i gets bound. Without the layout,
     * findViewHolderForAdapterPosition finds no holder and the call fails.
     */
    private static View row(RecyclerView rv, int i) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void tap(View v) {
        // Idling after the click runs the handlers the click posted, so callers can assert at
        // once.
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment fragmentIn(FragmentActivity a, int id) {
        // Idling first commits any pending fragment transaction. The lookup returns null when the
        // container holds no fragment.
        shadowOf(getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(id);
    }

    private static HostNavigationActivity dashboardAt(int tab) {
        // Selecting the tab and then idling attaches that tab's fragment before the caller looks
        // for its views.
        HostNavigationActivity nav = launch(HostNavigationActivity.class);
        ((BottomNavigationView) nav.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        shadowOf(getMainLooper()).idle();
        return nav;
    }

    /** Clicks an item of the shown popup menu (the support PopupMenu opens a list in its own window). */
    private static void popupItem(int position) throws Exception {
        shadowOf(getMainLooper()).idle();
        // Reads the private list of window root views through reflection. The last root added is
        // taken to be the popup's window, and the ListView inside it gets the click, with the
        // position reused as the item id. A popup must already be showing when this is called.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object wmg = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(wmg);
        ListView list = find((View) roots.get(roots.size() - 1), ListView.class);
        list.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private static HostPropertyBookingDetailsActivity details(Store.Booking b) {
        // The booking id travels as a String extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HostPropertyBookingDetailsActivity.class);
        i.putExtra("booking_id", String.valueOf(b.id));
        HostPropertyBookingDetailsActivity a = launch(HostPropertyBookingDetailsActivity.class, i);
        // The screen counts as loaded once the booking id is filled and the action label has left
        // its placeholder text, which is what details() waits for.
        waitFor(() -> !text(a, R.id.tv_booking_id).isEmpty() && !text(a, R.id.tv_call).equals(a.getString(R.string.booking_details_action)));
        return a;
    }

    // ---- jobs
    @Test
    public void switchToHostOpensTheDashboardOnListings() {
        // User 1 is the host throughout; the chat intent later carries "1" as owner_id.
        signIn(1);
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView menu = home.findViewById(R.id.rv_menu);
        tap(row(menu, 5));
        row(menu, 5); // the rebind of the chosen row navigates
        // Robolectric only records started activities, so each test launches the next screen
        // itself, as on the following line.
        assertEquals(HostNavigationActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        HostNavigationActivity nav = launch(HostNavigationActivity.class);
        BottomNavigationView bar = nav.findViewById(R.id.bottom_navigation);
        // The bar has five tabs, and the listing tab and its fragment are the defaults.
        assertEquals(5, bar.getMenu().size());
        assertEquals(R.id.navigation_listing, bar.getSelectedItemId());
        assertTrue(fragmentIn(nav, R.id.frame_layout) instanceof HostListingFragment);
        // Back on the dashboard opens a confirmation dialog instead of leaving at once.
        nav.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void myListingsEditDeleteAndAdd() throws Exception {
        signIn(1);
        HostNavigationActivity nav = launch(HostNavigationActivity.class);
        RecyclerView rv = nav.findViewById(R.id.rv_host_listing);
        // Row 1 holds property 12. Deleting it must both remove key 12 from the Store and shrink
        // the list to one row.
        assertEquals("Fontainhas Heritage Room", ((TextView) row(rv, 1).findViewById(R.id.tv_property_title)).getText().toString());

        tap(row(rv, 1).findViewById(R.id.iv_more));
        popupItem(2); // delete
        waitFor(() -> !server.store().properties.containsKey(12) && rv.getAdapter().getItemCount() == 1);
        assertEquals("Property Deleted Successfully!!", snack(nav));

        tap(row(rv, 0).findViewById(R.id.iv_more));
        popupItem(0); // edit
        Intent edit = nextStarted(nav);
        assertEquals(ReadyToHostActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("from_listing"));
        // Editing hands the property id (11, the remaining row) and stage "5" to the setup flow
        // through preferences, not through the intent.
        assertEquals("11", prefs().getData("property_id"));
        assertEquals("5", prefs().getData("on_stage"));

        nav = launch(HostNavigationActivity.class);
        click(nav, R.id.iv_add_property);
        assertEquals(ReadyToHostActivity.class.getName(), nextStarted(nav).getComponent().getClassName());
        // Adding a property clears both preferences to empty strings, so the setup flow starts
        // fresh.
        assertEquals("", prefs().getData("property_id"));
        assertEquals("", prefs().getData("on_stage"));
    }

    @Test
    public void aListingsBookingsOpenDetailsChatAndCalendar() {
        // Status 1 is a request not yet invoiced. That is why the bookings screen below is titled
        // with the enquiries string.
        Store.Booking b = booking(12, 5, 2, 0, 1);
        signIn(1);
        HostNavigationActivity nav = dashboardAt(R.id.navigation_calender);
        RecyclerView rv = nav.findViewById(R.id.rv_host_calender);
        // Row 1 of the calendar tab is property 12, the property of the seeded booking.
        tap(row(rv, 1).findViewById(R.id.iv_view_calender));
        assertEquals(HostPropertyCalenderActivity.class.getName(), nextStarted(nav).getComponent().getClassName());
        tap(row(rv, 1).findViewById(R.id.iv_view_booking));
        Intent list = nextStarted(nav);
        assertEquals("12", list.getStringExtra("property_id"));

        HostViewBookingActivity bookings = launch(HostViewBookingActivity.class, list);
        View item = row(bookings.findViewById(R.id.rv_view_bookings), 0);
        assertEquals("Asha Rao", ((TextView) item.findViewById(R.id.tv_traveller_name)).getText().toString());
        assertEquals(bookings.getString(R.string.enquiries), text(bookings, R.id.tv_title));
        tap(item.findViewById(R.id.tv_message_guest));
        Intent chat = nextStarted(bookings);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is looked up by the booking's request id. The intent must carry that
        // conversation's id, not the booking's.
        Store.Conversation c = server.store().conversations.get(b.requestId);
        assertEquals(b.id, c.bookingId);
        assertEquals(String.valueOf(c.id), chat.getStringExtra("request_id"));
        assertEquals("request_chat", chat.getStringExtra("chat_node"));
        assertEquals("1", chat.getStringExtra("owner_id"));
        assertEquals("from_host_inbox", chat.getStringExtra("handle_back"));

        tap(item.findViewById(R.id.card_view));
        assertEquals(String.valueOf(b.id), nextStarted(bookings).getStringExtra("booking_id"));
    }

    @Test
    public void propertyCalendarPicksDatesForEditing() {
        HostPropertyCalenderActivity cal = launch(HostPropertyCalenderActivity.class);
        // With no dates picked, editing is refused and a custom toast layout shows the select_date
        // text.
        click(cal, R.id.tv_view_edit);
        assertEquals(cal.getString(R.string.select_date),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());

        HostCalendarView view = cal.findViewById(R.id.host_calender);
        // Runs for d = 2 and d = 4 only, picking the two ends of a range. Days 2, 3 and 4 from
        // today are all counted, giving 3.
        for (int d = 2; d <= 4; d += 2) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, d);
            view.selectDay(day);
        }
        click(cal, R.id.tv_view_edit);
        Intent edit = nextStarted(cal);
        assertEquals(3, edit.getIntExtra("selected_dates", 0));
        HostEditDateDetailsActivity dates = launch(HostEditDateDetailsActivity.class, edit);
        assertEquals("3 dates Selected", text(dates, R.id.tv_dates_count));
        click(dates, R.id.iv_back);
        assertEquals(HostPropertyCalenderActivity.class.getName(), nextStarted(dates).getComponent().getClassName());

        // A fresh launch checks that the back arrow simply finishes the calendar.
        cal = launch(HostPropertyCalenderActivity.class);
        click(cal, R.id.iv_back);
        assertTrue(cal.isFinishing());
    }

    @Test
    public void aRangeOverTheSpringClockChangeCountsEveryDay() {
        TimeZone before = TimeZone.getDefault();
        // The default zone is changed for the whole JVM, so the finally block restores it for
        // later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            ZoneRules rules = ZoneId.of("Europe/Berlin").getRules();
            ZoneOffsetTransition change = rules.nextTransition(Instant.now());
            while (!change.isGap()) change = rules.nextTransition(change.getInstant());
            LocalDate day = change.getDateTimeBefore().toLocalDate(); // the day the clocks go forward
            HostPropertyCalenderActivity cal = launch(HostPropertyCalenderActivity.class);
            HostCalendarView view = cal.findViewById(R.id.host_calender);
            // Calendar months are zero-based, hence the -1. If the change falls on the 1st, day 0
            // rolls leniently to the last day of the previous month, and day + 1 can likewise roll
            // into the next month.
            view.selectDay(new GregorianCalendar(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth() - 1));
            view.selectDay(new GregorianCalendar(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth() + 1));
            click(cal, R.id.tv_view_edit);
            // The day before, the short day and the day after must count as 3 whole days, even
            // though the range is one hour short of 72 hours.
            assertEquals(3, nextStarted(cal).getIntExtra("selected_dates", 0));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void bookingDetailsCallTextMailCalendarAndBreakdown() {
        // Status 3 is a paid booking, so the action slot offers a call instead of an invoice.
        Store.Booking b = booking(12, 5, 2, 0, 3);
        signIn(1);
        HostPropertyBookingDetailsActivity a = details(b);
        assertEquals("Asha's Stay", text(a, R.id.tv_f_name));
        assertEquals(a.getString(R.string.call), text(a, R.id.tv_call));

        // The same layout places the call. Without CALL_PHONE the screen requests it with code 10,
        // so the test grants it and delivers the result by hand.
        click(a, R.id.layout_issue_invoice); // no permission yet: asked for
        assertEquals(10, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(10, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Call, text and mail all target the guest's phone number or address from the Store's user
        // record.
        assertEquals("tel:9000000004", call.getDataString());

        click(a, R.id.layout_chat);
        assertEquals("smsto:9000000004", nextStarted(a).getDataString());
        click(a, R.id.tv_email_guest);
        Intent mail = nextStarted(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:asha.rao@example.com", mail.getDataString());
        click(a, R.id.tv_view_full_calender);
        assertEquals(HostPropertyCalenderActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        click(a, R.id.layout_total_payment);
        Fragment breakdown = fragmentIn(a, R.id.fragmentContainer);
        assertTrue(breakdown instanceof HostPaymentBreakdownFragment);
        // The host's earnings are the total minus the service fee and the tax. For example, a
        // total of 113 with a service fee of 8 and tax of 5 leaves 105.
        View v = breakdown.getView(); // the booking's own fares
        assertEquals("$" + BookTest.fmt(b.calcPrice), ((TextView) v.findViewById(R.id.tv_total_nights_fee)).getText().toString());
        assertEquals("$" + BookTest.fmt(b.totalAmount), ((TextView) v.findViewById(R.id.tv_user_payment_fee)).getText().toString());
        assertEquals("$" + BookTest.fmt(b.totalAmount - b.serviceAmount - b.taxAmount), ((TextView) v.findViewById(R.id.tv_host_earn_amount)).getText().toString());
        tap(v.findViewById(R.id.iv_back));
        // The back arrow pops the breakdown and leaves the container empty.
        assertNull(fragmentIn(a, R.id.fragmentContainer));
    }

    @Test
    public void hostIssuesAnInvoiceForARequest() {
        Store.Booking b = booking(12, 5, 2, 0, 1); // Fontainhas: no city fee, so its row is hidden
        signIn(1);
        HostPropertyBookingDetailsActivity a = details(b);
        // For a status 1 booking, the action slot reads issue_invoice, and tapping it opens the
        // invoice fragment instead of calling.
        assertEquals(a.getString(R.string.issue_invoice), text(a, R.id.tv_call));
        click(a, R.id.layout_issue_invoice);
        Fragment invoice = fragmentIn(a, R.id.fragmentContainer);
        assertTrue(invoice instanceof HostBookingInvoiceFragment);
        View v = invoice.getView();
        // The invoice fields load asynchronously, so a filled total marks the form as ready to
        // edit.
        waitFor(() -> !((TextView) v.findViewById(R.id.tv_total)).getText().toString().isEmpty());
        assertEquals(View.GONE, v.findViewById(R.id.tv_city_fee).getVisibility());
        ((EditText) v.findViewById(R.id.tv_room_cost)).setText("40");

        tap(v.findViewById(R.id.tv_send_issue_invoice));
        // Sending moves the request to status 2 and saves the typed room cost as the nightly
        // price.
        waitFor(() -> b.status == 2);
        assertEquals(40, b.pricePerNight, 0);
        double stay = 2 * 40, sub = stay + b.cleaningFare + b.cityFare;
        // For example, with a cleaning fare of 20 and no city fare, sub = 80 + 20 = 100 and the
        // total is 105 + 8 = 113. The 0.005 tolerance absorbs floating-point error.
        assertEquals(sub * 1.05 + stay * 0.10, b.totalAmount, 0.005); // priced from the invoice's parts: tax 5 %, service fee 10 %
        assertEquals("Invoice Sent Successfully", snack(a));
        assertNull(fragmentIn(a, R.id.fragmentContainer));
    }

    @Test
    public void anInvoiceWithAMissingAmountShowsItsMessage() {
        Store.Booking b = booking(12, 5, 2, 0, 1);
        signIn(1);
        HostPropertyBookingDetailsActivity a = details(b);
        click(a, R.id.layout_issue_invoice);
        View v = fragmentIn(a, R.id.fragmentContainer).getView();
        waitFor(() -> !((TextView) v.findViewById(R.id.tv_total)).getText().toString().isEmpty());
        ((EditText) v.findViewById(R.id.tv_cleaning_fee)).setText("");
        tap(v.findViewById(R.id.tv_send_issue_invoice));
        // An empty fee stops the send with a message. Status staying at 1 shows that nothing
        // reached the Store.
        assertEquals("Enter Cleaning Fee", snack(a));
        assertEquals(1, b.status);
    }

    @Test
    public void hostCancelsAReservation() {
        // Property 11 with the instant flag set, already paid (status 3).
        Store.Booking b = booking(11, 5, 3, 1, 3);
        signIn(1);
        HostPropertyBookingDetailsActivity a = details(b);
        click(a, R.id.tv_cancel_booking);
        assertEquals(HostNavigationActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Cancelling returns to the dashboard and sets status 5. Reopening the details then shows
        // the cancelled-by-you label in place of the cancel button.
        assertEquals(5, b.status);
        a = details(b);
        assertEquals(a.getString(R.string.cancelled_by_you), text(a, R.id.tv_cancel_booking));
    }

    @Test
    public void statsShowCompletedAndComingPayments() {
        Store.Booking done = booking(11, -10, 3, 1, 3);   // over: the stand-in completes it
        Store.Booking coming = booking(12, 5, 2, 0, 3);
        // Statuses 6 and 1 must be left out of both payment lists.
        booking(11, 20, 2, 1, 6);                        // cancelled: in neither list
        booking(12, 30, 2, 0, 1);                        // not paid: in neither list
        signIn(1);
        HostNavigationActivity nav = dashboardAt(R.id.navigation_stats);

        click(nav, R.id.tv_completed_transaction);
        assertTrue(fragmentIn(nav, R.id.fragmentContainer) instanceof HostCompletedTransactionFragment);
        RecyclerView rv = nav.findViewById(R.id.rv_transactions);
        View child = row(rv, 1);
        // Exactly two items show, and the one at position 1 must be the past booking, recognised
        // by its id at the end of the label.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Sea Breeze Villa", ((TextView) child.findViewById(R.id.tv_propertyName)).getText().toString());
        assertTrue(((TextView) child.findViewById(R.id.tv_booking_id)).getText().toString().endsWith("#" + done.id));

        nav.onBackPressed(); // pops back to the stats tab
        assertNull(fragmentIn(nav, R.id.fragmentContainer));
        click(nav, R.id.tv_future_transaction);
        assertTrue(fragmentIn(nav, R.id.fragmentContainer) instanceof HostFutureTransactionFragment);
        RecyclerView future = nav.findViewById(R.id.rv_transactions);
        child = row(future, 1);
        assertEquals(2, future.getAdapter().getItemCount());
        // The amount is shown without a trailing ".0", so a total of 92.0 reads "$92" while 92.5
        // stays "$92.5".
        assertEquals("$" + String.valueOf(coming.totalAmount).replaceAll("\\.0$", ""), ((TextView) child.findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void profileTabEditsAndSwitchesBackToTravelling() {
        signIn(1);
        HostNavigationActivity nav = dashboardAt(R.id.navigation_profile);
        // The profile fills in from the server, so the test waits for the user's name before
        // tapping.
        waitFor(() -> text(nav, R.id.tv_username).equals("Rahul Naik"));
        click(nav, R.id.iv_edit);
        assertEquals(RegisterOrUpdateActivity.class.getName(), nextStarted(nav).getComponent().getClassName());
        // Editing from the host side must leave HomeActivity's static flag false.
        assertFalse(HomeActivity.IS_PROFILE);
        RegisterOrUpdateActivity edit = launch(RegisterOrUpdateActivity.class);
        edit.onBackPressed();
        // Back from the edit screen returns to the host dashboard, not to the traveller home.
        assertEquals(HostNavigationActivity.class.getName(), nextStarted(edit).getComponent().getClassName());

        HostNavigationActivity again = dashboardAt(R.id.navigation_profile);
        click(again, R.id.tv_switch_travelling);
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // The static flag outlives this test, so it is reset for any later test that starts from
        // HomeActivity.
        HomeActivity.IS_PROFILE = true; // as HomeActivity would set it
    }
}
