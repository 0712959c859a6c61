/* Stand-in server (see StubServer): the certificate server's endpoints. */
package com.belrevik.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class CertRoutes {

    /** A registered person: {name, idCard, mobile, publicKey}, by userId. */
    private static final Map<String, String[]> users = new HashMap<>();
    /** Sign jobs: signDataJobId → {userId, data}. */
    private static final Map<String, String[]> jobs = new HashMap<>();

    interface Route {
        void handle(JsonObject in, JsonObject out) throws Exception;
    }

    static void install(HttpServer server) {
        route(server, "/signet/activate", (in, out) -> {
            String[] person = StubServer.takeAuthCode(text(in, "authCode"));
            if (person == null) {
                fail(out, "授权码无效");
                return;
            }
            String userId = userOf(person[0], person[1]);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                users.put(userId, new String[]{person[0], person[1], person[2], null});
            }
            out.addProperty("userId", userId);
        });
        route(server, "/signet/registerKey", (in, out) -> {
            String[] user = users.get(text(in, "userId"));
            String key = text(in, "publicKey");
            if (user == null || key == null) {
                fail(out, "用户不存在");
                return;
            }
            publicKey(key);
            user[3] = key;
        });
        route(server, "/signet/findUser", (in, out) -> {
            String userId = userOf(text(in, "name"), text(in, "idCardNum"));
            if (userId == null || users.get(userId)[3] == null) {
                fail(out, "用户不存在");
                return;
            }
            out.addProperty("userId", userId);
        });
        route(server, "/signet/verify", (in, out) ->
                out.addProperty("valid", verify(text(in, "userId"), text(in, "data"), text(in, "signature"))));
        route(server, "/signet/addJob", (in, out) -> {
            if (!users.containsKey(text(in, "userId")) || text(in, "data") == null) {
                fail(out, "用户不存在");
                return;
            }
            String jobId = UUID.randomUUID().toString();
            jobs.put(jobId, new String[]{text(in, "userId"), text(in, "data")});
            out.addProperty("signDataJobId", jobId);
        });
        route(server, "/signet/getJob", (in, out) -> {
            String[] job = jobs.get(text(in, "signDataJobId"));
            if (job == null) {
                fail(out, "签名任务不存在");
                return;
            }
            out.addProperty("userId", job[0]);
            out.addProperty("data", job[1]);
        });
        route(server, "/signet/submitJob", (in, out) -> {
            String[] job = jobs.get(text(in, "signDataJobId"));
            if (job == null || !job[0].equals(text(in, "userId"))
                    || !verify(job[0], job[1], text(in, "signature"))) {
                fail(out, "签名验证失败");
                return;
            }
            jobs.remove(text(in, "signDataJobId"));
        });
        route(server, "/signet/finishSession", (in, out) -> {
            if (!users.containsKey(text(in, "userId")) || text(in, "sessionId") == null) {
                fail(out, "用户不存在");
            }
        });
    }

    private static void route(HttpServer server, String path, Route route) {
        server.createContext(path, exchange -> {
            JsonObject out = new JsonObject();
            out.addProperty("errCode", "0");
            out.addProperty("errMsg", "成功");
            try {
                synchronized (CertRoutes.class) {
                    route.handle(StubServer.readJson(exchange), out);
                }
            } catch (Exception e) {
                fail(out, "请求错误: " + e);
            }
            StubServer.sendJson(exchange, out);
        });
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : null;
    }

    private static void fail(JsonObject out, String msg) {
        out.addProperty("errCode", "1");
        out.addProperty("errMsg", msg);
    }

    private static String userOf(String name, String idCard) {
        for (Map.Entry<String, String[]> e : users.entrySet()) {
            if (e.getValue()[0].equals(name) && e.getValue()[1].equals(idCard)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static PublicKey publicKey(String base64) throws Exception {
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    private static boolean verify(String userId, String data, String signature) throws Exception {
        String[] user = users.get(userId);
        if (user == null || user[3] == null || data == null || signature == null) {
            return false;
        }
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey(user[3]));
        verifier.update(Base64.getDecoder().decode(data));
        return verifier.verify(Base64.getDecoder().decode(signature));
    }
}
