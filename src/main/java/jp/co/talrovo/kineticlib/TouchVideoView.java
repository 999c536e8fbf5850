/*
 * Video view that stops playback and forwards touches to native code once its grace period since
 * construction has passed.
 */
package jp.co.talrovo.kineticlib;

import android.view.MotionEvent;
import android.widget.VideoView;

public class TouchVideoView extends VideoView {
    private KineticEngine engine = null;
    private long startTime = 0;

    public TouchVideoView(KineticEngine engine) {
        super(engine.activity);
        this.engine = engine;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != engine) {
            // Strictly more than 3000 ms must have elapsed. At exactly 3000 ms the touch is
            // dropped.
            if (0 < (System.currentTimeMillis() - (this.startTime + 3000))) {
                engine.stopVideo();
                synchronized (engine.lock) {
                    try {
                        engine.nativeInterface.JniOnTouchEvent(event);
                    } catch (Exception e) {
                        engine.reportError(e.toString());
                    }
                }
            }
        }
        // Consumes every touch, including ignored ones, so touches are never passed to parent
        // views.
        return true;
    }
}
