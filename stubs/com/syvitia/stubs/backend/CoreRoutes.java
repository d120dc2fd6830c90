/*
 * Part of the stand-in backend: the routes of the SDK's core services. App configs (the body of
 * the named config from the folder that the system property "stubbackend.configDir" names, with
 * the X-IGG header made from the config and the current time), the user management service's
 * guest member and web SSO token calls, the statistics scripts loginlog.php and adlog.php, and a
 * file store (push.php takes a multipart upload, pull.php gives the file back).
 */
package com.syvitia.stubs.backend;

import com.syvitia.stubs.backend.store.MemberStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

final class CoreRoutes {

    static final String CONFIG_DIR_PROPERTY = "stubbackend.configDir";
    private static final long SSO_TOKEN_LIFETIME = 60 * 60;

    private CoreRoutes() {
    }

    static void install(StubBackend backend) {
        backend.route(".vendor.example", "/appconf/", CoreRoutes::appConfig);
        backend.route(".vendor.example", "/client/member/guest", r -> guestMember(backend, r));
        backend.route(".vendor.example", "/client/sso_token", r -> ssoToken(backend, r));
        backend.route(".example", "/loginlog.php", r -> statistics(backend, r, "loginlog"));
        backend.route(".example", "/adlog.php", r -> statistics(backend, r, "adlog"));
        backend.route(".vendor.example", "/push.php", r -> pushFile(backend, r));
        backend.route(".vendor.example", "/pull.php", r -> pullFile(backend, r));
    }

    /** GET /appconf/{gameId}/{name}: the file {name}.json of the config folder. */
    private static StubBackend.Response appConfig(StubBackend.Request request) throws Exception {
        String dir = System.getProperty(CONFIG_DIR_PROPERTY);
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        File file = new File(dir == null ? "." : dir, name + ".json");
        if (name.isEmpty() || !file.isFile()) {
            return StubBackend.Response.text(404, "no config " + name);
        }
        byte[] body = Files.readAllBytes(file.toPath());
        CRC32 crc = new CRC32();
        crc.update(body);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String header = "1," + (crc.getValue() % 100000) + "," + format.format(new Date(file.lastModified()))
                + ",21,stub;t=" + System.currentTimeMillis() / 1000 + ";c=" + ipAsLong("127.0.0.1");
        return new StubBackend.Response(200, body).header("Content-Type", "application/json; charset=UTF-8")
                .header("X-IGG", header);
    }

    /** POST /client/member/guest: a new member bound to the device (udid). */
    private static StubBackend.Response guestMember(StubBackend backend, StubBackend.Request request) {
        String udid = request.param("udid");
        if (udid == null || udid.isEmpty()) {
            return error(1001);
        }
        MemberStore.Member member = MemberStore.of(backend).create("guest", udid);
        return StubBackend.Response.json("{\"error\":{\"code\":0},\"data\":{\"iggid\":\"" + member.iggId
                + "\",\"access_token\":\"" + member.accessToken + "\",\"token_info\":{\"type\":\"guest\",\"lifecycle\":"
                + MemberStore.TOKEN_LIFECYCLE + ",\"key\":\"" + udid + "\"}}}");
    }

    /** GET /client/sso_token?access_token=: a web SSO token for the member; 910 for an unknown token. */
    private static StubBackend.Response ssoToken(StubBackend backend, StubBackend.Request request) {
        MemberStore.Member member = MemberStore.of(backend).byAccessToken(request.param("access_token"));
        if (member == null) {
            return error(910);
        }
        long now = System.currentTimeMillis() / 1000;
        String token = UUID.randomUUID().toString().replace("-", "");
        backend.store.put("sso_token:" + token, member.iggId);
        return StubBackend.Response.json("{\"error\":{\"code\":0},\"data\":{\"web_sso_token\":\"" + token
                + "\",\"create_at\":" + now + ",\"expires_at\":" + (now + SSO_TOKEN_LIFETIME) + "}}");
    }

    /**
     * loginlog.php / adlog.php: records the report. error_no 0, or 2 for a user that is no
     * member; like the scripts, it answers in plain text when the game id is missing.
     */
    @SuppressWarnings("unchecked")
    private static StubBackend.Response statistics(StubBackend backend, StubBackend.Request request, String log) {
        String gameId = request.param("g_id");
        if (gameId == null || gameId.isEmpty()) {
            return StubBackend.Response.text(200, "missing parameter g_id");
        }
        if (MemberStore.of(backend).byIGGId(request.param("userid")) == null) {
            return StubBackend.Response.json("{\"error_no\":2}");
        }
        List<Map<String, String>> entries = (List<Map<String, String>>) backend.store
                .computeIfAbsent("statistics:" + log, k -> new CopyOnWriteArrayList<Map<String, String>>());
        entries.add(request.query);
        return StubBackend.Response.json("{\"error_no\":0}");
    }

    /** push.php: stores the multipart part "video" under its file name and g_id. */
    @SuppressWarnings("unchecked")
    private static StubBackend.Response pushFile(StubBackend backend, StubBackend.Request request) {
        Map<String, byte[]> files = files(backend);
        String type = request.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return StubBackend.Response.json("{\"errcode\":\"1\"}");
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String gameId = null;
        String fileName = null;
        byte[] content = null;
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            if (headers.contains("name=\"g_id\"")) {
                gameId = value;
            } else if (headers.contains("filename=\"")) {
                int start = headers.indexOf("filename=\"") + 10;
                fileName = headers.substring(start, headers.indexOf('"', start));
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (gameId == null || fileName == null) {
            return StubBackend.Response.json("{\"errcode\":\"2\"}");
        }
        files.put(gameId + "/" + fileName, content);
        return StubBackend.Response.json("{\"errcode\":\"0\"}");
    }

    /** pull.php?video=&g_id=: the stored file, or 404. */
    private static StubBackend.Response pullFile(StubBackend backend, StubBackend.Request request) {
        byte[] content = files(backend).get(request.param("g_id") + "/" + request.param("video"));
        if (content == null) {
            return StubBackend.Response.text(404, "no such file");
        }
        return new StubBackend.Response(200, content).header("Content-Type", "application/octet-stream");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> files(StubBackend backend) {
        return (Map<String, byte[]>) backend.store.computeIfAbsent("files", k -> new ConcurrentHashMap<String, byte[]>());
    }

    private static StubBackend.Response error(int code) {
        return StubBackend.Response.json("{\"error\":{\"code\":" + code + "},\"data\":[]}");
    }

    private static long ipAsLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }
}
