/*
 * Stand-in for the community (WeGamers SNS) backend and its statistics server, on the stand-in
 * backend: token login against the sessions the game's sign-in handed out, the account's message
 * flags and waiting notices, the URL whitelist, the community pages and images, and the
 * statistics events. The static helpers play the other sides: the game's sign-in, and players or
 * operators who leave a message or a notice for an account.
 */
package com.syvitia.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * signIn stores a session key per account, and checkToken accepts only that key. On success
 * checkToken gives the account a lasting uin, counted up from 10001, and a new access token, and
 * records uin→account and token→account for the community pages. The red dots are per-account
 * booleans set by newMessage or gameNewStatus and read by the message route, which also hands out
 * the oldest waiting notice when notice=1. The personal page, found by uin with no token check,
 * clears the community dot; other pages need a known accessToken. Every JSON answer is wrapped as
 * returnCode, message and data.
 */
public final class WegamersRoutes {
    static final String HOST = "wegamers.example";

    private WegamersRoutes() {
    }

    static void install(StubBackend backend) {
        backend.route("stat." + HOST, "/api/stat/event", r -> {
            stats(backend).add(JsonParser.parseString(r.bodyText()).getAsJsonObject());
            return result(1, "ok", null);
        });
        backend.route(HOST, "/api/sdk/checkToken", r -> checkToken(backend, r));
        backend.route(HOST, "/api/sdk/whitelist", r -> {
            JsonArray hosts = new JsonArray();
            hosts.add("sns." + HOST);
            hosts.add("sns-test." + HOST);
            return result(1, "ok", hosts);
        });
        backend.route(HOST, "/api/sdk/message", r -> message(backend, r));
        backend.route(HOST, "/api/sdk/gameNewStatus", r -> {
            String account = r.param("gameAccountId");
            backend.store.put("wg.gameNew." + account, !"0".equals(r.param("status")));
            return result(1, "ok", null);
        });
        backend.route(HOST, "/community/", r -> page(backend, r));
        backend.route(HOST, "/img/", r -> image(r.path));
    }

    /** The game's sign-in: a new session key for the account, which the token check then takes. */
    public static String signIn(StubBackend backend, String accountId) {
        String key = UUID.randomUUID().toString();
        backend.store.put("wg.session." + accountId, key);
        return key;
    }

    /** A new community message for the account: both red dots go on. */
    public static void newMessage(StubBackend backend, String accountId) {
        backend.store.put("wg.gameNew." + accountId, true);
        backend.store.put("wg.snsNew." + accountId, true);
    }

    /** An operator's notice for the account, handed out once by the next notice check. */
    public static void notice(StubBackend backend, String accountId, String content, String imgUrl, String targetUrl) {
        JsonObject notice = new JsonObject();
        notice.addProperty("content", content);
        notice.addProperty("imgUrl", imgUrl);
        notice.addProperty("targetUrl", targetUrl);
        notices(backend, accountId).add(notice);
    }

    /** The statistics events received, in order. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> stats(StubBackend backend) {
        return (List<JsonObject>) backend.store.computeIfAbsent("wg.stats",
                k -> Collections.synchronizedList(new ArrayList<JsonObject>()));
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> notices(StubBackend backend, String accountId) {
        return (List<JsonObject>) backend.store.computeIfAbsent("wg.notices." + accountId,
                k -> Collections.synchronizedList(new ArrayList<JsonObject>()));
    }

    private static StubBackend.Response checkToken(StubBackend backend, StubBackend.Request r) {
        String account = r.param("gameAccountId");
        String key = r.param("sessionkey");
        if (key == null || !key.equals(backend.store.get("wg.session." + account))) {
            return result(-454, "sessionkey error", null);
        }
        AtomicInteger uins = (AtomicInteger) backend.store.computeIfAbsent("wg.uins", k -> new AtomicInteger(10000));
        String uin = (String) backend.store.computeIfAbsent("wg.uin." + account,
                k -> String.valueOf(uins.incrementAndGet()));
        backend.store.put("wg.uinAccount." + uin, account);
        String token = UUID.randomUUID().toString().replace("-", "");
        backend.store.put("wg.token." + token, account);
        String base = "http://" + r.host;
        JsonObject config = new JsonObject();
        config.addProperty("communityHomePage", base + "/community/home");
        config.addProperty("personalHomePage", base + "/community/person/" + uin);
        JsonObject login = new JsonObject();
        login.addProperty("headImgUrl", base + "/img/head/" + uin + ".png");
        login.addProperty("gameId", r.param("sdkId"));
        login.addProperty("accessToken", token);
        login.addProperty("macKey", UUID.randomUUID().toString().substring(0, 8));
        login.addProperty("uin", uin);
        login.add("config", config);
        return result(1, "ok", login);
    }

    private static StubBackend.Response message(StubBackend backend, StubBackend.Request r) {
        String account = r.param("gameAccountId");
        JsonObject event = new JsonObject();
        event.addProperty("isHasGameNewMsg", Boolean.TRUE.equals(backend.store.get("wg.gameNew." + account)));
        event.addProperty("isHasSnsNewMsg", Boolean.TRUE.equals(backend.store.get("wg.snsNew." + account)));
        List<JsonObject> waiting = notices(backend, account);
        if ("1".equals(r.param("notice")) && !waiting.isEmpty()) {
            event.add("noticeMsg", waiting.remove(0));
        }
        return result(1, "ok", event);
    }

    /** A community page, for a signed-in player only; the personal page clears the community dot. */
    private static StubBackend.Response page(StubBackend backend, StubBackend.Request r) {
        Object account = backend.store.get("wg.token." + r.param("accessToken"));
        if (r.path.startsWith("/community/person/")) {
            account = backend.store.get("wg.uinAccount." + r.path.substring("/community/person/".length()));
            backend.store.put("wg.snsNew." + account, false);
        } else if (account == null) {
            return StubBackend.Response.text(403, "<html><body>Please sign in</body></html>");
        }
        return StubBackend.Response.text(200, "<html><head><title>" + r.path + "</title></head><body>"
                + r.path + "</body></html>").header("Content-Type", "text/html; charset=utf-8");
    }

    /** A small solid image whose colour comes from its path. */
    private static StubBackend.Response image(String path) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubBackend.Response(200, out.toByteArray()).header("Content-Type", "image/png");
    }

    private static StubBackend.Response result(int code, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("returnCode", code);
        json.addProperty("message", message);
        json.add("data", data);
        return StubBackend.Response.json(new Gson().toJson(json));
    }
}
