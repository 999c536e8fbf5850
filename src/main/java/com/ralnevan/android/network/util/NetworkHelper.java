/*
 * The context is fixed at construction, while the tag starts as null and can be set or replaced at
 * any time.
 */
package com.ralnevan.android.network.util;

import android.content.Context;

/**
 * Holds the context and the tag a caller's network traffic is filed under.
 */
public class NetworkHelper {

    private final Context context;
    private String tag;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
