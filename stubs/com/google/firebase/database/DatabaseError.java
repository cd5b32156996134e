// Stands in for the Firebase Realtime Database client's DatabaseError (com.google.firebase.database).
// The in-memory tree has no access rules and no network, so no listener is ever cancelled and
// nothing makes one; callers only pass it on.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
