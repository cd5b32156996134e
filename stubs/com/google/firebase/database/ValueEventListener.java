// Stands in for the Firebase Realtime Database client's ValueEventListener (com.google.firebase.database).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
