package com.torvarex.spiderMember.complain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.BaseTest;
import com.torvarex.spiderMember.common.interceptor.UserSession;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.common.vo.PageResult;
import com.torvarex.spiderMember.convert.BeansConvert;
import com.torvarex.spiderMember.elasticearch.service.ESServiceAsync;
import com.torvarex.spiderMember.member.entity.MemberComplain;
import com.torvarex.spiderMember.member.entity.MemberComplainModel;
import com.torvarex.spiderMember.member.service.MemberComplainService;
import com.torvarex.spiderMember.member.service.MemberMemberService;
import com.torvarex.spiderMember.member.vo.MemberComplainDeviceVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.elasticsearch.client.Request;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MemberComplainServiceTest extends BaseTest {
    private static final long EXPIRE = 4102444800000L;
    @Autowired
    private MemberComplainService service;
    @Autowired
    private MemberMemberService memberService;
    @Autowired
    private ESServiceAsync esAsync;

    /** A member banned (type 1) or silenced (type 2), with its member_black row. */
    private Long restricted(String mobile, String nick, int type) {
        Long id = member(mobile, nick);
        jdbc.update(type == 1 ? "update member_member set status=2 where id=?" : "update member_member set silence_flag=1 where id=?", id);
        jdbc.update("insert into member_black(member_id, black_type, reason, expiretime) values (?,?,?,?)", id, type, "r" + type, EXPIRE);
        return id;
    }

    private void toEs(Long id) throws Exception {
        esAsync.memberUpdatetoESASync(BeansConvert.INSTANCE.memberToModel(memberService.getById(id)), TENANT);
        await(() -> {
            try {
                return restClient.performRequest(new Request("HEAD", "/member_" + TENANT + "/_doc/" + id)).getStatusLine().getStatusCode() == 200;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private Long complaint(Long memberId, String mobile, int type, String contact, String device) {
        jdbc.update("insert into member_complain(member_id, mobile, complain_type, state, complain_time, contact_number, login_device) values (?,?,?,0,?,?,?)",
                memberId, mobile, type, new Date(), contact, device);
        return jdbc.queryForObject("select max(id) from member_complain", Long.class);
    }

    /** Waits for a new SMS to the mobile beyond the given count and returns it. */
    private JSONObject newSms(String mobile, int before) throws Exception {
        await(() -> {
            try {
                return smsSent(mobile).size() > before;
            } catch (Exception e) {
                return false;
            }
        });
        return smsSent(mobile).get(before);
    }

    private String complaintRow(Long id) {
        return jdbc.queryForObject("select concat_ws('|', state, handle_id_method, handle_name, handle_content) from member_complain where id=?", String.class, id);
    }

    @Test
    void banComplaintByMobileIsFiledOnceADayAndNotifiesBackOffice() throws Exception {
        String nick = "n" + System.nanoTime();
        Long id = restricted("13500000001", nick, 1);
        toEs(id);

        assertEquals("0000", service.memberComplain("13500000001", null, null, 1, TENANT, "c1").getCode());
        assertEquals(id, jdbc.queryForObject("select member_id from member_complain where mobile='13500000001' and complain_type=1 and state=0", Long.class));
        JSONObject notice = kafkaMessage("member_message", m -> String.valueOf(m.getString("content")).contains(nick));
        assertEquals("cmc", notice.getString("type"));
        assertEquals("会员申诉", notice.getString("title"));

        jdbc.update("update member_complain set complain_time=?", new Date(System.currentTimeMillis() - 23 * 3600000L));
        ResultDTO again = service.memberComplain("13500000001", null, null, 1, TENANT, "c2");
        assertEquals("0001", again.getCode());
        assertTrue(again.getDescription().startsWith("您已申诉"), again.getDescription());

        jdbc.update("update member_complain set complain_time=?", new Date(System.currentTimeMillis() - 25 * 3600000L));
        assertEquals("0000", service.memberComplain("13500000001", null, null, 1, TENANT, "c3").getCode());
        assertEquals("c3", jdbc.queryForObject("select group_concat(complain_content) from member_complain", String.class));
    }

    @Test
    void complaintIsRefusedWithoutFilterOrRestriction() throws Exception {
        Long id = member("13500000002", "free");
        toEs(id);
        assertEquals("请传入正确的参数", service.memberComplain(null, null, null, 1, TENANT, "c").getDescription());
        assertEquals("该用户未被冻结，无须申诉", service.memberComplain("13500000002", null, null, 1, TENANT, "c").getDescription());
        assertEquals("该用户未被禁言，无须申诉", service.memberComplain(null, null, id, 2, TENANT, "c").getDescription());
        assertEquals("该用户不存在", service.memberComplain("13500000099", null, null, 1, TENANT, "c").getDescription());
        assertEquals(0, jdbc.queryForObject("select count(*) from member_complain", Integer.class));
    }

    @Test
    void complaintFindsMemberByIdAndByOpenid() {
        Long silenced = restricted("13500000003", "quiet", 2);
        Long banned = restricted("13500000004", "ban", 1);
        jdbc.update("insert into member_other(openid, uid) values ('op5', ?)", banned);

        assertEquals("0000", service.memberComplain(null, null, silenced, 2, TENANT, "c").getCode());
        assertEquals("0001", service.memberComplain(null, null, banned, 1, TENANT, "c".repeat(501)).getCode());
        assertEquals("0000", service.memberComplain(null, "op5", null, 1, TENANT, "c").getCode());
        assertEquals(silenced, jdbc.queryForObject("select member_id from member_complain where complain_type=2", Long.class));
        assertEquals("13500000004", jdbc.queryForObject("select mobile from member_complain where openid='op5' and member_id=?", String.class, banned));
        jdbc.update("insert into member_other(openid, uid) values ('op6', ?)", silenced);
        assertEquals("0000", service.memberComplain(null, "op6", null, 2, TENANT, "c").getCode());
    }

    @Test
    void getComplainsReturnsThoseOfFilterAndType() {
        Long id = member("13500000005", "g");
        Long ban = complaint(id, null, 1, null, null);
        complaint(id, null, 2, null, null);
        complaint(member("13500000006", "h"), null, 1, null, null);

        List<?> list = (List<?>) service.getComplains(null, null, id, 1, TENANT).getData();
        assertEquals(1, list.size());
        assertEquals(ban, ((MemberComplain) list.get(0)).getId());
        assertEquals("0001", service.getComplains(null, null, null, 1, TENANT).getCode());
    }

    @Test
    void pageCarriesNicknameMobileAndRestriction() throws Exception {
        Long banned = restricted("13500000007", "banNick", 1);
        Long silenced = restricted("13500000008", "muteNick", 2);
        toEs(banned);
        toEs(silenced);
        jdbc.update("insert into member_black(member_id, black_type, reason, expiretime) values (?,1,'r1',?)", banned, EXPIRE);
        complaint(banned, null, 1, null, null);
        complaint(silenced, null, 2, null, null);

        PageResult<?> page = (PageResult<?>) service.selectListById(new MemberComplainModel(), 1, 10).getData();
        assertEquals(2, page.getTotal());
        for (Object o : page.getList()) {
            MemberComplainModel m = (MemberComplainModel) o;
            boolean ban = m.getMemberId().equals(banned);
            assertEquals(ban ? "banNick" : "muteNick", m.getNickName());
            assertEquals(ban ? "13500000007" : "13500000008", m.getMobile());
            assertEquals(ban ? "r1" : "r2", m.getLimitReason());
            assertEquals(EXPIRE, m.getLimitTime());
        }

        MemberComplainModel filter = new MemberComplainModel();
        filter.setMemberId(silenced);
        page = (PageResult<?>) service.selectListById(filter, 0, 0).getData();
        MemberComplainModel only = (MemberComplainModel) page.getList().get(0);
        assertEquals(1, page.getTotal());
        assertEquals("muteNick", only.getNickName());
        assertEquals("13500000008", only.getMobile());
        jdbc.update("delete from member_member where id=?", silenced);
        assertEquals("0000", service.selectListById(filter, 1, 10).getCode());
    }

    @Test
    void passLiftsRestrictionsRestoresDeviceAndSendsSms() throws Exception {
        Long banned = restricted("13500000009", "b", 1);
        Long silenced = restricted("13500000010", "s", 2);
        Long device = member("13500000011", "d");
        int banSms = smsSent("13500000009").size(), contactSms = smsSent("13500000012").size();
        Long c1 = complaint(banned, "13500000009", 1, null, null);
        Long c2 = complaint(silenced, "13500000010", 2, null, null);
        Long c3 = complaint(device, "13500000011", 3, "13500000012", "{\"memberId\":" + device + ",\"deviceId\":\"dev-new\"}");
        Long c4 = complaint(banned, "13500000009", 1, null, null);
        Long c5 = complaint(device, "13500000011", 3, null, "{\"memberId\":" + device + ",\"deviceId\":\"dev-2\"}");
        UserSession.get().setUserNick("admin5");

        assertEquals("0000", service.passComplain(List.of(c1, c2, c3, c4, c5)).getCode());
        for (Long c : List.of(c1, c2, c3, c4, c5)) {
            assertEquals("1|1|admin5", complaintRow(c));
        }
        assertEquals("1|0", jdbc.queryForObject("select concat(status,'|',(select silence_flag from member_member where id=?)) from member_member where id=?", String.class, silenced, banned));
        assertEquals(0, jdbc.queryForObject("select count(*) from member_black", Integer.class));
        assertEquals(2, jdbc.queryForObject("select count(*) from login_device where member_id=? and device_id in ('dev-new','dev-2')", Integer.class, device));

        JSONObject sms = newSms("13500000009", banSms);
        assertEquals("SMS_COMPLAIN_PASS", sms.getString("templateId"));
        assertEquals("13500000009", JSON.parseObject(sms.getString("params")).getString("phone"));
        assertEquals("13500000011", JSON.parseObject(newSms("13500000012", contactSms).getString("params")).getString("phone"));
    }

    @Test
    void unPassRecordsReasonAndSendsRefusalSms() throws Exception {
        Long banned = restricted("13500000013", "u", 1);
        int before = smsSent("13500000013").size();
        Long c = complaint(banned, "13500000013", 1, null, null);
        UserSession.get().setUserNick("admin5");

        assertEquals("0000", service.unPassComplain(List.of(c), "no").getCode());
        assertEquals("1|2|admin5|no", complaintRow(c));
        assertEquals(2, jdbc.queryForObject("select status from member_member where id=?", Integer.class, banned));
        JSONObject sms = newSms("13500000013", before);
        assertEquals("SMS_COMPLAIN_UNPASS", sms.getString("templateId"));
        assertEquals(Map.of("phone", "13500000013", "name", "no"), JSON.parseObject(sms.getString("params")));
    }

    @Test
    void deviceDetailShowsMemberAreasAndDevices() {
        Long id = member("13500000014", "dd");
        jdbc.update("update member_member set id_name='Zhang', id_card='ID1', email='e@x', area_id=3, area_city_id=2, area_province_id=1 where id=?", id);
        jdbc.update("insert into member_area(id, name) values (1,'P'),(2,'C'),(3,'A')");
        jdbc.update("insert into login_device(member_id, device_id, latest_active_date) values (?,'old',?),(?,'latest',?)",
                id, new Date(1000000), id, new Date());
        Long c = complaint(id, "13500000014", 3, null, "{\"memberId\":" + id + ",\"deviceId\":\"dev-new\"}");

        MemberComplainDeviceVo vo = (MemberComplainDeviceVo) service.detail(c).getData();
        assertEquals("Zhang|ID1|e@x|A|C|P", String.join("|", vo.getIdName(), vo.getMemberIdCard(), vo.getMemberEmail(),
                vo.getAreaName(), vo.getAreaCityName(), vo.getAreaProvinceName()));
        assertEquals("latest", vo.getLatestLoginDevice().getDeviceId());
        assertEquals("dev-new", vo.getNewLoginDevice().getDeviceId());

        jdbc.update("delete from member_member where id=?", id);
        ResultDTO gone = service.detail(c);
        assertEquals("0011", gone.getCode());
    }
}
