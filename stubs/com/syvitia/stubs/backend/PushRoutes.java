/*
 * Stand-in for the device-registration (push) server: keeps the registered devices, the users'
 * message-type subscriptions and the message states it is told, and answers from them.
 */
package com.syvitia.stubs.backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Three tables live in the backend's shared store, so they last across requests until the backend
 * is started again: devices keyed "gameId/regId", users keyed "gameId/iggid", and messages keyed
 * by qid. Registering, unregistering and set_device (which moves an entry to its new regId) change
 * the device table. set_user fills the users table, whose mt_ids lists get_msg_type merges for one
 * game. A missing required parameter gets the errCode 1 answer.
 */
final class PushRoutes {
    private static final String OK = "{\"errCode\":\"0\",\"result\":{\"return\":{\"success\":\"1\"}}}";

    static void install(StubBackend backend) {
        Map<String, Map<String, String>> devices = table(backend, "push.devices");
        Map<String, Map<String, String>> users = table(backend, "push.users");
        Map<String, Map<String, String>> messages = table(backend, "push.messages");
        backend.route(".vendor.example", "/api/register_device.php", r -> {
            if (missing(r, "d_type", "g_id", "d_regid")) {
                return failed();
            }
            if (r.param("d_old_regid") != null) {
                devices.remove(r.param("g_id") + "/" + r.param("d_old_regid"));
            }
            devices.put(r.param("g_id") + "/" + r.param("d_regid"), new LinkedHashMap<>(r.form));
            return StubBackend.Response.json(OK);
        });
        backend.route(".vendor.example", "/api/unregister_device.php", r ->
                devices.remove(r.param("g_id") + "/" + r.param("d_regid")) == null ? failed() : StubBackend.Response.json(OK));
        backend.route(".vendor.example", "/api/set_device.php", r -> {
            Map<String, String> device = devices.remove(r.param("g_id") + "/" + r.param("d_regid"));
            if (device == null) {
                return failed();
            }
            device.putAll(r.form);
            String regId = r.param("new_regid") == null || r.param("new_regid").isEmpty() ? r.param("d_regid") : r.param("new_regid");
            device.put("d_regid", regId);
            devices.put(r.param("g_id") + "/" + regId, device);
            return StubBackend.Response.json(OK);
        });
        backend.route(".vendor.example", "/api/set_user.php", r -> {
            if (missing(r, "iggid", "g_id")) {
                return failed();
            }
            users.put(r.param("g_id") + "/" + r.param("iggid"), new LinkedHashMap<>(r.form));
            return StubBackend.Response.json(OK);
        });
        backend.route(".vendor.example", "/api/get_msg_type.php", r -> {
            // The message types in use for the game: those its users subscribed to.
            Set<String> types = new LinkedHashSet<>();
            for (Map.Entry<String, Map<String, String>> user : users.entrySet()) {
                String ids = user.getValue().get("mt_ids");
                if (user.getKey().startsWith(r.param("g_id") + "/") && ids != null && !ids.isEmpty()) {
                    types.addAll(Arrays.asList(ids.split(",")));
                }
            }
            StringBuilder list = new StringBuilder();
            for (String type : types) {
                list.append(list.length() == 0 ? "" : ",").append('"').append(type.trim()).append('"');
            }
            String body = "{\"errCode\":\"0\",\"result\":{\"return\":{\"success\":\"1\",\"types\":[" + list + "]}}}";
            // The body is followed by its 32-character MD5, as the client expects.
            return StubBackend.Response.json(body + md5(body));
        });
        backend.route(".vendor.example", "/api/set_msg_opened.php", r -> {
            if (missing(r, "qid", "q_status")) {
                return failed();
            }
            messages.put(r.param("qid"), new LinkedHashMap<>(r.form));
            return StubBackend.Response.json(OK);
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> table(StubBackend backend, String name) {
        return (Map<String, Map<String, String>>) backend.store.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    private static boolean missing(StubBackend.Request r, String... names) {
        for (String name : names) {
            if (r.param(name) == null || r.param(name).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static StubBackend.Response failed() {
        return StubBackend.Response.json("{\"errCode\":\"1\",\"result\":{\"return\":{\"success\":\"0\"}}}");
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
