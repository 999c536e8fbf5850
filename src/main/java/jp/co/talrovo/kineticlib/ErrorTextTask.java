/*
 * Sends the stored token to the platform for authorization and relays the outcome to the bridge.
 * On success it passes the verifier; on failure, the error's code and description.
 */
package jp.co.talrovo.kineticlib;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.social.common.Auth$OnAuthorizeTokenComplete;

/**
 * Posted by authorizeToken for the native side's ralnevan_func_authorize_token: has the platform
 * authorize the token.
 */
class ErrorTextTask implements Runnable {
    final KineticEngine engine;
    private final String token;

    ErrorTextTask(KineticEngine engine, String token) {
        this.engine = engine;
        this.token = token;
    }

    @Override
    public void run() {
        // The bridge is read when the task runs and captured for the two callbacks.
        final KineticBridge bridge = this.engine.activity.bridge;
        Auth.authorizeToken(this.token, new Auth$OnAuthorizeTokenComplete() {
            @Override
            public void onSuccess(String verifier) {
                bridge.onTokenAuthorized(verifier);
            }

            @Override
            public void onError(Error error) {
                bridge.onAuthError(error.getCode(), error.getDescription());
            }
        });
    }
}
