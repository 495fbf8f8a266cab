// Stand-in for com.external.shared.core.DataManager (in no library); only the members this app calls.
package com.external.shared.core;

/** BookmarkFragment keeps the instance and uses nothing of it. */
public final class DataManager {

    private static DataManager instance;

    private DataManager() {
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }
}
