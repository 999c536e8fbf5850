/*
 * Layout that forwards touches to native code only after a grace period following construction,
 * stopping any video first.
 */
package jp.co.talrovo.kineticlib;

import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchLayout extends LinearLayout {
    private KineticEngine engine = null;
    private long startTime = 0;

    public TouchLayout(KineticEngine engine) {
        super(engine.activity);
        this.engine = engine;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != engine) {
            // True only once more than 3000 ms have passed since construction. Created at t, a
            // touch at t+3000 is ignored and one at t+3001 is forwarded.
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
        // Returning true consumes every touch, even during the grace period, so views underneath
        // never receive it.
        return true;
    }
}
