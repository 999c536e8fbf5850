package jp.co.talrovo.kineticlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.obdelor.a12016008.ABOWLaunchActivity;
import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/** The native side's calls into KineticJavaInterface, made as the engine makes them on a running game. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

    /** Stands where the native engine is: records the results the Java side hands it. */
    static class Recorder extends KineticNativeInterface {
        final List<String> calls = new ArrayList<>();
        Recorder(KineticEngine engine) { super(engine); }
        @Override public void JniOnOkOnEditBox(String text) { calls.add("ok " + text); }
        @Override public void JniOnCancelOnEditBox() { calls.add("cancel"); }
        @Override public void JniOnEndInputName(int result, String name) { calls.add("name " + result + " " + name); }
        @Override public void JniWebViewOnUrlLoading(String url) { calls.add("url " + url); }
        @Override public void JniOnTouchEvent(Object event) { calls.add("touch"); }
    }

    ABOWLaunchActivity activity;
    KineticEngine engine;
    KineticJavaInterface java;
    Recorder natives;

    /**
     * Robolectric's managed dialogs hand the args to onPrepareDialog only, not to onCreateDialog as
     * the platform does; this launcher builds and shows the game's dialog there.
     */
    public static class DialogLauncher extends ABOWLaunchActivity {
        @Override protected Dialog onCreateDialog(int id) { return new Dialog(this); }
        @Override protected void onPrepareDialog(int id, Dialog placeholder, Bundle args) {
            Dialog dialog = onCreateDialog(id, args);
            super.onPrepareDialog(id, dialog, args);
            dialog.show();
        }
    }

    @Before
    public void startGame() {
        start(ABOWLaunchActivity.class);
    }

    void start(Class<? extends ABOWLaunchActivity> launcher) {
        activity = Robolectric.buildActivity(launcher).setup().get();
        engine = activity.bridge.kinetic;
        java = engine.nativeInterface.m_java_interface;
        engine.nativeInterface = natives = new Recorder(engine);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog clickLatest(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void windowCalls() {
        // 0 portrait, -1 free, 1 landscape; any other code leaves it as it is
        int[] codes = {0, -1, 1, 7};
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        for (int i = 0; i < codes.length; i++) {
            java.set_orientation_fix(codes[i]);
            idle();
            assertEquals("code " + codes[i], expected[i], activity.getRequestedOrientation());
        }
        java.set_status_bar_disp(1);
        java.set_auto_power_off(0);
        idle();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        java.set_status_bar_disp(0);
        java.set_auto_power_off(1);
        idle();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        java.disp_toast("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        java.finish_game();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textInput() {
        start(DialogLauncher.class);
        java.open_edit_box("Title", "Message", "Default", "OK", "Cancel", "Hint");
        idle();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(box).getTitle());
        assertEquals("Message", shadowOf(box).getMessage());
        EditText edit = (EditText) shadowOf(box).getView();
        assertEquals("Default", edit.getText().toString());
        edit.setText("Typed");
        clickLatest(AlertDialog.BUTTON_POSITIVE);

        // the next box has its own texts, and an empty entry is handed on as it is
        java.open_edit_box("Title 2", "Message 2", "", "OK", "Cancel", "Hint");
        idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title 2", shadowOf(second).getTitle());
        assertEquals("", ((EditText) shadowOf(second).getView()).getText().toString());
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        java.open_edit_box("Title 3", "Message 3", "Default", "OK", "Cancel", "Hint");
        idle();
        clickLatest(AlertDialog.BUTTON_NEGATIVE);

        java.start_input_name("Hero");
        idle();
        assertEquals("Hero", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[ok Typed, ok , cancel, name 1 Hero]", natives.calls.toString());
    }

    @Test
    public void webPanel() throws Exception {
        // the native side calls from its own thread; the panel is built on the UI thread
        Thread glThread = new Thread(() -> java.open_web_view("http://localhost/news", "Close"));
        glThread.start();
        glThread.join();
        assertNull(engine.webDialog);
        assertEquals(1, java.check_web_view());
        idle();
        UpdatePanel panel = engine.webDialog;
        assertEquals("Close", panel.closeButton.getText().toString());
        ShadowWebView web = shadowOf(panel.webView);
        assertEquals("http://localhost/news", web.getLastLoadedUrl());
        assertEquals(4, engine.rootLayout.getChildCount());
        web.getWebViewClient().onPageFinished(panel.webView, "http://localhost/news");
        assertNull(panel.loadingOverlay);
        panel.updateButton.performClick();
        assertNotNull(panel.loadingOverlay);
        assertEquals(1, web.getReloadInvocations());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(panel.webView, "native://item/3"));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(panel.webView, "http://localhost/next"));
        assertEquals("[url native://item/3]", natives.calls.toString());

        // the back key closes it and the page's cookies reach the engine's cookie store
        engine.pendingUrl = "http://localhost/";
        CookieManager.getInstance().setCookie(engine.pendingUrl, "sid=abc");
        activity.onBackPressed();
        assertEquals(0, java.check_web_view());
        assertEquals(1, engine.rootLayout.getChildCount());
        Cookie cookie = engine.cookieStore.getCookies().get(0);
        assertEquals("sid=abc", cookie.getName() + "=" + cookie.getValue());

        java.open_web_view("http://localhost/news", "Close");
        idle();
        java.close_web_view();
        idle();
        assertEquals(0, java.check_web_view());
        assertEquals(1, engine.rootLayout.getChildCount());
    }

    @Test
    public void video() throws Exception {
        KineticGLView glView = engine.overlayView;
        java.play_movie("/sdcard/op.mp4", 0xFF000000, 255);
        assertEquals(1, java.check_movie_is_alive());
        idle();
        assertNull(engine.overlayView);
        TouchLayout layer = (TouchLayout) engine.rootLayout.getChildAt(0);
        ShadowVideoView video = shadowOf(engine.videoView);
        assertEquals("/sdcard/op.mp4", video.getVideoPath());
        video.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        layer.onTouchEvent(touch);
        assertEquals(1, java.check_movie_is_alive());
        Field start = TouchLayout.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(layer, System.currentTimeMillis() - 3001);
        layer.onTouchEvent(touch);
        assertEquals(0, java.check_movie_is_alive());
        assertEquals("[touch]", natives.calls.toString());
        assertNotSame(glView, engine.overlayView);
        assertSame(engine.overlayView, engine.rootLayout.getChildAt(0));
        assertEquals(1, engine.rootLayout.getChildCount());

        java.play_movie("/sdcard/op.mp4", 0, 128);
        idle();
        java.stop_movie();
        idle();
        assertEquals(0, java.check_movie_is_alive());
        assertSame(engine.overlayView, engine.rootLayout.getChildAt(0));
        assertEquals(1, engine.rootLayout.getChildCount());

        java.play_movie("/sdcard/op.mp4", 0, 128);
        idle();
        shadowOf(engine.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(0, java.check_movie_is_alive());
        assertNotNull(engine.overlayView);
        assertEquals(1, engine.rootLayout.getChildCount());
    }

    @Test
    public void linksAndSharing() {
        java.open_url("http://localhost/help");
        idle();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://localhost/help", browse.getDataString());
        java.open_twitter("Cleared stage 3!");
        java.copy_text_to_clipboard("FRIEND-1234");
        idle();
        assertEquals("https://twitter.com/intent/tweet?text=Cleared+stage+3%21", shadowOf(activity).getNextStartedActivity().getDataString());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("FRIEND-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void helpers() throws Exception {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, java.get_display_width());
        assertEquals(metrics.heightPixels, java.get_display_height());
        assertEquals(metrics.densityDpi, java.get_display_scale(), 0);
        assertEquals(metrics.xdpi, java.get_display_dpi(), 0.01);
        assertEquals((int) Math.ceil(25 * metrics.density), java.get_status_bar_height());
        assertEquals(1, java.get_internet_connect_state());
        assertEquals(System.currentTimeMillis(), java.get_unix_time(), 5000);

        File dir = new File(activity.getFilesDir(), "save");
        assertEquals(1, java.CreateDirectory(dir.getPath()));
        File a = new File(dir, "a.dat");
        java.io.FileOutputStream out = new java.io.FileOutputStream(a);
        out.write(new byte[] {1, 2, 3});
        out.close();
        File b = new File(dir, "b.dat");
        assertEquals(1, java.CopyFile(a.getPath(), b.getPath()));
        assertEquals(3, b.length());
        assertEquals(1, java.RenameFile(b.getPath(), new File(dir, "c.dat").getPath()));
        assertEquals(0, java.CheckFileExist(b.getPath()));
        assertEquals(1, java.CheckFileExist(new File(dir, "c.dat").getPath()));

        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", java.sha_256_encode("abc"));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                java.hmac_sha_256_encode("what do ya want for nothing?".getBytes("UTF-8"), "Jefe"));
        int md5 = java.md5_init();
        java.md5_append(md5, "ab".getBytes("UTF-8"));
        java.md5_append(md5, "c".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", java.md5_to_hex_string(md5));
        java.md5_free(md5);
        assertEquals("", java.md5_to_hex_string(md5));
        assertEquals(md5, java.md5_init());
    }

    @Test
    public void codecsRoundTrip() throws Exception {
        byte[] data = "セーブ data \u0000\u00ff".getBytes("UTF-8");
        assertEquals("YWJj", java.base_64_encode("abc".getBytes("UTF-8")));
        assertArrayEquals(data, java.base_64_decode(java.base_64_encode(data)));
        assertArrayEquals(data, java.gzip_expand(java.gzip_compress(data)));
        assertEquals(0, java.gzip_expand(data).length);
        assertEquals("a+b%26c%3D%E5%90%8D", java.url_encode("a b&c=名"));
        assertEquals("a b&c=名", java.url_decode(java.url_encode("a b&c=名")));
    }
}
