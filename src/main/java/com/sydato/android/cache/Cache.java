/*
 * Stores objects of type T in a SnappyDB database file, one entry per object under the key
 * "mDbName:generateKey(object)", with the key suffix supplied by subclasses. Handles are shared
 * across instances through the static sDbs map, keyed by file path; open() reuses an open handle
 * or builds a new one. write, delete by key and deleteAll call open() first, while reads, counts
 * and index lookups use whatever mDb holds. An index means a position in the array of keys that
 * start with mDbName. Errors are printed and reported as false, null or -1 rather than thrown.
 */
package com.sydato.android.cache;

import android.content.Context;
import android.util.Log;

import com.sydato.android.util.FileUtil;
import com.snappydb.DB;
import com.snappydb.SnappyDB;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A T that is itself a List is written element by element rather than as one entry.
 */
public abstract class Cache<T> {
    protected Context mContext;
    private static final String TAG = "Cache: ";
    private static final String CACHE_DIRECTORY = "cache";
    protected String mDbName;
    /**
     * The handle of this cache's database file. Caches of the same file share one, kept in sDbs.
     */
    protected DB mDb;
    /**
     * Static, so every Cache in the process that names the same directory and file gets the same
     * DB handle; closing or destroying it through one instance affects all of them.
     */
    private static final Map<String, DB> sDbs = new HashMap<String, DB>();


    /**
     * Supplies the part of the key after "mDbName:"; two objects that yield the same key share one
     * entry, and the later write replaces the earlier one.
     */
    protected abstract String generateKey(T object);

    public Cache(Context context, String dbName) {
        mDbName = dbName;
        mContext = context;
        // Opening here sets mDb before any read, count or index lookup, since those do not call
        // open() themselves.
        open();
    }

    /**
     * Returns true only when a new handle was built; when an already open shared handle is reused,
     * mDb is set and usable but the result stays false.
     */
    public boolean open() {
        boolean success = false;
        try {
            // Rebuilds the handle of this database file when there is none or when it is closed.
            String directory = FileUtil.getAppDataPath(mContext, CACHE_DIRECTORY);
            // For example, with mDbName "feed:12" the map key is the cache directory path followed
            // by "/feed:12".
            String file = directory + "/" + mDbName;
            mDb = sDbs.get(file);
            if (mDb == null || !mDb.isOpen()) {
                mDb = new SnappyDB.Builder(mContext).directory(directory).name(mDbName).build();
                sDbs.put(file, mDb);
                success = mDb != null;
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        return success;
    }

    public boolean close() {
        boolean success = false;
        // Returns true once a handle exists and no exception occurs, even if it was already
        // closed; a later open() rebuilds the closed shared handle.
        if (mDb != null) {
            try {
                if (mDb.isOpen()) {
                    mDb.close();
                }

                success = true;
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Removes the whole database behind the shared handle, not only the keys with this instance's
     * prefix.
     */
    public boolean destroy() {
        boolean success = false;
        if (mDb != null) {
            try {
                mDb.destroy();
                success = true;
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    public boolean write(T object) {
        boolean success = false;
        // Reopens first so that a handle closed through another instance sharing the file is
        // rebuilt before the put.
        open();
        if (mDb != null) {
            if (object instanceof List) {
                success = writeList((List<T>) object);
            } else {
                try {
                    // For example, mDbName "feed:12" and a generated key "2.5:comment" give the
                    // stored key "feed:12:2.5:comment".
                    mDb.put(String.format("%s:%s", mDbName, generateKey(object)), object);
                    success = true;
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    private boolean writeList(List<T> objects) {
        boolean success = false;
        if (mDb != null) {
            // An empty list counts as written; stops at the first failed item.
            success = true;
            for (T object : objects) {
                success = write(object);
                if (!success) {
                    break;
                }
            }
        }

        return success;
    }

    /**
     * The index counts into the keys starting with mDbName, in the order findKeys returns them; an
     * index at or past that count leaves the key null.
     */
    public T read(int index, Class clazz) {
        T object = null;

        if (mDb != null) {
            try {
                object = (T) mDb.getObject(getKeyAtIndex(index), clazz);
            } catch (SnappydbException e) {
                e.printStackTrace();
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }

        return object;
    }

    public T read(String key, Class clazz) {
        T object = null;

        if (mDb != null) {
            try {
                // The object is read only when exactly one stored key starts with this string;
                // zero or several matches return null.
                int n = mDb.countKeys(key);
                if (n == 1) {
                    object = (T) mDb.getObject(key, clazz);
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }

        return object;
    }

    public List<T> readAll(Class clazz) {
        return readAll(clazz, mDbName);
    }

    /**
     * Each matching key is read again through read(String, Class), which repeats the prefix count,
     * so any key for which that returns null adds a null element to the list.
     */
    public List<T> readAll(Class clazz, String dbName) {
        List<T> objects = new ArrayList<T>();

        if (mDb != null) {
            try {
                for(String key : mDb.findKeys(dbName)) {
                    objects.add(read(key, clazz));
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }

        return objects;
    }

    /**
     * The index is resolved against the current mDb before delete(String) calls open().
     */
    public boolean delete(int index) {
        String key = getKeyAtIndex(index);
        return delete(key);
    }

    public boolean delete(T object) {
        // A null object returns false without touching the store; otherwise the key is built
        // exactly as write builds it, so the same object's entry is targeted.
        return object != null && delete(String.format("%s:%s", mDbName, generateKey(object)));
    }

    public boolean delete(String key) {
        boolean success = false;

        open();
        if (mDb != null) {
            try {
                // Deletes only on a unique prefix match; several matches or none are logged and
                // delete nothing.
                int numKeys = mDb.countKeys(key);
                if (numKeys == 1) {
                    mDb.del(key);
                    success = true;
                } else if (numKeys > 1) {
                    Log.d(TAG, String.format("delete() more than one object found for key %s", key));
                } else {
                    Log.d(TAG, String.format("delete() key %s not found", key));
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Empties the store by destroying the whole database and reopening, which builds a fresh
     * handle and registers it in sDbs; the result is that of the reopen.
     */
    public boolean deleteAll() {
        boolean success = false;

        open();
        if (mDb != null) {
            if (destroy()) {
                success = open();
            }
        }

        return success;
    }

    public int count() {
        // -1 marks a missing handle or a failed count, as distinct from 0 for an empty cache.
        int count = -1;

        if (mDb != null) {
            try {
                count = mDb.countKeys(mDbName);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    private String getKeyAtIndex(int index) {
        String key = null;

        if (mDb != null) {
            try {
                String[] keys = mDb.findKeys(mDbName);
                if (index < keys.length) {
                    key = keys[index];
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

        return key;
    }
}
