package jp.co.talrovo.kineticlib;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 * This view can also be used to capture touch events, such as a user
 * interacting with on-screen controls.
 */
public class KineticGLView extends GLSurfaceView {

  /**
   * Null only if the constructor never completed; touches are then consumed without forwarding.
   */
  private KineticEngine kinetic = null;

  private GameRenderer renderer = null;

  public KineticGLView(final KineticEngine engine) {
    super(engine.activity);
    kinetic = engine;
    // The renderer must be set before setRenderMode, which GLSurfaceView requires.
    renderer = new GameRenderer(kinetic);
    // Set the Renderer for drawing on the GLSurfaceView
    setRenderer(renderer);
    // Render the view only when there is a change in the drawing data
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /** @see GLSurfaceView#onResume() */
  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (kinetic != null) {
      // Touch events run under the engine lock, as the native engine expects one thread at a time.
      synchronized (kinetic.lock) {
        try {
          kinetic.nativeInterface.JniOnTouchEvent(event);
        }
        catch (final Exception e) {
          kinetic.reportError(e.toString());
        }
      }
    }
    // Always consumes the event, even when there is no engine or native delivery fails.
    return true;
  }
}
