/*
 * Runs whole SDK flows from the app's WebView bridge to MSSPMainActivity and back, against the
 * shared test server: registration, find-back by ID card, refused codes, back presses and
 * rotation. Each flow calls the AndroidToJs interface on a Host activity, catches the
 * MSSPMainActivity intent it starts, and builds that activity with Robolectric. It then drives the
 * activity's dialogs and PIN keyboard and hands its result back to the host with receiveResult.
 * Outcomes are read from toasts, the stored certificate entry, the server, and the entity the
 * Host's find-back callback keeps. openSdk sets started, controller and sdk, so it must run before
 * setPin or finishSdk.
 */
package cn.org.bjca.signet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.ResultEntity;

import com.belrevik.AndroidToJs;
import com.belrevik.MainActivity;
import com.belrevik.TestSupport;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignetFlowTest {
    /**
     * Preference key under which the registered userId is found after registration.
     */
    private static final String CERT = "KEY_OFFLINE_CERT_YOUR_SIGNET_APP_ID";
    private Host host;
    private AndroidToJs js;
    private Intent started;
    private ActivityController<MSSPMainActivity> controller;
    private MSSPMainActivity sdk;

    /** The app's screen; keeps what reaches its empty find-back callback. */
    public static class Host extends MainActivity {
        ResultEntity found;

        @Override
        public void findBackUserCallBack(ResultEntity entity) {
            found = entity;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(Host.class);
        // The bridge object the WebView exposes to page script as androidClient.
        js = (AndroidToJs) shadowOf((WebView) host.webView.getView()).getJavascriptInterface("androidClient");
    }

    @Test
    public void registerKeepsKeyAndRegistersPublicKey() throws Exception {
        register("110101199003071234");
        assertEquals("证书注册成功", toast());
        String userId = PreferenceUtils.getValue(host, CERT);
        // A non-empty private key entry must exist under that userId.
        assertFalse(PreferenceUtils.getValue(host, "KEY_PRIVATE_KEY_" + userId).isEmpty());
        // Looking the card up on the server must return the same userId.
        assertEquals(userId, findUser("110101199003071234").getString("userId"));
    }

    @Test
    public void registerGoesOnAcrossRotation() throws Exception {
        js.saveUser(user("110101199003076666"));
        js.mobileAuthRegister();
        openSdk();
        // The first prompt is accepted, then the activity is rotated while the PIN keyboard shows.
        waitForDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> keyboard() != null);
        Configuration turned = new Configuration(sdk.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange may recreate the activity, so sdk is taken from it again before the
        // PIN is typed, with no second prompt.
        sdk = controller.configurationChange(turned).get();
        setPin(false);
        assertEquals("证书注册成功", toast());
    }

    @Test
    public void refusedAuthCodeAndBackPressReturnErrors() throws Exception {
        // An auth code the server does not know: the SDK activity finishes with a failure that the
        // host turns into 证书注册失败.
        host.signetSDKInstance.register(host, "{\"operType\":\"ActiveUser\",\"data\":\"no-such-code\"}");
        openSdk();
        finishSdk();
        assertEquals("证书注册失败", toast());

        // Reset so the next toast() waits for a new toast instead of reading the old one.
        ShadowToast.reset();
        js.saveUser(user("110101199003075555"));
        js.mobileAuthRegister();
        openSdk();
        waitForDialog();
        // Back is pressed while the prompt is up, then the latest dialog's positive button is
        // clicked; the flow must still end as a failure.
        sdk.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishSdk();
        assertEquals("证书注册失败", toast());
    }

    @Test
    public void messageHandleTakesOnlySdkResults() throws Exception {
        // An intent whose result is an empty Bundle must produce no toast.
        MessageControler.messageHandle(host, new Intent().putExtra("result", new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A 1001 error with code E0001 reported through ErrorReporter reaches the host as 证书注册失败.
        new ErrorReporter(host).returnError("", "", "", "E0001", 1001);
        assertEquals("证书注册失败", toast());
    }

    @Test
    public void findBackByKnownAndUnknownCard() throws Exception {
        register("110101199003072222");
        String userId = PreferenceUtils.getValue(host, CERT);
        // Known card: the PIN is asked for, and the host gets 0000 with the same userId as at
        // registration.
        findBack("110101199003072222");
        setPin(false);
        assertEquals("0000", host.found.getStatus());
        assertEquals(userId, host.found.getUserId());

        // Unknown card: the SDK finishes without a PIN and reports E0002.
        findBack("110101199003073333");
        finishSdk();
        assertEquals("E0002", host.found.getStatus());
    }

    @Test
    public void notLoggedInRetakeAndCancel() throws Exception {
        js.mobileAuthRegister();
        // Without saveUser there is no logged-in user, so the request stops at a toast.
        assertEquals("用户还没登录，请登录", toast());
        js.findMobileAuth();
        openSdk();
        Intent capture = shadowOf(sdk).getNextStartedActivity();
        // 308 from the capture screen leads to the confirmation page, whose 信息有误?重新拍摄 must start
        // the same capture activity again.
        shadowOf(sdk).receiveResult(capture, 308, new Intent());
        TestSupport.waitFor(() -> find(sdk.findViewById(android.R.id.content), "信息有误?重新拍摄") != null);
        find(sdk.findViewById(android.R.id.content), "信息有误?重新拍摄").performClick();
        assertEquals(capture.getComponent(), shadowOf(sdk).getNextStartedActivity().getComponent());
        shadowOf(sdk).receiveResult(capture, 308, new Intent());
        TestSupport.waitFor(() -> find(sdk.findViewById(android.R.id.content), "取消") != null);
        TextView cancel = (TextView) find(sdk.findViewById(android.R.id.content), "取消");
        // The cancel bar's background and text must differ in luminance by more than 0.5; for
        // example, a white bar (1.0) with black text (0.0) differs by 1.0.
        int bar = ((ColorDrawable) ((View) cancel.getParent()).getBackground()).getColor();
        assertTrue(Math.abs(Color.luminance(bar) - Color.luminance(cancel.getCurrentTextColor())) > 0.5f);
        cancel.performClick();
        finishSdk();
        assertEquals("E0006", host.found.getStatus());
    }

    private static String user(String idCard) {
        // User JSON in the shape saveUser takes; only the card number varies between tests.
        return "{\"userInfo\":{\"personName\":\"张三\",\"userIdcardNumP\":\"" + idCard + "\",\"userMobile\":\"13800000000\"}}";
    }

    private void register(String idCard) throws Exception {
        js.saveUser(user(idCard));
        js.mobileAuthRegister();
        openSdk();
        // setPin(true) because a first registration raises the prompt before the keyboard appears.
        setPin(true);
    }

    private String toast() throws Exception {
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    // The capture screen returns 308 with the card; its confirmation's 确认,下一步 asks the server.
    private void findBack(String idCard) throws Exception {
        js.findMobileAuth();
        openSdk();
        // The capture screen does not run here, so its static idCardInfo is filled by hand before
        // 308 is delivered.
        CaptureIdCardActivity.idCardInfo.setName("张三");
        CaptureIdCardActivity.idCardInfo.setCardNum(idCard);
        shadowOf(sdk).receiveResult(shadowOf(sdk).getNextStartedActivity(), 308, new Intent());
        TestSupport.waitFor(() -> find(sdk.findViewById(android.R.id.content), "确认,下一步") != null);
        find(sdk.findViewById(android.R.id.content), "确认,下一步").performClick();
    }

    // Skips other started screens (the permission request) up to the SDK's.
    private void openSdk() throws Exception {
        // Pulls started intents until one targets MSSPMainActivity, keeping it in started for
        // finishSdk.
        TestSupport.waitFor(() -> {
            started = shadowOf(host).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(MSSPMainActivity.class.getName());
        });
        // The activity is built from that intent so it receives the extras the host sent.
        controller = Robolectric.buildActivity(MSSPMainActivity.class, started).setup();
        sdk = controller.get();
    }

    private void waitForDialog() throws Exception {
        // Only a showing dialog that is not a ProgressDialog counts, so progress dialogs are
        // skipped.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    }

    // Answers the no-certificate prompt if it is due, then types the PIN on the SDK's keyboard.
    private void setPin(boolean prompt) throws Exception {
        if (prompt) {
            waitForDialog();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestSupport.waitFor(() -> keyboard() != null);
        View keyboard = keyboard();
        for (char digit : "135790".toCharArray()) {
            // Each digit key is found by its label text.
            find(keyboard, String.valueOf(digit)).performClick();
        }
        // One second of main-looper time lets the PIN handling proceed before finishSdk waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finishSdk();
    }

    private void finishSdk() throws Exception {
        TestSupport.waitFor(sdk::isFinishing);
        // Hands the SDK's result code and intent back to the host as the answer to the intent that
        // started it.
        shadowOf(host).receiveResult(started, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }

    private static View keyboard() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // null when no popup exists yet or the latest one is closed.
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    private static View find(View view, String text) {
        // contentEquals compares the CharSequence directly, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // The server finds a person by card only once a public key is registered.
    private static JSONObject findUser(String idCard) throws Exception {
        String body = new JSONObject().put("name", "张三").put("idCardNum", idCard).toString();
        // A direct, synchronous POST with no media type; the reply body is parsed as JSON.
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server() + "/signet/findUser")
                .post(RequestBody.create(null, body)).build()).execute().body().string());
    }
}
