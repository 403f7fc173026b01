/*
 * Drives the /api/userinfo endpoints through MockMvc and checks their effects wherever they land:
 * member_member rows, image files under a temp directory, Redis token and member caches, the
 * Elasticsearch member index, Kafka topics and captured SMS messages. Requests go through call or
 * send, which always add the tenant id and turn alternating name and value arguments into form
 * parameters; replies are parsed as JSON with code, description and data. Index and Kafka effects
 * arrive asynchronously, so those checks poll through await or pick messages by unique values
 * built from run.
 */
package com.torvarex.spiderMember.member.controller.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.BaseTest;
import com.torvarex.spiderMember.common.constant.SMSConstant;
import com.torvarex.spiderMember.common.service.SMSService;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

class UserInfoApiTest extends BaseTest {
    /**
     * Directory where stored images are expected; relative paths from replies are resolved against
     * it.
     */
    private static final String DIR = System.getProperty("java.io.tmpdir") + "/spiderMemberTest/";
    /**
     * URL prefix the service puts in front of stored relative image paths.
     */
    private static final String PREFIX = "http://127.0.0.1:8080/images/";
    private static final byte[] IMG = "png-bytes".getBytes();
    /**
     * A data URI wrapping IMG, accepted by both base64 image endpoints.
     */
    private static final String PNG = "data:image/png;base64," + Base64.getEncoder().encodeToString(IMG);
    /**
     * Reply given for an unknown member or a token that does not verify.
     */
    private static final String BAD = "用户不存在或token已失效";
    /**
     * Base-36 nano time per test instance, appended to nicknames and passwords so that
     * asynchronous checks match only this run.
     */
    private final String run = Long.toString(System.nanoTime(), 36);

    @Autowired
    private SMSService smsService;
    @Autowired
    private MemberRedisUtil memberRedisUtil;
    @Autowired
    private ConfigurableEnvironment env;

    private JSONObject call(String path, Object... kv) throws Exception {
        return send(post("/api/userinfo/" + path), kv);
    }

    /**
     * kv alternates name, value, name, value; an odd count fails on the missing value. Values pass
     * through String.valueOf, so ids and numbers can be given directly.
     */
    private JSONObject send(MockHttpServletRequestBuilder b, Object... kv) throws Exception {
        b.param("tenantid", TENANT);
        for (int i = 0; i < kv.length; i += 2) {
            b.param((String) kv[i], String.valueOf(kv[i + 1]));
        }
        // The body is read as UTF-8 so that Chinese descriptions compare correctly.
        return JSON.parseObject(mvc.perform(b).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    private Map<String, Object> row(Long uid) {
        return jdbc.queryForMap("select * from member_member where id = ?", uid);
    }

    /**
     * Fetches the member's document from index member_<tenant>; any failure, including a missing
     * document, yields an empty object so that await can keep polling.
     */
    private JSONObject es(Long uid) {
        try {
            String body = EntityUtils.toString(restClient.performRequest(new Request("GET", "/member_" + TENANT + "/_doc/" + uid)).getEntity());
            return JSON.parseObject(body).getJSONObject("_source");
        } catch (Exception notThere) {
            return new JSONObject();
        }
    }

    private JSONObject lastSms(String mobile) throws Exception {
        List<JSONObject> sent = smsSent(mobile);
        return sent.get(sent.size() - 1);
    }

    /**
     * Sends a real verification code through SMSService and reads it back from the captured
     * message params.
     */
    private String code(String mobile) throws Exception {
        smsService.sendVerifCode(mobile, SMSConstant.PHONE.getState(), TENANT, "tpl");
        return JSON.parseObject(lastSms(mobile).getString("params")).getString("code");
    }

    /**
     * After a password or mobile change the member must have no token rows and no Redis token set.
     */
    private void assertNoTokens(Long uid) {
        assertEquals(0, jdbc.queryForObject("select count(*) from login_token where user_id = ?", Integer.class, uid));
        assertFalse(redis.hasKey(TENANT + "_allUserToken_" + uid));
    }

    private static String md5(String s) {
        // Hex MD5, the form in which passwords are stored.
        return DigestUtils.md5DigestAsHex(s.getBytes());
    }

    @Test
    void backgroundImageFromFileAndBase64() throws Exception {
        Long uid = member("13400004001", "bg");
        String token = token(uid);
        // Multipart upload under field background; the reply URL is the prefix plus the stored
        // relative path, and the file holds the uploaded bytes.
        JSONObject r = send(multipart("/api/userinfo/backgroundImage").file(new MockMultipartFile("background", "a.png", "image/png", IMG)), "uid", uid, "token", token);
        String path = (String) row(uid).get("background_image");
        assertEquals(PREFIX + path, r.getJSONObject("data").getString("backgroundUrl"), r.toString());
        assertArrayEquals(IMG, Files.readAllBytes(Path.of(DIR, path)));
        // An html upload is refused and the stored path stays the same.
        r = send(multipart("/api/userinfo/backgroundImage").file(new MockMultipartFile("background", "a.html", "text/html", IMG)), "uid", uid, "token", token);
        assertEquals("图片格式不正确，只能为png，jpg，jpeg", r.getString("description"));
        assertEquals(path, row(uid).get("background_image"));

        // The same endpoint also accepts base64img instead of a file, while a gif data URI is
        // refused.
        r = call("backgroundImage", "uid", uid, "token", token, "base64img", PNG);
        path = (String) row(uid).get("background_image");
        assertEquals(PREFIX + path, r.getJSONObject("data").getString("backgroundUrl"), r.toString());
        assertArrayEquals(IMG, Files.readAllBytes(Path.of(DIR, path)));
        assertEquals("图片格式不正确，只能为png，jpg，jpeg", call("backgroundImage", "uid", uid, "token", token, "base64img", "data:image/gif;base64,R0lG").getString("description"));
    }

    @Test
    void tokenCallsRefuseWrongTokenAndBlackListedMember() throws Exception {
        Long uid = member("13400004011", "tk");
        // The first pass uses a wrong token; the second uses a valid one after the member was
        // blacklisted at the end of pass one, and each endpoint must give the matching refusal.
        String[] tokens = {"wrong", token(uid)}, replies = {BAD, "该用户已经被拉黑，请查证后操作"};
        for (int i = 0; i < 2; i++) {
            for (String c : List.of("backgroundImage", "editPassword", "areainfo", "phoneNumber")) {
                // Every parameter any of the four endpoints needs is sent, so the refusal comes
                // from the token check and not from a missing field.
                assertEquals(replies[i], call(c, "uid", uid, "token", tokens[i], "password", "oldpass", "newpassword", "newpass1", "repassword", "newpass1",
                        "newNumber", "13400004012", "verify", "1", "base64img", PNG, "mergerName", "x").getString("description"), c);
            }
            jdbc.update("update member_member set status = 2 where id = ?", uid);
        }
        // Nothing changed: the password is still the hash of oldpass, the mobile is the same, and
        // no image or area was stored.
        assertEquals(Arrays.asList(md5("oldpass"), "13400004011", null, null), Arrays.asList(row(uid).get("password"),
                row(uid).get("mobile"), row(uid).get("background_image"), row(uid).get("merger_name")));
    }

    @Test
    void updateUserInfoReachesDbCacheEsAndKafka() throws Exception {
        Long uid = member("13400004021", "old");
        jdbc.update("insert into member_member_integral(member_id, rank_level) values (?, 1)", uid);
        String nick = "nick" + run;
        // updateUserInfoByUid is called without a token.
        JSONObject r = call("updateUserInfoByUid", "uid", uid, "sex", 2, "nickname", nick, "realName", "Real", "email", "e@x.cn",
                "avatarURL", "a/b.png", "mobile", "13400004022", "intro", "hi", "userType", 3, "authorInfo", "au", "userCertificationLevel", 2);
        JSONObject d = r.getJSONObject("data");
        // avatar comes back with the prefix, while the row keeps the relative path.
        assertEquals(Arrays.asList("0000", nick, PREFIX + "a/b.png", 2), Arrays.asList(r.getString("code"), d.getString("nickname"),
                d.getString("avatar"), d.getInteger("sex")), r.toString());
        // A six-character invitation code is generated during the update and stored on the row.
        String inv = d.getString("invitationCode");
        assertEquals(6, inv.length());
        Map<String, Object> m = row(uid);
        assertEquals(Arrays.asList(2, nick, "Real", "e@x.cn", "a/b.png", "13400004022", "hi", 3, "au", 2, inv),
                Arrays.asList(m.get("sex"), m.get("nickname"), m.get("realname"), m.get("email"), m.get("avatar"), m.get("mobile"),
                        m.get("intro"), m.get("user_type"), m.get("author_info"), m.get("user_certification_level"), m.get("invitation_code")));
        assertEquals(nick, memberRedisUtil.getMemberModel(TENANT, uid).getNickname());
        // The index and Kafka receive the change asynchronously; the Kafka message is picked by
        // tenant and this run's nickname.
        await(() -> nick.equals(es(uid).getString("nickname")));
        JSONObject k = kafkaMessage("member_update", j -> TENANT.equals(j.getString("tenantId")) && nick.equals(j.getString("nickName")));
        assertEquals(Arrays.asList(uid, "13400004022", "e@x.cn"), Arrays.asList(k.getLong("memberId"), k.getString("mobile"), k.getString("email")));
    }

    @Test
    void updateUserInfoRefusesTakenMobileBadNicknameAndSex() throws Exception {
        Long other = member("13400004031", "other");
        Long uid = member("13400004032", "me");
        // An update with only intro gets the other member into the index, which the taken-mobile
        // check below relies on.
        call("updateUserInfoByUid", "uid", other, "intro", "x");
        await(() -> "13400004031".equals(es(other).getString("mobile")));
        // Code 0003 means the mobile already belongs to another member.
        assertEquals("0003", call("updateUserInfoByUid", "uid", uid, "mobile", "13400004031").getString("code"));
        assertEquals("昵称不合规，请修改昵称", call("updateUserInfoByUid", "uid", uid, "nickname", "a badword").getString("description"));
        jdbc.update("insert into member_setting(code) values (?)", "{\"sensitivityUrl\":\"http://127.0.0.1:18082\"}");
        // After a tenant-set sensitivity URL is stored, a different listed word is refused as
        // well.
        assertEquals("昵称不合规，请修改昵称", call("updateUserInfoByUid", "uid", uid, "nickname", "敏感词").getString("description"));
        assertEquals("性别参数值错误！", call("updateUserInfoByUid", "uid", uid, "sex", 3).getString("description"));
        // None of the refused updates changed mobile, nickname or sex.
        assertEquals(Arrays.asList("13400004032", "me", null), Arrays.asList(row(uid).get("mobile"), row(uid).get("nickname"), row(uid).get("sex")));
    }

    @Test
    void verifyFlagPutsNicknameAndAvatarInSpareFields() throws Exception {
        String nick = "me" + run;
        Long uid = member("13400004041", nick);
        jdbc.update("update member_member set user_type = 3, author_info = 'au' where id = ?", uid);
        // With member_verifyFlag true, nickname and avatar changes wait for review: they go to
        // spare_nick_name and spare_avatar while nickname and avatar keep their old values.
        env.getPropertySources().addFirst(new MapPropertySource("verify", Map.of("member_verifyFlag", "true")));
        try {
            assertEquals("修改成功,审核中...", call("updateUserInfoByUid", "uid", uid, "nickname", "new", "avatarURL", "http://x/a.png").getString("description"));
        } finally {
            env.getPropertySources().remove("verify");
        }
        Map<String, Object> m = row(uid);
        assertEquals(Arrays.asList(nick, null, "new", "http://x/a.png", 3, "au"), Arrays.asList(m.get("nickname"), m.get("avatar"),
                m.get("spare_nick_name"), m.get("spare_avatar"), m.get("user_type"), m.get("author_info")));
        // The update message still goes out, carrying the current nickname.
        assertEquals(uid, kafkaMessage("member_update", j -> nick.equals(j.getString("nickName"))).getLong("memberId"));
    }

    @Test
    void editPasswordChecksPasswordsAndDropsTokens() throws Exception {
        Long uid = member("13400004051", "ep");
        String token = token(uid);
        // Each row is old password, new, repeat and expected code: a wrong old password gives
        // 0003, a five-digit new one 0001, and a mismatched repeat 0002.
        String[][] bad = {{"wrong", "newpass1", "newpass1", "0003"}, {"oldpass", "12345", "12345", "0001"}, {"oldpass", "newpass1", "newpass2", "0002"}};
        for (String[] b : bad) {
            assertEquals(b[3], call("editPassword", "uid", uid, "token", token, "password", b[0], "newpassword", b[1], "repassword", b[2]).getString("code"));
        }
        assertEquals(md5("oldpass"), row(uid).get("password"));
        assertEquals("0000", call("editPassword", "uid", uid, "token", token, "password", "oldpass", "newpassword", "newpass1", "repassword", "newpass1").getString("code"));
        assertEquals(md5("newpass1"), row(uid).get("password"));
        // A successful change drops every token, so the old token is refused afterwards.
        assertNoTokens(uid);
        assertEquals(BAD, call("editPassword", "uid", uid, "token", token, "password", "newpass1", "newpassword", "newpass2", "repassword", "newpass2").getString("description"));
        jdbc.update("update member_member set password = null where id = ?", uid);
        // With no stored password the endpoint returns 0004, here using a freshly issued token.
        assertEquals("0004", call("editPassword", "uid", uid, "token", token(uid), "password", "x", "newpassword", "newpass2", "repassword", "newpass2").getString("code"));
    }

    @Test
    void resetPasswordSavesNotifiesAndSyncsEs() throws Exception {
        String mobile = "13400004061";
        Long uid = member(mobile, "rp");
        token(uid);
        // resetPassword takes no token, but it still checks the new password and its repeat.
        assertEquals("密码不符要求", call("resetPassword", "uid", uid, "newpassword", "12345", "repassword", "12345").getString("description"));
        assertEquals("两次输入密码错误", call("resetPassword", "uid", uid, "newpassword", "newpass1", "repassword", "newpass2").getString("description"));
        String pw = "reset" + run;
        assertEquals("0000", call("resetPassword", "uid", uid, "newpassword", pw, "repassword", pw).getString("code"));
        assertEquals(md5(pw), row(uid).get("password"));
        // The member is told of the change by SMS to the registered mobile.
        assertEquals("您的密码已经修改", lastSms(mobile).getString("text"));
        assertNoTokens(uid);
        await(() -> md5(pw).equals(es(uid).getString("password")));
        jdbc.update("update member_member set status = 2 where id = ?", uid);
        // A blacklisted member cannot reset the password.
        assertEquals("该用户已经被拉黑，请确认！", call("resetPassword", "uid", uid, "newpassword", "newpass1", "repassword", "newpass1").getString("description"));
    }

    @Test
    void getPhoneNumbersReadsEs() throws Exception {
        Long a = member("13400004071", "a");
        Long b = member("13400004072", "b");
        // Touching each member gets it indexed, and getPhoneNumbers reads mobiles from the index;
        // the reply is expected in the order of userIds.
        call("updateUserInfoByUid", "uid", a, "intro", "x");
        call("updateUserInfoByUid", "uid", b, "intro", "x");
        await(() -> "13400004071".equals(es(a).getString("mobile")) && "13400004072".equals(es(b).getString("mobile")));
        List<JSONObject> d = call("getPhoneNumbers", "userIds", a + "," + b).getJSONArray("data").toJavaList(JSONObject.class);
        assertEquals(List.of(a + ":13400004071", b + ":13400004072"), d.stream().map(j -> j.getLong("userId") + ":" + j.getString("mobile")).toList());
    }

    @Test
    void areainfoSavesAndEchoes() throws Exception {
        Long uid = member("13400004081", "ar");
        JSONObject r = call("areainfo", "uid", uid, "token", token(uid), "areaId", 110101, "areaCityId", 110100, "areaProvinceId", 110000, "mergerName", "北京,东城区");
        assertEquals("地址修改成功", r.getString("description"));
        // data echoes the four values exactly as given.
        assertEquals(Map.of("areaId", 110101, "areaCityId", 110100, "areaProvinceId", 110000, "mergerName", "北京,东城区"), r.getJSONObject("data"));
        Map<String, Object> m = row(uid);
        // The ids are stored as longs next to the merged name.
        assertEquals(Arrays.asList(110101L, 110100L, 110000L, "北京,东城区"), Arrays.asList(m.get("area_id"), m.get("area_city_id"), m.get("area_province_id"), m.get("merger_name")));
        await(() -> "北京,东城区".equals(es(uid).getString("mergerName")));
    }

    @Test
    void doBase64ImageSavesPngAndRefusesOtherTypes() throws Exception {
        // doBase64Image needs no member; relatioveUrl holds the stored relative path and
        // prefevtUrl the prefixed URL.
        JSONObject d = call("doBase64Image", "avatar", PNG).getJSONObject("data");
        String rel = d.getString("relatioveUrl");
        assertEquals(PREFIX + rel, d.getString("prefevtUrl"));
        assertArrayEquals(IMG, Files.readAllBytes(Path.of(DIR, rel)));
        assertEquals("图片格式不正确，只能为png，jpg，jpeg", call("doBase64Image", "avatar", "data:image/gif;base64,R0lG").getString("description"));
    }

    @Test
    void phoneNumberChangesMobileAfterCode() throws Exception {
        String old = "13400004091", neu = "13400004092", taken = "13400004093", nick = "ph" + run;
        Long uid = member(old, nick);
        member(taken, "tk");
        String token = token(uid);
        // a[7] is the verify value, replaced by a real code before the successful call.
        Object[] a = {"uid", uid, "token", token, "newNumber", neu, "verify", "x"};
        assertEquals("验证码错误或已过期", call("phoneNumber", a).getString("description"));
        // Each refusal below comes with a valid code, so the specific check is not masked by the
        // code check; a ten-digit number is refused as a bad format.
        assertEquals("非法的手机号码格式", call("phoneNumber", "uid", uid, "token", token, "newNumber", "1340000409", "verify", code("1340000409")).getString("description"));
        assertEquals("手机号码无改变", call("phoneNumber", "uid", uid, "token", token, "newNumber", old, "verify", code(old)).getString("description"));
        assertEquals("手机号码已存在", call("phoneNumber", "uid", uid, "token", token, "newNumber", taken, "verify", code(taken)).getString("description"));
        a[7] = code(neu);
        assertEquals("0000", call("phoneNumber", a).getString("code"));
        assertEquals(neu, row(uid).get("mobile"));
        // The notice about the change goes to the old number.
        assertEquals("您绑定的手机号码已修改为：" + neu, lastSms(old).getString("text"));
        assertNoTokens(uid);
        await(() -> neu.equals(es(uid).getString("mobile")));
        assertEquals(uid, kafkaMessage("member_update", j -> nick.equals(j.getString("nickName")) && neu.equals(j.getString("mobile"))).getLong("memberId"));
    }
}
