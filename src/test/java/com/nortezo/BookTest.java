/*
 * Drives the booking screens as a user would and checks both what they show and what the shared
 * server's store recorded. A test opens a property page through PropertyTest, follows the
 * availability button to the screen it starts, and picks dates by launching CalenderActivity from
 * the started intent and handing its result back by hand. It then taps and types through the form.
 * instantBookTrip runs the instant-book path up to the BookingActivity intent, and the payment,
 * price and rating tests build on it. The stay dates are computed from today, and the expected
 * prices are recomputed from the store's property fields, so the assertions do not depend on fixed
 * values.
 */
package com.nortezo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.firebase.client.Firebase;
import com.nortezo.activities.AboutTripActivity;
import com.nortezo.activities.BookingActivity;
import com.nortezo.activities.CalenderActivity;
import com.nortezo.activities.ChatActivity;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.PaymentDetailsActivity;
import com.nortezo.activities.PropertyDescriptionActivity;
import com.nortezo.activities.RequestBookingActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.fragment.CheckAvailabilityFragment;
import com.nortezo.model.ChatMessage;
import com.rilixtech.CountryCodePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking (jobs J21-J25): request to book, instant book, pay, the price breakdown and the enquiry. */
public class BookTest extends AppTest {

    /** A Wednesday at least a week away: three nights from it hold one weekend night (Friday). */
    static final LocalDate IN = LocalDate.now().plusDays(7).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
    /**
     * The stay covers three nights: Wednesday, Thursday and Friday. For example, if today is a
     * Monday the 1st, plusDays(7) gives Monday the 8th, nextOrSame moves to Wednesday the 10th,
     * and OUT is Saturday the 13th.
     */
    static final LocalDate OUT = IN.plusDays(3);

    /**
     * Returns the screen of type cls launched from the intent the availability button started. In
     * these tests, property 12 leads to RequestBookingActivity and property 11 leads to
     * AboutTripActivity.
     */
    static <T extends Activity> T bookFrom(int property, Class<T> cls) {
        PropertyDescriptionActivity page = PropertyTest.openProperty(property);
        return PropertyTest.open(page, R.id.btn_checkavailability, cls);
    }

    static java.util.Calendar day(LocalDate d) {
        // java.util.Calendar counts months from 0 while LocalDate counts from 1, hence the minus
        // one: March (3) becomes 2. The time of day is left at midnight.
        return new java.util.GregorianCalendar(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    /** Taps a date field, picks the stay on CalenderActivity and hands its result back. */
    static void pickDates(Activity screen, LocalDate in, LocalDate out) {
        click(screen, R.id.et_checkin);
        // The tap only records the calendar intent, so the test launches CalenderActivity itself
        // with that same intent, which keeps any extras the screen put on it.
        Intent calIntent = nextStarted(screen);
        CalenderActivity cal = launch(CalenderActivity.class, calIntent);
        CalendarView view = cal.findViewById(R.id.calendar_view);
        view.selectDay(day(in));
        view.selectDay(day(out));
        click(cal, R.id.ll_selectDates);
        // Advances the main looper clock by 1.6 s so that work the calendar posts with a delay
        // after the tap has run before its result is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Giving back the same intent lets the shadow deliver onActivityResult with the request
        // code the screen used when it started the calendar.
        shadowOf(screen).receiveResult(calIntent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
    }

    static void times(Activity a, int id, int n) {
        // Each click idles the main looper, so every tap is handled before the next one; n of 0
        // taps nothing.
        for (int i = 0; i < n; i++) click(a, id);
    }

    static String lastSnack(Activity a) {
        // Snackbars from earlier taps can still be in the window, so the last one collected is the
        // one the latest action raised.
        waitFor(() -> !snacks(a).isEmpty());
        List<String> s = snacks(a);
        return s.get(s.size() - 1);
    }

    @Test
    public void requestToBookOpensTheChatWithTheEnquiryFirst() {
        RequestBookingActivity request = bookFrom(12, RequestBookingActivity.class);
        // The form is filled from the profile by a background answer; waiting for the email means
        // that answer has arrived before the test picks dates or types.
        waitFor(() -> text(request, R.id.et_emailAddress).equals("asha.rao@example.com"));
        pickDates(request, IN, IN.plusDays(2));
        // The field shows day/month/year without zero padding, so the 5th of March reads as 5/3
        // followed by the year.
        assertEquals(IN.getDayOfMonth() + "/" + IN.getMonthValue() + "/" + IN.getYear(), text(request, R.id.et_checkin));
        // Two taps on add-adults give the 2 adults the stored booking is checked for below.
        times(request, R.id.tv_addAdults, 2);
        type(request, R.id.et_message, "Is early check-in possible?");
        ((android.widget.CheckBox) request.findViewById(R.id.cb_terms)).setChecked(true);
        click(request, R.id.btn_sendMessage);

        Intent chatIntent = nextStarted(request);
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals("request_chat", chatIntent.getStringExtra("chat_node"));
        // request_id is a conversation id in the store, and the conversation's bookingId leads to
        // the booking the form created.
        Store.Conversation c = server.store().conversations.get(Integer.parseInt(chatIntent.getStringExtra("request_id")));
        Store.Booking b = server.store().bookings.get(c.bookingId);
        assertEquals(0, b.isInstant);
        assertEquals(IN.toString(), b.startDate);
        assertEquals(2, b.adults);
        // startsWith is used because only the typed text and the start of the generated enquiry
        // summary are fixed here.
        assertTrue(b.message.startsWith("Is early check-in possible? Enquiry sent for Fontainhas Heritage Room 2 guests"));

        ChatActivity chat = launch(ChatActivity.class, chatIntent);
        ListView messages = chat.findViewById(R.id.messagesContainer);
        // The chat list fills asynchronously; its first item being the booking's message shows the
        // enquiry opens the thread.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 0);
        assertEquals(b.message, ((ChatMessage) messages.getAdapter().getItem(0)).getMessage());
    }

    @Test
    public void requestToBookTakesAnEmailWithASubdomain() {
        RequestBookingActivity request = bookFrom(12, RequestBookingActivity.class);
        waitFor(() -> text(request, R.id.et_emailAddress).equals("asha.rao@example.com"));
        pickDates(request, IN, IN.plusDays(2));
        click(request, R.id.tv_addAdults);
        // The address mixes capitals, a hyphen, a subdomain and a two-part ending, and the booking
        // must keep it exactly as typed.
        type(request, R.id.et_emailAddress, "asha.rao@Mail.example-1.co.uk");
        type(request, R.id.et_message, "Hello");
        ((android.widget.CheckBox) request.findViewById(R.id.cb_terms)).setChecked(true);
        click(request, R.id.btn_sendMessage);
        Intent chatIntent = nextStarted(request);
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        // The store is reset before each test, so this form's booking is the only one there.
        assertEquals("asha.rao@Mail.example-1.co.uk", server.store().bookings.values().iterator().next().email);
        // The JVM's chat client outlives a test: the next thread with this id starts empty.
        new Firebase(CommonFunctions.FIREBASE_CHATURL + "request_chat/" + chatIntent.getStringExtra("request_id")).removeValue();
    }

    /** AboutTripActivity as the property page opens it, with the stay and 5 adults entered. */
    static Intent instantBookTrip() {
        AboutTripActivity trip = bookFrom(11, AboutTripActivity.class);
        // The nightly price is already shown before any dates are picked.
        assertEquals("$120", text(trip, R.id.tv_amount));
        pickDates(trip, IN, OUT);
        times(trip, R.id.tv_addAdults, 5);
        click(trip, R.id.btn_continue);
        // The intent is returned without being launched, so a caller can change it first, as
        // bookingOpensWithoutARating does.
        Intent booking = nextStarted(trip);
        assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
        return booking;
    }

    @Test
    public void instantBookTripDetailsQuoteTheStay() {
        Intent booking = instantBookTrip();
        assertEquals("5", booking.getStringExtra("guests"));
        // Continue has already saved a draft booking on the server and put its id and initial pay
        // into prefs.
        Store.Booking b = server.store().bookings.get(Integer.parseInt(prefs().getData("property_booking_id")));
        assertTrue(b.draft);
        assertEquals(OUT.toString(), b.endDate);
        assertEquals(String.valueOf(b.initialPay), prefs().getData("initial_pay"));
        BookingActivity pay = launch(BookingActivity.class, booking);
        assertEquals("Sea Breeze Villa", text(pay, R.id.tv_propertyName));
        assertEquals("5 Guests", text(pay, R.id.tv_guestPetsCount));
    }

    @Test
    public void bookingOpensWithoutARating() {
        Intent booking = instantBookTrip();
        booking.removeExtra("property_rating");
        BookingActivity pay = launch(BookingActivity.class, booking);
        assertEquals("Sea Breeze Villa", text(pay, R.id.tv_propertyName));
        // With the extra removed, the rating field is expected to be blank while the rest of the
        // page still loads.
        assertEquals("", text(pay, R.id.tv_ratingValue));
    }

    @Test
    public void confirmAndPayThenHome() {
        BookingActivity pay = launch(BookingActivity.class, instantBookTrip());
        waitFor(() -> text(pay, R.id.login_phone_edt).equals("9000000004"));
        ((CountryCodePicker) pay.findViewById(R.id.ccp_code)).setCountryForNameCode("IN");
        click(pay, R.id.rb_ms);
        // Choosing Ms and then Mr lets the edit step below check that the last title chosen is the
        // one kept.
        click(pay, R.id.rb_mr);
        type(pay, R.id.et_yourMessage, "Arriving by train");
        click(pay, R.id.btn_oneContinue);
        click(pay, R.id.tv_oneEdit); // back to step one: the number beside its picker, the last title, the message
        assertEquals("9000000004", text(pay, R.id.login_phone_edt));
        assertTrue(((RadioButton) pay.findViewById(R.id.rb_mr)).isChecked());
        assertEquals("Arriving by train", text(pay, R.id.et_yourMessage));
        click(pay, R.id.btn_oneContinue);

        click(pay, R.id.btn_twoContinue);
        // Step two refuses to continue until the policies box is ticked.
        assertEquals("Please Agree Policies and Terms to Proceed Further!", lastSnack(pay));
        click(pay, R.id.cb_policies);
        click(pay, R.id.btn_twoContinue);
        type(pay, R.id.et_cardNumber, "4111111111111111");
        // Month 13 is refused with a snackbar; 12 is accepted on the retry.
        type(pay, R.id.et_expMonth, "13");
        click(pay, R.id.btn_threeContinue);
        assertEquals("Enter valid Month", lastSnack(pay));
        type(pay, R.id.et_expMonth, "12");
        type(pay, R.id.et_expYear, "2030");
        type(pay, R.id.et_cvv, "123");
        type(pay, R.id.et_street_billing, "1 Main Road");
        type(pay, R.id.et_city_billing, "Mumbai");
        type(pay, R.id.et_state_billing, "Maharashtra");
        type(pay, R.id.et_postalCode_billing, "400001");
        click(pay, R.id.btn_threeContinue);

        assertEquals(HomeActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        assertEquals("Payment Done Successfully", lastSnack(pay));
        Store.Booking b = server.store().bookings.get(Integer.parseInt(prefs().getData("property_booking_id")));
        assertTrue(b.paid);
        assertEquals(3, b.status);
        assertEquals("Arriving by train", b.message);
        // The first name was never typed, so it comes from the profile the screen filled in.
        assertEquals("Asha", b.firstName);
        assertEquals("+919000000004", b.phoneNumber);
    }

    @Test
    public void priceBreakdownMatchesThePropertysPrices() {
        server.store().properties.get(11).pricePerExtraGuest = 12.5; // the pricing step takes cents
        BookingActivity pay = launch(BookingActivity.class, instantBookTrip());
        // The details screen opens from the payment screen's view-details link.
        PaymentDetailsActivity details = PropertyTest.open(pay, R.id.tv_viewdetails, PaymentDetailsActivity.class);
        Store.Property p = server.store().properties.get(11);
        // Wed, Thu at the nightly price, Fri at the weekend price; 5 adults over the 4 included.
        double stay = 2 * p.pricePerNight + p.pricePerWeekend, extra = p.pricePerExtraGuest, city = 3 * p.cityFee;
        // Tax is a percentage of the stay, extra guest, cleaning and city fees, while the service
        // fee is 10 % of the stay and extra guest only. For a stay of 400 with an extra fee of
        // 12.5, the service fee is 41.25.
        double tax = (stay + extra + p.cleaningFee + city) * p.tax / 100, service = (stay + extra) * 0.10;
        double total = stay + extra + p.cleaningFee + city + tax + service;
        assertEquals("$120 x 3 Nights", text(details, R.id.tv_amountAndNights));
        assertEquals("$" + fmt(stay), text(details, R.id.tv_amount_nights));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_weekend).getVisibility());
        // Five adults with four included means one extra guest, shown at the 12.5 price set above.
        assertEquals("$12.5x1", text(details, R.id.tv_no_of_guests));
        assertEquals(fmt(extra), text(details, R.id.tv_fee_per_extra_guest));
        assertEquals("$" + fmt(city), text(details, R.id.tv_city_fee));
        assertEquals("$" + fmt(p.cleaningFee), text(details, R.id.tv_cleaning_fee));
        assertEquals("$" + fmt(tax), text(details, R.id.tv_taxAmount));
        assertEquals("$" + fmt(service), text(details, R.id.tv_service_fee));
        assertEquals("$" + fmt(total), text(details, R.id.tv_total_amount));
        // The first payment is the total plus the security deposit.
        assertEquals("$" + fmt(total + p.securityDeposit), text(details, R.id.tv_first_payAmount));
        assertEquals("$" + fmt(p.securityDeposit), text(details, R.id.tv_security_deposit));
    }

    static String fmt(double d) {
        // Rounds to cents, then prints whole amounts without a fraction and other amounts as
        // Java's shortest double form. 360.0 becomes "360", 12.5 stays "12.5" (not "12.50"), and
        // 41.254 becomes 4125.4 cents, rounds to 4125, and prints "41.25".
        d = Math.round(d * 100) / 100.0;
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    @Test
    public void checkAvailabilitySendsTheEnquiry() {
        // Held under the store's monitor, the same one the other tests take before changing the
        // store.
        synchronized (server.store()) { server.store().properties.get(14).bookingType = 2; } // neither request nor instant
        PropertyDescriptionActivity page = PropertyTest.openProperty(14);
        assertEquals(page.getString(R.string.lb_check_availability), text(page, R.id.btn_checkavailability));
        click(page, R.id.btn_checkavailability);
        // The calendar sheet is the fragment added last.
        CheckAvailabilityFragment f = (CheckAvailabilityFragment) page.getSupportFragmentManager().getFragments().get(page.getSupportFragmentManager().getFragments().size() - 1);
        View v = f.getView();
        CalendarView cal = v.findViewById(R.id.calendar_view);

        v.findViewById(R.id.btn_send_enquiry).performClick();
        // Sending with an empty message is refused first; then, with only a check-in picked, the
        // checkout toast is shown.
        assertEquals("Enter your message", toastText());
        ((EditText) v.findViewById(R.id.et_message)).setText("Is the terrace shaded?");
        cal.selectDay(day(IN));
        v.findViewById(R.id.btn_send_enquiry).performClick();
        assertEquals(page.getString(R.string.tap_checkout_toast), toastText());
        cal.selectDay(day(OUT));
        v.findViewById(R.id.btn_send_enquiry).performClick();
        // The enquiry reaches the store asynchronously, so the test waits for it before reading
        // it.
        waitFor(() -> !server.store().enquiries.isEmpty());
        Store.Enquiry e = server.store().enquiries.get(0);
        assertEquals(4, e.userId);
        // Parsing the stored strings back into LocalDate keeps the check independent of the
        // server's date format.
        assertEquals(IN, Store.parseDate(e.startDate));
        assertEquals(OUT, Store.parseDate(e.endDate));
        assertEquals("Is the terrace shaded?", e.message);

        page.onBackPressed(); // closes the calendar, stays on the page
        shadowOf(getMainLooper()).idle();
        assertFalse(page.isFinishing());
        // The sheet has been removed while the page itself stays open.
        assertFalse(f.isAdded());
    }

    static String toastText() {
        // The app's toasts use a custom view, so the text is read from its tv_toast field.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void missingDatesUncheckedTermsAndRefusedStaysShowTheirMessages() {
        RequestBookingActivity request = bookFrom(12, RequestBookingActivity.class);
        waitFor(() -> text(request, R.id.et_firstname).equals("Asha"));
        // With no dates picked, sending stops at the date message before any other check.
        click(request, R.id.btn_sendMessage);
        assertEquals("Please choose check-in and check-out dates", lastSnack(request));
        pickDates(request, IN, OUT);
        click(request, R.id.tv_addAdults);
        type(request, R.id.et_message, "Hello");
        click(request, R.id.btn_sendMessage);
        assertEquals("Please Accept Terms and Conditions & Privacy Policy!", lastSnack(request));
        // Refusing for the terms leaves no booking behind.
        assertTrue(server.store().bookings.isEmpty());

        AboutTripActivity trip = bookFrom(11, AboutTripActivity.class);
        click(trip, R.id.btn_continue);
        assertEquals("Please choose check-in and check-out dates", lastSnack(trip));
        pickDates(trip, IN, IN.plusDays(1)); // one night where two is the minimum
        click(trip, R.id.tv_addAdults);
        click(trip, R.id.btn_continue);
        // The minimum-stay refusal arrives after a server answer, so the test waits for it, and no
        // next screen may have been started.
        waitFor(() -> lastSnack(trip).startsWith("The minimum stay"));
        assertEquals(null, shadowOf(trip).getNextStartedActivity());
    }
}
