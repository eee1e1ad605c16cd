/*
 * Stand-in for SnappyDB (the real library's native LevelDB code runs only on Android): a key-value
 * database kept on disk in one file, directory/name, by H2's MVStore, whose map keeps the keys in
 * sorted order. Values are stored as their Gson JSON and read back into the class asked for.
 */
package com.snappydb;

import android.content.Context;

import com.google.gson.Gson;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every read or write first checks that the store is open and throws SnappydbException if it is
 * closed. Auto-commit is off, so put and del each commit at once to make the change durable.
 * findKeys starts the sorted key iterator at the prefix and stops at the first key without it, so
 * countKeys costs a full scan. destroy closes the store before deleting its file.
 */
public class SnappyDB implements DB {
    private static final Gson sGson = new Gson();

    private final File mFile;
    private MVStore mStore;
    private MVMap<String, String> mMap;

    private SnappyDB(File file) throws SnappydbException {
        mFile = file;
        try {
            mStore = new MVStore.Builder().fileName(file.getAbsolutePath()).autoCommitDisabled().open();
            mMap = mStore.openMap("entries");
        } catch (RuntimeException e) {
            throw new SnappydbException("Can't open " + file, e);
        }
    }

    @Override
    public void put(String key, Object value) throws SnappydbException {
        checkOpen();
        mMap.put(key, sGson.toJson(value));
        mStore.commit();
    }

    @Override
    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        checkOpen();
        String json = key != null ? mMap.get(key) : null;
        if (json == null) {
            throw new SnappydbException("Not found: " + key);
        }
        return sGson.fromJson(json, className);
    }

    @Override
    public int countKeys(String prefix) throws SnappydbException {
        return findKeys(prefix).length;
    }

    @Override
    public String[] findKeys(String prefix) throws SnappydbException {
        checkOpen();
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = mMap.keyIterator(prefix);
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.startsWith(prefix)) {
                break;
            }
            keys.add(key);
        }
        return keys.toArray(new String[0]);
    }

    @Override
    public void del(String key) throws SnappydbException {
        checkOpen();
        mMap.remove(key);
        mStore.commit();
    }

    @Override
    public boolean isOpen() {
        return mStore != null && !mStore.isClosed();
    }

    @Override
    public void close() {
        if (isOpen()) {
            mStore.close();
        }
    }

    @Override
    public void destroy() throws SnappydbException {
        close();
        if (mFile.exists() && !mFile.delete()) {
            throw new SnappydbException("Can't delete " + mFile);
        }
    }

    private void checkOpen() throws SnappydbException {
        if (!isOpen()) {
            throw new SnappydbException("Database is closed");
        }
    }

    public static class Builder {
        private String mDirectory;
        private String mName;

        public Builder(Context context) {
            mDirectory = context.getFilesDir().getAbsolutePath();
        }

        public Builder directory(String directory) {
            mDirectory = directory;
            return this;
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public DB build() throws SnappydbException {
            return new SnappyDB(new File(mDirectory, mName));
        }
    }
}
