/*
 * Runs one HTTP request on a background thread and reports its outcome to the KineticEngine under
 * requestId. A fresh AndroidHttpClient runs the request with the engine's shared httpContext. The
 * engine gets the headers first, then the body in chunks of up to 1024 bytes, unzipped when
 * Content-Encoding is gzip. After the body, the engine's cookie store is copied into the WebView
 * CookieManager. Caught exceptions become a message in errorMessage, and onPostExecute then
 * reports either that error or completion.
 */
package jp.co.talrovo.kineticlib;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;

/**
 * The AsyncTask uses no params, progress or result values; everything reaches the engine through
 * owner's notify methods.
 */
class HttpRequestTask extends AsyncTask<Void, Void, Void> {

  final KineticEngine owner;

  private int requestId = 0;

  private HttpUriRequest request = null;

  private String errorMessage = null;

  public HttpRequestTask(final KineticEngine engine, final int id, final HttpUriRequest req) {
    owner = engine;
    requestId = id;
    request = req;
    errorMessage = null;
  }

  protected Void performRequest(final Void ... params) {
    AndroidHttpClient client = null;
    try {
      // インスタンス作成
      client = AndroidHttpClient.newInstance(SdkConfig.USER_AGENT);
      // リクエスト内容を実行
      final HttpResponse resp = client.execute(request, owner.httpContext);
      // レスポンス内容のハンドリング
      // 受け取りデータのContent-Lengthとステータスコードをもとに処理を行う
      final HttpEntity entity = resp.getEntity();
      // The value is -1 with no entity, and HttpEntity also returns a negative length when it is
      // unknown, so the engine must accept a negative total.
      final long totalLen = entity != null ? entity.getContentLength() : -1;
      final int statusCode = resp.getStatusLine().getStatusCode();
      // ヘッダーはそのままの形で渡す
      final Header[] responseHeaders = resp.getAllHeaders();
      // This runs on the worker thread, before any body chunk, so the engine knows the status and
      // length before data arrives.
      owner.notifyHeaderReceived(requestId, totalLen, statusCode, responseHeaders);
      // レスポンスデータを受け取る
      InputStream ins = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
      final Header contentEncoding = resp.getFirstHeader("Content-Encoding");
      // Only a gzip value, in any letter case, triggers decompression; any other encoding is
      // passed through as raw bytes.
      if (entity != null && contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
        ins = new GZIPInputStream(ins);
      }
      // The same array is reused for every read, so notifyDataReceived must copy the first readLen
      // bytes before returning, or the next read overwrites them.
      final byte[] buffer = new byte[1024];
      // The loop ends at end of stream or on cancellation; after cancel, AsyncTask skips
      // onPostExecute, so neither completion nor error is reported.
      for (int readLen = ins.read(buffer); readLen > 0 && !isCancelled(); readLen = ins.read(buffer)) {
        owner.notifyDataReceived(requestId, buffer, readLen);
      }
      // クッキーの内容をWebViewに対しても適用させる
      if (owner.cookieStore != null) {
        final List<Cookie> cookies = owner.cookieStore.getCookies();
        for (int i = 0; i < cookies.size(); i++) {
          final Cookie cookie = cookies.get(i);
          if (cookie != null) {
            // Example: a cookie named sid with value abc becomes "sid=abc;" for its domain; path
            // and expiry are not carried over.
            final String httpCookie = cookie.getName() + "=" + cookie.getValue() + ";";
            CookieManager.getInstance().setCookie(cookie.getDomain(), httpCookie);
            CookieSyncManager.getInstance().sync();
            // pendingUrl ends as the domain of the last non-null cookie in the list.
            owner.pendingUrl = cookie.getDomain();
          }
        }
      }
    }
    catch (final ClientProtocolException ex) {
      errorMessage = "クライアントのプロトコルエラーです。" + ex.toString();
    }
    catch (final ConnectTimeoutException ex) {
      errorMessage = "タイムアウトが発生しました。ネットワークが ON になっているかを確認して下さい。";
    }
    catch (final SocketTimeoutException ex) {
      errorMessage = "タイムアウトが発生しました。電波状態の良好なところで再度お試し下さい。";
    }
    catch (final UnknownHostException ex) {
      errorMessage = "ホストが見つかりませんでした。ネットワークが ON になっているかを確認して下さい。";
    }
    catch (final ConnectException ex) {
      // ConnectException is a subclass of SocketException, so Java requires it to be caught first.
      errorMessage = "ホストに接続できませんでした。ネットワークが ON になっているかを確認して下さい。";
    }
    catch (final SocketException ex) {
      errorMessage = "ソケットエラーが発生しました。電波状態が不安定な可能性があります。";
    }
    catch (final FileNotFoundException ex) {
      errorMessage = "ダウンロードしようとしたファイルが見つかりませんでした。";
    }
    catch (final IOException ex) {
      // This is the catch-all for any other IOException, such as a malformed gzip body; runtime
      // exceptions are not caught here.
      errorMessage = "IO エラーです。" + ex.toString();
    }
    finally {
      // Closing in finally frees the client on both success and every caught failure.
      if (client != null) {
        client.close();
      }
    }
    return null;
  }

  /**
   * A null errorMessage counts as success even for a 4xx or 5xx status, which the engine only sees
   * through notifyHeaderReceived; errors always carry code 0.
   */
  protected void showResult(final Void result) {
    if (errorMessage != null) {
      owner.notifyConnectError(requestId, 0, errorMessage);
    }
    else {
      owner.notifyFinishConnect(requestId);
    }
  }

  @Override
  protected Void doInBackground(final Void ... params) {
    return performRequest(params);
  }

  @Override
  protected void onPostExecute(final Void result) {
    // AsyncTask calls this on the UI thread, so completion and error reports arrive there, unlike
    // the header and data reports.
    showResult(result);
  }
}
