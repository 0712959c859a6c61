/*
 * Tests the AndroidToJs bridge that MainActivity exposes to its WebView as androidClient: storing
 * and clearing the user, toasts, the live-detection hand-off, file downloads and the file chooser.
 * Each test calls the interface directly, as page script would. It then checks the app's current
 * user, shared preferences, WebView shadow calls, started activities and toasts, awaiting
 * background work with waitFor.
 */
package com.belrevik;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.belrevik.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.belrevik.app.App;
import com.belrevik.utils.SharedPreferencesUtils;
import com.hisign.CTID.facelivedetection.CTIDLiveDetectActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidToJsTest {

    /**
     * saveUser must parse this single-quoted form, as the assertions on it show.
     */
    private static final String USER = "{'userInfo':{'personName':'张三','userIdcardNumP':'110101199003071234','userMobile':'138'}}";
    private MainActivity a;
    private WebView web;
    private AndroidToJs js;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    @Before
    public void start() {
        a = Robolectric.setupActivity(MainActivity.class);
        web = (WebView) a.webView.getView();
        js = (AndroidToJs) shadowOf(web).getJavascriptInterface("androidClient");
    }

    private String toast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveUserLogoutAlert() throws Exception {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(a);
        // Without userMobile, saveUser stores nothing: neither the app's current user nor the
        // preferences entry.
        js.saveUser(USER.replace(",'userMobile':'138'", ""));
        assertNull(App.getApplication().getCurrentUser());
        assertNull(prefs.getUserInfo());
        js.saveUser(USER);
        assertEquals("张三", App.getApplication().getCurrentUser().getPersonName());
        assertEquals("138", prefs.getUserInfo().getUserMobile());
        js.logout();
        // Logout must reload the WebView once and clear its cache.
        waitFor(() -> shadowOf(web).getReloadInvocations() == 1);
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertNull(App.getApplication().getCurrentUser());
        assertNull(prefs.getUserInfo());
        js.alert("你好");
        assertEquals("你好", toast());
    }

    private String live(String uuid, String reason) throws Exception {
        // Reason code handed to the detection activity; 001 and 101 each give their own failure
        // toast below.
        CTIDLiveDetectActivity.badReason = reason;
        ShadowToast.reset();
        js.identity(uuid);
        // identity must start detection for a result with request code 20; the detection activity
        // is built from that very intent and its result is fed back.
        IntentForResult start = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(20, start.requestCode);
        Activity live = Robolectric.buildActivity(CTIDLiveDetectActivity.class, start.intent).setup().get();
        shadowOf(a).receiveResult(start.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        return toast();
    }

    @Test
    public void identity() throws Exception {
        assertEquals("核验通过", live("0b1e4a5c-2f3d-4e5f-8a9b-0c1d2e3f4a5b", null));
        // A passing check reloads the WebView once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals("核验未通过：用户UUID无效", live("12345", null));
        assertEquals("没有用户UUID,不能进行活体检测", live(null, null));
        assertEquals("抱歉！请确保人脸始终在屏幕中", live("x", "001"));
        assertEquals("抱歉！请您保持静止不动", live("x", "101"));
    }

    /** FileProvider keeps its roots statically; each test has new storage folders. */
    static void freshFileProvider() throws Exception {
        // Clears that static map by reflection so roots built for an earlier test's folders are
        // not reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void download(String url, String name) {
        ShadowToast.reset();
        js.downloadFile(url, name);
        // Each download waits on a confirmation dialog, and its positive button starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void downloadFile() throws Exception {
        freshFileProvider();
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "belrevik");
        dir.mkdirs();
        // Existing names force numbering: with a.pdf and a-1.pdf taken, a.pdf is saved as a-2.pdf,
        // and b-c, having no extension, becomes b-c-1.
        for (String n : new String[]{"a.pdf", "a-1.pdf", "b-c"}) {
            new File(dir, n).createNewFile();
        }
        String files = TestSupport.server() + "/app/files/";
        download(files + "a.pdf", "a.pdf");
        // The start's permission request is queued too; the viewer comes once the file is in.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(a).peekNextStartedActivity().getAction()));
        // The viewer intent's data must point at the renamed file, whose content is what the
        // server sent.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertTrue(open.getData().toString().endsWith("/belrevik/a-2.pdf"));
        assertEquals("belrevik file a.pdf\n", new String(Files.readAllBytes(new File(dir, "a-2.pdf").toPath()), "UTF-8"));
        download(files + "b", "b-c");
        waitFor(() -> new File(dir, "b-c-1").length() > 0);
        // A name containing .. is rejected with the failure toast.
        download(files + "x", "../x.pdf");
        assertEquals("文件下载失败", toast());
        download(files + "no/such", "y.pdf");
        assertEquals("文件下载失败", toast());
        // A missing remote file also fails, leaves the latest dialog closed, and leaves no y.pdf
        // behind.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(dir, "y.pdf").exists());
    }

    @Test
    public void fileManager() throws Exception {
        // With storage denied, openFlieManager answers with the toast 该应用没有授权存储权限！.
        shadowOf(a.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        js.openFlieManager();
        assertEquals("该应用没有授权存储权限！", toast());
        // One-slot array so the lambda can hand back the chosen URIs.
        Uri[][] got = new Uri[1][];
        a.webView.getWebChromeClient().onShowFileChooser(a.webView, v -> got[0] = v, null);
        IntentForResult start = shadowOf(a).getNextStartedActivityForResult();
        // The chooser starts with request code 1, and a RESULT_OK carrying a data URI reaches the
        // callback as a one-element array.
        assertEquals(1, start.requestCode);
        Uri picked = Uri.parse("content://files/1");
        shadowOf(a).receiveResult(start.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);
        // openFileManager also starts a request with code 1 while storage is still denied.
        js.openFileManager();
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }
}
