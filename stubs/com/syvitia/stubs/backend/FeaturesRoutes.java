/*
 * Stand-in backend routes for the feature servers: app rating and feedback, real-name
 * verification (state API, verification page and its form) and Adwords attribution. Each answers
 * from what earlier requests stored. (Battle records use the file store of CoreRoutes.)
 */
package com.syvitia.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class FeaturesRoutes {

    /** Store key of the games' rating stores, as operators enter them: "gid/distributor" to {name, bundle_id, web_url}. */
    static final String RATING_STORES = "rating.stores";
    /** Store key of the feedback received (List of form maps). */
    static final String FEEDBACK = "rating.feedback";
    /** Store key of the real-name records: IGG ID to Map with "state" and "birth" (yyyyMMdd). */
    static final String REALNAME = "realname.records";
    /** Store key of the legal holidays, a Set of "MM-dd". */
    static final String HOLIDAYS = "realname.holidays";
    /** Store key of the Adwords events recorded (Set of "event/gid/iggid/device"). */
    static final String ADWORDS = "adwords.events";

    private FeaturesRoutes() {
    }

    static void install(StubBackend backend) {
        backend.store.put(RATING_STORES, new ConcurrentHashMap<String, String[]>());
        backend.store.put(FEEDBACK, new ArrayList<Map<String, String>>());
        backend.store.put(REALNAME, new ConcurrentHashMap<String, Map<String, Object>>());
        backend.store.put(HOLIDAYS, new HashSet<>(Arrays.asList("01-01", "05-01", "05-02", "05-03",
                "10-01", "10-02", "10-03", "10-04", "10-05", "10-06", "10-07")));
        backend.store.put(ADWORDS, ConcurrentHashMap.newKeySet());
        backend.route(".vendor.example", "/rating/feedback", r -> feedback(backend, r));
        backend.route(".vendor.example", "/rating/", r -> ratingStore(backend, r));
        backend.route(".vendor.example", "/realname/state", r -> realNameState(backend, r));
        backend.route(".vendor.example", "/realname/verify", FeaturesRoutes::realNamePage);
        backend.route(".vendor.example", "/realname/submit", r -> realNameSubmit(backend, r));
        backend.route(".vendor.example", "/adwords.php", r -> adwords(backend, r));
    }

    private static StubBackend.Response error(int code, String message) {
        return StubBackend.Response.json("{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}");
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** GET /rating/{gid}/{distributor} */
    @SuppressWarnings("unchecked")
    private static StubBackend.Response ratingStore(StubBackend backend, StubBackend.Request r) {
        String[] parts = r.path.substring("/rating/".length()).split("/", -1);
        String key = parts[0] + "/" + (parts.length > 1 ? parts[1] : "");
        String[] store = ((Map<String, String[]>) backend.store.get(RATING_STORES)).get(key);
        if (store == null) {
            return error(404, "no store for " + key);
        }
        return StubBackend.Response.json("{\"error\":{\"code\":0},\"data\":{\"store\":{\"name\":" + quote(store[0])
                + ",\"bundle_id\":" + quote(store[1]) + ",\"web_url\":" + quote(store[2]) + "}}}");
    }

    /** POST /rating/feedback: every field present and the sign over the others right. */
    @SuppressWarnings("unchecked")
    private static StubBackend.Response feedback(StubBackend backend, StubBackend.Request r) throws Exception {
        Map<String, String> params = new TreeMap<>(r.form);
        String sign = params.remove("sign");
        for (String field : new String[]{"game_id", "iggid", "content", "star", "timestamp", "type_id"}) {
            if (params.get(field) == null || params.get(field).isEmpty()) {
                return error(400, "missing " + field);
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b & 0xff));
        }
        if (!md5.toString().equals(sign)) {
            return error(401, "bad sign");
        }
        List<Map<String, String>> received = (List<Map<String, String>>) backend.store.get(FEEDBACK);
        synchronized (received) {
            received.add(new LinkedHashMap<>(r.form));
        }
        return error(0, "");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> realNames(StubBackend backend) {
        return (Map<String, Map<String, Object>>) backend.store.get(REALNAME);
    }

    /** GET /realname/state?access_token&alliance_id&region */
    @SuppressWarnings("unchecked")
    private static StubBackend.Response realNameState(StubBackend backend, StubBackend.Request r) {
        String token = r.param("access_token");
        String iggId = r.param("alliance_id");
        // The token is a web SSO token that CoreRoutes issued for this member.
        if (token == null || iggId == null || !iggId.equals(backend.store.get("sso_token:" + token))) {
            return error(100, "invalid access token");
        }
        Map<String, Object> record = realNames(backend).get(iggId);
        int state = record == null ? -1 : (Integer) record.get("state");
        StringBuilder data = new StringBuilder("{\"state\":" + state);
        if (record != null && record.get("birth") != null) {
            int age = Period.between(LocalDate.parse((String) record.get("birth"), DateTimeFormatter.BASIC_ISO_DATE),
                    LocalDate.now()).getYears();
            data.append(",\"is_adult\":").append(age >= 18 ? 1 : 0);
            data.append(",\"juveniles_level\":").append(age >= 18 ? 0 : age < 8 ? 1 : age < 16 ? 2 : 3);
        }
        boolean holiday = ((Set<String>) backend.store.get(HOLIDAYS))
                .contains(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")));
        data.append(",\"extra\":{\"today_is_legal_holiday\":").append(holiday ? 1 : 0).append("}}");
        return StubBackend.Response.json("{\"error\":{\"code\":0},\"data\":" + data + "}");
    }

    /** GET /realname/verify: the verification page the SDK's panel shows. */
    private static StubBackend.Response realNamePage(StubBackend.Request r) {
        String iggId = r.param("alliance_id") == null ? "" : r.param("alliance_id");
        return StubBackend.Response.text(200, "<html><body><form method=\"post\" action=\"/realname/submit\">"
                + "<input type=\"hidden\" name=\"alliance_id\" value=\"" + iggId.replace("\"", "") + "\">"
                + "Name <input name=\"name\"> ID number <input name=\"id_number\">"
                + "<button>Submit</button></form></body></html>").header("Content-Type", "text/html; charset=utf-8");
    }

    /**
     * POST /realname/submit {alliance_id, name, id_number}: an 18-character resident ID with a
     * right check digit and a real birth date is authorized, any other is denied.
     */
    private static StubBackend.Response realNameSubmit(StubBackend backend, StubBackend.Request r) {
        String iggId = r.param("alliance_id");
        String name = r.param("name");
        String id = r.param("id_number") == null ? "" : r.param("id_number").toUpperCase();
        if (iggId == null || iggId.isEmpty() || name == null || name.isEmpty()) {
            return error(101, "missing alliance_id or name");
        }
        Map<String, Object> record = new ConcurrentHashMap<>();
        String birth = validResidentId(id) ? id.substring(6, 14) : null;
        record.put("state", birth == null ? 2 : 1);
        if (birth != null) {
            record.put("birth", birth);
        }
        realNames(backend).put(iggId, record);
        return StubBackend.Response.text(200, "<html><body>" + (birth == null ? "Denied" : "Verified")
                + "</body></html>").header("Content-Type", "text/html; charset=utf-8");
    }

    static boolean validResidentId(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /**
     * GET /adwords.php: error_no -1 without a game id, -2 without a device (adid or muid), -10
     * when the same event was recorded before. The all-zero adid (the ad id turned off) is no id.
     */
    @SuppressWarnings("unchecked")
    private static StubBackend.Response adwords(StubBackend backend, StubBackend.Request r) {
        String gid = r.param("gid");
        String adid = r.param("adid");
        String device = adid != null && !adid.matches("[0-]+") ? adid : r.param("muid");
        String event = r.param("event_type");
        int errorNo;
        if (gid == null || gid.isEmpty()) {
            errorNo = -1;
        } else if (device == null || device.isEmpty()) {
            errorNo = -2;
        } else if (!"install".equals(event) && !"signup".equals(event)) {
            errorNo = 4000;
        } else {
            String key = event + "/" + gid + "/" + ("signup".equals(event) ? r.param("iggid") : device);
            errorNo = ((Set<String>) backend.store.get(ADWORDS)).add(key) ? 0 : -10;
        }
        return StubBackend.Response.json("{\"error_no\":" + errorNo + "}");
    }

}
