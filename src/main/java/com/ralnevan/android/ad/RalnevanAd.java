/*
 * Ad frames are used in this order: setAdListener, then loadAd. isReady reports whether the answer
 * held an ad, and stopLoading abandons a load in progress.
 */
package com.ralnevan.android.ad;

/**
 * An ad frame (icon list, pop-up or offerwall) that loads its page and reports the result to a
 * RalnevanAdListener.
 */
public interface RalnevanAd {

    /**
     * Whether the last loadAd has been answered with an ad to show.
     */
    boolean isReady();

    void loadAd();

    void setAdListener(RalnevanAdListener listener);

    void stopLoading();

    /**
     * Why an ad was not received.
     */
    enum ErrorCode {
        INTERNAL_ERROR, NETWORK_ERROR, NO_FILL
    }

    /**
     * The ad frame to load. Its ordinal is sent as frame_id, so INVALID is 0 and FRAME_n is n.
     */
    enum FrameId {
        /**
         * Inserting a constant here would shift every later frame_id, so new frames belong at the
         * end.
         */
        INVALID, FRAME_1, FRAME_2, FRAME_3
    }
}
