package jp.co.talrovo.kineticlib;

/**
 * Runs every 100 ms while a video plays, when the GL view (and so its frames) is set aside: lets
 * the native side advance its sound for the frame.
 */
class VideoProgressTask implements Runnable {
    final KineticEngine engine;

    VideoProgressTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        synchronized (this.engine.lock) {
            if (this.engine.isResumed && null != this.engine.nativeInterface) {
                try {
                    this.engine.nativeInterface.JniOnDrawFrameSoundOnly();
                } catch (Exception e) {
                    this.engine.reportError(e.toString());
                }
            }
        }
    }
}
