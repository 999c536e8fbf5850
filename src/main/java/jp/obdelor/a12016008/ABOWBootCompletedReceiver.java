package jp.obdelor.a12016008;

import android.content.Context;
import android.content.Intent;

import jp.co.talrovo.KineticLib.KineticBootReceiver;
import jp.co.talrovo.KineticLib.KineticSetup;
import jp.obdelor.a12016008.lite.R;

public class ABOWBootCompletedReceiver extends KineticBootReceiver {
    
    @Override  
    public void onReceive(Context context, Intent intent) {
        // Setup must run before start, and both before the base receiver handles the boot
        // broadcast.
        KineticSetup.setup("Angel Beats! -Operation Wars-", "Key", "abow", "abow", 1, R.drawable.icon, 0, "jp.obdelor.a12016008.ABOWLaunchActivity", "jp.obdelor.a12016008.ABOWLaunchActivity", 10000, 10000, false, true);
        
        KineticSetup.start(false, "Angel Beats! -Operation Wars-");
        super.onReceive(context, intent);
    }
}
