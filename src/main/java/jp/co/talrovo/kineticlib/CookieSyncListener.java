/*
 * Handles web dialog events. On dismissal it copies the WebView's cookies for the pending URL into
 * the engine's cookie store. It passes native call URLs to native code under the engine lock.
 */
package jp.co.talrovo.kineticlib;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.apache.http.impl.cookie.BasicClientCookie;

class CookieSyncListener implements PageListener {
    final KineticEngine engine;

    CookieSyncListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onDismiss() {
        // The dialog reference is cleared first, so this happens even when no URL is pending.
        this.engine.webDialog = null;
        if (null != this.engine.pendingUrl) {
            String cookieHeader = CookieManager.getInstance().getCookie(this.engine.pendingUrl);
            // WebViewのクッキーをクッキーストアへ移す
            if (null != cookieHeader) {
                String[] cookies = cookieHeader.split(";");
                for (String cookie : cookies) {
                    // A split limit of 2 keeps any '=' inside the value: "a=b=c" gives key a and
                    // value b=c. Parts with no '=' are skipped.
                    String[] keyValue = cookie.trim().split("=", 2);
                    if (keyValue.length < 2) {
                        continue;
                    }
                    String key = keyValue[0];
                    String value = keyValue[1];
                    BasicClientCookie newCookie = new BasicClientCookie(key, value);
                    // The domain is set to the whole pending URL string, and the path to root.
                    newCookie.setDomain(this.engine.pendingUrl);
                    newCookie.setPath("/");
                    this.engine.cookieStore.addCookie(newCookie);
                }
            }
        }
        // Sync runs whether or not any cookie was copied.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onNativeCall(String url) {
        // Holding engine.lock serialises this with the renderer and touch callbacks that also call
        // into native code. Exceptions go to reportError instead of the caller.
        synchronized (this.engine.lock) {
            try {
                this.engine.nativeInterface.JniWebViewOnUrlLoading(url);
            } catch (Exception e) {
                this.engine.reportError(e.toString());
            }
        }
    }
}
