package jp.co.talrovo.kineticlib;

import jp.co.talrovo.util.CodecUtils;

/**
 * Told by CodecUtils.shareText once the share chooser has the text; the native side has no
 * callback for it, so it is only logged.
 */
class ShareFinishListener implements CodecUtils.ShareListener {
    final KineticEngine engine;

    ShareFinishListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onShareFinished() {
        this.engine.logEngine("share finished");
    }
}
