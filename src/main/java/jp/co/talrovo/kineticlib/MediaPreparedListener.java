/*
 * Starts a prepared video only while the engine is resumed, setting both channels to the same
 * volume.
 */
package jp.co.talrovo.kineticlib;

import android.media.MediaPlayer;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final KineticEngine engine;

    MediaPreparedListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (true == engine.isResumed) {
            // videoState is divided by 255, so 255 gives full volume and 128 gives about 0.502.
            float volume = engine.videoState / 255.0F;
            mp.setVolume(volume, volume);
            this.engine.videoView.start();
        }
    }
}
