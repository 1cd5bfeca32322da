/*
 * Drives the app's messaging screens under Robolectric against the test server's Store. A
 * conversation record is seeded in which traveller 4 asks host 1 about property 11. ChatActivity
 * is then launched with the extras an inbox row would pass, messages are typed and sent, and each
 * row is read back from the chat ListView's adapter. Which side a row is drawn on follows the
 * authId and authtoken saved in prefs, so signIn comes before each launch, and switching users
 * flips "me" and "them". The other tests cover both inbox lists, their empty panels, and a push
 * message turning into a notification.
 */
package com.nortezo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.firebase.messaging.RemoteMessage;
import com.nortezo.activities.ChatActivity;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.InboxActivity;
import com.nortezo.common.CommonFunctions;
import com.nortezo.firebase.MyFirebaseMessagingService;
import com.nortezo.host_activities.HostNavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTest {

    /**
     * Saves the user's id and the token the store holds for that user. An id missing from the
     * store fails here with a NullPointerException on the get. The chat test calls it again before
     * each launch, so id 4 acts as the traveller and id 1 as the host.
     */
    private static void signIn(int id) {
        prefs().saveData("authId", String.valueOf(id));
        prefs().saveData("authtoken", server.store().users.get(id).authToken);
    }

    /** A thread as request-to-book / create-personal-chat leave it: traveller 4 asks about property 11 of host 1. */
    private static Store.Conversation thread(String message) {
        // Holds the store's lock while the new record is built and added, as the other store
        // helpers in these tests do.
        Store s = server.store();
        synchronized (s) {
            Store.Conversation c = new Store.Conversation();
            // The id from nextId also names the Firebase path request_chat/<id> that the chat
            // tests clear first. chatKey has to match that request_chat segment, or the cleared
            // node and the chat's node would differ.
            c.id = s.nextId(); c.ownerId = 1; c.travellerId = 4; c.propertyId = 11; c.chatKey = "request_chat";
            // The created time is what the inbox row's time label is checked against in
            // travellerInboxListsThreadsAndOpensTheChat.
            c.message = message; c.createdAt = c.updatedAt = "2026-01-05 10:00:00";
            s.conversations.put(c.id, c);
            return c;
        }
    }

    /** The extras InboxAdapter leaves for ChatActivity. */
    private static Intent chat(Store.Conversation c, String handleBack) {
        // Every id goes in as a String built with "" +, matching the getStringExtra reads in the
        // inbox tests. handle_back picks where Back leads, as the first test shows: "" goes to
        // InboxActivity and "from_host_inbox" to HostNavigationActivity.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("request_id", "" + c.id)
                .putExtra("owner_id", "" + c.ownerId).putExtra("property_id", "" + c.propertyId)
                .putExtra("chat_node", c.chatKey)
                .putExtra("handle_back", handleBack).putExtra("owner_pic", "");
    }

    /**
     * Only types and clicks. Callers then wait on count, because the sent row shows up after the
     * click returns.
     */
    private static void send(ChatActivity a, String text) {
        ((EditText) a.findViewById(R.id.chat_msg_edt)).setText(text);
        click(a, R.id.send_btn);
    }

    /** The row's text, and whether it is drawn as the other side's (with the picture). */
    private static String row(ChatActivity a, int i) {
        ListView list = a.findViewById(R.id.messagesContainer);
        // getView with a null convertView builds a fresh row straight from the adapter, so no
        // layout pass is needed. A row counts as the signed-in user's own when its owner picture
        // is GONE.
        View v = list.getAdapter().getView(i, null, list);
        boolean mine = v.findViewById(R.id.iv_ownerPicture).getVisibility() == View.GONE;
        return (mine ? "me: " : "them: ") + ((TextView) v.findViewById(R.id.tv_message)).getText();
    }

    private static int count(ChatActivity a) {
        ListView list = a.findViewById(R.id.messagesContainer);
        // The list has no adapter until messages load, so this returns 0 instead of failing, which
        // lets waitFor check it straight after launch.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void travellerAndHostChatEachOnTheirOwnSide() {
        Store.Conversation c = thread("Is the villa free?");
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication()); // the JVM's Firebase client outlives a test: start empty
        new Firebase(CommonFunctions.FIREBASE_CHATURL + "request_chat/" + c.id).removeValue();
        Intent toTraveller = chat(c, "");
        signIn(4);
        ChatActivity traveller = launch(ChatActivity.class, toTraveller);
        send(traveller, "Is the villa free?");
        // Wait for the sent message to come back into the list before reading row 0.
        waitFor(() -> count(traveller) == 1);
        assertEquals("me: Is the villa free?", row(traveller, 0));
        traveller.onBackPressed();
        assertEquals(InboxActivity.class.getName(), nextStarted(traveller).getComponent().getClassName());

        signIn(1);
        // Copies every extra of the traveller's intent and only swaps handle_back, so the host
        // opens the same thread.
        Intent toHost = new Intent(toTraveller).putExtra("handle_back", "from_host_inbox");
        ChatActivity host = launch(ChatActivity.class, toHost);
        // The traveller's message is already in the thread, so the host's list reaches one row
        // before anything is sent.
        waitFor(() -> count(host) == 1);
        send(host, "Yes, from the 10th");
        waitFor(() -> count(host) == 2);
        // The text that was "me" for user 4 is now "them", because user 1 is signed in.
        assertEquals("them: Is the villa free?", row(host, 0));
        assertEquals("me: Yes, from the 10th", row(host, 1));
        host.onBackPressed();
        assertEquals(HostNavigationActivity.class.getName(), nextStarted(host).getComponent().getClassName());

        signIn(4);
        // from_request_book "1" is added while handle_back stays "", and Back then leads to
        // HomeActivity instead of InboxActivity.
        ChatActivity again = launch(ChatActivity.class, new Intent(toTraveller).putExtra("from_request_book", "1"));
        waitFor(() -> count(again) == 2);
        assertEquals("them: Yes, from the 10th", row(again, 1));
        again.onBackPressed();
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void aClosedChatNoLongerTakesMessages() {
        Store.Conversation c = thread("Is the villa free?");
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        new Firebase(CommonFunctions.FIREBASE_CHATURL + "request_chat/" + c.id).removeValue();
        signIn(4);
        // Built through a controller rather than launch, so this screen can later be paused,
        // stopped and destroyed.
        ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, chat(c, "")).setup();
        send(closed.get(), "Is the villa free?");
        waitFor(() -> count(closed.get()) == 1);
        closed.pause().stop().destroy();

        ChatActivity open = launch(ChatActivity.class, chat(c, ""));
        send(open, "And is there parking?");
        waitFor(() -> count(open) == 2);
        // The destroyed screen stays at one row while the open one reaches two, so a closed chat
        // no longer adds the thread's new messages.
        assertEquals(1, count(closed.get()));
    }

    @Test
    public void travellerInboxListsThreadsAndOpensTheChat() {
        Store.Conversation c = thread("Is the villa free?");
        signIn(4);
        // from_trips "1" comes back as handle_back "1" on the chat intent checked below.
        InboxActivity inbox = launch(InboxActivity.class, new Intent().putExtra("from_trips", "1"));
        RecyclerView rv = inbox.findViewById(R.id.inbox_recycler_view);
        waitFor(() -> rv.getAdapter() != null);
        // measure and layout give the RecyclerView its view holders. Before a layout pass,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Rahul Naik", ((TextView) item.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Is the villa free?", ((TextView) item.findViewById(R.id.tv_message)).getText().toString());
        // The label is the month abbreviation and day taken from the thread's createdAt.
        assertEquals("Jan 05", ((TextView) item.findViewById(R.id.tv_time)).getText().toString());
        item.performClick();
        Intent next = nextStarted(inbox);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("" + c.id, next.getStringExtra("request_id"));
        assertEquals("request_chat", next.getStringExtra("chat_node"));
        assertEquals("1", next.getStringExtra("owner_id"));
        assertEquals("1", next.getStringExtra("handle_back"));
    }

    @Test
    public void hostInboxListsTravellersAndOpensTheChat() {
        Store.Conversation c = thread("Is the villa free?");
        signIn(1);
        HostNavigationActivity nav = launch(HostNavigationActivity.class);
        ((BottomNavigationView) nav.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_inbox);
        // Selecting the inbox tab brings up the host inbox. Its RecyclerView may not exist yet,
        // hence the null check before the adapter check.
        waitFor(() -> nav.findViewById(R.id.rv_host_inbox) != null
                && ((RecyclerView) nav.findViewById(R.id.rv_host_inbox)).getAdapter() != null);
        RecyclerView rv = laidOut(nav, R.id.rv_host_inbox);
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha Rao", ((TextView) item.findViewById(R.id.tv_username)).getText().toString());
        item.performClick();
        Intent next = nextStarted(nav);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("" + c.id, next.getStringExtra("request_id"));
        assertEquals("from_host_inbox", next.getStringExtra("handle_back"));
    }

    @Test
    public void emptyInboxesShowTheirEmptyPanels() {
        signIn(4);
        // Traveller 4 has no thread in this test, so the explore panel shows and the list is
        // hidden.
        InboxActivity inbox = launch(InboxActivity.class);
        waitFor(() -> inbox.findViewById(R.id.layout_explore).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, inbox.findViewById(R.id.inbox_recycler_view).getVisibility());

        // User 2 has no threads as a host, so the host inbox shows its no-messages text.
        signIn(2);
        HostNavigationActivity nav = launch(HostNavigationActivity.class);
        ((BottomNavigationView) nav.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_inbox);
        waitFor(() -> nav.findViewById(R.id.tv_no_messages) != null
                && nav.findViewById(R.id.tv_no_messages).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushMessageBecomesANotificationOpeningHome() {
        Bundle data = new Bundle();
        data.putString("title", "New message");
        data.putString("message", "Rahul replied to your enquiry");
        // The service is created and its onMessageReceived called directly, with a data payload
        // built from a Bundle and no network.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 0 in the shadow NotificationManager.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("New message", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rahul replied to your enquiry", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel must be registered under the name Messages.
        assertEquals("Messages", nm.getNotificationChannel(n.getChannelId()).getName());
        // The intent saved inside the content PendingIntent names HomeActivity, so tapping the
        // notification opens home.
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
