/*
 * Tests KeyBoardUtils' numeric PIN keyboards against the stub server: online signing with one or
 * two items, wrong-PIN retry and cancel paths, the AUTH password dialog, and offline job
 * submission. Before each test, register() activates a user and registers a key under PIN 135790.
 * A test then opens a keyboard, types through press(), and reads the outcome from the status
 * strings the Caller activity appends to got. Keyboard work finishes asynchronously, so assertions
 * follow waitFor or an idle of the main looper. popup() and alert() fetch the newest window from
 * Robolectric's shadows.
 */
package cn.org.bjca.signet.keyboard;

import static com.belrevik.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.SignException;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.sdk.*;
import cn.org.bjca.signet.sign.SignDataSigner;
import com.belrevik.TestSupport;
import com.belrevik.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.org.bjca.signet.task.SignSubmitTask.post;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSignTest {
    /**
     * The activity that is both the context the keyboards are shown in and the callback that
     * records their results; a new one is built before each test.
     */
    private Caller caller;
    private String userId;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    /** As registration does: a key under PIN 135790, kept as the offline cert too. */
    @Before
    public void register() throws Exception {
        caller = Robolectric.buildActivity(Caller.class).setup().get();
        // Activation turns a fresh auth code into the userId that every later server and keyboard
        // call uses.
        String code = StubServer.issueAuthCode("张三", "11010519491231002X", "13800000000");
        userId = post("/signet/activate", new JSONObject().put("authCode", code)).getString("userId");
        // Only what createKey returns is sent, as publicKey; the server checks the signatures in
        // these tests against it.
        post("/signet/registerKey", new JSONObject().put("userId", userId).put("publicKey", SignDataSigner.createKey(caller, userId, "135790")));
        // offlineCancelsAndReapply expects this entry to be emptied, so it is written again before
        // every test.
        PreferenceUtils.putValue(caller, "KEY_OFFLINE_CERT_app", userId);
    }

    @Test
    public void onlineSignsEveryItem() throws Exception {
        // As the first SDK call after a start: no context remembered yet.
        Field last = PreferenceUtils.class.getDeclaredField("lastContext");
        // The field is static, so set(null, null) clears it without an instance; setAccessible
        // lets the reflective write through.
        last.setAccessible(true);
        last.set(null, null);
        // Two data items, so the success callback should carry two signed entries.
        KeyBoardUtils.showNumKeyBoard(null, userId, anchor(), caller, null, null, 1040, "userSignData", "s1", null, job("YQ==", "Yg=="));
        press("135790");
        waitFor(() -> caller.got.contains("0000"));
        assertEquals(2, caller.result.getSignDataInfos().size());
        for (SignDataInfos i : caller.result.getSignDataInfos()) {
            // The server checks each signature against the registered key, so any wrong pairing of
            // data and signature fails here.
            assertTrue(post("/signet/verify", new JSONObject().put("userId", userId).put("data", i.getData()).put("signature", i.getSignature())).getBoolean("valid"));
        }
        // 1050 finishes the session at the server; no session only shows a toast.
        caller.got.clear();
        KeyBoardUtils.showNumKeyBoard(null, userId, anchor(), caller, null, null, 1050, "userSignDataFinish", "s2", null, job("YQ=="));
        press("135790");
        waitFor(() -> caller.got.contains("0000"));
        // Same call with a null session: success shows up only as the toast awaited next, so got
        // must still hold the single 0000 from the 1050 run.
        KeyBoardUtils.showNumKeyBoard(null, userId, anchor(), caller, null, null, 1040, "userSignData", null, null, job("YQ=="));
        press("135790");
        waitFor(() -> "签名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("0000"), caller.got);
    }

    @Test
    public void onlineWrongPinRetryBackKeysAndDismiss() throws Exception {
        KeyBoardUtils.showNumKeyBoard(null, userId, anchor(), caller, null, null, 1040, "userSignData", "s1", null, job("YQ=="));
        // Keeps the first popup so the retry can be shown to open a different one.
        PopupWindow first = press("000000");
        // A wrong PIN leads to a 提示 alert; passing null means any such alert counts.
        Dialog alert = alert(null);
        click(alert, "重试");
        View keys = popup().getContentView();
        assertTrue(popup() != first && popup().isShowing());
        // After two digits, the key with id 536879106 must leave exactly one asterisk across the
        // two fields read below, whichever field holds it.
        press("12");
        keys.findViewById(536879106).performClick();
        assertEquals("*", text(keys, 553648128) + text(keys, 553648129));
        // The key with this second id must empty the first field.
        keys.findViewById(537067526).performClick();
        assertEquals("", text(keys, 553648128));
        press("000000");
        // alert(alert) waits for a fresh alert rather than the one already answered; choosing 返回
        // ends the job with one E0001 callback and nothing more.
        click(alert(alert), "返回");
        assertEquals(List.of("E0001"), caller.got);
        // A 1001 keyboard with no job: dismissing it after one digit reports through
        // registerCallBack, hence the 1001 prefix on E0006.
        KeyBoardUtils.showNumKeyBoard(null, userId, anchor(), caller, null, null, 1001, "SET_PIN", null, null, null);
        press("1");
        popup().dismiss();
        assertEquals(List.of("E0001", "1001 E0006"), caller.got);
    }

    @Test
    public void authRetryTakesThePasswordDialog() throws Exception {
        KeyBoardUtils.showNumKeyBoard(null, userId, anchor(), caller, null, null, 1040, "AUTH", "s1", null, job("YQ=="));
        press("000000");
        click(alert(null), "重试");
        // With the AUTH operation the retry opens a dialog instead of a new keyboard; the PIN goes
        // into the first child of its custom view and the positive button submits it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("135790");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> caller.got.contains("0000"));
        assertNotNull(caller.result.getSignDataInfos().get(0).getSignature());
    }

    @Test
    public void offlineSubmitsJobAndWrongPinFails() throws Exception {
        // Correct PIN: the offline job is submitted and the server no longer knows its id, so
        // getJob throws.
        String jobId = offline("135790");
        waitFor(() -> caller.got.contains("1051 0000"));
        assertThrows(SignException.class, () -> post("/signet/getJob", new JSONObject().put("signDataJobId", jobId)));
        offline("000000");
        waitFor(() -> caller.got.contains("1051 E0001"));
    }

    @Test
    public void offlineCancelsAndReapply() throws Exception {
        // Three ways to close the offline keyboard: two key ids and, for the 0 entry, a plain
        // dismiss; each must report 1051 E0006.
        for (int id : new int[]{537067527, 536879104, 0}) {
            KeyBoardUtils.showOfflineSignNumKeyBoard(caller, "app", userId, "s1", "j", "k", null);
            if (id == 0) popup().dismiss(); else popup().getContentView().findViewById(id).performClick();
        }
        assertEquals(Collections.nCopies(3, "1051 E0006"), caller.got);
        KeyBoardUtils.showOfflineSignNumKeyBoard(caller, "app", userId, "s1", "j", "k", null);
        // This key, confirmed with 确定, clears the stored offline certificate entry to an empty
        // string.
        popup().getContentView().findViewById(536870916).performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("", PreferenceUtils.getValue(caller, "KEY_OFFLINE_CERT_app"));
        // Without that entry even the right PIN fails: both results after the three cancels are
        // E0001, and getJob still finds the job.
        String jobId = offline("135790");
        waitFor(() -> caller.got.size() == 5);
        assertEquals(List.of("1051 E0001", "1051 E0001"), caller.got.subList(3, 5));
        post("/signet/getJob", new JSONObject().put("signDataJobId", jobId));
    }

    private String offline(String pin) throws Exception {
        // Creates a one-item job on the server so the offline keyboard has a real id to submit.
        String jobId = post("/signet/addJob", new JSONObject().put("userId", userId).put("data", "YQ==")).getString("signDataJobId");
        KeyBoardUtils.showOfflineSignNumKeyBoard(caller, "app", userId, "s1", jobId, "k", null);
        press(pin);
        // Runs main-looper tasks due within the next 100 ms, so work the PIN started can proceed
        // before the caller waits on got.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return jobId;
    }

    private WebView anchor() {
        // A fresh WebView made the caller's content view, passed to each online keyboard as the
        // view it is shown against.
        WebView view = new WebView(caller);
        caller.setContentView(view);
        return view;
    }

    private static AddSignDataJobResponse job(String... data) {
        // One SignDataInfos per argument with only its data set; the signature fields are left for
        // the keyboard flow to fill.
        List<SignDataInfos> items = new ArrayList<>();
        for (String d : data) {
            SignDataInfos i = new SignDataInfos();
            i.setData(d);
            items.add(i);
        }
        AddSignDataJobResponse job = new AddSignDataJobResponse();
        job.setSignDataInfos(items);
        return job;
    }

    private static PopupWindow popup() {
        // The newest popup the application shadow has seen, which may already be dismissed; tests
        // compare identities or check isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static PopupWindow press(String pin) {
        for (char c : pin.toCharArray()) {
            // Digit keys have consecutive ids from 536875008, so '7' clicks 536875008 + 7 =
            // 536875015; the popup is looked up again for every digit.
            popup().getContentView().findViewById(536875008 + c - '0').performClick();
        }
        return popup();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText() + "";
    }

    /** Waits for a 提示 alert other than previous. */
    private static Dialog alert(Dialog previous) throws Exception {
        // Requires both a latest dialog other than previous and a TextView reading exactly 提示
        // somewhere in its decor view.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提示") != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, String text) {
        // Throws NullPointerException when no view in the dialog has that exact text; the idle
        // afterwards runs what the click posted to the main looper.
        find(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        // Depth-first over children, stopping at the first match; a view that is neither a
        // matching TextView nor a ViewGroup gives null.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** An SDK caller: records each result's status (with the code for 1001, 1051). */
    public static class Caller extends Activity implements SignetCallBack {
        /**
         * Status strings in arrival order: signDataCallBack adds the bare status, while the
         * register and offline callbacks prefix 1001 and 1051.
         */
        final List<String> got = new ArrayList<>();
        ResultEntity result;
        public void registerCallBack(ResultEntity e) { got.add("1001 " + e.getStatus()); }
        public void signDataCallBack(ResultEntity e) { result = e; got.add(e.getStatus()); }
        public void offlineSignCallBack(OfflineSignResultEntity e) { got.add("1051 " + e.getStatus()); }
        public void selfRegisterCallBack(ResultEntity e) {}
        public void enterPriseSealCallBack(ResultEntity e) {}
        public void selfRegInfoCallBack(UserEntity e) {}
        public void selfRegGetOcrCallBack(OCRInfoBean e) {}
        public void enterPriseSealSingleCallBack(ResultEntity e) {}
        public void enterPriseSealImageSingleCallBack(ResultEntity e) {}
        public void loginCallBack(ResultEntity e) {}
        public void reqOfflineCertCallBack(ResultEntity e) {}
        public void findBackUserCallBack(ResultEntity e) {}
        public void qrRegisterCallBack(ResultEntity e) {}
        public void qrLoginCallBack(ResultEntity e) {}
        public void qrSignDataCallBack(ResultEntity e) {}
        public void setFingerCallBack(ResultEntity e) {}
        public void setHandWritingCallBack(ResultEntity e) {}
        public void getDocuInfoCallBack(ResultEntity e) {}
        public void signDocuCallBack(ResultEntity e) {}
    }
}
