// Stands in for the Firebase Realtime Database client's DatabaseException
// (com.google.firebase.database): thrown for a path segment or key the database does not accept.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
