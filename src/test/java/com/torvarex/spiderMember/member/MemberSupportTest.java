/*
 * Tests member support services and utilities: the area tree and its Redis caches, lifting expired
 * bans and silences, the Redis caches for member, rank and rights data, tenant settings lookup,
 * assembly of the member reply, MoreFun signatures and the nickname check. Each test seeds tables
 * through jdbc, calls the service or utility, and then checks both the returned data and what is
 * left in member_member or Redis. Several tests prove caching by changing a table after a first
 * read and seeing the old value come back until the cache key is deleted.
 */
package com.torvarex.spiderMember.member;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.BaseTest;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.growthvalue.entity.MemberMemberIntegral;
import com.torvarex.spiderMember.growthvalue.entity.MemberRankLevel;
import com.torvarex.spiderMember.member.entity.MemberArea;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.service.MemberAddressService;
import com.torvarex.spiderMember.member.service.MemberAreaService;
import com.torvarex.spiderMember.member.service.MemberBlackService;
import com.torvarex.spiderMember.member.service.impl.MemberAssembler;
import com.torvarex.spiderMember.member.util.CheckNicknameUtil;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;
import com.torvarex.spiderMember.member.util.MemberSetingUtil;
import com.torvarex.spiderMember.member.util.PlatformSignUtils;
import com.torvarex.spiderMember.member.vo.MemberAreaVo;
import com.torvarex.spiderMember.util.MD5Util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MemberSupportTest extends BaseTest {
    @Autowired
    private MemberAreaService areaService;
    @Autowired
    private MemberAddressService addressService;
    @Autowired
    private MemberBlackService blackService;
    @Autowired
    private MemberRedisUtil redisUtil;
    @Autowired
    private MemberSetingUtil setingUtil;
    @Autowired
    private MemberAssembler assembler;

    /**
     * Reads one column of a member as a string; the column name is pasted into the SQL text, so it
     * must be a literal column name.
     */
    private String memberCol(Long id, String col) {
        return jdbc.queryForObject("select " + col + " from member_member where id=?", String.class, id);
    }

    /**
     * Seeds rank level 2 with growth value 15 and 3 medals for the member and names level 2 Gold,
     * enough for the member model to carry rank data.
     */
    private void rankData(Long uid) {
        jdbc.update("insert into member_member_integral(member_id, rank_level, total_growth_value, medal_num) values (?, 2, 15, 3)", uid);
        jdbc.update("insert into member_rank_level(rank_level, rank_title, thumbnail) values (2, 'Gold', 'gold.png')");
    }

    @Test
    void areaTreeIsBuiltCachedAndRebuiltWithChildren() {
        // In these rows the third value is the parent id (0 at the top) and the fourth is the
        // depth: P1 → C2 → D3 forms a three-level chain, and P4 is a top area with no children.
        jdbc.update("insert into member_area values (1,'P1',0,1),(2,'C2',1,2),(3,'D3',2,3),(4,'P4',0,1)");
        // Deleting area_location before each call forces four rebuilds, and each rebuild must give
        // the same tree.
        for (int i = 0; i < 4; i++) {
            redis.delete("area_location");
            List<MemberAreaVo> tree = (List<MemberAreaVo>) areaService.getAllOneTwoAreas(null, null).getData();
            assertEquals(2, tree.size());
            assertEquals("D3", tree.get(0).getChildren().get(0).getChildren().get(0).getName(), "rebuild " + i);
            // A top area without children has a null child list, not an empty one.
            assertNull(tree.get(1).getChildren());
        }
        // A province added after the cache is filled is not seen, so an empty filter string is
        // served from the cached tree.
        jdbc.update("insert into member_area values (5,'P5',0,1)");
        assertEquals(2, ((List<?>) areaService.getAllOneTwoAreas("", null).getData()).size());
    }

    @Test
    void filteredAreasAreCachedPerFilterAndReadByIds() {
        jdbc.update("insert into member_area values (1,'P1',0,1),(2,'C2',1,2),(3,'D3',2,3)");
        // Filter 1 returns the children of area 1, and the result is cached per filter value in
        // the area::location hash.
        List<MemberAreaVo> cities = (List<MemberAreaVo>) areaService.getAllOneTwoAreas("1", null).getData();
        assertEquals("C2", cities.get(0).getName());
        jdbc.update("insert into member_area values (6,'C6',1,2)");
        // C6, added after caching, is missing under the same filter, while the extra second
        // argument makes a separate cache entry that sees both cities.
        assertEquals(1, ((List<?>) areaService.getAllOneTwoAreas("1", null).getData()).size());
        assertEquals(2, ((List<?>) areaService.getAllOneTwoAreas("1", "2").getData()).size());
        // Two hash fields, one for each filter combination used above.
        assertEquals(2, redis.opsForHash().size("area::location"));
        // getAreaListByIds reads areas by id regardless of depth, here a top area and the
        // third-level D3.
        List<MemberArea> byIds = addressService.getAreaListByIds(Arrays.asList(1L, 3L));
        assertEquals(2, byIds.size());
    }

    @Test
    void expiredBansAndSilencesAreLiftedLiveOnesKept() {
        // past has already expired, and future lasts one more hour.
        long past = System.currentTimeMillis() - 1000, future = System.currentTimeMillis() + 3600000;
        Long banOld = member("13700000001", "a"), banLive = member("13700000002", "b");
        Long silOld = member("13700000003", "c"), silLive = member("13700000004", "d");
        jdbc.update("update member_member set status=2 where id in (?,?)", banOld, banLive);
        jdbc.update("update member_member set silence_flag=1 where id in (?,?,?)", silOld, silLive, banLive);
        // black_type 1 rows are bans and black_type 2 rows are silences; banLive has a live ban
        // but an expired silence, which shows that the two lists are handled separately.
        jdbc.update("insert into member_black(member_id, black_type, expiretime) values (?,1,?),(?,1,?),(?,2,?),(?,2,?),(?,2,?)",
                banOld, past, banLive, future, silOld, past, silLive, future, banLive, past);
        // Cached member info is planted for the expired members so that its eviction can be
        // observed.
        redis.opsForHash().put(TENANT + "_member_info", String.valueOf(banOld), "x");
        redis.opsForHash().put(TENANT + "_member_info", String.valueOf(silOld), "x");

        // The two banned members own three black rows, and an empty id list gives null rather than
        // an empty list.
        assertEquals(3, blackService.selectListByIdList(Arrays.asList(banOld, banLive)).size());
        assertNull(blackService.selectListByIdList(List.of()));
        // handleBlackList lifts only expired bans, setting status from 2 back to 1 and evicting
        // the member's cached info, while the live ban keeps status 2.
        blackService.handleBlackList(TENANT);
        assertEquals("1", memberCol(banOld, "status"));
        assertEquals("2", memberCol(banLive, "status"));
        assertFalse(redis.opsForHash().hasKey(TENANT + "_member_info", String.valueOf(banOld)));

        // handleSilenceList clears silence_flag only for expired silences, including banLive's,
        // and evicts the cached info.
        blackService.handleSilenceList(TENANT);
        assertEquals("0", memberCol(silOld, "silence_flag"));
        assertEquals("0", memberCol(banLive, "silence_flag"));
        assertEquals("1", memberCol(silLive, "silence_flag"));
        assertFalse(redis.opsForHash().hasKey(TENANT + "_member_info", String.valueOf(silOld)));
        // Expired rows are deleted: of five black rows, two remain, the live ban and the live
        // silence.
        assertEquals(2, jdbc.queryForObject("select count(*) from member_black", Integer.class));
        assertEquals(1, jdbc.queryForObject("select count(*) from member_black where member_id=? and black_type=1", Integer.class, banLive));
    }

    @Test
    void memberByUidIsCachedWithRankDataAndEvicted() {
        Long uid = member("13700000011", "old");
        rankData(uid);
        // The first read loads from the tables and caches the member together with its rank name
        // and growth value.
        MemberModel m = redisUtil.getMemberModel(TENANT, uid);
        assertEquals("Gold", m.getRankLevelName());
        assertEquals(15d, m.getTotalGrowthValue());
        // The nickname change in the table stays hidden because the cached model is returned.
        jdbc.update("update member_member set nickname='new' where id=?", uid);
        assertEquals("old", redisUtil.getMemberModel(TENANT, uid).getNickname());
        assertEquals(1, redisUtil.getAllMemberInfo(TENANT).size());
        // The list form keeps positions, so an unknown id gives null at its index.
        List<MemberModel> list = redisUtil.getMemberModel(TENANT, Arrays.asList(999L, uid));
        assertNull(list.get(0));
        assertEquals(uid, list.get(1).getId());

        redisUtil.delMemberModel(null, uid); // the session tenant
        // Deleting the member also removes its integral key, and the next read reloads the new
        // nickname.
        assertFalse(redis.hasKey(TENANT + "_member_integral_" + uid));
        assertEquals("new", redisUtil.getMemberModel(TENANT, uid).getNickname());
    }

    @Test
    void memberWithoutRankDataIsNotCached() {
        Long uid = member("13700000012", "plain");
        // A member with no rank data is returned but not put in the member_info hash, and an
        // unknown id gives null.
        assertNull(redisUtil.getMemberModel(TENANT, uid).getRankLevel());
        assertFalse(redis.opsForHash().hasKey(TENANT + "_member_info", String.valueOf(uid)));
        assertNull(redisUtil.getMemberModel(TENANT, 999L));
    }

    @Test
    void memberByMessageUserIdGetsATokenAndIsCached() {
        Long uid = member("13700000013", "msg");
        jdbc.update("update member_member set message_user_id='mu13' where id=?", uid);
        // Looking a member up by message user id returns a model with a token that is also saved
        // on the member row and in login_token, and the model is cached under a per-message-user
        // key.
        MemberModel m = redisUtil.getMemberModel(TENANT, "mu13");
        assertNotNull(m.getToken());
        assertEquals(m.getToken(), memberCol(uid, "token"));
        assertEquals(1, jdbc.queryForObject("select count(*) from login_token where user_id=? and token=?", Integer.class, uid, m.getToken()));
        assertTrue(redis.hasKey(TENANT + "_member_message_user_mu13"));
        // A second read comes from that cache and returns the same token, not a new one.
        assertEquals(m.getToken(), redisUtil.getMemberModel(TENANT, "mu13").getToken());
        assertNull(redisUtil.getMemberModel(TENANT, "nobody"));
    }

    @Test
    void rankLevelCacheAndRightsDetail() {
        Long uid = member("13700000014", "rank");
        rankData(uid);
        assertEquals("Gold", redisUtil.getMemberRankLevel(TENANT, uid).getRankLevelName());
        MemberMemberIntegral set = new MemberMemberIntegral();
        set.setMemberId(uid);
        set.setRankLevel(5);
        // setMemberMemberIntegral writes only to the rank cache, so level 5 is read back until
        // deleteMemberRankLevel drops the key and the table's level 2 returns.
        redisUtil.setMemberMemberIntegral(TENANT, set);
        assertEquals(5, redisUtil.getMemberRankLevel(TENANT, uid).getRankLevel());
        redisUtil.deleteMemberRankLevel(TENANT, uid);
        assertEquals(2, redisUtil.getMemberRankLevel(TENANT, uid).getRankLevel());

        // Rights are the level defaults overridden per member: exclusiveService takes the member's
        // yes, integralMultiple keeps the default 1.5, and upgradeGift, found only in the member
        // table, is left out, which gives two rights.
        jdbc.update("insert into member_rank_right(rank_level, right_code, right_value) values (2,'integralMultiple','1.5'),(2,'exclusiveService','no')");
        jdbc.update("insert into member_member_right(member_id, rank_level, right_code, right_value) values (?,2,'exclusiveService','yes'),(?,2,'upgradeGift','gift')", uid, uid);
        MemberRankLevel detail = redisUtil.getRankLevelDetail(TENANT, uid, 2);
        assertEquals(2, detail.getLevelRightsList().size());
        assertEquals("yes", detail.getLevelRights().get("exclusiveService").getRightValue());
        assertEquals("1.5", detail.getLevelRights().get("integralMultiple").getRightValue());
        assertFalse(detail.getLevelRights().containsKey("upgradeGift"));
        // A level with no rank row gives null.
        assertNull(redisUtil.getRankLevelDetail(TENANT, uid, 9));
    }

    @Test
    void settingComesFromCodeJsonElseTenantConfig() {
        // Without a tenant setting, getCode falls back to configuration, and a key with no mapping
        // gives null.
        assertEquals("http://127.0.0.1:18082", setingUtil.getCode("sensitivityUrl"));
        assertNull(setingUtil.getCode("unmapped"));
        // A tenant-specific system property tenant.<tenant>.<key> overrides the default; it is
        // cleared in finally so that later checks see the default again.
        System.setProperty("tenant." + TENANT + ".sensitivityUrl", "http://own");
        try {
            assertEquals("http://own", setingUtil.getCode("sensitivityUrl"));
        } finally {
            System.clearProperty("tenant." + TENANT + ".sensitivityUrl");
        }
        // Once member_setting holds a code JSON, keys are read from it.
        jdbc.update("insert into member_setting(code) values ('{\"sensitivityUrl\":\"http://json\",\"x\":\"1\"}')");
        assertEquals("1", setingUtil.getCode("x"));
        // Nulling the column changes nothing, because the setting is cached in Redis under
        // TENANT_member_setting; deleting that key brings back the configured default.
        jdbc.update("update member_setting set code=null");
        assertEquals("http://json", setingUtil.getCode("sensitivityUrl"));
        redis.delete(TENANT + "_member_setting");
        assertEquals("http://127.0.0.1:18082", setingUtil.getCode("sensitivityUrl"));
    }

    @Test
    void memberReplyCarriesBindingsAndFillsMissingCodes() throws Exception {
        Long uid = member("13700000021", "nick");
        // This binding row is what shows up under member_other in the reply.
        jdbc.update("insert into member_other(openid, uid) values ('wx-1', ?)", uid);
        MemberModel m = redisUtil.getMemberModel(TENANT, uid);
        JSONObject data = (JSONObject) assembler.member2JResultDTO(m).getData();
        assertEquals("nick", data.get("nickname"));
        assertEquals(1, data.get("havePassword"));
        assertEquals("wx-1", ((List<com.torvarex.spiderMember.member.entity.MemberOtherModel>) data.get("member_other")).get(0).getOpenid());
        // The first reply has no invitation code; the missing codes are filled in asynchronously,
        // so the test waits until both invitation_code and message_user_id are on the row.
        assertFalse(data.containsKey("invitationCode"));
        await(() -> memberCol(uid, "invitation_code") != null && memberCol(uid, "message_user_id") != null);

        m = redisUtil.getMemberModel(TENANT, uid);
        data = (JSONObject) assembler.member2JResultDTO(m).getData();
        assertEquals(memberCol(uid, "invitation_code"), data.get("invitationCode"));
        assertEquals(memberCol(uid, "message_user_id"), data.get("messageUserId"));
    }

    /**
     * Recomputes the expected signature: keys sorted through TreeMap, each written as key=value&
     * except mfSign itself, then a fixed suffix appended and the MD5 upper-cased.
     */
    private static String sign(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(map).forEach((k, v) -> sb.append(k.equals("mfSign") ? "" : k + "=" + v + "&"));
        return MD5Util.stringToMD5(sb + "moreFunSecret").toUpperCase();
    }

    @Test
    void moreFunSignatures() {
        JSONObject data = new JSONObject();
        data.put("userid", 7L);
        data.put("nickname", "n");
        ResultDTO result = ResultDTO.success(data);
        // Extra JSON without moreFunData adds nothing to the result.
        PlatformSignUtils.getMoreFunSignToResult(result, "{\"a\":1}", TENANT);
        assertFalse(data.containsKey("moreFunData"));
        // With moreFunData given, its fields are merged with fixed ones and with the ids from
        // data, and uid is copied from userid; the expected string lists all seven keys in sorted
        // order.
        PlatformSignUtils.getMoreFunSignToResult(result, "{\"moreFunData\":{\"Timestamp\":100,\"SecretKey\":\"k\"}}", TENANT);
        Map<String, Object> mf = (Map<String, Object>) data.get("moreFunData");
        assertEquals(MD5Util.stringToMD5("SecretKey=k&SourceID=appfactory_mobile&TenantID=" + TENANT
                + "&Timestamp=100&nickname=n&uid=7&userid=7&moreFunSecret").toUpperCase(), mf.get("mfSign"));

        MemberModel m = new MemberModel();
        m.setId(8L);
        m.setAvatar("a.png");
        // Built from a member model, extra top-level keys are copied into moreFunData, and the
        // avatar gets the image URL prefix.
        JSONObject out = PlatformSignUtils.getMoreFunSignFromMemberModel(m, "{\"groupid\":\"g1\",\"act_id\":\"x\"}", TENANT);
        mf = (Map<String, Object>) out.get("moreFunData");
        assertEquals("g1", mf.get("groupid"));
        assertEquals("x", mf.get("act_id"));
        assertEquals("http://127.0.0.1:8080/images/a.png", mf.get("avatar"));
        assertEquals(sign(mf), mf.get("mfSign"));
        // When the extra JSON nests moreFunData, its fields are used, and SecretKey defaults to
        // defaultAPP.
        mf = (Map<String, Object>) PlatformSignUtils.getMoreFunSignFromMemberModel(m, "{\"moreFunData\":{\"groupid\":\"g2\"}}", TENANT).get("moreFunData");
        assertEquals("g2", mf.get("groupid"));
        assertEquals("defaultAPP", mf.get("SecretKey"));
        assertEquals(sign(mf), mf.get("mfSign"));
    }

    @Test
    void nicknameCheckHitsListedWordsOnly() throws Exception {
        // Calls the nickname check service configured for tests; text containing a listed word is
        // a hit, and other text is not.
        assertTrue(CheckNicknameUtil.checkNickname("http://127.0.0.1:18082", TENANT, "my badword").getJSONObject("data").getBooleanValue("hit"));
        assertFalse(CheckNicknameUtil.checkNickname("http://127.0.0.1:18082", TENANT, "kind").getJSONObject("data").getBooleanValue("hit"));
    }
}
