/*
 * Starts a loopback HTTP server that serves a JSON file list and a 3000-byte file, builds a
 * dialog-launching game activity, and swaps in a `Recorder` for the native interface. The market
 * download calls are then driven by answering the downloader's dialogs and waiting with `until`
 * for the recorded callbacks. The server's `gate` can hold the file back after 2048 bytes to reach
 * the cancel path, and `status` can force an error answer on every path. A second test checks that
 * the dorlatro calls land in that SDK's static fields.
 */
package jp.co.talrovo.kineticlib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static jp.co.talrovo.vaanigemalib.downloader.DownloadTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import it.dorlatro.sdk.Dorlatro;
import it.dorlatro.sdk.activity.ActivityHolder;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import jp.co.talrovo.vaanigemalib.downloader.DownloadTest;
import jp.obdelor.a12016008.ABOWLaunchActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The native side's market and dorlatro calls on a running game. */
@RunWith(RobolectricTestRunner.class)
public class MarketCallsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records the market callbacks in arrival order; the tests only check membership, through
     * `until`.
     */
    static class Recorder extends KineticNativeInterface {
        final List<String> calls = new ArrayList<>();
        Recorder(KineticEngine engine) { super(engine); }
        @Override public void JniMarketFuncOnSuccessOnDownload() { calls.add("success"); }
        @Override public void JniMarketFuncOnErrorOnDownload(String e) { calls.add("error " + e); }
        @Override public void JniMarketFuncOnCancelOnDownload() { calls.add("cancel"); }
        @Override public void JniMarketFuncOnSuccessOnCheckDownloadCompleted(int r) { calls.add("complete " + r); }
    }

    /**
     * Only its length and its MD5 matter: the list declares both, so a finished download must
     * match them.
     */
    static final byte[] DATA = new byte[3000];
    /**
     * Read by the server's handler thread on every request. The test changes `status` and `gate`
     * between downloads; a gate with count 0 lets `await` return at once.
     */
    int status = 200;
    CountDownLatch gate = new CountDownLatch(0);
    HttpServer http;
    ABOWLaunchActivity activity;
    KineticJavaInterface java;
    Recorder natives;

    @Before
    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // `%032x` on a non-negative `BigInteger` gives the 32-character zero-padded hex form of
        // the digest, as written into the list.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(DATA)));
        byte[] list = ("{\"data_set\":[{\"version_code\":0,\"data\":[{\"in_file_name\":\"d\",\"file_name\":\"a.bin\",\"file_size\":3000,\"md5\":\""
                + md5 + "\"}]}]}").getBytes(UTF_8);
        http.createContext("/", ex -> {
            // "/list.json" gets the list and every other path gets the file.
            byte[] body = ex.getRequestURI().getPath().equals("/list.json") ? list : DATA;
            // Any non-200 status replaces every body with an error JSON whose message "down" later
            // shows in the dialog and in the "error down" callback.
            if (status != 200) body = "{\"error\":{\"message\":\"down\"}}".getBytes(UTF_8);
            // A file answer uses 206 with the full length; the list and error bodies use `status`.
            ex.sendResponseHeaders(status == 200 && body == DATA ? 206 : status, body.length);
            // Writes the first 2048 bytes and flushes so the client has 2 KB in hand. For the
            // file, it then waits up to 5 seconds on `gate` before sending the remaining 952
            // bytes.
            ex.getResponseBody().write(body, 0, body == DATA ? 2048 : body.length);
            ex.getResponseBody().flush();
            if (body == DATA) {
                try { gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                ex.getResponseBody().write(body, 2048, body.length - 2048);
            }
            ex.close();
        });
        http.start();
        DownloadTest.bindService();
        activity = Robolectric.buildActivity(EngineCallsTest.DialogLauncher.class).setup().get();
        KineticEngine engine = activity.bridge.kinetic;
        java = engine.nativeInterface.m_java_interface;
        // `java` was read before this replacement; from here on, native callbacks go to the
        // `Recorder`.
        engine.nativeInterface = natives = new Recorder(engine);
    }

    @After
    public void stop() { http.stop(0); }

    /** Answers the downloader's dialog that shows the text. */
    void click(String text, int button) throws Exception {
        // Waits until the latest dialog is showing with a message that contains the text, then
        // clicks the chosen button.
        until(() -> { AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text); });
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    String download() throws Exception {
        String dir = tmp.newFolder().getPath();
        java.market_func_download("http://127.0.0.1:" + http.getAddress().getPort(), "T", "list.json", dir, 0, 0);
        return dir;
    }

    @Test
    public void downloadReportsSizeCompletionAndEachEnd() throws Exception {
        String dir = download();
        // The first dialog confirms the download; the second reports completion.
        click("よろしいですか", DialogInterface.BUTTON_POSITIVE);
        click("完了", DialogInterface.BUTTON_POSITIVE);
        until(() -> natives.calls.contains("success"));
        assertEquals(3000, new File(dir, "a.bin").length());
        // After a full download into `dir`, the completion check reports 1.
        java.market_func_check_download_completed("", "", "list.json", dir, 0);
        until(() -> natives.calls.contains("complete 1"));

        // A count of 1 makes the handler stop after the first 2048 bytes until the test releases
        // it.
        gate = new CountDownLatch(1);
        download();
        click("よろしいですか", DialogInterface.BUTTON_POSITIVE);
        // 2 KB of 2 (whole KB) in when the server holds back the rest
        until(() -> java.market_func_download_get_kbytes() == 2);
        // 3000 bytes in whole KB: 3000 / 1024 truncates to 2.
        assertEquals(2, java.market_func_download_get_max_kbytes());
        java.market_func_cancel_download();
        // Releases the held-back handler so it can finish writing and close after the cancel.
        gate.countDown();
        click("キャンセル", DialogInterface.BUTTON_POSITIVE);
        until(() -> natives.calls.contains("cancel"));

        // 450 sends the error body for the list request, so the download ends on the error path.
        status = 450;
        download();
        click("down", DialogInterface.BUTTON_POSITIVE);
        until(() -> natives.calls.contains("error down"));
    }

    @Test
    public void dorlatroCallsReachTheirSdk() throws Exception {
        java.dorlatro_func_set_configure("channel", "7");
        java.dorlatro_func_set_debug_mode(1);
        java.dorlatro_func_start(2, "data");
        java.dorlatro_func_send_event(5);
        java.dorlatro_func_send_payment("tok", 1.5, "sig", 3);
        // Runs whatever the calls posted to the UI thread before the SDK's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", Dorlatro.configuration.get("channel"));
        assertTrue(Dorlatro.debugMode);
        // The SDK holds the game activity that made the calls.
        assertSame(activity, ActivityHolder.activity);
        assertEquals(Arrays.asList("start 2 data", "event 5", "payment tok 1.5 sig 3"), Dorlatro.received);
    }
}
