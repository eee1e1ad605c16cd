/*
 * Stand-in for SnappyDB's exception (the real library's native code runs only on Android): thrown
 * by DB and SnappyDB.Builder when the store can't be opened, read or written.
 */
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
