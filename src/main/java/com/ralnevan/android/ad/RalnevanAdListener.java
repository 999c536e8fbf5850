package com.ralnevan.android.ad;

/**
 * Receives ad lifecycle events. Implementations wrapped by RalnevanAdIconListView get at most one
 * receive or failure event for each loadAd call.
 */
public interface RalnevanAdListener
{
    /**
     * Called when the user has dismissed the modal view presented by the given
     * ad.
     *
     * @param ad
     *            RalnevanAd view associated with this event.
     */
    void onDismissScreen(final RalnevanAd ad);

    /**
     * Called when an ad was attempted but could not be received.
     *
     * @param ad
     *            RalnevanAd view associated with this event.
     * @param errorCode
     *            Error code corresponding to the error that occurred.
     */
    void onFailedToReceiveAd(final RalnevanAd ad, final RalnevanAd.ErrorCode errorCode);

    /**
     * Called when the application will be backgrounded due to a user action.
     *
     * @param ad
     *            RalnevanAd view associated with this event.
     */
    void onLeaveApplication(final RalnevanAd ad);

    /**
     * Called when the application is becoming inactive due to a user action.
     *
     * @param ad
     *            RalnevanAd view associated with this event.
     */
    void onPresentScreen(final RalnevanAd ad);

    /**
     * Called when ad was successfully received and is available.
     *
     * @param ad
     *            RalnevanAd view associated with this event.
     */
    void onReceiveAd(final RalnevanAd ad);

}
