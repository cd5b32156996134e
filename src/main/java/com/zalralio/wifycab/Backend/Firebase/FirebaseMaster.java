/*
 * Turns a list of path segments into a chain of child references from the database root and
 * performs one operation there: write a string or a map, delete, or attach, detach or run once a
 * ValueEventListener. The root reference is taken once in the constructor and shared by every
 * call. Each method counts the segments and follows the one if branch that matches. Writes accept
 * one to six segments, and removal and persistent listeners accept one to five. Any other count
 * does nothing, except in the one-time read, which then falls back to the root. Calls return at
 * once, and the library completes writes and delivers callbacks asynchronously.
 */
package com.zalralio.wifycab.Backend.Firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.Map;

public class FirebaseMaster {

    /**
     * Root of the default database; every path below is built from here with child().
     */
    private DatabaseReference mDatabaseReference;

    public FirebaseMaster(){

        initDatabase();

    }

    //Initialize Firebase Database

    private void initDatabase(){

        // getInstance returns the app-wide default database, so every FirebaseMaster works against
        // the same data.
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

    }

    //Updating,Pushing and Removing Data

    public void updateData(List<String> nodeList,String data){

        // Only one branch can match because len is fixed; for example [A, B] builds root/A/B, and
        // setValue stores the string there, replacing any children it had.
        int len = nodeList.size();

        if(len == 1){
            mDatabaseReference.child(nodeList.get(0))
                    .setValue(data);
        }

        if(len == 2){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .setValue(data);
        }

        if(len == 3){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .setValue(data);
        }

        if(len == 4){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .setValue(data);
        }

        if(len == 5){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4))
                    .setValue(data);
        }

        if(len == 6){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4))
                    .child(nodeList.get(5))
                    .setValue(data);
        }

    }

    /**
     * Same dispatch as updateData but stores a map whose keys become child names under the path;
     * the raw Map type lets values of any type the library can serialise through.
     */
    public void pushData(List<String> nodeList,Map mData){

        int len = nodeList.size();

        // For example, [DRIVERS_ONLINE] writes the map directly under that root key, replacing all
        // of its existing children.
        if(len == 1){
            mDatabaseReference.child(nodeList.get(0))
                    .setValue(mData);
        }

        if(len == 2){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .setValue(mData);
        }

        if(len == 3){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .setValue(mData);
        }

        if(len == 4){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .setValue(mData);
        }

        if(len == 5){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4))
                    .setValue(mData);
        }

        // Six segments is the deepest path a write supports; a seventh segment makes the call do
        // nothing.
        if(len == 6){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4))
                    .child(nodeList.get(5))
                    .setValue(mData);
        }

    }

    /**
     * removeValue deletes the node and all its descendants. Only one to five segments are handled,
     * so a six-segment path that pushData can write is not removed here.
     */
    public void removeData(List<String> nodeList){

        int len = nodeList.size();

        if(len == 1){
            mDatabaseReference.child(nodeList.get(0))
                    .removeValue();
        }

        if(len == 2){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .removeValue();
        }

        if(len == 3){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .removeValue();
        }

        if(len == 4){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .removeValue();
        }

        if(len == 5){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4))
                    .removeValue();
        }
    }

    //Listening to Firebase Database

    public void applyListener(List<String> nodeList,ValueEventListener valueEventListener){

        // addValueEventListener keeps the listener registered at that location until
        // removeListener is called for the same location and object.
        int len = nodeList.size();

        if(len == 1){
            mDatabaseReference.child(nodeList.get(0))
                    .addValueEventListener(valueEventListener);
        }

        if(len == 2){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .addValueEventListener(valueEventListener);
        }

        if(len == 3){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .addValueEventListener(valueEventListener);
        }

        if(len == 4){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .addValueEventListener(valueEventListener);
        }

        if(len == 5){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4))
                    .addValueEventListener(valueEventListener);
        }

    }

    public void removeListener(List<String> nodeList,ValueEventListener valueEventListener){

        // The chain must rebuild the location used in applyListener, because the library only
        // detaches a listener from the reference it was added on.
        int len = nodeList.size();

        if(len == 1){
            mDatabaseReference.child(nodeList.get(0))
                    .removeEventListener(valueEventListener);
        }

        if(len == 2){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .removeEventListener(valueEventListener);
        }

        if(len == 3){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .removeEventListener(valueEventListener);
        }

        if(len == 4){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .removeEventListener(valueEventListener);
        }

        if(len == 5){
            mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4))
                    .removeEventListener(valueEventListener);
        }
    }

    /**
     * Reads the location once: the listener gets a single snapshot and is then dropped by the
     * library, so no removeListener call is needed.
     */
    public void applyListenerForSingleEvent(List<String> nodeList,ValueEventListener valueEventListener){

        int len = nodeList.size();

        // Falls back to the database root when no node path matches
        DatabaseReference reference = mDatabaseReference;

        if(len == 1){
            reference = mDatabaseReference.child(nodeList.get(0));
        }

        if(len == 2){
            reference = mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1));
        }

        if(len == 3){
            reference = mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2));
        }

        if(len == 4){
            reference = mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3));
        }

        if(len == 5){
            reference = mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4));
        }

        if(len == 6){
            reference = mDatabaseReference.child(nodeList.get(0))
                    .child(nodeList.get(1))
                    .child(nodeList.get(2))
                    .child(nodeList.get(3))
                    .child(nodeList.get(4))
                    .child(nodeList.get(5));
        }

        // An empty list or a path of more than six segments reaches this line with the root
        // reference, so the read covers the whole database.
        reference.addListenerForSingleValueEvent(valueEventListener);

    }
}
