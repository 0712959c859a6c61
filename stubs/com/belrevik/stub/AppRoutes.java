/* Stand-in server (see StubServer): the app's pages and endpoints. */
package com.belrevik.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

final class AppRoutes {

    private static final String WELCOME = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>belrevik</title></head><body>"
            + "<h3>欢迎</h3><script>var a = window.androidClient;</script>"
            + "<button onclick=\"a.saveUser(JSON.stringify({userInfo:{personName:prompt('姓名'),"
            + "userIdcardNumP:prompt('身份证号'),userMobile:prompt('手机号')}}))\">登录</button>"
            + "<button onclick=\"a.identity(prompt('UUID'))\">身份核验</button>"
            + "<button onclick=\"a.mobileAuthRegister()\">注册手机盾</button>"
            + "<button onclick=\"a.findMobileAuth()\">找回手机盾</button>"
            + "<button onclick=\"a.downloadFile(location.origin + '/app/files/licence.pdf', 'licence.pdf')\">下载电子证照</button>"
            + "<button onclick=\"a.openFlieManager()\">选择文件</button><input type='file'>"
            + "<button onclick=\"a.logout()\">注销</button></body></html>";

    static void install(HttpServer server) {
        server.createContext("/app/welcome.html", ex -> StubServer.send(ex, 200, "text/html; charset=utf-8",
                WELCOME.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/app/regist", AppRoutes::regist);
        server.createContext("/app/identity", AppRoutes::identity);
        server.createContext("/app/version", AppRoutes::version);
        server.createContext("/app/files/", AppRoutes::file);
    }

    /** {name, idCard, mobile, ...} -> an authCode for that person. */
    private static void regist(HttpExchange ex) throws IOException {
        JsonObject in = StubServer.readJson(ex);
        JsonObject out = new JsonObject();
        String missing = missing(in, "name", "idCard", "mobile");
        out.addProperty("authCode", missing != null ? "" : StubServer.issueAuthCode(
                in.get("name").getAsString(), in.get("idCard").getAsString(), in.get("mobile").getAsString()));
        out.addProperty("errCode", missing != null ? "1" : "0");
        out.addProperty("errMsg", missing != null ? "缺少参数 " + missing : "成功");
        StubServer.sendJson(ex, out);
    }

    /** {uuid, base64Image} -> state "0" when the uuid is well formed and the image is a picture. */
    private static void identity(HttpExchange ex) throws IOException {
        JsonObject in = StubServer.readJson(ex);
        String missing = missing(in, "uuid", "base64Image");
        String error = missing != null ? "缺少参数 " + missing
                : !in.get("uuid").getAsString().matches("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}") ? "用户UUID无效"
                : !isPicture(in.get("base64Image").getAsString()) ? "照片无法识别" : null;
        JsonObject out = new JsonObject();
        out.addProperty("errCode", missing != null ? "1" : "0");
        out.addProperty("errMsg", error != null ? "核验未通过：" + error : "核验通过");
        out.addProperty("state", error != null ? "1" : "0");
        out.addProperty("retDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        StubServer.sendJson(ex, out);
    }

    /** The latest version is the system property stub.versionCode (default 1, the app's own). */
    private static void version(HttpExchange ex) throws IOException {
        int code = Integer.getInteger("stub.versionCode", 1);
        String name = "1." + (code - 1);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        JsonObject out = new JsonObject();
        out.addProperty("versionCode", code);
        out.addProperty("versionName", name);
        out.addProperty("url", base + "/app/files/belrevik-" + name + ".apk");
        StubServer.sendJson(ex, out);
    }

    /** Any plain file name gets a small file made from it; other paths are not found. */
    private static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/app/files/".length());
        byte[] body = ("belrevik file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        StubServer.send(ex, name.matches("[\\w.-]+") ? 200 : 404, "application/octet-stream", body);
    }

    private static String missing(JsonObject in, String... keys) {
        for (String key : keys) {
            if (!in.has(key) || in.get(key).isJsonNull() || in.get(key).getAsString().isEmpty()) {
                return key;
            }
        }
        return null;
    }

    private static boolean isPicture(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64))) != null;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
