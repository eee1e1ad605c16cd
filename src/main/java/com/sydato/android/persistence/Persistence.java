package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions of the open databases.
 */
public class Persistence {
    /** Guide id -> the DaoSession of that guide's database; filled when the database is opened. */
    public static final Map<Long, DaoSession> GUIDE_SESSION = new ConcurrentHashMap<>();
}
