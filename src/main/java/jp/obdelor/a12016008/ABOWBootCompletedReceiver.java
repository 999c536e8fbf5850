/*
 * Applies the game's SDK configuration and then hands a received broadcast on to the
 * KineticBootCompletedReceiver base class.
 */
package jp.obdelor.a12016008;

import android.content.Context;
import android.content.Intent;

import jp.co.talrovo.kineticlib.KineticBootCompletedReceiver;
import jp.co.talrovo.kineticlib.SdkConfig;
import jp.obdelor.a12016008.lite.R;

public class ABOWBootCompletedReceiver extends KineticBootCompletedReceiver {
    
    @Override  
    public void onReceive(Context context, Intent intent) {
        // Configuration is applied before the base receiver handles the broadcast.
        setup();
        super.onReceive(context, intent);
    }

    /**
     * The game's setup values; ABOWLaunchActivity gives them the same way.
     */
    static void setup() {
        SdkConfig.setup("Angel Beats! -Operation Wars-", "Key", "abow", "abow", 1, R.drawable.icon, 0, "jp.obdelor.a12016008.ABOWLaunchActivity", "jp.obdelor.a12016008.ABOWLaunchActivity", 10000, 10000, false, true);
        
        // Started right after setup with the same title string passed to setup.
        SdkConfig.start(false, "Angel Beats! -Operation Wars-");
    }
}
