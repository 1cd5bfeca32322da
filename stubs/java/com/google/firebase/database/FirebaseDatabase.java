// Stand-in for firebase-database's FirebaseDatabase (not served): the app only obtains the
// instance and its root reference and never uses them; chat goes through the legacy Firebase client.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;
    private final DatabaseReference mRoot = new DatabaseReference("/");

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) sInstance = new FirebaseDatabase();
        return sInstance;
    }

    public DatabaseReference getReference() {
        return mRoot;
    }
}
