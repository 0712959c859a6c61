/*
 * Hosts the app's web pages in an X5WebView and links them to native work: liveness-check results,
 * CA certificate registration through the Signet SDK, and back-key handling. onCreate builds the
 * helpers and adds the web view, with an AndroidToJs bridge named androidClient, loading the
 * welcome URL. It then requests permissions, gets the SDK instance and checks for updates when
 * online. Liveness results arrive in onActivityResult under code 20 and are posted with the
 * bridge's user key; a state of "0" reloads the page. userAuth posts the stored user's details,
 * passes the returned authCode to signetSDKInstance.register, and registerCallBack reports the
 * outcome.
 */
package com.belrevik;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belrevik.app.App;
import com.belrevik.entity.User;
import com.belrevik.source.URLCONST;
import com.belrevik.utils.DES;
import com.belrevik.utils.DialogUtils;
import com.belrevik.utils.LogUtil;
import com.belrevik.utils.NetUtils;
import com.belrevik.utils.PermissionUtils;
import com.belrevik.utils.SharedPreferencesUtils;
import com.belrevik.utils.ToastUtil;
import com.belrevik.utils.VersionUtil;
import com.belrevik.utils.okhttp.OkHttp3Utils;
import com.belrevik.utils.okhttp.StringCallback;
import com.belrevik.view.X5WebView;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements SignetCallBack so the activity itself can be handed to the SDK's register call;
 * registerCallBack is the only callback with a body.
 */
public class MainActivity extends BaseActivity implements SignetCallBack{

    /**
     * Public, and set to null by exit and onDestroy after destroy, so code that can run after
     * teardown must check it for null.
     */
    public X5WebView webView;
    private ViewGroup frameLayout;
    private AndroidToJs androidToJs;
    private DialogUtils dialogUtils;
    private ProgressBar pbLoading;
    private VersionUtil versionUtil;
    private SharedPreferencesUtils preferencesUtils;
    /**
     * Time in milliseconds of the previous back press that reached exit, used for the 2000 ms
     * double-press window.
     */
    private long lastKeyBackDownTime;
    /**
     * Authorization key passed to SignetSDKInstance.getInstance in onCreate.
     */
    private String signetSDKInstanceKey = "YOUR_SIGNET_APP_ID";//SDK授权码
    /**
     * Assigned once in onCreate; onActivityResult forwards results to MessageControler only while
     * it is non-null.
     */
    public SignetSDKInstance signetSDKInstance;//CA初识化
    /**
     * Value 2. onActivityResult branches only on codes 1 and 20, so a result with this code
     * reaches only the MessageControler forwarding.
     */
    public static final int USER_AUTH_REQUESTCODE = 2;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before initView, which looks up fl_content and pb_loading in this layout.
        setContentView(R.layout.activity_main);
        // Created before initView because initView registers it as the page's JavaScript
        // interface; req later reads the user key from it.
        androidToJs = new AndroidToJs(this);
        dialogUtils = new DialogUtils(this);
        versionUtil = new VersionUtil(this);
        preferencesUtils = new SharedPreferencesUtils(this);
        initView();
        PermissionUtils.isPermissionAll(this);//申请权限

        signetSDKInstance = SignetSDKInstance.getInstance(this.signetSDKInstanceKey);//初始化SSDK,设置密钥授权码,没有授权码SDK不能使用

        // The update check runs only with a connection; otherwise a "network unavailable" toast is
        // shown and no check is made.
        if(NetUtils.isConnected(this)){
            versionUtil.checkVersion();//检测更新
        }else{
            ToastUtil.showFailuerToast("网络连接不可用");
        }

        // Logs the saved user's person name, or null when nothing is stored.
        LogUtil.i("获取本地数据：" + (preferencesUtils.getUserInfo() == null ? null : preferencesUtils.getUserInfo().getPersonName()));

    }

    /**
     * 申请权限时回调
     *
     * @param requestCode  请求码
     * @param permissions 申请的权限
     * @param grantResults 申请权限结果
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled. If isAuthorization rejects the grant results, the user
        // is warned and the permissions are requested again, so the prompt repeats for as long as
        // they are denied.
        switch (requestCode) {
            case 101:
                if (!PermissionUtils.isAuthorization(grantResults)) {
                    ToastUtil.showToast("您没有给应用授权，将会影响后续操作！");
                    PermissionUtils.isPermissionAll(this);
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result with data goes to MessageControler first, whatever its request code, before
        // the code-specific branches below.
        if (this.signetSDKInstance != null && data != null) {
            MessageControler.messageHandle(this, data);
        }

        if (requestCode == 1) {
            // Code 1 results are handed to X5WebView's static handler.
            X5WebView.onActivityResultAboveL(requestCode, resultCode, data);
        } else if (requestCode == 20) {
            // 活体检测结果
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("result");
                // The "result" bundle carries check_pass, mBadReason, pic_thumbnail and
                // encryption; only the thumbnail's Base64 text is sent on, and encryption is
                // checked only for presence.
                Boolean pass = bundle.getBoolean("check_pass");
                String mBadReason = bundle.getString("mBadReason");
                if (pass) {
                    byte[] pic_thumbnail = bundle.getByteArray("pic_thumbnail");
                    String base64Image = DES.Base64.encode(pic_thumbnail);
                    byte[] encryption = bundle.getByteArray("encryption");
                    if (pic_thumbnail == null || encryption == null) {
                        ToastUtil.showFailuerToast("抱歉！您的动作不符合");
                    } else {
                        BitmapFactory.decodeByteArray(pic_thumbnail, 0, pic_thumbnail.length);
                        req(base64Image);
                    }
                } else {
                    // Failure reasons are compared case-insensitively, and each listed code shows
                    // its own toast. For example "101" asks the user to hold still, and any
                    // unlisted reason falls to the same message as "003".
                    if (mBadReason.equalsIgnoreCase("001")) {
                        ToastUtil.showFailuerToast("抱歉！请确保人脸始终在屏幕中");
                    } else if (mBadReason.equalsIgnoreCase("002")) {
                        ToastUtil.showFailuerToast("抱歉！请确保屏幕中只有一张脸");
                    } else if (mBadReason.equalsIgnoreCase("003")) {
                        ToastUtil.showFailuerToast("抱歉！您的动作不符合");
                    } else if (mBadReason.equalsIgnoreCase("004")) {
                        ToastUtil.showFailuerToast("抱歉！您的照片损坏太大");
                    } else if (mBadReason.equalsIgnoreCase("005")) {
                        ToastUtil.showFailuerToast("抱歉！您周围的环境光线过暗");
                    } else if (mBadReason.equalsIgnoreCase("006")) {
                        ToastUtil.showFailuerToast("抱歉！您周围的环境光线过亮");
                    } else if (mBadReason.equalsIgnoreCase("007")) {
                        ToastUtil.showFailuerToast("活检受到攻击");
                    } else if (mBadReason.equalsIgnoreCase("008")){
                        ToastUtil.showFailuerToast("抱歉！超时");
                    }else if (mBadReason.equalsIgnoreCase("101")){
                        ToastUtil.showFailuerToast("抱歉！请您保持静止不动");
                    }else {
                        ToastUtil.showFailuerToast("抱歉！您的动作不符合");
                    }
                }
                }
            }
        }

    /**
     * Sends the Base64 thumbnail as {"base64Image":...,"uuid":...}. A null user key returns early
     * with a toast, before any dialog is shown.
     */
    private void req(String base64Image){
        // Complex map key serialization changes nothing here because every key is a String.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String uuid = androidToJs.getUserKey();
        if (uuid == null){
            ToastUtil.showToast("没有用户UUID,不能进行活体检测");
            return;
        }
        LogUtil.e("uuid:" + uuid);
        LogUtil.e("base64Image:" + base64Image);
        Map<String,Object> map = new HashMap<>();
        map.put("base64Image",base64Image);
        map.put("uuid",uuid);
        String json = gson.toJson(map);
        LogUtil.i(json);
        dialogUtils.loadProgressDialog("核验中，请稍后！");
        dialogUtils.showProgressDialog();
        // Asynchronous post. Both callbacks close the progress dialog shown above, and on success
        // the raw body goes to showResult.
        OkHttp3Utils.post(URLCONST.MethodIdentity, json, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("result:" + result);
                dialogUtils.closeProgressDialog();
                showResult(result);
            }
            @Override
            public void onFailure(Exception e) {
                ToastUtil.showToastLong("网络延迟，请稍后在试");
                dialogUtils.closeProgressDialog();
                e.printStackTrace();
            }
        });
    }

    /**
     * Expects a JSON body with errMsg and state; errCode and retDate are read with optString and
     * discarded. A missing errMsg or state makes getString throw, which lands in the catch with a
     * generic toast. For example {"state":"0","errMsg":"ok"} shows a success toast "ok" and
     * reloads the page; any other state shows errMsg as a failure.
     */
    private void showResult(String result){
        try {
            JSONObject jo = new JSONObject(result);
            jo.optString("errCode");
            String errMsg = jo.getString("errMsg");
            String state = jo.getString("state");
            jo.optString("retDate");
            if (state != null){
                if (state.equals("0")){
                    ToastUtil.showSuccessToast(errMsg);
                    webView.reload();
                }else {
                    ToastUtil.showFailuerToast(errMsg);
                }
            }else {
                ToastUtil.showFailuerToast("服务器响应错误，请稍后再试！");
            }
        } catch (Exception e) {
            ToastUtil.showFailuerToast("服务器响应错误，请稍后再试！");
            e.printStackTrace();
        }

    }

    /**
     * Takes the user from the application first and falls back to the saved preferences; with
     * neither, it toasts and returns. Sends name, ID number and mobile together with the fixed
     * idCardType "SF" and a channel id.
     */
    public void userAuth() {
        User user = App.getApplication().getCurrentUser();
        if (user == null){
            user = preferencesUtils.getUserInfo();
        }
        if (user == null){
            ToastUtil.showToast("用户还没登录，请登录");
            return;
        }
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        Map<String,Object> map = new HashMap<>();
        map.put("name",user.getPersonName());
        map.put("idCard",user.getUserIdcardNumP());
        map.put("mobile",user.getUserMobile());
        map.put("idCardType","SF");
        map.put("caChannelId","YOUR_CA_CHANNEL_ID");
        String json = gson.toJson(map);
        LogUtil.i(json);
        //发送请求，获取数据
        dialogUtils.loadProgressDialog("证书申请中，请稍后！");
        dialogUtils.showProgressDialog();
        OkHttp3Utils.post(URLCONST.MethodGxxaMobileRegist, json, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("gxca：" + result);
                dialogUtils.closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // All three keys are read with getString before errCode is checked, so a
                    // response without authCode ends in the generic error toast even when errMsg
                    // is present.
                    String authCode = jsonObject.getString("authCode");
                    String errCode = jsonObject.getString("errCode");
                    String errMsg = jsonObject.getString("errMsg");
                    if (errCode.equals("0")){
                        // Built by string concatenation with authCode inserted unescaped, so the
                        // request stays valid JSON only while authCode contains no quote or
                        // backslash.
                        String requestData = "{\"version\":\"1.0\",\"operType\":\"ActiveUser\",\"data\":\"" + authCode + "\"}";
                        LogUtil.i("authCode:" + requestData);
                        // Passes this activity, so the outcome is reported through
                        // registerCallBack.
                        signetSDKInstance.register(MainActivity.this,requestData);
                    }else {
                        ToastUtil.showFailuerToast(errMsg);
                    }
                } catch (Exception e) {
                    ToastUtil.showFailuerToast("服务器响应错误，请稍后再试！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                dialogUtils.closeProgressDialog();
                ToastUtil.showFailuerToast("网络异常！请稍后重试");
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. With history it goes back unless isFinish is true; with
        // none, or when isFinish is true, it goes to the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                if (webView.isFinish()) {
                    exit();
                } else {
                    webView.goBack();
                }
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Quits only if the previous press was under 2000 ms ago. A press at 10000 shows the
        // toast, and a second at 11500 (gap 1500) quits; a second at 12500 shows the toast again.
        if ((System.currentTimeMillis() - lastKeyBackDownTime) < 2000) {
            if (webView != null) {
                webView.clearCache();
                webView.destroy();
                webView = null;
            }
            // Kills the package's background processes, then System.exit(0) ends this process.
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(getPackageName());
            System.exit(0);
        } else {
            ToastUtil.showToastLong("再按一次退出");
        }
        // Updated on every call, so each press that doesn't quit starts a new window.
        lastKeyBackDownTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Same teardown as exit; the null check covers the case where exit has already destroyed
        // the view.
        if (webView != null) {
            webView.clearCache();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void initView() {
        this.frameLayout = findViewById(R.id.fl_content);
        this.pbLoading = findViewById(R.id.pb_loading);
        // Created in code and added to fl_content so it fills the container.
        webView = new X5WebView(this, null);
        frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches native methods through the global JavaScript name androidClient.
        webView.addJavascriptInterface(androidToJs, "androidClient");
        webView.loadUrl(URLCONST.method_welcome);
        // The cookie sync manager is created with the application context before sync is called on
        // it.
        CookieSyncManager.createInstance(App.getApplication());
        CookieSyncManager.getInstance().sync();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading bar is hidden when a page finishes or fails; the code in this file
                // never shows it again.
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pbLoading.setVisibility(View.GONE);
            }

        });
    }


    //---------------------------------------------------回调-------------------------------------------------

    @Override
    protected void onNewIntent(Intent intent) {
        // Loads the intent's URL in the existing web view only when isAppPage accepts it; any
        // other intent is ignored.
        if (intent != null && webView != null && intent.getData() != null
                && isAppPage(intent.getData())) {
            webView.loadUrl(intent.getData().toString());
        }
        return;
    }

    /**
     * Accepts only http or https URIs whose host matches the welcome URL's host, ignoring case.
     * For example an https link on the welcome host passes, while an ftp link or one without a
     * scheme returns false.
     */
    private boolean isAppPage(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // If the welcome URL has no host, every URI is rejected.
        String baseHost = Uri.parse(URLCONST.method_welcome).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(uri.getHost());
    }


    //-------CA-----------------------------------------------------------------------------------
    @Override
    public void registerCallBack(ResultEntity entity) {
        // Status "0000" counts as success; any other status, or a null entity, shows the failure
        // toast.
        LogUtil.i("status:" + (entity != null ? entity.getStatus() : null));
        if (entity != null) {
            if ("0000".equalsIgnoreCase(entity.getStatus())) {
                ToastUtil.showSuccessToast("证书注册成功");
            } else {
                ToastUtil.showFailuerToast("证书注册失败");
            }
        }else {
            ToastUtil.showFailuerToast("证书注册失败");
        }
    }

    /**
     * This and the callbacks after it have empty bodies, so SDK results for those operations are
     * dropped.
     */
    @Override
    public void selfRegisterCallBack(ResultEntity entity) {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity entity) {

    }

    @Override
    public void selfRegInfoCallBack(UserEntity result) {

    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean result) {

    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity entity) {

    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity entity) {

    }

    @Override
    public void loginCallBack(ResultEntity entity) {

    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity entity) {

    }

    @Override
    public void findBackUserCallBack(ResultEntity entity) {

    }

    @Override
    public void qrRegisterCallBack(ResultEntity entity) {

    }

    @Override
    public void qrLoginCallBack(ResultEntity entity) {

    }

    @Override
    public void qrSignDataCallBack(ResultEntity result) {

    }

    @Override
    public void setFingerCallBack(ResultEntity entity) {

    }

    @Override
    public void setHandWritingCallBack(ResultEntity entity) {

    }

    @Override
    public void getDocuInfoCallBack(ResultEntity result) {

    }

    @Override
    public void signDocuCallBack(ResultEntity result) {

    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity result) {

    }

    @Override
    public void signDataCallBack(ResultEntity result) {

    }

}
