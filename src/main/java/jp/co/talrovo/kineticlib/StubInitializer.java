/*
 * Offers an init method that does nothing with the given Context.
 */
package jp.co.talrovo.kineticlib;

import android.content.Context;

public class StubInitializer {
    public void init(Context ctx) {
    }
}
