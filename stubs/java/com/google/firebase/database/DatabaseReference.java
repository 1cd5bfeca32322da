// Stand-in for firebase-database's DatabaseReference (not served): a path in the database, with
// nothing behind it (the app never reads or writes through it).
package com.google.firebase.database;

public class DatabaseReference {
    private final String mPath;

    DatabaseReference(String path) {
        mPath = path;
    }

    @Override
    public String toString() {
        return mPath;
    }
}
