/*
 * When video playback ends while the engine is resumed, releases the video, marks it not started
 * and adds the overlay back. While paused it does nothing.
 */
package jp.co.talrovo.kineticlib;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final KineticEngine engine;

    MediaCompletionListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (true == engine.isResumed) {
            engine.releaseVideo();
            engine.videoStarted = false;
            engine.addOverlay();
        }
    }
}
