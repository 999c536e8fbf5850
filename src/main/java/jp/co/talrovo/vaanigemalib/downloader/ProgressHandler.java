package jp.co.talrovo.vaanigemalib.downloader;

import android.os.Handler;
import android.os.Message;

/**
 * Runs pollProgress in a loop of delayed messages on the thread that created it.
 */
public class ProgressHandler extends Handler {

    final DownloadController2 owner;

    public ProgressHandler(DownloadController2 controller) {
    	super();
    	owner = controller;
    }
    
    public void scheduleTick(long mseconds ) {
        // Keeps at most one pending tick, so repeated calls never stack loops.
        removeMessages(0);
        Message msg = obtainMessage(0);
        sendMessageDelayed( msg, mseconds );
    }

    @Override
    public void handleMessage(Message msg) {
        owner.pollProgress();
        if( owner.progressHandler == this ) {
            // 1000/60 is 16 ms in integer math; the loop stops once the controller drops or
            // replaces this handler.
            scheduleTick(1000/60);
        }
    }
}
