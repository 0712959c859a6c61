/*
 * Robolectric tests that drive MainActivity through its lifecycle and check the WebView, toasts,
 * dialogs and started intents it leaves behind. A local HTTP server is started once before any
 * test, and its address is put in the "server.url" property. Network replies and background
 * results arrive on the main looper, so tests that wait on them use TestSupport.waitFor, which
 * idles that looper in a loop. Tests that change JVM-wide state, such as a system property or the
 * security manager, restore it in a finally block so that later tests see the defaults.
 */
package com.belrevik;

import static com.belrevik.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.belrevik.source.URLCONST;
import com.belrevik.util.MainActivityInit;
import com.belrevik.util.ProgressWebView;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once for the whole class and reuses the server if an earlier class in the same JVM
     * already started it.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    /**
     * The activity's webView field wraps the real WebView; shadowOf needs the unwrapped
     * android.webkit.WebView.
     */
    private static WebView web(MainActivity a) {
        return (WebView) a.webView.getView();
    }

    @Test
    public void start() throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        assertEquals(URLCONST.method_welcome, shadowOf(web(a)).getLastLoadedUrl());
        assertTrue(shadowOf(web(a)).getJavascriptInterface("androidClient") instanceof AndroidToJs);
        assertEquals(101, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
        // Robolectric never finishes a page load by itself, so the callback is invoked by hand to
        // check that the progress bar is then hidden.
        a.webView.getWebViewClient().onPageFinished(a.webView, URLCONST.method_welcome);
        assertEquals(View.GONE, a.findViewById(R.id.pb_loading).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetwork() {
        // A null active network means there is no connection; it must be set before setupActivity,
        // because the toast is expected during activity setup.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKey() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        a.webView.loadUrl(URLCONST.SERVER + "/app/files/a.pdf");
        // The first press finds history, so the WebView goes back once; the second press finds
        // none and only shows the press-again-to-exit toast.
        shadowOf(web(a)).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The third press is expected to call System.exit(0). This manager turns that call into a
        // SecurityException the test can catch. The empty checkPermission lets every other check
        // pass, including the reset in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if no exit was attempted; the AssertionError from fail() is not a
            // SecurityException, so the catch does not swallow it.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
            // Shows that the activity had already cleared its webView field when exit was called.
            assertNull(a.webView);
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void newIntentAndPermissionDenied() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // The server URL is sent first and is still the last loaded URL at the end, so neither the
        // external https link nor the file URL was loaded.
        for (String url : new String[]{URLCONST.SERVER + "/app/files/b", "https://example.com/a", "file:///sdcard/a"}) {
            c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        assertEquals(URLCONST.SERVER + "/app/files/b", shadowOf(web(a)).getLastLoadedUrl());
        Object first = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(101, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您没有给应用授权，将会影响后续操作！", ShadowToast.getTextOfLatestToast());
        // A new request object with the same code 101 shows that a denial makes the activity ask
        // for permission again.
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());
        assertEquals(101, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void versionUpdate() throws Exception {
        AndroidToJsTest.freshFileProvider();
        // With versionCode 2, the version endpoint reports name "1." + (2 - 1) = "1.1" and the url
        // .../belrevik-1.1.apk, which the suffix check below relies on.
        System.setProperty("stub.versionCode", "2");
        try {
            MainActivity a = Robolectric.setupActivity(MainActivity.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The download finishes on a background thread, so the test waits until the install
            // intent with a MIME type is queued.
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                    && shadowOf(a).peekNextStartedActivity().getType() != null);
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", open.getType());
            assertTrue(open.getData().toString().endsWith("belrevik-1.1.apk"));
        } finally {
            System.clearProperty("stub.versionCode");
        }
    }

    @Test
    public void antiHijack() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RunningAppProcessInfo p = new RunningAppProcessInfo("com.belrevik", 1, null);
        // Gives the app's own process a background importance in the process list the activity can
        // query.
        p.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        c.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // This pause follows a home-key broadcast, and no warning appears after one second of
        // looper time.
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getTextOfLatestToast());
        // This pause, after a resume and with no home-key broadcast, shows the background-switch
        // warning once the delayed work has run.
        c.resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("应用已切换到后台，如非本人操作，请注意信息安全", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publicCalls() {
        // The ninth channel, at index 8, has channelId "9".
        assertEquals("9", new MainActivityInit().getSecChannel().get(8).getAsString("channelId"));
        assertNull(new ProgressWebView(RuntimeEnvironment.getApplication(), null).getUrl());
    }
}
