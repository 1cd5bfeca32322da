/*
 * Exercises the payout-method screens for traveller 4, who is signed in before every test. Methods
 * are seeded straight into the test server's Store, and PaymentActivity is launched to list them.
 * rows renders that list as "text | label" pairs, so whole-list states can be compared as one
 * string. Changes made through the screens (make default, delete, add from either tab of
 * AddPaymentActivity) are checked on the Store objects themselves or through mine(). Further tests
 * cover a recycled row's label, a form destroyed while its request runs, and the validation
 * snackbars.
 */
package com.nortezo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nortezo.activities.AddPaymentActivity;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayoutTest extends AppTest {

    @Before
    public void signIn() {
        // Runs before each test, so every screen here acts as user 4, the same id mine() filters
        // on.
        prefs().saveData("authId", "4");
        prefs().saveData("authtoken", server.store().users.get(4).authToken);
    }

    private static Store.PayoutMethod method(String payPal, String account, boolean isDefault) {
        Store s = server.store();
        synchronized (s) {
            Store.PayoutMethod x = new Store.PayoutMethod();
            // The type follows from the arguments: an empty PayPal address gives 2 (bank),
            // anything else gives 1 (PayPal). These are the same codes the add tests expect the
            // server to store.
            x.id = s.nextId(); x.userId = 4; x.type = payPal.isEmpty() ? 2 : 1; x.payPalEmail = payPal;
            x.accountNumber = account; x.isDefault = isDefault;
            // Added under the store's lock, so tests can hold the returned object and watch its
            // isDefault change.
            s.payoutMethods.put(x.id, x);
            return x;
        }
    }

    private static List<Store.PayoutMethod> mine() {
        synchronized (server.store()) {
            // toList copies the matching methods while the lock is held, so callers can keep the
            // list after release. The result is unmodifiable.
            return server.store().payoutMethods.values().stream().filter(x -> x.userId == 4).toList();
        }
    }

    /** Each row as "shown text | label", once the list is loaded. */
    private static String rows(PaymentActivity a) {
        // laidOut makes sure every position up to getItemCount has a holder. With a default PayPal
        // method and a second bank account, the string reads "<email> | Default; <account> | Make
        // Default; ".
        RecyclerView rv = laidOut(a, R.id.rv_payment);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            sb.append(((TextView) v.findViewById(R.id.tv_account_number)).getText()).append(" | ")
                    .append(((TextView) v.findViewById(R.id.tv_default)).getText()).append("; ");
        }
        return sb.toString();
    }

    private static View row(PaymentActivity a, int i, int id) {
        // Called for its layout, so the holder at position i exists before it is looked up.
        rows(a);
        return ((RecyclerView) a.findViewById(R.id.rv_payment)).findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    /** The newest snackbar's text in the activity's window, "" if none. */
    private static String snackbar(Activity a) {
        List<String> texts = snacks(a);
        return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
    }

    private static AddPaymentActivity form(int tab) {
        // Launches a fresh form and clicks the tab control passed in, which picks the bank or the
        // PayPal fields.
        AddPaymentActivity add = launch(AddPaymentActivity.class);
        click(add, tab);
        return add;
    }

    @Test
    public void listShowsMethodsWithTheDefaultAndBackGoesHome() {
        method("asha@example.com", "", true);
        method("", "50100012345678", false);
        PaymentActivity a = launch(PaymentActivity.class);
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_payment)).getAdapter() != null);
        assertEquals("asha@example.com | Default; 50100012345678 | Make Default; ", rows(a));
        click(a, R.id.iv_back);
        assertEquals(HomeActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // With every method removed, a fresh PaymentActivity shows its no-data text.
        synchronized (server.store()) { server.store().payoutMethods.clear(); }
        PaymentActivity empty = launch(PaymentActivity.class);
        waitFor(() -> empty.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void makeDefaultThenDelete() {
        Store.PayoutMethod paypal = method("asha@example.com", "", true);
        Store.PayoutMethod bank = method("", "50100012345678", false);
        PaymentActivity a = launch(PaymentActivity.class);
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_payment)).getAdapter() != null);
        // Clicks the bank row's Make Default label. The labels swap only after the click is
        // handled, so the test waits on rows.
        row(a, 1, R.id.tv_default).performClick();
        waitFor(() -> rows(a).equals("asha@example.com | Make Default; 50100012345678 | Default; "));
        assertTrue(bank.isDefault);
        assertFalse(paypal.isDefault);

        // Deletes the bank account while it is the default. Afterwards only the PayPal method
        // remains, and it is default again.
        row(a, 1, R.id.iv_delete).performClick();
        waitFor(() -> rows(a).equals("asha@example.com | Default; "));
        assertEquals(List.of(paypal), mine());
        assertTrue(paypal.isDefault);
    }

    @Test
    public void defaultLabelOnARowRecycledFromAnotherSendsNothing() {
        Store.PayoutMethod paypal = method("asha@example.com", "", true);
        Store.PayoutMethod bank = method("", "50100012345678", false);
        PaymentActivity a = launch(PaymentActivity.class);
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_payment)).getAdapter() != null);
        rows(a);
        RecyclerView rv = a.findViewById(R.id.rv_payment);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(1); // the bank's "Make Default"
        rv.getAdapter().bindViewHolder(holder, 0); // recycled for the default row, as a scroll does
        holder.itemView.findViewById(R.id.tv_default).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no request under way
        // The store is untouched: PayPal is still default and the bank is still not.
        assertTrue(paypal.isDefault);
        assertFalse(bank.isDefault);
    }

    @Test
    public void addBankAccount() {
        AddPaymentActivity add = form(R.id.tv_bank_accounts);
        type(add, R.id.et_account_number, "50100012345678");
        type(add, R.id.et_benificiary_name, "Asha Rao");
        type(add, R.id.et_bank_name, "HDFC Bank");
        type(add, R.id.et_ifsc_code, "HDFC0000123");
        click(add, R.id.btn_add);
        // A successful add starts PaymentActivity and finishes the form.
        assertEquals(PaymentActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        assertTrue(add.isFinishing());
        Store.PayoutMethod x = mine().get(0);
        // Bank methods are stored with type 2, and the first method a user adds is stored as
        // default.
        assertEquals("2 50100012345678 Asha Rao HDFC Bank HDFC0000123 true",
                x.type + " " + x.accountNumber + " " + x.name + " " + x.bankName + " " + x.ifscCode + " " + x.isDefault);
    }

    @Test
    public void addPayPalEmail() {
        AddPaymentActivity add = form(R.id.tv_paypal_email);
        type(add, R.id.et_paypal_email, "asha@example.com");
        click(add, R.id.btn_add);
        assertEquals(PaymentActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        Store.PayoutMethod x = mine().get(0);
        assertEquals("1 asha@example.com", x.type + " " + x.payPalEmail);
    }

    @Test
    public void formLeftBeforeTheAnswerTakesTheAnswerQuietly() throws Exception {
        ActivityController<AddPaymentActivity> bank = Robolectric.buildActivity(AddPaymentActivity.class).setup();
        click(bank.get(), R.id.tv_bank_accounts);
        type(bank.get(), R.id.et_account_number, "50100012345678");
        type(bank.get(), R.id.et_benificiary_name, "Asha Rao");
        type(bank.get(), R.id.et_bank_name, "HDFC Bank");
        type(bank.get(), R.id.et_ifsc_code, "HDFC0000123");
        // The bank run leaves one method in the store. The PayPal run then waits for two, because
        // the bank method stays.
        sendThenLeave(bank, 1);

        ActivityController<AddPaymentActivity> payPal = Robolectric.buildActivity(AddPaymentActivity.class).setup();
        click(payPal.get(), R.id.tv_paypal_email);
        type(payPal.get(), R.id.et_paypal_email, "asha@example.com");
        sendThenLeave(payPal, 2);
    }

    /** Sends the form and leaves it (turned, or closed by the system) while the request runs. */
    private static void sendThenLeave(ActivityController<AddPaymentActivity> form, int added) throws InterruptedException {
        form.get().findViewById(R.id.btn_add).performClick();
        // The form is destroyed right after the click, before any answer is handled.
        form.pause().stop().destroy();
        // Once the store holds the new method the server has handled the request, but the answer
        // may still be on its way.
        waitFor(() -> mine().size() == added);
        // The pause and the idle let the answer reach the main looper and be run there.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle(); // the answer comes to a form that is gone
        // The gone form must start no activity when its answer arrives.
        assertNull(shadowOf(form.get()).peekNextStartedActivity());
    }

    @Test
    public void emptyOrInvalidFieldsShowTheirMessage() {
        AddPaymentActivity bank = form(R.id.tv_bank_accounts);
        // Only three fields are listed because the IFSC field is never filled. On pass i = 3 the
        // bank name is filled last, so only the IFSC message remains.
        int[] fields = {R.id.et_account_number, R.id.et_benificiary_name, R.id.et_bank_name};
        String[] messages = {"Enter your account number", "Enter your benificiary name", "Enter your benificiary bank name",
                "Enter your benificiary IFSC Code"};
        for (int i = 0; i < messages.length; i++) { // each empty field in turn, the ones before it filled
            if (i > 0) type(bank, fields[i - 1], "x");
            click(bank, R.id.btn_add);
            assertEquals(messages[i], snackbar(bank));
        }

        AddPaymentActivity paypal = form(R.id.tv_paypal_email);
        click(paypal, R.id.btn_add);
        assertEquals("Enter PayPal Email", snackbar(paypal));
        // An address without @ passes the empty check. Its message is waited for rather than read
        // at once.
        type(paypal, R.id.et_paypal_email, "asha.example.com");
        click(paypal, R.id.btn_add);
        waitFor(() -> snackbar(paypal).equals("Please enter a valid PayPal email"));
        // Neither form stored anything.
        assertTrue(mine().isEmpty());
    }
}
