/*
 * Stand-in for SnappyDB's key-value database interface (the real library's native code runs only
 * on Android), with only the members the app's caches use. SnappyDB implements it.
 */
package com.snappydb;

public interface DB {

    void put(String key, Object value) throws SnappydbException;

    /**
     * Throws when no entry has exactly this key.
     */
    <T> T getObject(String key, Class<T> className) throws SnappydbException;

    /**
     * The number of keys that start with the prefix.
     */
    int countKeys(String prefix) throws SnappydbException;

    /**
     * The keys that start with the prefix, in sorted order.
     */
    String[] findKeys(String prefix) throws SnappydbException;

    void del(String key) throws SnappydbException;

    boolean isOpen() throws SnappydbException;

    void close() throws SnappydbException;

    /**
     * Closes the database and deletes its file.
     */
    void destroy() throws SnappydbException;
}
