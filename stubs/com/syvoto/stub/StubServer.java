// Stand-in (stubs/) for the app's backend (the server behind ApiService) and the cloud media store,
// which can't be had here: one JDK HttpServer on a free loopback port. It issues request tokens for an
// MD5-signed time, checks them on every call ("所使用的token无效", "token expired"), answers from the
// member list in members.json beside it, and stores uploads whose upload signature checks out.
// Replies are BaseResponseBean JSON. start() points the setting api.base.url at it.
package com.syvoto.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    /** The same placeholders the app signs with. */
    static final String TOKEN_SALT = "YOUR_TOKEN_SALT";
    static final String SECRET_ID = "YOUR_SECRET_ID";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";
    static final long TOKEN_LIFETIME_MILLIS = 2 * 60 * 60 * 1000L;

    private static StubServer running;

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Long> tokenExpiries = new ConcurrentHashMap<>();
    private final List<Member> members;
    private final File mediaDir;

    static class Member {
        String memberID;
        String userName;
        String phone;
    }

    private StubServer() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                StubServer.class.getResourceAsStream("members.json"), StandardCharsets.UTF_8)) {
            members = new Gson().fromJson(reader, new TypeToken<List<Member>>() { }.getType());
        }
        mediaDir = Files.createTempDirectory("stub-media").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/vod/media/", this::serveMedia);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the server once per process and points api.base.url at it; returns its URL. */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new StubServer();
        }
        System.setProperty("api.base.url", running.baseUrl);
        return running.baseUrl;
    }

    /** Lets every token issued so far run out, as time would. */
    public static void expireTokens() {
        running.tokenExpiries.replaceAll((token, expiry) -> 0L);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonObject reply;
        try {
            reply = route(exchange, path);
        } catch (RuntimeException e) {
            reply = reply(false, "服务器错误:" + e);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(HttpExchange exchange, String[] path) throws IOException {
        String call = path.length > 2 ? path[0] + "/" + path[1] + "/" + path[2] : "";
        if (path.length == 5 && call.equals("api/Securety/Token")) {
            if (!md5(TOKEN_SALT + path[3]).equals(path[4])) {
                return reply(false, "签名校验失败");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokenExpiries.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
            return reply(true, token);
        }
        if (path.length == 5 && call.equals("api/TencentIM/GetUserSig")) {
            String tokenError = checkToken(path[3]);
            Member member = find(path[4], null);
            if (tokenError != null || member == null) {
                return reply(false, tokenError != null ? tokenError : "会员不存在");
            }
            // The IM login of the stubs only checks that this string is non-empty, so any value
            // signs in. The real IM service rejects a UserSig it cannot verify for that user and
            // app.
            long expiry = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
            return reply(true, Base64.getEncoder().encodeToString(
                    hmac("HmacSHA256", member.memberID + ":" + expiry)) + ":" + expiry);
        }
        if (path.length == 5 && call.equals("api/Member/GetMemberIDbyPhone")) {
            String tokenError = checkToken(path[3]);
            Member member = find(null, path[4]);
            if (tokenError != null || member == null) {
                return reply(false, tokenError != null ? tokenError : "该手机号未注册");
            }
            return reply(true, member.memberID);
        }
        if (path.length == 2 && exchange.getRequestMethod().equals("POST") && (path[0] + "/" + path[1]).equals("vod/upload")) {
            return upload(exchange);
        }
        return null;
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        File media = new File(mediaDir, new File(exchange.getRequestURI().getPath()).getName());
        if (!media.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, media.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(media.toPath(), out);
        }
    }

    private JsonObject upload(HttpExchange exchange) throws IOException {
        String signatureError = checkSignature(exchange.getRequestHeaders().getFirst("Signature"));
        byte[] media = exchange.getRequestBody().readAllBytes();
        if (signatureError != null) {
            JsonObject refused = reply(false, signatureError);
            refused.addProperty("code", 403);
            return refused;
        }
        String query = exchange.getRequestURI().getQuery();
        String name = query != null && query.startsWith("name=") ? query.substring(5) : "";
        String mediaId = UUID.randomUUID().toString().replace("-", "");
        String fileName = mediaId + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        Files.write(new File(mediaDir, fileName).toPath(), media);
        JsonObject stored = reply(true, "上传成功");
        stored.addProperty("mediaId", mediaId);
        stored.addProperty("mediaURL", baseUrl + "/vod/media/" + fileName);
        return stored;
    }

    /** The upload signature is Base64(HmacSHA1(key, text) + text), text = "secretId=..&...&expireTime=..". */
    private String checkSignature(String signature) {
        byte[] raw;
        try {
            raw = Base64.getMimeDecoder().decode(signature == null ? "" : signature);
        } catch (IllegalArgumentException e) {
            return "签名格式错误";
        }
        if (raw.length <= 20) {
            return "签名格式错误";
        }
        String text = new String(raw, 20, raw.length - 20, StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(Arrays.copyOf(raw, 20), hmac("HmacSHA1", text))) {
            return "签名校验失败";
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            fields.put(pair.substring(0, Math.max(equals, 0)), pair.substring(equals + 1));
        }
        if (!SECRET_ID.equals(fields.get("secretId"))) {
            return "secretId无效";
        }
        try {
            if (Long.parseLong(fields.get("expireTime")) < System.currentTimeMillis() / 1000) {
                return "签名已过期";
            }
        } catch (NumberFormatException e) {
            return "签名格式错误";
        }
        return null;
    }

    private String checkToken(String token) {
        Long expiry = tokenExpiries.get(token);
        if (expiry == null) {
            return "所使用的token无效";
        }
        return expiry < System.currentTimeMillis() ? "token expired" : null;
    }

    private Member find(String memberID, String phone) {
        for (Member member : members) {
            if (member.memberID.equals(memberID) || member.phone.equals(phone)) {
                return member;
            }
        }
        return null;
    }

    private static JsonObject reply(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        return reply;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String algorithm, String text) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), algorithm));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
