/*
 * Tests the asset downloader against a loopback HTTP server that serves the byte arrays in files
 * by path. The server logs every request, with its Range header, in log. It answers a range with
 * 206, or gives every path a fixed JSON error body once status is not 200. Each test puts a
 * list.json with two version data sets. It then either drives DownloadController2 through the Host
 * activity, clicking the dialogs it shows, or runs a DownloadTask on its own. until moves the main
 * looper on between checks, and the written files are read back from a TemporaryFolder.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import jp.co.talrovo.common.DialogCallback;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A is 16 bytes long, which is why the hand-written lists give original_size 16 and why a
     * 5-byte prefix resumes with bytes=5-15.
     */
    static final byte[] A = "alpha-0123456789".getBytes(UTF_8), B = "bravo-data".getBytes(UTF_8);
    /**
     * Keyed by request path without its leading slash, e.g. "d/a"; a path with no entry answers
     * 404.
     */
    final Map<String, byte[]> files = new HashMap<>();
    /**
     * Synchronized because the server thread appends while the test thread reads and compares it.
     */
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Any value other than 200 makes every path, list.json included, answer that code with the
     * error body.
     */
    int status = 200;
    /**
     * When false, Range headers are ignored and the whole file comes back with 200.
     */
    boolean ranges = true;
    HttpServer http;
    String dir, result;

    /** The game's activity: hands its dialogs on to the controller. */
    public static class Host extends Activity {
        /**
         * shownId and shown are taken from onPrepareDialog, so answer can wait for a given dialog
         * and click its buttons.
         */
        DownloadController2 dc; int shownId; AlertDialog shown;
        @Override protected Dialog onCreateDialog(int id) { return dc.onCreateDialog(this, id, null); }
        @Override protected void onPrepareDialog(int id, Dialog d, Bundle args) { dc.onPrepareDialog(id, d, args); shownId = id; shown = (AlertDialog) d; }
    }

    @Before public void setUp() throws Exception {
        dir = tmp.getRoot().getPath();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // substring(1) drops the leading slash, so "/d/a" becomes the key "d/a".
            String path = ex.getRequestURI().getPath().substring(1), range = ex.getRequestHeaders().getFirst("Range");
            log.add(range == null ? path : path + " " + range);
            byte[] body = files.get(path);
            int code = body == null ? 404 : 200;
            if (status != 200) { code = status; body = "{\"error\":{\"message\":\"メンテナンス中\"}}".getBytes(UTF_8); }
            else if (body != null && range != null && ranges) {
                // substring(6) drops "bytes=", so "bytes=5-15" splits into 5 and 15; the inclusive
                // end becomes copyOfRange(body, 5, 16), 11 bytes.
                String[] r = range.substring(6).split("-");
                body = Arrays.copyOfRange(body, Integer.parseInt(r[0]), Integer.parseInt(r[1]) + 1);
                code = 206;
            }
            // A length of -1 tells HttpServer there is no body, which is how a 404 goes out empty.
            ex.sendResponseHeaders(code, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
    }

    @After public void tearDown() { http.stop(0); }

    /**
     * BigInteger(1, ...) keeps the digest positive, and %032x pads it with leading zeros to the
     * full 32 hex digits.
     */
    static String md5(byte[] b) throws Exception { return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b))); }

    /**
     * The md5 is passed apart from the data, so a test can pair the right size with a wrong hash.
     */
    static String entry(String in, String name, byte[] data, String md5) {
        return "{\"in_file_name\":\"" + in + "\",\"file_name\":\"" + name + "\",\"file_size\":" + data.length + ",\"md5\":\"" + md5 + "\"}";
    }

    void list(String v1, String v2) {
        // Version 2 is listed first; the first test checks that only the version_code 1 entries
        // end up on disk.
        files.put("list.json", ("{\"data_set\":[{\"version_code\":2,\"data\":[" + v2 + "]},{\"version_code\":1,\"data\":[" + v1 + "]}]}").getBytes(UTF_8));
    }

    void write(String name, Object data) throws Exception {
        // Takes a String, written as UTF-8, or a byte[]; anything else fails the cast.
        Files.write(new File(dir, name).toPath(), data instanceof String ? ((String) data).getBytes(UTF_8) : (byte[]) data);
    }

    /** Runs the main looper, its clock going on, until done. */
    public static void until(BooleanSupplier done) throws Exception {
        // Up to 500 rounds, each moving the looper clock 20 ms and sleeping 10 ms so the server
        // and background threads get real time; at worst that is 10 s of looper time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10); }
        assertTrue(done.getAsBoolean());
    }

    /** The download service, as the system binds it. */
    public static void bindService() {
        VAAnigemaLibDownloadService3 svc = Robolectric.buildService(VAAnigemaLibDownloadService3.class).create().get();
        // Hands this binder to any bindService for the service's component, as the system would
        // after binding.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VAAnigemaLibDownloadService3.class), svc.onBind(null));
    }

    /** Starts the controller as the game does, with the service the system would bind. */
    Host start() throws Exception {
        bindService();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.dc = new DownloadController2(host, Host.class.getName(), "T", "http://127.0.0.1:" + http.getAddress().getPort(), "list.json", 1, dir, true, 100, 7, 0);
        host.dc.start(new DialogCallback() {
            public void onSuccess() { result = "success"; }
            public void onFailure() { result = "failure"; }
            public void onCancelled() { result = "cancelled"; }
        });
        return host;
    }

    String answer(Host host, int id, int button) throws Exception {
        // Waits for the dialog with id 100 + id to be prepared and on screen.
        until(() -> host.shownId == 100 + id && host.shown.isShowing());
        // The message is read before the click, since the click may dismiss the dialog.
        String message = shadowOf(host.shown).getMessage().toString();
        host.shown.getButton(button).performClick();
        return message;
    }

    String runTask() throws Exception {
        // A one-element array, so the callbacks inside the anonymous class can set it.
        String[] r = {null};
        DownloadTask t = new DownloadTask(RuntimeEnvironment.getApplication(), 1, "http://127.0.0.1:" + http.getAddress().getPort(), "list.json", null, dir, null, false, new DownloadCallback() {
            public void onSuccess() { r[0] = "success"; }
            public void onError(String m) { r[0] = m; }
            public void onAborted() { r[0] = "aborted"; }
            public void onNotNeeded() { r[0] = "not needed"; }
        });
        t.execute();
        // Resumes the task each time it waits, until one of the callbacks has stored a result.
        until(() -> { if (t.isWaiting()) t.resume(); return r[0] != null; });
        return r[0];
    }

    @Test public void controllerConfirmsDownloadsOnlyItsVersionAndReportsSuccess() throws Exception {
        files.put("d/a", A); files.put("d/b", B);
        // Version 1 holds a.bin and sub/b.bin, version 2 holds c.bin, which must never be written.
        list(entry("d/a", "a.bin", A, md5(A)) + "," + entry("d/b", "sub/b.bin", B, md5(B)), entry("d/b", "c.bin", B, md5(B)));
        Host host = start();
        // Kept before polling starts, so the end of the test can check that this handler has no
        // pending message 0.
        ProgressHandler first = host.dc.progressHandler;
        host.dc.startPolling(); // the game's onResume
        // Dialog 23 is the confirmation; its positive button starts the download, and dialog 20
        // then reports completion.
        assertTrue(answer(host, 23, DialogInterface.BUTTON_POSITIVE).contains("ダウンロード"));
        assertEquals("ダウンロードが完了しました！", answer(host, 20, DialogInterface.BUTTON_POSITIVE));
        until(() -> "success".equals(result));
        assertArrayEquals(A, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertArrayEquals(B, Files.readAllBytes(new File(dir, "sub/b.bin").toPath()));
        assertFalse(new File(dir, "c.bin").exists());
        assertTrue(DownloadTask.isDownloadComplete("list.json", dir));
        // No message 0 is left pending on the first handler once the download has succeeded.
        assertFalse(first.hasMessages(0));
    }

    @Test public void cancelAtConfirmEndsCancelledWithoutFetchingFiles() throws Exception {
        files.put("d/a", A);
        list(entry("d/a", "a.bin", A, md5(A)), "");
        Host host = start();
        answer(host, 23, DialogInterface.BUTTON_NEGATIVE);
        // Declining the confirmation leads to dialog 22, which reports the cancel before the
        // cancelled callback.
        assertEquals("ダウンロードをキャンセルしました。", answer(host, 22, DialogInterface.BUTTON_POSITIVE));
        until(() -> "cancelled".equals(result));
        // Only the list was fetched, so no data file was requested after the cancel.
        assertEquals(Arrays.asList("list.json"), log);
    }

    @Test public void completeDataNeedsNoDownloadAndNoDialog() throws Exception {
        // Left open so the same item can be written with completed false and then true.
        String item = "{\"file_name\":\"a.bin\",\"original_size\":16,\"md5\":\"" + md5(A) + "\",\"essential\":true,\"completed\":";
        write("list.json", "{\"file_list\":[" + item + "false}]}");
        // A list entry not marked completed makes the data incomplete, even before a.bin exists.
        assertFalse(DownloadTask.isDownloadComplete("list.json", dir));
        write("list.json", "{\"file_list\":[" + item + "true}]}");
        write("a.bin", A);
        assertTrue(DownloadTask.isDownloadComplete("list.json", dir));
        list(entry("d/a", "a.bin", A, md5(A)), "");
        Host host = start();
        until(() -> "success".equals(result));
        assertNull(host.shown);
        // With complete data, only list.json is fetched and no dialog is ever prepared.
        assertEquals(Arrays.asList("list.json"), log);
    }

    @Test public void serverErrorShowsItsMessageAndFails() throws Exception {
        // Every request, list.json included, answers 450 with the error body; dialog 21 shows the
        // message taken from it.
        status = 450;
        Host host = start();
        assertEquals("メンテナンス中", answer(host, 21, DialogInterface.BUTTON_POSITIVE));
        until(() -> "failure".equals(result));
    }

    @Test public void partialFileResumesFromItsLength() throws Exception {
        files.put("d/a", A);
        list(entry("d/a", "a.bin", A, md5(A)), "");
        write("list.json", "{\"file_list\":[{\"file_name\":\"a.bin\",\"original_size\":16,\"md5\":\"" + md5(A) + "\",\"completed\":false}]}");
        write("a.bin", Arrays.copyOf(A, 5));
        assertEquals("success", runTask());
        // The 5 bytes already on disk make the task ask for bytes 5 to 15, the last index of the
        // 16-byte file.
        assertEquals(Arrays.asList("list.json", "d/a bytes=5-15"), log);
        assertArrayEquals(A, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        // a server that ignores the range sends the whole file, which replaces the part
        ranges = false;
        write("list.json", "{\"file_list\":[{\"file_name\":\"a.bin\",\"original_size\":16,\"md5\":\"" + md5(A) + "\",\"completed\":false}]}");
        write("a.bin", Arrays.copyOf(A, 5));
        assertEquals("success", runTask());
        assertArrayEquals(A, Files.readAllBytes(new File(dir, "a.bin").toPath()));
    }

    @Test public void badMd5OrUnsafeNameIsAnError() throws Exception {
        files.put("d/a", A);
        // The data is A but the md5 is B's, so the check fails and no a.bin is left behind.
        list(entry("d/a", "a.bin", A, md5(B)), "");
        assertTrue(runTask().startsWith("ファイルが破損しています！ (a.bin)"));
        assertFalse(new File(dir, "a.bin").exists());
        // A name that climbs out of the folder with .. is refused with its own message.
        list(entry("d/a", "../a.bin", A, md5(A)), "");
        assertEquals("不正なファイル名です。../a.bin", runTask());
    }
}
