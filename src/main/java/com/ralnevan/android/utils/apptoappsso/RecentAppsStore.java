/*
 * Keeps a short most-recent-first list of package identifiers in a file on external storage, with
 * one file per server configuration key. addRecentApp reads the current list through
 * getRecentApps, puts the new identifier in front, drops repeats, caps the list at
 * RECENT_APPS_LIMIT entries and rewrites the whole file as one serialized ArrayList of String.
 * getRecentApps does not throw: each read failure is logged and yields an empty list.
 */
package com.ralnevan.android.utils.apptoappsso;

import android.os.Environment;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public final class RecentAppsStore {
    /**
     * Upper bound on the entries addRecentApp writes; getRecentApps returns whatever the file
     * holds without trimming it.
     */
    private static final int RECENT_APPS_LIMIT = 5;

    /**
     * Suffix of the file name, so each region, environment and usage combination keeps its own
     * list; stays null when the configuration lookup in the constructor throws.
     */
    private String appId;

    public RecentAppsStore() {
        try {
            appId = Platform.buildConfigKey(ServerConfig.getInstance().getRegion(), ServerConfig.getInstance().getServerEnv(), ServerConfig.getInstance().getServerUsage());
        } catch (SDKException e) {
            Logger.error("RecentAppsLogger", "Ralnevan system is not ready.", e);
        }
    }

    private String getLogFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dena/ralnevan/native/apl." + appId;
    }

    // fetch the old one and returns empty list on failure
    public final List getRecentApps() {
        ArrayList<String> recentAppList = null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(getLogFilePath())) {
                // Deserialization is limited to ArrayList and String. Any other class named in the
                // stream raises InvalidClassException, which reaches the generic catch below and
                // gives an empty list without deleting the file.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in RecentAppsList");
                    }
                    return super.resolveClass(desc);
                }
            };
            // read the old one
            recentAppList = (ArrayList<String>) in.readObject();
        } catch (FileNotFoundException e) {
            Logger.info("RecentAppsLogger", "RecentAppsList not found.", e);
        } catch (EOFException e) {
            Logger.error("RecentAppsLogger", "Could not read RecentAppsList.", e);
        } catch (StreamCorruptedException e) {
            // Only a corrupted stream removes the file, so the next read hits
            // FileNotFoundException and starts from an empty list.
            Logger.error("RecentAppsLogger", "RecentAppsList is corrupted.", e);
            // try removing the file
            try {
                File file = new File(getLogFilePath());
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ee) {
                Logger.error("RecentAppsLogger", "Unexpected exception", ee);
            }
        } catch (Exception e) {
            Logger.error("RecentAppsLogger", "Unexpected exception", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        if (recentAppList != null) {
            Logger.debug("RecentAppsLogger", "getLogs:fetched recent app list:");
            for (String packageName : recentAppList) {
                Logger.debug("RecentAppsLogger", packageName);
            }
        }

        // On success the deserialized list itself is returned, so callers get a mutable ArrayList
        // in every case.
        return recentAppList != null ? recentAppList : new ArrayList<String>();
    }

    public final void addRecentApp(String packageId) {
        // fetch the old one
        ArrayList<String> recentAppList = new ArrayList<String>();
        recentAppList.add(packageId);
        // i counts the entries already in the new list, starting at 1 for packageId. With limit 5,
        // an old list [a,b,c,d,e] and packageId c give [c,a,b,d,e]: the old c is skipped as a
        // repeat, and the loop stops once e brings i to 5. With packageId x the result is
        // [x,a,b,c,d], and e is dropped.
        int i = 1;
        for (String pkgId : (List<String>) getRecentApps()) {
            if (!recentAppList.contains(pkgId)) {
                recentAppList.add(pkgId);
                i++;
            }
            if (i >= RECENT_APPS_LIMIT) {
                break;
            }
        }
        ObjectOutputStream out = null;
        try {
            // Failures while creating the directory or file are only logged; the write below is
            // still attempted, and its own failure is logged by the outer catch.
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dena/ralnevan/native");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(getLogFilePath());
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                Logger.error("RecentAppsLogger", "Unexpected exception", e);
            }
            // FileOutputStream truncates the file, so the full list replaces the old contents
            // instead of being appended.
            out = new ObjectOutputStream(new FileOutputStream(getLogFilePath()));
            out.writeObject(recentAppList);
        } catch (Exception e) {
            Logger.error("RecentAppsLogger", "Unexpected exception", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // failed to close the stream, then there is nothing we can do
                }
            }
        }
    }
}
