/*
 * Drives native rendering from the GL thread. Each frame is first throttled, then drawn by native
 * code under engine.lock, but only while the engine is resumed, and the overlay view is asked to
 * render afterwards. Surface created and changed events reach native code the same way. Exceptions
 * from native calls are passed to reportError instead of being rethrown.
 */
package jp.co.talrovo.kineticlib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
    private KineticEngine engine = null;
    /**
     * Frames drawn so far, used to slow the first 199 frames.
     */
    private int frameCount = 0;
    /**
     * Start time of the previous frame, 0 until the first frame ends.
     */
    private long lastFrameTime = 0;

    public GameRenderer(KineticEngine engine) {
        this.engine = engine;
        this.frameCount = 0;
        this.lastFrameTime = 0;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long currentFrameTime = System.currentTimeMillis();

        frameCount ++;

        // Frames 1 to 199 get an extra 10 ms sleep on top of the padding below. From frame 200
        // onward it is skipped.
        if (200 > frameCount) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }

        // Pads the frame to at least renderSleepMillis ms; with 16 and 10 ms elapsed since the last
        // frame, it sleeps 6 ms. The first frame has lastFrameTime 0, so no padding.
        if ((currentFrameTime - lastFrameTime) < this.engine.renderSleepMillis) {
            try {
                Thread.sleep(this.engine.renderSleepMillis - (currentFrameTime - lastFrameTime));
            } catch (InterruptedException e) {
            }
        }

        if (null != engine) {
            synchronized (engine.lock) {
                // While paused, native drawing is skipped but the frame timing still advances.
                if (true == engine.isResumed) {
                    try {
                        engine.nativeInterface.JniOnDrawFrame();
                    } catch (Exception e) {
                        engine.reportError(e.toString());
                    }
                }
            }
        }

        // The overlay is asked to render outside the lock, after the native frame.
        if ((true == engine.isResumed) && (null != engine.overlayView)) {
            engine.overlayView.requestRender();
        }

        // This is the time read before any sleep, so the next frame's elapsed time includes this
        // frame's sleeps and work.
        lastFrameTime = currentFrameTime;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (null != engine) {
            synchronized (engine.lock) {
                if (true == engine.isResumed) {
                    try {
                        engine.nativeInterface.JniOnSurfaceChanged(width, height);
                    } catch (Exception e) {
                        engine.reportError(e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (null != engine) {
            synchronized (engine.lock) {
                if (true == engine.isResumed) {
                    try {
                        engine.nativeInterface.JniOnSurfaceCreated();
                    } catch (Exception e) {
                        engine.reportError(e.toString());
                    }
                }
            }
        }
    }
}
