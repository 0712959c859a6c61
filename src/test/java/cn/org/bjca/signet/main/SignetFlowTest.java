package cn.org.bjca.signet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;

import com.belrevik.TestSupport;
import com.belrevik.stub.StubServer;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignetFlowTest {
    private Host host;
    private Intent started;
    private MSSPMainActivity sdk;

    /** Test-only app screen (MainActivity is not on main yet): keeps the last callback. */
    public static class Host extends Activity implements SignetCallBack {
        String callBack;
        ResultEntity result;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            MessageControler.messageHandle(this, data);
        }

        private void got(String name, ResultEntity e) { callBack = name; result = e; }
        public void registerCallBack(ResultEntity e) { got("register", e); }
        public void findBackUserCallBack(ResultEntity e) { got("findBack", e); }
        public void signDataCallBack(ResultEntity e) { got("signData", e); }
        public void offlineSignCallBack(OfflineSignResultEntity e) { }
        public void selfRegisterCallBack(ResultEntity e) { }
        public void enterPriseSealCallBack(ResultEntity e) { }
        public void selfRegInfoCallBack(UserEntity e) { }
        public void selfRegGetOcrCallBack(OCRInfoBean e) { }
        public void enterPriseSealSingleCallBack(ResultEntity e) { }
        public void enterPriseSealImageSingleCallBack(ResultEntity e) { }
        public void loginCallBack(ResultEntity e) { }
        public void reqOfflineCertCallBack(ResultEntity e) { }
        public void qrRegisterCallBack(ResultEntity e) { }
        public void qrLoginCallBack(ResultEntity e) { }
        public void qrSignDataCallBack(ResultEntity e) { }
        public void setFingerCallBack(ResultEntity e) { }
        public void setHandWritingCallBack(ResultEntity e) { }
        public void getDocuInfoCallBack(ResultEntity e) { }
        public void signDocuCallBack(ResultEntity e) { }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void registerKeepsKeyAndRegistersPublicKey() throws Exception {
        String userId = register("110101199003071234");
        assertEquals("0000", host.result.getStatus());
        assertFalse(PreferenceUtils.getValue(host, "KEY_PRIVATE_KEY_" + userId).isEmpty());
        assertEquals(userId, PreferenceUtils.getValue(host, "KEY_OFFLINE_CERT_APP"));
        assertEquals(userId, findUser("110101199003071234").getString("userId"));
    }

    @Test
    public void refusedAuthCodeAndBackPressReturnErrors() throws Exception {
        startRegister("no-such-code");
        finishSdk();
        assertEquals("register", host.callBack);
        assertEquals("E0002", host.result.getStatus());

        startRegister(StubServer.issueAuthCode("李四", "110101199003075555", "13800000001"));
        waitForDialog();
        sdk.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishSdk();
        assertEquals("E0006", host.result.getStatus());
    }

    @Test
    public void messageHandleTakesOnlySdkResults() {
        MessageControler.messageHandle(host, new Intent().putExtra("result", new Bundle()));
        assertNull(host.callBack);
        new ErrorReporter(host).returnError("", "", "s", "E0001", 1050);
        assertEquals("signData", host.callBack);
        assertEquals("E0001", host.result.getStatus());
    }

    @Test
    public void findBackByKnownAndUnknownCard() throws Exception {
        String userId = register("110101199003072222");
        findBack("110101199003072222");
        setPin(false);
        assertEquals("findBack", host.callBack);
        assertEquals("0000", host.result.getStatus());
        assertEquals(userId, host.result.getUserId());

        findBack("110101199003073333");
        finishSdk();
        assertEquals("E0002", host.result.getStatus());
    }

    private String register(String idCard) throws Exception {
        startRegister(StubServer.issueAuthCode("张三", idCard, "13800000000"));
        setPin(true);
        assertEquals("register", host.callBack);
        return host.result.getUserId();
    }

    private void startRegister(String authCode) {
        SignetSDKInstance.getInstance("APP").register(host, "{\"operType\":\"ActiveUser\",\"data\":\"" + authCode + "\"}");
        openSdk();
    }

    // The capture screen returns 308 with the card; its confirmation's 确认,下一步 asks the server.
    private void findBack(String idCard) throws Exception {
        SignetSDKInstance.getInstance("APP").findbackUserBySignet(host);
        openSdk();
        CaptureIdCardActivity.idCardInfo.setName("张三");
        CaptureIdCardActivity.idCardInfo.setCardNum(idCard);
        shadowOf(sdk).receiveResult(shadowOf(sdk).getNextStartedActivity(), 308, new Intent());
        TestSupport.waitFor(() -> find(sdk.findViewById(android.R.id.content), "确认,下一步") != null);
        find(sdk.findViewById(android.R.id.content), "确认,下一步").performClick();
    }

    private void openSdk() {
        started = shadowOf(host).getNextStartedActivity();
        sdk = Robolectric.buildActivity(MSSPMainActivity.class, started).setup().get();
    }

    private void waitForDialog() throws Exception {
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
            find(keyboard, String.valueOf(digit)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finishSdk();
    }

    private void finishSdk() throws Exception {
        TestSupport.waitFor(sdk::isFinishing);
        shadowOf(host).receiveResult(started, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }

    private static View keyboard() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((TextView) view).getText())) {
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
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server() + "/signet/findUser")
                .post(RequestBody.create(null, body)).build()).execute().body().string());
    }
}
