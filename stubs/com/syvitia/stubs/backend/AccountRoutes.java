/*
 * Part of the stand-in backend: the account servers (UMS "/client" and "/public" routes, the
 * friends API and the passport sign-in pages). Members, their bindings and access tokens are the
 * MemberStore's (shared with the core routes' guest members); passwords, verification codes,
 * transfer keys, friendships and the game ids that each email was bound under are kept here, and
 * every answer comes from them. A member signing in again gets a new access token, and the old one
 * then gets code 910. Verification codes are issued here and kept in the backend's store under
 * "account.code.<email or phone>", where a test reads what was "sent".
 */
package com.syvitia.stubs.backend;

import com.syvitia.stubs.backend.store.MemberStore;
import com.syvitia.stubs.backend.store.MemberStore.Member;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One instance serves the client, public and friends prefixes, so its maps are shared by them.
 * Every handler that touches that state is synchronized on the instance; passport touches none and
 * is not.
 */
final class AccountRoutes {
    /**
     * Sent by client and friends for an access token that matches no member, for example one
     * replaced by a later sign-in; publicApi sends the same number as the string "910".
     */
    static final int TOKEN_EXPIRED = 910;
    static final int NOT_FOUND = 10404;
    static final int WRONG_PASSWORD = 10403;
    static final int WRONG_CODE = 10406;
    static final int ALREADY_EXISTS = 10409;
    static final int BOUND_TO_OTHER = 12204;

    private final StubBackend backend;
    /**
     * Looked up with MemberStore.of(backend), as the core routes do, so guest members they create
     * can be found here.
     */
    private final MemberStore members;
    /** Friend requests: id → {from, to, requestInfo, remarks}. */
    private final Map<String, String[]> friendRequests = new LinkedHashMap<>();
    /** Friendships: "owner:friend" → {friend, remarks, createdAt}. */
    private final Map<String, String[]> friendships = new LinkedHashMap<>();
    /** Email address → the game ids (the requests' game_id) it was bound under. */
    private final Map<String, Set<String>> emailGames = new LinkedHashMap<>();

    /**
     * Private: only install builds an instance, so there is exactly one per backend call of
     * install.
     */
    private AccountRoutes(StubBackend backend) {
        this.backend = backend;
        this.members = MemberStore.of(backend);
    }

    static void install(StubBackend backend) {
        AccountRoutes routes = new AccountRoutes(backend);
        backend.route(".vendor.example", "/client/", routes::client);
        backend.route(".vendor.example", "/public/", routes::publicApi);
        backend.route(".vendor.example", "/friends/", routes::friends);
        backend.route("passport.vendor.example", "/", routes::passport);
    }

    // ---- /client: answers {error:{code}, data}

    private synchronized StubBackend.Response client(StubBackend.Request r) throws Exception {
        // For example "/client/email/binding" gives "email/binding", the switch key below.
        String path = r.path.substring("/client/".length());
        boolean post = "POST".equals(r.method);
        Member self = members.byAccessToken(r.param("access_token"));
        // A token that was sent but matches no member ends here; with no access_token at all, self
        // stays null and only the cases that don't read self can answer.
        if (r.param("access_token") != null && self == null) {
            return error(TOKEN_EXPIRED);
        }
        String email = r.param("email");
        String phone = r.param("phone_no");
        String type = r.param("type");
        String platformKey = platformKey(r);
        String game = r.param("game_id");
        Member m;
        switch (path) {
            case "binding/guest":
                // iggid is 0 when no guest member is bound to that udid.
                return ok(iggid(members.byBinding("guest", r.param("udid"))));
            case "access_token/guest":
                m = members.byBinding("guest", r.param("udid"));
                // Signing in issues a fresh token through session, so the member's earlier token
                // stops working.
                return m == null ? error(NOT_FOUND) : session(m, "guest");
            case "access_token":
                return ok(new JSONObject().put("iggid", self.iggId).put("lifecycle", MemberStore.TOKEN_LIFECYCLE));
            case "member":
                return ok(new JSONObject().put("iggid", self.iggId).put("login_type", self.loginType)
                        .put("bindings", new JSONObject(self.bindings)));
            case "member/binding":
                JSONArray list = new JSONArray();
                // type is a comma list such as "email,phone_no": each listed type the member has
                // bound gives one entry, in the order listed, and the rest are left out.
                for (String t : String.valueOf(type).split(",")) {
                    if (self.bindings.containsKey(t)) {
                        list.put(binding(t, self.bindings.get(t)));
                    }
                }
                return ok(list);
            case "binding/platform":
                // GET only reports who holds this key; POST binds it to the caller.
                m = members.byBinding(type, platformKey);
                if (!post) {
                    return ok(iggid(m));
                }
                // A key held by the caller itself, or by no one, is bound (again) below; the
                // caller's earlier key of that type is replaced.
                if (m != null && m != self) {
                    return error(BOUND_TO_OTHER, new JSONObject().put("bound_iggid", m.iggId));
                }
                self.bindings.put(type, platformKey);
                return ok(binding(type, platformKey));
            case "access_token/platform":
                m = members.byBinding(type, platformKey);
                return m == null ? error(NOT_FOUND) : session(m, type);
            case "member/platform":
                // 10409 when the platform key is missing or already bound, otherwise a new member
                // signed in at once.
                return create(type, platformKey, null, game);
            case "email/binding":
                m = members.byBinding("email", email);
                if (!post) {
                    // Bound only under other games: no IGG ID for this game, and assigned elsewhere.
                    boolean elsewhere = m != null && !emailGames.get(email).contains(game);
                    return ok(iggid(elsewhere ? null : m).put("is_assigned", elsewhere ? 1 : 0));
                }
                // The password is stored as sent here, while email/new below stores its MD5.
                return bindEmail(self, m, email, r.param("password"), game);
            case "email/new":
                // A matching code is consumed, so the same code cannot be used twice.
                if (!codeMatches(email, r.param("verification_code"))) {
                    return error(WRONG_CODE);
                }
                return bindEmail(self, members.byBinding("email", email), email, md5(r.param("password")), game);
            case "member/email":
                // No code is needed on this path, and the password is kept as sent.
                return create("email", email, r.param("password"), game);
            case "member/new_email":
                if (!codeMatches(email, r.param("verification_code"))) {
                    return error(WRONG_CODE);
                }
                return create("email", email, md5(r.param("password")), game);
            case "access_token/email":
                m = members.byBinding("email", email);
                if (m == null) {
                    return error(NOT_FOUND);
                }
                // The sent password is compared with the stored string as it is.
                return r.param("password").equals(password(m)) ? session(m, "email") : error(WRONG_PASSWORD);
            case "email/modify_password":
                // The current password is compared as stored, and the new one is stored as its
                // MD5.
                if (!r.param("current_password").equals(password(self))) {
                    return error(WRONG_PASSWORD);
                }
                backend.store.put("account.password." + self.iggId, md5(r.param("password")));
                return ok(new JSONObject());
            case "email/reset_password":
                m = members.byBinding("email", email);
                // The member check comes first, so an unknown email gets 10404 without using up
                // the code sent to it.
                if (m == null) {
                    return error(NOT_FOUND);
                }
                if (!codeMatches(email, r.param("verification_code"))) {
                    return error(WRONG_CODE);
                }
                backend.store.put("account.password." + m.iggId, md5(r.param("password")));
                return ok(new JSONObject());
            case "phone_no/binding":
                return ok(iggid(members.byBinding("phone_no", phone)));
            case "phone_no/allow_changing":
                // Epoch seconds written by changePhoneNo in publicApi; 0 when the number was never
                // changed. limit is always 0.
                Object changedAt = backend.store.get("account.phone_changed_at." + self.iggId);
                return ok(new JSONObject().put("state", self.bindings.containsKey("phone_no") ? 1 : 0)
                        .put("successfully_changed_at", changedAt == null ? 0L : changedAt).put("limit", 0));
            case "access_token/phone_no":
                m = members.byBinding("phone_no", phone);
                if (m == null) {
                    return error(NOT_FOUND);
                }
                // Phone sign-in needs only the code, which is consumed only when it matches.
                return codeMatches(phone, r.param("verification_code")) ? session(m, "phone_no") : error(WRONG_CODE);
            case "member/phone_no":
                // The code is asked for only when the number is new; a bound number skips it but
                // then gets 10409 from create.
                if (members.byBinding("phone_no", phone) == null && !codeMatches(phone, r.param("verification_code"))) {
                    return error(WRONG_CODE);
                }
                return create("phone_no", phone, null, game);
            default:
                if (!path.startsWith("verification_code/")) {
                    // Any other path gives null, leaving the answer to the backend.
                    return null;
                }
                // The code goes to the email if given, else the phone, else the caller's bound
                // phone.
                String target = email != null ? email : phone;
                if (target == null && self != null) {
                    target = self.bindings.get("phone_no");
                }
                if (target == null) {
                    return error(NOT_FOUND);
                }
                issueCode(target);
                // The countdown is a fixed 60; a repeat request replaces the earlier code at once.
                return ok(new JSONObject().put("countdown", 60));
        }
    }

    /**
     * Creates the member and signs it in. A missing or already bound key gives 10409. An email
     * also records the game it was created under, and a password is stored only when one is given.
     */
    private StubBackend.Response create(String type, String key, String password, String game) throws Exception {
        if (key == null || members.byBinding(type, key) != null) {
            return error(ALREADY_EXISTS);
        }
        Member m = members.create(type, key);
        if ("email".equals(type)) {
            emailGames.computeIfAbsent(key, k -> new HashSet<>()).add(game);
        }
        if (password != null) {
            backend.store.put("account.password." + m.iggId, password);
        }
        return session(m, type);
    }

    /**
     * Binds the email to the caller, or rebinds it when the caller already owns it; another owner
     * gives 10409. The game is added to the email's set, and the password is overwritten.
     */
    private StubBackend.Response bindEmail(Member self, Member owner, String email, String password, String game) throws Exception {
        if (owner != null && owner != self) {
            return error(ALREADY_EXISTS);
        }
        self.bindings.put("email", email);
        emailGames.computeIfAbsent(email, k -> new HashSet<>()).add(game);
        backend.store.put("account.password." + self.iggId, password);
        return ok(new JSONObject().put("bound_email", email));
    }

    /**
     * A member with no stored password gives the text "null".
     */
    private String password(Member m) {
        return String.valueOf(backend.store.get("account.password." + m.iggId));
    }

    private static JSONObject iggid(Member m) throws Exception {
        // An iggId must be decimal digits, as Long.parseLong requires; no member gives 0.
        return new JSONObject().put("iggid", m == null ? 0 : Long.parseLong(m.iggId));
    }

    private static JSONObject binding(String type, String key) throws Exception {
        return new JSONObject().put("type", type).put("key", key).put("label", key);
    }

    /** A new access token for the member; the one it had before no longer works. */
    private static StubBackend.Response session(Member m, String type) throws Exception {
        // A 32-character hex token; byAccessToken now matches only this one.
        m.accessToken = UUID.randomUUID().toString().replace("-", "");
        // key is the member's binding of that type; org.json drops a key put with null, so an
        // unbound type leaves key out.
        return ok(new JSONObject().put("iggid", m.iggId).put("access_token", m.accessToken)
                .put("token_info", new JSONObject().put("type", type).put("lifecycle", MemberStore.TOKEN_LIFECYCLE)
                        .put("key", m.bindings.get(type))));
    }

    // ---- /public: answers {shortErrCode, result}

    private synchronized StubBackend.Response publicApi(StubBackend.Request r) throws Exception {
        String path = r.path.substring("/public/".length());
        // signed_key wins when both are sent.
        String signed = r.param("signed_key") != null ? r.param("signed_key") : r.param("access_key");
        Member self = members.byAccessToken(signed);
        if (self == null) {
            // Answers {"shortErrCode":"910"} with no result.
            return shortError(String.valueOf(TOKEN_EXPIRED));
        }
        String phone = r.param("phone_no");
        String current = self.bindings.get("phone_no");
        // A flag that the current number's code was checked, the first of the two steps of
        // changePhoneNo.
        String verified = "account.change_verified." + self.iggId;
        switch (path) {
            case "sendVerificationCodeMsg":
                if (phone == null && current == null) {
                    // Code "3": no number given and none bound.
                    return shortError("3");
                }
                issueCode(phone != null ? phone : current);
                return shortOk(new JSONObject().put("countdown", 60));
            case "getUserBind":
                return shortOk(new JSONObject().put("is_bind", self.bindings.containsKey(r.param("type")) ? 1 : 0).put("iggid", self.iggId));
            // Step one, without phone_no, checks the code sent to the current number and sets the
            // flag; step two, with the new number, needs that flag and a code sent to the new
            // number.
            case "changePhoneNo":
                if (phone == null) {
                    if (current == null || !codeMatches(current, r.param("verification_code"))) {
                        return shortError("4");
                    }
                    backend.store.put(verified, true);
                    return shortOk(new JSONObject());
                }
                // The flag is removed before the code is checked, so a wrong code means repeating
                // step one. With no flag, the code is neither checked nor used up.
                if (backend.store.remove(verified) == null || !codeMatches(phone, r.param("verification_code"))) {
                    return shortError("4");
                }
                if (members.byBinding("phone_no", phone) != null) {
                    // Code "5": the new number is bound to a member. The flag and the code are
                    // already used up by then.
                    return shortError("5");
                }
                self.bindings.put("phone_no", phone);
                backend.store.put("account.phone_changed_at." + self.iggId, System.currentTimeMillis() / 1000);
                return shortOk(new JSONObject());
            case "getTransferKey":
                // Twelve hex characters; the entry stays in the store until a Transfer consumes
                // it, whatever period_of_validity says.
                String transferKey = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                backend.store.put("account.transfer." + transferKey, new String[]{self.iggId, r.param("m_transfer_data")});
                return shortOk(new JSONObject().put("0", new JSONObject().put("return", transferKey).put("period_of_validity", 3600)));
            case "getTransferData":
                String[] registered = (String[]) backend.store.get("account.transfer." + r.param("m_key"));
                // Reading the data leaves the key in place; an unknown key gives "22".
                return registered == null ? shortError("22") : shortOk(new JSONObject().put("m_transfer_data", registered[1]));
            case "Transfer":
                // The transfer reply is signed: the MD5 of its body follows the body.
                registered = (String[]) backend.store.remove("account.transfer." + r.param("m_key"));
                if (registered == null) {
                    String refused = new JSONObject().put("shortErrCode", "22").toString();
                    // The refusal too is followed by 32 hex characters of MD5, for example
                    // {"shortErrCode":"22"} and then its hash.
                    return StubBackend.Response.text(200, refused + md5(refused));
                }
                // The registered account takes over the participator's device: the device signs into it from now on.
                String device = self.bindings.remove("guest");
                if (device != null) {
                    members.byIGGId(registered[0]).bindings.put("guest", device);
                }
                String body = new JSONObject().put("shortErrCode", "0").put("result", new JSONObject().put("return", "1")).toString();
                return StubBackend.Response.text(200, body + md5(body));
            default:
                return null;
        }
    }

    // ---- /friends: the friends API, answers {error:{code}, data}

    private synchronized StubBackend.Response friends(StubBackend.Request r) throws Exception {
        Member self = members.byAccessToken(r.param("access_token"));
        if (self == null) {
            return error(TOKEN_EXPIRED);
        }
        String uid = r.param("uid");
        // Keys are "owner:friend", one entry per direction, so each side has its own remarks.
        String[] friendship = friendships.get(self.iggId + ":" + uid);
        switch (r.path.substring("/friends/".length())) {
            case "relation/exist":
                return ok(new JSONObject().put("exist", friendship == null ? 0 : 1));
            case "relation/info":
                return friendship == null ? error(NOT_FOUND) : ok(friend(friendship));
            case "relation/update":
                if (friendship == null) {
                    return error(NOT_FOUND);
                }
                // Only the caller's own side of the friendship changes.
                friendship[1] = r.param("remarks");
                return ok(new JSONObject());
            case "request/create":
                // 10404 for an unknown uid, 10409 when already friends. Repeated requests are not
                // merged: each adds an entry under a new UUID.
                if (members.byIGGId(uid) == null || friendship != null) {
                    return error(members.byIGGId(uid) == null ? NOT_FOUND : ALREADY_EXISTS);
                }
                friendRequests.put(UUID.randomUUID().toString(), new String[]{self.iggId, uid, r.param("requestInfo"), r.param("remarks"), now()});
                return ok(new JSONObject());
            case "request/deal":
                // A missing requestId becomes "null" and matches nothing; only the request's
                // recipient may deal with it.
                String[] request = friendRequests.get(String.valueOf(r.param("requestId")));
                if (request == null || !request[1].equals(self.iggId)) {
                    return error(NOT_FOUND);
                }
                // The request goes away whether it is accepted or not; only action "1" accepts.
                friendRequests.remove(r.param("requestId"));
                if ("1".equals(r.param("action"))) {
                    // The requester's side takes the remarks sent with the request, and the
                    // recipient's side the remarks sent now.
                    friendships.put(request[0] + ":" + request[1], new String[]{request[1], request[3], now()});
                    friendships.put(request[1] + ":" + request[0], new String[]{request[0], r.param("remarks"), now()});
                }
                return ok(new JSONObject());
            case "relation/delete":
                if (friendships.remove(self.iggId + ":" + uid) == null) {
                    return error(NOT_FOUND);
                }
                // Without type "1", the other member keeps this one as a friend.
                if ("1".equals(r.param("type"))) {
                    friendships.remove(uid + ":" + self.iggId);
                }
                return ok(new JSONObject());
            case "relation/list":
            case "request/list":
                boolean requests = r.path.endsWith("request/list");
                List<JSONObject> all = new ArrayList<>();
                // Both maps keep insertion order, so lists come in creation order. request/list
                // shows only requests sent to the caller.
                for (Map.Entry<String, String[]> e : (requests ? friendRequests : friendships).entrySet()) {
                    String[] v = e.getValue();
                    if (requests && v[1].equals(self.iggId)) {
                        all.add(new JSONObject().put("requestId", e.getKey()).put("uid", v[0]).put("requestInfo", v[2]).put("createdAt", Long.parseLong(v[4])));
                    } else if (!requests && e.getKey().startsWith(self.iggId + ":")) {
                        all.add(friend(v));
                    }
                }
                int size = Integer.parseInt(r.param("pageSize"));
                // page counts from 1. For example pageSize 10 and page 2 give from 10 and items 10
                // to 19. Page 0 or less starts at 0, and a page past the end is empty. totalCount
                // is always the full count.
                int from = Math.max(0, (Integer.parseInt(r.param("page")) - 1) * size);
                return ok(new JSONObject().put("listData", new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))))
                        .put("totalCount", all.size()));
            default:
                return null;
        }
    }

    private static JSONObject friend(String[] friendship) throws Exception {
        // createdAt is stored as epoch seconds text by now and parsed back here.
        return new JSONObject().put("uid", friendship[0]).put("remarks", friendship[1]).put("createdAt", Long.parseLong(friendship[2]));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // ---- the passport site: /auth/{action} signs the visitor in and sends it on to /result

    private StubBackend.Response passport(StubBackend.Request r) throws Exception {
        if (r.path.startsWith("/auth/")) {
            // Any /auth/ path redirects with code 0 and a fresh token, which is not recorded
            // anywhere.
            String token = UUID.randomUUID().toString().replace("-", "");
            return StubBackend.Response.text(302, "").header("Location",
                    "http://passport.vendor.example/result?code=0&msg=&token=" + token);
        }
        if (r.path.equals("/result")) {
            // Only code "0" shows "Signed in".
            return StubBackend.Response.text(200, "<html><body>" + ("0".equals(r.param("code")) ? "Signed in" : "Failed") + "</body></html>")
                    .header("Content-Type", "text/html");
        }
        return null;
    }

    // ---- verification codes

    private void issueCode(String target) {
        // Six digits, 100000 to 999999, replacing any earlier code for the same target.
        backend.store.put("account.code." + target, String.valueOf(100000 + (int) (Math.random() * 900000)));
    }

    private boolean codeMatches(String target, String code) {
        // A wrong or missing code leaves the stored one valid; only a match removes it.
        return target != null && code != null && code.equals(backend.store.get("account.code." + target))
                && backend.store.remove("account.code." + target) != null;
    }

    private static String platformKey(StubBackend.Request r) throws Exception {
        String token = r.param("platform_token");
        // platform_token is JSON, for example {"token":"abc"} gives "abc"; without a token field
        // the key is null.
        return token == null ? null : new JSONObject(token).optString("token", null);
    }

    static String md5(String text) throws Exception {
        // A null text is hashed as "null"; %032x keeps leading zeros, giving 32 lowercase hex
        // characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static StubBackend.Response ok(Object data) throws Exception {
        return error(0, data);
    }

    private static StubBackend.Response error(int code) throws Exception {
        return error(code, new JSONObject());
    }

    private static StubBackend.Response error(int code, Object data) throws Exception {
        // The client and friends envelope is {"error":{"code":n},"data":...}, with code 0 for
        // success.
        return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", code)).put("data", data).toString());
    }

    private static StubBackend.Response shortOk(JSONObject result) throws Exception {
        return StubBackend.Response.json(new JSONObject().put("shortErrCode", "0").put("result", result).toString());
    }

    private static StubBackend.Response shortError(String code) throws Exception {
        // Unlike shortOk, there is no result field.
        return StubBackend.Response.json(new JSONObject().put("shortErrCode", code).toString());
    }
}
