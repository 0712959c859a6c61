/*
 * Lets the page in mainActivity's WebView call native code: storing and clearing the signed-in
 * user, starting the identity activity, registering or recovering a mobile certificate,
 * downloading a certificate file into the belrevik folder on external storage, and opening a file
 * manager. The WebView calls @JavascriptInterface methods on its own background thread. Dialog and
 * WebView work is therefore sent as messages to mHandler, which runs it on the looper of the
 * thread that built this object. The current user is kept both in App and in SharedPreferences,
 * and userAuth tries App first.
 */
package com.belrevik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belrevik.app.App;
import com.belrevik.entity.User;
import com.belrevik.source.URLCONST;
import com.belrevik.utils.DialogUtils;
import com.belrevik.utils.DownloadMangerUtils;
import com.belrevik.utils.FileManagerUtils;
import com.belrevik.utils.FileUtils;
import com.belrevik.utils.LogUtil;
import com.belrevik.utils.PermissionUtils;
import com.belrevik.utils.SharedPreferencesUtils;
import com.belrevik.utils.ToastUtil;
import com.belrevik.utils.UriFileUtil;
import com.belrevik.utils.okhttp.OkHttp3Utils;
import com.belrevik.utils.okhttp.ProgressResponseBody;
import com.belrevik.utils.okhttp.StringCallback;
import com.hisign.CTID.facelivedetection.CTIDLiveDetectActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * js调用native的类
 * 
 */
public class AndroidToJs {

	/**
	 * Cast from the constructor argument, so the Activity passed in must be a MainActivity or the
	 * constructor throws ClassCastException; its signetSDKInstance and webView are used directly.
	 */
	private MainActivity mainActivity;
	private String userKey;
	private SharedPreferencesUtils preferencesUtils;
	private User user;
	private DialogUtils dialogUtils;

	/**
	 * Name of the file being downloaded; downloadFile sets it, and isFileExists replaces it with a
	 * numbered name when the original already exists.
	 */
	private String fileNames;
	/**
	 * 待下载的文件路径
	 */
	private String fileStr;
	/**
	 * Content length reported by the download's onPreExecute; it is only stored here.
	 */
	private long fileLength;

	/**
	 * what codes for MyHandler: show the loading dialog with msg.obj as its text, close it, or
	 * clear and reload the WebView after logout.
	 */
	private static final int SHOW_LOADING_DIALOG = 0x00;
	private static final int CLOSE_LOADING_DIALOG = 0x01;
	private static final int LOGOUT = 0x02;

	/**
	 * Built with Handler's no-argument constructor, so it is bound to the constructing thread's
	 * Looper, and that thread must have one.
	 */
	private Handler mHandler;

	public AndroidToJs(Activity activity) {
		super();
		mainActivity = (MainActivity) activity;
		preferencesUtils = new SharedPreferencesUtils(mainActivity);
		dialogUtils = new DialogUtils(mainActivity);
		mHandler = new MyHandler();
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * js原生身份识别
	 * 
	 * @param userKey
	 */
	@JavascriptInterface
	public void identity(String userKey) {
		// Kept in userKey and readable through getUserKey once the result comes back to
		// mainActivity under request code 20.
		setUserKey(userKey);
		Intent intent = new Intent(mainActivity, CTIDLiveDetectActivity.class);
		mainActivity.startActivityForResult(intent, 20);
	}

	/**
	 * 存储登录用户
	 * 
	 */
	@JavascriptInterface
	public void saveUser(String userInfo) {
		// A null argument is only logged; no user is set or stored.
		if (userInfo == null) {
			LogUtil.i("userInfo is null");
			return;
		}
		try {
			// The argument must be JSON with a userInfo object holding the string fields
			// personName, userIdcardNumP and userMobile. If it isn't valid JSON or any field is
			// missing, getString throws before setUser, so the previous user in memory and in
			// preferences is left unchanged.
			JSONObject jsonObject = new JSONObject(userInfo);
			JSONObject userObject = jsonObject.getJSONObject("userInfo");
			User user = new User();
			user.setPersonName(userObject.getString("personName"));
			user.setUserIdcardNumP(userObject.getString("userIdcardNumP"));
			user.setUserMobile(userObject.getString("userMobile"));
			setUser(user);
			App.getApplication().setCurrentUser(user);
			// Clearing first leaves only the new user's three values in the preferences.
			preferencesUtils.clear();
			preferencesUtils.saveUserInfo(user.getPersonName(),
					user.getUserIdcardNumP(), user.getUserMobile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册手机盾
	 * 
	 */
	@JavascriptInterface
	public void mobileAuthRegister() {
		// Registration needs a signed-in user, and userAuth checks for one and fetches an auth
		// code before the SDK is called.
		userAuth();
	}

	/**
	 * 找回手机盾
	 * 
	 */
	@JavascriptInterface
	public void findMobileAuth() {
		// Recovery is handed straight to the signet SDK held by mainActivity; unlike
		// mobileAuthRegister, no user check is made here.
		mainActivity.signetSDKInstance.findbackUserBySignet(mainActivity);
	}

	/**
	 * 注销
	 * 
	 */
	@JavascriptInterface
	public void logout() {
		// Both the in-memory user and the stored copy are dropped, so userAuth finds no user until
		// saveUser runs again.
		App.getApplication().setCurrentUser(null);
		preferencesUtils.clear();
		// This method runs on the WebView's background thread, so the cache clear and reload are
		// posted to mHandler instead of running here.
		mHandler.obtainMessage(LOGOUT).sendToTarget();
	}

	/**
	 * 弹出提示框
	 * 
	 */
	@JavascriptInterface
	public void alert(String info) {
		showToast(info);
	}

	/**
	 * 文件已存在时递增文件名序号，直到得到不存在的文件名
	 * 
	 */
	private boolean isFileExists() {

		// Each call bumps the number once and calls itself again while the new file exists, so
		// when it returns (always false) fileNames and fileStr name a free file. It never tests
		// the starting name, which callers check first. With a.pdf and a-1.pdf present, a.pdf
		// becomes a-1.pdf, which exists, and then a-2.pdf, which is kept.
		String path = Environment.getExternalStorageDirectory() + "/belrevik";
		// Everything from the first '.' on is the suffix, and a name without '.' has none.
		String suffix = fileNames.contains(".") ? fileNames.substring(fileNames.indexOf(".")) : "";
		String baseName = fileNames.substring(0, fileNames.length() - suffix.length());
		String[] fileNameArr = baseName.split("-");
		// a.pdf becomes a-1.pdf, and a-1.pdf becomes a-2.pdf. Any other name gets "-1" added
		// (a-b.pdf becomes a-b-1.pdf).
		if (fileNameArr.length != 2 || !fileNameArr[1].matches("\\d{1,9}")) {
			baseName = baseName + "-1";
		} else {
			// The \d{1,9} test caps the number at 999999999, so adding one cannot overflow int.
			// Leading zeros are dropped, so a-007.pdf becomes a-8.pdf.
			int sum = Integer.valueOf(fileNameArr[1]) + 1;
			baseName = fileNameArr[0] + "-" + sum;
		}
		fileNames = baseName + suffix;
		fileStr = path + "/" + fileNames;
		File file = new File(fileStr);
		if (!file.exists()) {
			return false;
		}
		return isFileExists();
	}

	/**
	 * 下载电子证照
	 * 
	 */
	@JavascriptInterface
	public void downloadFile(final String url, String fileNames) {

		// Kept in a field because isFileExists rewrites it, and the callbacks below read the final
		// name through AndroidToJs.this.
		this.fileNames = fileNames;
		DialogUtils.ensureDialog(mainActivity, null, "是否下载电子证照?",
				new DialogUtils.OnPositiveClickListener() {
					@Override
					public void onPositiveClick(String clickStr) {
						// Nothing is downloaded until the user confirms and storage permission is
						// granted; without permission a toast is shown instead.
						if (DownloadMangerUtils.isPermission(mainActivity)) {
							String path = Environment
									.getExternalStorageDirectory() + "/belrevik";
							fileStr = path + "/" + AndroidToJs.this.fileNames;

							File file = new File(fileStr);
							if (file.exists()) {
								// Only an existing name is renumbered, and the return value is
								// ignored because the new name is read back from the fields.
								isFileExists();
							}
							// The check runs after renaming, so the name that will actually be
							// written is the one tested; a name resolving outside the folder stops
							// here, before the loading dialog is shown.
							if (!isInsideFolder(path, AndroidToJs.this.fileNames)) {
								ToastUtil.showFailuerToast("文件下载失败");
								return;
							}
							Message loadingMsg = mHandler
									.obtainMessage(SHOW_LOADING_DIALOG);
							loadingMsg.obj = "电子证照下载中，请稍等..";
							loadingMsg.sendToTarget();
							// The file is written to path under the possibly renumbered name, so
							// fileStr points at the same file that openFile later receives.
							OkHttp3Utils.downloadFile(url, path,
									AndroidToJs.this.fileNames,
									new ProgressResponseBody.ProgressListener() {
										@Override
										public void onPreExecute(
												long contentLength) {
											fileLength = contentLength;
										}

										@Override
										public void update(long totalBytes,
												boolean done) {
											LogUtil.e("totalBytes:" + totalBytes);
											mHandler.obtainMessage(
													CLOSE_LOADING_DIALOG)
													.sendToTarget();
											if (done) {
												// 打开文件
												FileUtils.openFile(mainActivity,
														fileStr);
											} else {
												ToastUtil
														.showFailuerToast("文件下载失败");
											}

										}
									});
						} else {
							showToast("该应用没有授权存储权限！");
						}
					}
				});
	}

	/**
	 * 判断文件名解析后是否位于指定目录之内
	 * 
	 */
	private static boolean isInsideFolder(String folder, String name) {
		// A null name is refused here because new File(folder, null) would throw
		// NullPointerException.
		if (name == null) {
			return false;
		}
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			// Canonical paths resolve '..' and symlinks. Requiring the separator after base
			// rejects the folder itself and siblings such as /belrevik2, and a name like ../x fails.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			// If either path can't be resolved, the name is treated as outside the folder.
			return false;
		}
	}

	/**
	 * 打开文件管理器
	 * 
	 */
	@JavascriptInterface
	public void openFlieManager() {
		// This entry point checks storage permission first, while openFileManager below opens the
		// file manager without that check.
		if (PermissionUtils.isStorePermission(mainActivity)) {
			FileManagerUtils.openFileManager(mainActivity);
		} else {
			showToast("该应用没有授权存储权限！");
		}
	}

	@JavascriptInterface
	public void openFileManager() {
		FileManagerUtils.openFileManager(mainActivity);
	}

	/**
	 * 下载附件
	 * 
	 */
	@SuppressWarnings("unused")
	private void downloadFileAndOpen(String url, String fileNames) {
		// The system download goes into the belrevik folder; on finish the returned Uri is turned
		// into a file path for FileUtils.openFile, and an error string is shown as a toast.
		DownloadMangerUtils.downloadFileOnNotificationByFinishListener(
				mainActivity, "belrevik", url, fileNames,
				new DownloadMangerUtils.DownloadCompleteListener() {
					@Override
					public void onFinish(Uri uri) {
						LogUtil.i(uri.toString());
						String path = UriFileUtil.getPath(mainActivity, uri);
						FileUtils.openFile(mainActivity, path);
					}

					@Override
					public void onError(String error) {
						showToast(error);
					}
				});
	}

	/**
	 * 显示toast
	 * 
	 */
	private void showToast(String content) {
		Toast.makeText(mainActivity, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 用户认证
	 * 
	 */
	private void userAuth() {
		// Prefers the user held by App and falls back to the copy saveUser wrote to preferences;
		// with neither, the request is not sent.
		User user = App.getApplication().getCurrentUser();
		if (user == null) {
			user = preferencesUtils.getUserInfo();
		}
		if (user == null) {
			ToastUtil.showToast("用户还没登录，请登录");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", user.getPersonName());
		params.put("idCard", user.getUserIdcardNumP());
		params.put("mobile", user.getUserMobile());
		params.put("idCardType", "SF");
		params.put("caChannelId",
				"YOUR_CA_CHANNEL_ID");
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
				.create();
		// The request body is a flat JSON object of these five strings.
		String json = gson.toJson(params);
		LogUtil.i(json);
		// The dialog shown here is closed at the start of both callbacks, before the reply is
		// examined.
		Message loadingMsg = mHandler.obtainMessage(SHOW_LOADING_DIALOG);
		loadingMsg.obj = "电子证照申请中，请稍等";
		loadingMsg.sendToTarget();
		OkHttp3Utils.post(URLCONST.MethodGxxaMobileRegist, json,
				new StringCallback() {

					@Override
					public void onFailure(Exception e) {
						ToastUtil.showToastLong("网络异常！");
						mHandler.obtainMessage(CLOSE_LOADING_DIALOG)
								.sendToTarget();
						e.printStackTrace();
					}

					@Override
					public void onSuccess(String responseStr) {
						LogUtil.i("gxca手机证书识别码已返回");
						mHandler.obtainMessage(CLOSE_LOADING_DIALOG)
								.sendToTarget();
						try {
							// authCode, errCode and errMsg must all be present. Otherwise the
							// user is told the reply was bad. Only errCode "0" goes on to register.
							JSONObject jsonObject = new JSONObject(responseStr);
							String authCode = jsonObject.getString("authCode");
							String errCode = jsonObject.getString("errCode");
							String errMsg = jsonObject.getString("errMsg");
							if (errCode.equals("0")) {
								// authCode becomes the data field of an ActiveUser request, passed
								// as text to the SDK's register call: authCode abc gives
								// {"version":"1.0","operType":"ActiveUser","data":"abc"}.
								String dataStr = "{\"version\":\"1.0\",\"operType\":\"ActiveUser\",\"data\":\""
										+ authCode + "\"}";
								mainActivity.signetSDKInstance.register(
										mainActivity, dataStr);
							} else {
								// Any other errCode shows the server's errMsg as the failure text.
								ToastUtil.showFailuerToast(errMsg);
							}
						} catch (Exception e) {
							ToastUtil.showFailuerToast("服务器响应错误，请稍后再试！");
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Runs the UI steps named by the message constants on this handler's looper and ignores
	 * unknown codes; the no-argument constructor binds to the current thread's looper, and the
	 * Looper overload lets a caller choose one.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_LOADING_DIALOG:
				// msg.obj carries the dialog text, which every sender of SHOW_LOADING_DIALOG sets
				// as a String; any other type would fail this cast.
				dialogUtils.loadProgressDialog((String) msg.obj);
				dialogUtils.showProgressDialog();
				break;
			case CLOSE_LOADING_DIALOG:
				dialogUtils.closeProgressDialog();
				break;
			case LOGOUT:
				mainActivity.webView.clearCache();
				mainActivity.webView.reload();
				break;
			default:
				break;
			}
		}
	}

}
