/*
 * Adds a Cookie request header to each transport request, built from the engine's cookie store.
 * Only cookies whose domain equals the socket URI's host are sent, each as one name=value; entry.
 */
package jp.co.talrovo.kineticlib;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.cookie.Cookie;

class CookieHeaderListener implements io.socket.emitter.Emitter.Listener {
    final TransportListener owner;
    private final URI uri;

    CookieHeaderListener(TransportListener owner, URI uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void call(Object... args) {
        this.owner.owner.engine.logEngine("EVENT_REQUEST_HEADERS");
        // Without a cookie store the request headers are left untouched.
        if (null != this.owner.owner.engine.cookieStore) {
            // args[0] is the header map from the requestHeaders event, and the cast fails for any
            // other map type.
            @SuppressWarnings("unchecked")
            TreeMap<String, List<String>> headers =
                    (TreeMap<String, List<String>>) args[0];
            List<String> cookie = new ArrayList<String>();
            List<Cookie> cookies = this.owner.owner.engine.cookieStore.getCookies();
            for (int j = 0; j < cookies.size(); j++) {
                org.apache.http.cookie.Cookie cookieValue = cookies.get(j);
                // The match is exact string equality, so a cookie with a leading dot or a parent
                // domain is skipped. For example, name sid and value 42 become "sid=42;".
                if ((cookieValue != null)
                        && (cookieValue.getDomain().equals(this.uri.getHost()))) {
                    cookie.add(new StringBuilder(String.valueOf(cookieValue.getName()))
                            .append("=").append(cookieValue.getValue()).append(";")
                            .toString());
                }
            }
            // Replaces any existing Cookie entry, and puts an empty list when no cookie matched.
            headers.put("Cookie", cookie);
        }
        this.owner.owner.engine.logEngine("EVENT_REQUEST_HEADERS finish!");
    }
}
