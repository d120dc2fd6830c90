/*
 * Part of the stand-in backend: the accounts that the stand-in user management service (UMS)
 * holds. Members are created and found by what the requests carry: a binding (type and key, e.g.
 * "guest" and the device id) or an access token.
 */
package com.syvitia.stubs.backend.store;

import com.syvitia.stubs.backend.StubBackend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One MemberStore per backend lives under "members" in its store. Ids count up from 100000001, and
 * each member gets a fresh token. Lookups by binding or token scan every member and return the
 * first match, in no set order.
 */
public final class MemberStore {

    /** Lifetime of an access token, in seconds. */
    public static final long TOKEN_LIFECYCLE = 30L * 24 * 60 * 60;

    public static final class Member {
        public final String iggId;
        public final String loginType;
        public volatile String accessToken;
        /** Bindings: type → key. */
        public final Map<String, String> bindings = new ConcurrentHashMap<>();

        Member(String iggId, String loginType) {
            this.iggId = iggId;
            this.loginType = loginType;
        }
    }

    private final AtomicLong nextId = new AtomicLong(100000001L);
    private final Map<String, Member> members = new ConcurrentHashMap<>();

    /** The store of a running backend. */
    public static MemberStore of(StubBackend backend) {
        return (MemberStore) backend.store.computeIfAbsent("members", k -> new MemberStore());
    }

    /** A new member bound to (type, key), with an access token. */
    public Member create(String type, String key) {
        Member member = new Member(String.valueOf(nextId.getAndIncrement()), type);
        member.bindings.put(type, key);
        member.accessToken = UUID.randomUUID().toString().replace("-", "");
        members.put(member.iggId, member);
        return member;
    }

    public Member byIGGId(String iggId) {
        return iggId == null ? null : members.get(iggId);
    }

    public Member byBinding(String type, String key) {
        for (Member member : members.values()) {
            if (key != null && key.equals(member.bindings.get(type))) {
                return member;
            }
        }
        return null;
    }

    public Member byAccessToken(String accessToken) {
        for (Member member : members.values()) {
            if (accessToken != null && accessToken.equals(member.accessToken)) {
                return member;
            }
        }
        return null;
    }
}
