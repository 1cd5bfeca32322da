/*
 * Runs one chat thread stored under a Firebase node built from the "chat_node" and "request_id"
 * extras. onCreate reads the user id from shared preferences and the other ids from the intent. It
 * wires the send button, which pushes each non-empty message as a map of strings, and a child
 * listener that turns every stored message into a ChatMessage, marked as the user's own when its
 * sender matches the user id. Each arriving message rebuilds the list view from the whole
 * chatHistory. onDestroy detaches the listener, and onBackPressed picks the next screen from the
 * "from_request_book" and "handle_back" extras.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.nortezo.R;
import com.nortezo.adapter.ChatAdapter;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.HostNavigationActivity;
import com.nortezo.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {
    private static final String TAG = "Nortezo";
    private ChatAdapter adapter;
    private ListView messagesContainer;
    TextView send_btn;
    EditText chat_msg_edt;
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Every message received so far, in arrival order; the adapter is refilled from it on each
     * arrival.
     */
    private ArrayList<ChatMessage> chatHistory = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);

        // Without a stored authId the user id stays "", and messages go out with an empty sender.
        if (!sharedPreferenceEditor.getData("authId").equalsIgnoreCase("")) {
            mUserId = sharedPreferenceEditor.getData("authId");
        }
        // request_id, owner_id, property_id and chat_node must be supplied: a missing one makes
        // getStringExtra return null and this call throw. The three extras read below are
        // optional.
        if (!getIntent().getStringExtra("request_id").equalsIgnoreCase("")) {
            mRequest_Id = getIntent().getStringExtra("request_id");
        }
        if (!getIntent().getStringExtra("owner_id").equalsIgnoreCase("")) {
            mOwnerId = getIntent().getStringExtra("owner_id");
        }
        if (!getIntent().getStringExtra("property_id").equalsIgnoreCase("")) {
            mPropertyId = getIntent().getStringExtra("property_id");
        }
        if (!getIntent().getStringExtra("chat_node").equalsIgnoreCase("")) {
            mChat_Node = getIntent().getStringExtra("chat_node");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("from_request_book"))) {
            mHandle_back = getIntent().getStringExtra("from_request_book");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("handle_back"))) {
            mData_handle_back = getIntent().getStringExtra("handle_back");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("owner_pic"))) {
            mOwner_pic = getIntent().getStringExtra("owner_pic");
        }

        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mDatabaseReference = mFirebaseDatabase.getReference();

        // The legacy client needs the Android context before the first Firebase reference is
        // built.
        Firebase.setAndroidContext(this);
        // Each request gets its own child under the chat node, so messages for different requests
        // stay apart.
        mChatReference = new Firebase(CommonFunctions.FIREBASE_CHATURL + mChat_Node + "/" + mRequest_Id);

        chat_msg_edt = (EditText) findViewById(R.id.chat_msg_edt);
        send_btn = (TextView) findViewById(R.id.send_btn);

        messagesContainer = (ListView) findViewById(R.id.messagesContainer);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageText = chat_msg_edt.getText().toString();

                Calendar calendar = Calendar.getInstance();
                // A 12-hour hh with the am/pm marker in the default locale, so an afternoon time
                // reads like "02:05:09 PM".
                SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                String strDate = mdformat.format(calendar.getTime());
                // The field is cleared even when nothing is sent.
                chat_msg_edt.getText().clear();
                // Only an exactly empty message is skipped; text made of spaces alone is still
                // sent.
                if (!messageText.equals("")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("message", messageText);
                    // The sender and traveller fields both carry the current user id.
                    map.put("sent_by", mUserId);
                    map.put("date", strDate);
                    map.put("owner_id", mOwnerId);
                    map.put("property_id", mPropertyId);
                    map.put("traveller_id", mUserId);
                    // push() adds a child under a generated key, which also orders it after the
                    // existing messages.
                    mChatReference.push().setValue(map);
                    Log.e(TAG, "chat: " + map);
                }

            }
        });

        // Called once for each existing message when attached, then once for each new message, in
        // key order, until onDestroy removes it.
        mChildEventListener = mChatReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Every field is read with toString(), so a stored message lacking any of the six
                // keys throws here.
                Map map = dataSnapshot.getValue(Map.class);
                String message = map.get("message").toString();
                String userId = map.get("sent_by").toString();
                String date = map.get("date").toString();
                String owner_id = map.get("owner_id").toString();
                String property_id = map.get("property_id").toString();
                String traveller_id = map.get("traveller_id").toString();

                ChatMessage msg = new ChatMessage();
                // Both branches set the same fields; only the isMe flag differs.
                if (userId.equals(mUserId)) {
                    msg.setMe(true);
                    msg.setMessage(message);
                    msg.setUserId(userId);
                    msg.setDate(date);
                    msg.setmOwnerId(owner_id);
                    msg.setmPropertyId(property_id);
                    msg.setmTravellerId(traveller_id);
                } else {
                    msg.setMe(false);
                    msg.setMessage(message);
                    msg.setUserId(userId);
                    msg.setDate(date);
                    msg.setmOwnerId(owner_id);
                    msg.setmPropertyId(property_id);
                    msg.setmTravellerId(traveller_id);
                }

                chatHistory.add(msg);
                // A fresh adapter with an empty list replaces the old one on every message, and
                // the loop below replays the whole history into it, so loading n messages makes 1
                // + 2 + ... + n adds in all.
                adapter = new ChatAdapter(ChatActivity.this, new ArrayList<ChatMessage>(), mOwner_pic);
                messagesContainer.setAdapter(adapter);
                Log.e(TAG, "onChildAdded: " + new Gson().toJson(chatHistory));
                for (int i = 0; i < chatHistory.size(); i++) {
                    ChatMessage messages = chatHistory.get(i);
                    displayMessage(messages);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Appends one message to the current adapter, refreshes the list and scrolls to the newest
     * row; the adapter must already be set, as onChildAdded does first.
     */
    public void displayMessage(ChatMessage message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * Ids and navigation hints from preferences and the intent; each stays "" when not supplied.
     */
    String mUserId = "";
    String mPropertyId = "";
    String mOwnerId = "";
    String mRequest_Id = "";
    String mChat_Node = "";
    String mHandle_back = "";
    String mData_handle_back = "";
    FirebaseDatabase mFirebaseDatabase;
    DatabaseReference mDatabaseReference;
    Firebase mChatReference;
    ChildEventListener mChildEventListener;
    String mOwner_pic = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops message callbacks once the activity is gone.
        mChatReference.removeEventListener(mChildEventListener);
    }

    @Override
    public void onBackPressed() {
        // Coming from a booking request leads to the home screen, from the host inbox to the host
        // navigation screen, and from anywhere else to the inbox with handle_back passed on as
        // "from_trips", possibly "". Each route finishes this activity.
        if (!TextUtils.isEmpty(mHandle_back)) {
            Intent intent = new Intent(ChatActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (mData_handle_back.equalsIgnoreCase("from_host_inbox")) {
                Intent intent = new Intent(ChatActivity.this, HostNavigationActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(ChatActivity.this, InboxActivity.class);
                intent.putExtra("from_trips", mData_handle_back);
                startActivity(intent);
                finish();
            }
        }
    }
}
