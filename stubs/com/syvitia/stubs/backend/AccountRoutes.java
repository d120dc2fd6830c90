/*
 * Stand-in for the account servers (UMS "/client" and "/public" routes, the friends API and the
 * passport sign-in pages), part of the stand-in backend. It keeps members, their bindings, access
 * tokens, verification codes, transfer keys and friendships in memory and answers from them.
 * A member signing in again expires its older tokens (those then get code 910). Verification
 * codes are issued here and kept in the backend's store under "account.code.<email or phone>",
 * where a test reads what was "sent".
 */
package com.syvitia.stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class AccountRoutes {
    static final int TOKEN_EXPIRED = 910;
    static final int NOT_FOUND = 10404;
    static final int WRONG_PASSWORD = 10403;
    static final int WRONG_CODE = 10406;
    static final int ALREADY_EXISTS = 10409;
    static final int INVALID_TOKEN = 10401;
    static final int BOUND_TO_OTHER = 12204;
    static final long LIFECYCLE = 2592000;

    private static final class Member {
        final String iggid;
        String device;
        String email;
        String password;
        String phone;
        long phoneChangedAt;
        boolean changeVerified;
        final Map<String, String> platforms = new LinkedHashMap<>();

        Member(String iggid) {
            this.iggid = iggid;
        }
    }

    private static final class Token {
        final Member member;
        final String type;
        final String key;
        boolean expired;

        Token(Member member, String type, String key) {
            this.member = member;
            this.type = type;
            this.key = key;
        }
    }

    private final StubBackend backend;
    private final AtomicLong nextIggid = new AtomicLong(100000001L);
    private final List<Member> members = new ArrayList<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, String[]> transfers = new LinkedHashMap<>();
    private final Map<String, String> friendRequests = new LinkedHashMap<>();
    private final List<String[]> friendships = new ArrayList<>();

    private AccountRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void install(StubBackend backend) {
        AccountRoutes routes = new AccountRoutes(backend);
        backend.route("", "/client/", routes::client);
        backend.route("", "/public/", routes::publicApi);
    }

    // ---- /client: answers {error:{code}, data}

    private synchronized StubBackend.Response client(StubBackend.Request r) throws Exception {
        String path = r.path.substring("/client/".length());
        boolean post = "POST".equals(r.method);
        Token token = tokens.get(String.valueOf(r.param("access_token")));
        if (r.param("access_token") != null && (token == null || token.expired)) {
            return error(token == null ? INVALID_TOKEN : TOKEN_EXPIRED);
        }
        Member m;
        switch (path) {
            case "binding/guest":
                m = find("device", device(r));
                return ok(new JSONObject().put("iggid", m == null ? 0 : Long.parseLong(m.iggid)));
            case "member/guest":
                m = create();
                m.device = device(r);
                return session(m, "guest", m.device);
            case "access_token/guest":
                m = find("device", device(r));
                return m == null ? error(NOT_FOUND) : session(m, "guest", m.device);
            case "access_token":
                return ok(new JSONObject().put("iggid", token.member.iggid).put("lifecycle", LIFECYCLE));
            case "member":
                return ok(new JSONObject().put("iggid", token.member.iggid).put("email", token.member.email)
                        .put("phone_no", token.member.phone).put("login_type", token.type));
            case "member/binding":
                return ok(bindings(token.member, String.valueOf(r.param("type")).split(",")));
            case "binding/platform":
                String type = r.param("type");
                String key = platformKey(r);
                m = find(type, key);
                if (!post) {
                    return ok(new JSONObject().put("iggid", m == null ? 0 : Long.parseLong(m.iggid)));
                }
                if (m != null && m != token.member) {
                    return error(BOUND_TO_OTHER, new JSONObject().put("bound_iggid", m.iggid));
                }
                token.member.platforms.put(type, key);
                return ok(binding(type, key));
            case "access_token/platform":
                m = find(r.param("type"), platformKey(r));
                return m == null ? error(NOT_FOUND) : session(m, r.param("type"), platformKey(r));
            case "member/platform":
                if (find(r.param("type"), platformKey(r)) != null) {
                    return error(ALREADY_EXISTS);
                }
                m = create();
                m.platforms.put(r.param("type"), platformKey(r));
                return session(m, r.param("type"), platformKey(r));
            case "email/binding":
                m = find("email", r.param("email"));
                if (!post) {
                    return ok(new JSONObject().put("iggid", m == null ? 0 : Long.parseLong(m.iggid)).put("is_assigned", 0));
                }
                return bindEmail(token.member, m, r.param("email"), r.param("password"));
            case "email/new":
                if (!codeMatches(r.param("email"), r.param("verification_code"))) {
                    return error(WRONG_CODE);
                }
                return bindEmail(token.member, find("email", r.param("email")), r.param("email"), md5(r.param("password")));
            case "member/email":
            case "member/new_email":
                if (find("email", r.param("email")) != null) {
                    return error(ALREADY_EXISTS);
                }
                boolean withCode = path.endsWith("new_email");
                if (withCode && !codeMatches(r.param("email"), r.param("verification_code"))) {
                    return error(WRONG_CODE);
                }
                m = create();
                m.email = r.param("email");
                m.password = withCode ? md5(r.param("password")) : r.param("password");
                return session(m, "email", m.email);
            case "access_token/email":
                m = find("email", r.param("email"));
                if (m == null) {
                    return error(NOT_FOUND);
                }
                return r.param("password").equals(m.password) ? session(m, "email", m.email) : error(WRONG_PASSWORD);
            case "email/modify_password":
                if (!String.valueOf(token.member.password).equals(r.param("current_password"))) {
                    return error(WRONG_PASSWORD);
                }
                token.member.password = md5(r.param("password"));
                return ok(new JSONObject());
            case "email/reset_password":
                m = find("email", r.param("email"));
                if (m == null) {
                    return error(NOT_FOUND);
                }
                if (!codeMatches(m.email, r.param("verification_code"))) {
                    return error(WRONG_CODE);
                }
                m.password = md5(r.param("password"));
                return ok(new JSONObject());
            case "phone_no/binding":
                m = find("phone_no", r.param("phone_no"));
                return ok(new JSONObject().put("iggid", m == null ? 0 : Long.parseLong(m.iggid)));
            case "phone_no/allow_changing":
                return ok(new JSONObject().put("state", token.member.phone == null ? 0 : 1)
                        .put("successfully_changed_at", token.member.phoneChangedAt).put("limit", 0));
            case "access_token/phone_no":
                m = find("phone_no", r.param("phone_no"));
                if (m == null) {
                    return error(NOT_FOUND);
                }
                return codeMatches(m.phone, r.param("verification_code")) ? session(m, "phone_no", m.phone) : error(WRONG_CODE);
            case "member/phone_no":
                if (find("phone_no", r.param("phone_no")) != null) {
                    return error(ALREADY_EXISTS);
                }
                if (!codeMatches(r.param("phone_no"), r.param("verification_code"))) {
                    return error(WRONG_CODE);
                }
                m = create();
                m.phone = r.param("phone_no");
                return session(m, "phone_no", m.phone);
            default:
                if (path.startsWith("verification_code/")) {
                    String target = r.param("email") != null ? r.param("email") : r.param("phone_no");
                    if (target == null && token != null) {
                        target = token.member.phone;
                    }
                    if (target == null) {
                        return error(NOT_FOUND);
                    }
                    issueCode(target);
                    return ok(new JSONObject().put("countdown", 60));
                }
                return null;
        }
    }

    private StubBackend.Response bindEmail(Member current, Member owner, String email, String password) throws Exception {
        if (owner != null && owner != current) {
            return error(ALREADY_EXISTS);
        }
        current.email = email;
        current.password = password;
        return ok(new JSONObject().put("bound_email", email));
    }

    private JSONArray bindings(Member m, String[] types) throws Exception {
        JSONArray list = new JSONArray();
        for (String type : types) {
            String key = key(m, type);
            if (key != null) {
                list.put(binding(type, key));
            }
        }
        return list;
    }

    private static JSONObject binding(String type, String key) throws Exception {
        return new JSONObject().put("type", type).put("key", key).put("label", key);
    }

    // ---- /public: answers {shortErrCode, result}

    private synchronized StubBackend.Response publicApi(StubBackend.Request r) throws Exception {
        String path = r.path.substring("/public/".length());
        String signed = r.param("signed_key") != null ? r.param("signed_key") : r.param("access_key");
        Token token = tokens.get(String.valueOf(signed));
        if (token == null || token.expired) {
            return shortError(token == null ? "2" : String.valueOf(TOKEN_EXPIRED));
        }
        Member m = token.member;
        switch (path) {
            case "sendVerificationCodeMsg":
                String target = r.param("phone_no") != null ? r.param("phone_no") : m.phone;
                if (target == null) {
                    return shortError("3");
                }
                issueCode(target);
                return shortOk(new JSONObject().put("countdown", 60));
            case "getUserBind":
                String key = key(m, r.param("type"));
                return shortOk(new JSONObject().put("is_bind", key == null ? 0 : 1).put("iggid", m.iggid));
            case "changePhoneNo":
                if (r.param("phone_no") == null) {
                    m.changeVerified = m.phone != null && codeMatches(m.phone, r.param("verification_code"));
                    return m.changeVerified ? shortOk(new JSONObject()) : shortError("4");
                }
                if (!m.changeVerified || !codeMatches(r.param("phone_no"), r.param("verification_code"))) {
                    return shortError("4");
                }
                if (find("phone_no", r.param("phone_no")) != null) {
                    return shortError("5");
                }
                m.phone = r.param("phone_no");
                m.phoneChangedAt = System.currentTimeMillis() / 1000;
                m.changeVerified = false;
                return shortOk(new JSONObject());
            case "getTransferKey":
                String transferKey = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                transfers.put(transferKey, new String[]{m.iggid, r.param("m_transfer_data")});
                return shortOk(new JSONObject().put("0", new JSONObject().put("return", transferKey).put("period_of_validity", 3600)));
            case "getTransferData":
                String[] registered = transfers.get(String.valueOf(r.param("m_key")));
                return registered == null ? shortError("22") : shortOk(new JSONObject().put("m_transfer_data", registered[1]));
            case "Transfer":
                registered = transfers.remove(String.valueOf(r.param("m_key")));
                if (registered == null) {
                    return shortError("22");
                }
                // The registered account takes the participator's device: the device signs into it from now on.
                Member moved = find("iggid", registered[0]);
                moved.device = m.device;
                m.device = null;
                String body = new JSONObject().put("shortErrCode", "0").put("result", new JSONObject().put("return", "1")).toString();
                return StubBackend.Response.text(200, body + md5(body));
            default:
                return null;
        }
    }

    // ---- members, tokens and codes

    private Member create() {
        Member m = new Member(String.valueOf(nextIggid.getAndIncrement()));
        members.add(m);
        return m;
    }

    private Member find(String type, String key) {
        if (key == null) {
            return null;
        }
        for (Member m : members) {
            if (key.equals("iggid".equals(type) ? m.iggid : "device".equals(type) ? m.device : key(m, type))) {
                return m;
            }
        }
        return null;
    }

    private static String key(Member m, String type) {
        if ("email".equals(type)) {
            return m.email;
        }
        if ("phone_no".equals(type)) {
            return m.phone;
        }
        if ("guest".equals(type)) {
            return m.device;
        }
        return m.platforms.get(type);
    }

    /** A new token for the member; the member's older tokens expire. */
    private StubBackend.Response session(Member m, String type, String key) throws Exception {
        for (Token t : tokens.values()) {
            if (t.member == m) {
                t.expired = true;
            }
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(accessToken, new Token(m, type, key));
        return ok(new JSONObject().put("iggid", m.iggid).put("access_token", accessToken)
                .put("token_info", new JSONObject().put("type", type).put("lifecycle", LIFECYCLE).put("key", key)));
    }

    private void issueCode(String target) {
        backend.store.put("account.code." + target, String.valueOf(100000 + (int) (Math.random() * 900000)));
    }

    private boolean codeMatches(String target, String code) {
        return target != null && code != null && code.equals(backend.store.remove("account.code." + target));
    }

    private static String platformKey(StubBackend.Request r) throws Exception {
        String token = r.param("platform_token");
        return token == null ? null : new JSONObject(token).optString("token", null);
    }

    private static String device(StubBackend.Request r) {
        String id = r.param("m_deviceid");
        return id != null ? id : r.header("X-Device-Id");
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static StubBackend.Response ok(Object data) throws Exception {
        return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", 0)).put("data", data).toString());
    }

    private static StubBackend.Response error(int code) throws Exception {
        return error(code, new JSONObject());
    }

    private static StubBackend.Response error(int code, JSONObject data) throws Exception {
        return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", code)).put("data", data).toString());
    }

    private static StubBackend.Response shortOk(JSONObject result) throws Exception {
        return StubBackend.Response.json(new JSONObject().put("shortErrCode", "0").put("result", result).toString());
    }

    private static StubBackend.Response shortError(String code) throws Exception {
        return StubBackend.Response.json(new JSONObject().put("shortErrCode", code).toString());
    }
}
