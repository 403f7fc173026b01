/*
 * Tests the login-token service: issuing tokens, verifying them with a fallback to the table,
 * expiry, refusing blacklisted members, removal, and a login-control mode that accepts only a
 * member's newest token. Tokens are kept in three places that the tests inspect directly: rows in
 * login_token, a per-member Redis set TENANT_allUserToken_uid holding every live token, and the
 * hash TENANT_loginTokens mapping a member id to its latest token. Token lifetime comes from the
 * member_setting row. The loginControl switch is supplied by adding a property source to the front
 * of the Spring environment and removing it in a finally block.
 */
package com.torvarex.spiderMember.login;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.BaseTest;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.entity.MemberModel;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

class LoginTokenTest extends BaseTest {
    /**
     * Used to add and remove a property source at run time, so that a setting applies to one test
     * only.
     */
    @Autowired
    private ConfigurableEnvironment env;

    /**
     * Counts a member's rows in login_token, the copy that verification falls back to when Redis
     * lacks the token.
     */
    long tokens(Long uid) {
        return jdbc.queryForObject("select count(*) from login_token where user_id=?", Long.class, uid);
    }

    @Test
    void addsTokenWithExpiryFromSetting() throws Exception {
        Long uid = member("13600000020", "tok");
        String t = token(uid);
        // A token is 32 lowercase hex characters.
        assertTrue(t.matches("[0-9a-f]{32}"));
        assertEquals(1, tokens(uid));
        assertTrue(redis.opsForSet().isMember(TENANT + "_allUserToken_" + uid, t));
        assertEquals(t, redis.opsForHash().get(TENANT + "_loginTokens", String.valueOf(uid)));
        // With no member_setting row the token set has no expiry, which Redis reports as -1.
        assertEquals(-1, redis.getExpire(TENANT + "_allUserToken_" + uid));
        assertTrue(loginTokenService.checkLoginToken(uid, TENANT));
        assertFalse(loginTokenService.checkLoginToken(uid + 1, TENANT));
        // expiretime 2 together with expiretime_type sets the TTL: type 0 counts minutes (2 × 60 =
        // 120 s), type 1 days (2 × 86400 = 172800 s) and type 2 hours (2 × 3600 = 7200 s).
        jdbc.update("insert into member_setting(expiretime, expiretime_type) values (2, 0)");
        long[][] cases = {{0, 120}, {1, 172800}, {2, 7200}};
        for (long[] c : cases) {
            jdbc.update("update member_setting set expiretime_type=?", c[0]);
            token(uid);
            long ttl = redis.getExpire(TENANT + "_allUserToken_" + uid);
            // Each new token resets the set's TTL; the five-second window absorbs run time, and on
            // failure the message names the type.
            assertTrue(ttl > c[1] - 5 && ttl <= c[1], c[0] + ": " + ttl);
        }
    }

    @Test
    void verifiesTokenFromRedisThenTable() throws Exception {
        Long uid = member("13600000021", "ver");
        String t = token(uid);
        ResultDTO ok = loginTokenService.verifyToken(t, TENANT, uid);
        assertTrue(ok.isSuccess(), ok.getDescription());
        assertEquals("13600000021", ((MemberModel) ok.getData()).getMobile());
        // Deleting the Redis set forces verification to find the token in login_token, and
        // afterwards the token is written back into the set.
        redis.delete(TENANT + "_allUserToken_" + uid);
        assertTrue(loginTokenService.verifyToken(t, TENANT, uid).isSuccess());
        assertTrue(redis.opsForSet().isMember(TENANT + "_allUserToken_" + uid, t));
        assertFalse(loginTokenService.verifyToken("nope", TENANT, uid).isSuccess());
        // A real token presented with another member id is refused.
        assertFalse(loginTokenService.verifyToken(t, TENANT, uid + 100).isSuccess());
    }

    @Test
    void dropsExpiredToken() throws Exception {
        Long uid = member("13600000022", "exp");
        // expiretime 1 with type 0 gives a 60-second lifetime, so a token issued 61 seconds ago
        // has already expired.
        jdbc.update("insert into member_setting(expiretime, expiretime_type) values (1, 0)");
        // The login time passed in lies 61 s in the past, and the caller supplies the token value
        // itself.
        String t = loginTokenService.addLoginToken(null, "old", uid, TENANT, System.currentTimeMillis() - 61_000, "expiredtoken");
        String fresh = token(uid);
        // Clearing the set makes verification read the table, where the expired token is judged by
        // its time.
        redis.delete(TENANT + "_allUserToken_" + uid);
        ResultDTO r = loginTokenService.verifyToken(t, TENANT, uid);
        assertFalse(r.isSuccess());
        // The failed check deletes the expired row and leaves only the fresh one, while the
        // latest-token hash still points at the fresh token.
        assertEquals(1, tokens(uid));
        assertEquals(fresh, redis.opsForHash().get(TENANT + "_loginTokens", String.valueOf(uid)));
        assertTrue(loginTokenService.verifyToken(fresh, TENANT, uid).isSuccess());
    }

    @Test
    void refusesBlackListedMember() throws Exception {
        Long uid = member("13600000023", "black");
        String t = token(uid);
        // status 2 marks the member as blacklisted, and verification then fails with the blacklist
        // reply even for a valid token.
        jdbc.update("update member_member set status=2 where id=?", uid);
        ResultDTO r = loginTokenService.verifyToken(t, TENANT, uid);
        assertFalse(r.isSuccess());
        assertEquals("该用户已经被拉黑，请查证后操作", r.getDescription());
    }

    @Test
    void removesOneOrAllTokens() throws Exception {
        Long uid = member("13600000024", "rm");
        String a = token(uid);
        String b = token(uid);
        String set = TENANT + "_allUserToken_" + uid;
        // Removing one token drops its row and its set entry, while the latest-token hash keeps b.
        assertTrue(loginTokenService.removeOneToken(TENANT, uid, a));
        assertEquals(1, tokens(uid));
        assertFalse(redis.opsForSet().isMember(set, a));
        assertTrue(redis.opsForSet().isMember(set, b));
        assertEquals(b, redis.opsForHash().get(TENANT + "_loginTokens", String.valueOf(uid)));
        // Removing the last token also removes the member's entry from the latest-token hash.
        assertTrue(loginTokenService.removeOneToken(TENANT, uid, b));
        assertFalse(redis.opsForHash().hasKey(TENANT + "_loginTokens", String.valueOf(uid)));
        token(uid);
        // removeAllToken clears the table rows and the whole Redis set, after which
        // checkLoginToken reports no login.
        assertTrue(loginTokenService.removeAllToken(TENANT, uid));
        assertEquals(0, tokens(uid));
        assertFalse(redis.hasKey(set));
        assertFalse(loginTokenService.checkLoginToken(uid, TENANT));
    }

    @Test
    void loginControlAcceptsOnlyLatestToken() throws Exception {
        // Turns loginControl on for this tenant only, given as a JSON map from tenant id to flag.
        env.getPropertySources().addFirst(new MapPropertySource("control", Map.of("loginControl", "{\"" + TENANT + "\":\"1\"}")));
        try {
            Long uid = member("13600000030", "ctl");
            String first = loginTokenService.addLoginToken(null, "iPhone", uid, TENANT, System.currentTimeMillis(), loginTokenService.getToken());
            String latest = loginTokenService.addLoginToken(null, "Pixel", uid, TENANT, System.currentTimeMillis(), loginTokenService.getToken());
            // The older token is refused, and the reply carries the device info of the newer
            // login, taken from the second argument of addLoginToken.
            ResultDTO old = loginTokenService.verifyToken(first, TENANT, uid);
            assertFalse(old.isSuccess());
            assertEquals("Pixel", ((JSONObject) old.getData()).getString("lastMobilInfo"));
            assertTrue(loginTokenService.verifyToken(latest, TENANT, uid).isSuccess());
            // The control applies only to tenants listed in the setting, so the same token under
            // another tenant passes.
            assertTrue(loginTokenService.verifyToken(first, "other", uid).isSuccess());
            // 最新 token 缓存丢失时以会员的 token 为准，旧 token 一直被拒
            jdbc.update("update member_member set token=? where id=?", latest, uid);
            // Deleting the whole hash leaves the member row's token column as the only record of
            // the latest token; checking twice shows the refusal stays the same on repeated calls.
            redis.delete(TENANT + "_loginTokens");
            assertFalse(loginTokenService.verifyToken(first, TENANT, uid).isSuccess());
            assertFalse(loginTokenService.verifyToken(first, TENANT, uid).isSuccess());
            assertTrue(loginTokenService.verifyToken(latest, TENANT, uid).isSuccess());
        } finally {
            // Removing the source in finally keeps loginControl from leaking into other tests that
            // share the context.
            env.getPropertySources().remove("control");
        }
    }
}
