package com.torvarex.spiderMember.login;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.BaseTest;
import com.torvarex.spiderMember.common.result.ResultDTO;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "loginControl={\"t6\":\"1\",\"t1\":\"1\"}")
class LoginControlTest extends BaseTest {

    @Test
    void acceptsOnlyLatestToken() throws Exception {
        Long uid = member("13600000030", "ctl");
        String first = loginTokenService.addLoginToken(null, "iPhone", uid, TENANT, System.currentTimeMillis(), loginTokenService.getToken());
        String latest = loginTokenService.addLoginToken(null, "Pixel", uid, TENANT, System.currentTimeMillis(), loginTokenService.getToken());
        ResultDTO old = loginTokenService.verifyToken(first, TENANT, uid);
        assertFalse(old.isSuccess());
        assertEquals("Pixel", ((JSONObject) old.getData()).getString("lastMobilInfo"));
        assertTrue(loginTokenService.verifyToken(latest, TENANT, uid).isSuccess());
        assertTrue(loginTokenService.verifyToken(first, "other", uid).isSuccess());
    }
}
