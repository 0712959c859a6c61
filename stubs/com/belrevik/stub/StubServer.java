/*
 * Stand-in for the app's server and the certificate server (outside parts that can't be had):
 * one small HTTP server on this machine. AppRoutes serves the app's pages and endpoints,
 * CertRoutes the certificate server's. Its address reaches the app and the SDK through the
 * system property "server.url".
 */
package com.belrevik.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

    /** authCode → {name, idCard, mobile}, each code good for one activation. */
    private static final Map<String, String[]> authCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private StubServer() {
    }

    /** Starts the server on the loopback address (port 0 picks a free one) and returns it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AppRoutes.install(server);
        CertRoutes.install(server);
        server.start();
        return server;
    }

    public static synchronized String issueAuthCode(String name, String idCard, String mobile) {
        String code = Long.toHexString(random.nextLong());
        authCodes.put(code, new String[]{name, idCard, mobile});
        return code;
    }

    /** The person an authCode was issued for, or null; the code is used up. */
    public static synchronized String[] takeAuthCode(String authCode) {
        return authCode == null ? null : authCodes.remove(authCode);
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static JsonObject readJson(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the server alone: {@code java ... com.belrevik.stub.StubServer [port]}. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("server.url=http://localhost:" + server.getAddress().getPort());
    }
}
