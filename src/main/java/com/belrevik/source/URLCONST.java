/*
 * Builds the endpoint URLs once, at class load, from the server.url system property; setting the
 * property later does not change them.
 */
package com.belrevik.source;

/**
 * 服务器地址，由系统属性 server.url 设置
 */
public class URLCONST {

	public static final String SERVER = System.getProperty("server.url", "http://localhost:8686");
	/** 欢迎页 */
	public static final String method_welcome = SERVER + "/app/welcome.html";
	/** 手机证书注册，返回 authCode */
	public static final String MethodGxxaMobileRegist = SERVER + "/app/regist";
	/** 活体检测结果核验 */
	public static final String MethodIdentity = SERVER + "/app/identity";
	/** 最新版本 */
	public static final String MethodVersion = SERVER + "/app/version";
}
