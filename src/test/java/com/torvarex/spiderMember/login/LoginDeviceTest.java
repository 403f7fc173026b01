/*
 * Exercises the login-device service and the new-device verification service against the database,
 * Redis and message capture provided by the shared base test. Each test registers its own member,
 * builds unsaved LoginDevice entities with the static dev factory, calls the services and then
 * reads the login_device table directly through rows to see what was really persisted. The first
 * tests cover recording, existence checks, removal, refreshing, ordering and merging of duplicate
 * rows. The later tests walk the QR-code, SMS-code and manual-appeal flows from request through to
 * the stored device or complaint row.
 */
package com.torvarex.spiderMember.login;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torvarex.spiderMember.BaseTest;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.dto.ApplyNewLoginDeviceDto;
import com.torvarex.spiderMember.member.dto.LoginDeviceDto;
import com.torvarex.spiderMember.member.entity.LoginDevice;
import com.torvarex.spiderMember.member.service.LoginDeviceChangeVerifyService;
import com.torvarex.spiderMember.member.service.LoginDeviceService;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class LoginDeviceTest extends BaseTest {
    @Autowired
    LoginDeviceService devices;
    @Autowired
    LoginDeviceChangeVerifyService verify;

    /**
     * Builds an unsaved device for a member; an activeMs of 0 leaves latestActiveDate null instead
     * of the epoch, so tests pass 0 whenever the activity time does not matter.
     */
    static LoginDevice dev(Long uid, String id, String name, long activeMs) {
        LoginDevice d = new LoginDevice();
        d.setMemberId(uid);
        d.setDeviceId(id);
        d.setDeviceName(name);
        d.setLatestActiveDate(activeMs == 0 ? null : new Date(activeMs));
        return d;
    }

    /**
     * Reads all stored devices of one member straight from the table, ordered by id so that index
     * 0 is the earliest inserted row; going past the service lets assertions see exactly what was
     * written.
     */
    List<Map<String, Object>> rows(Long uid) {
        return jdbc.queryForList("select * from login_device where member_id=? order by id", uid);
    }

    @Test
    void recordsDeviceOnceAndCreateAlwaysInserts() {
        Long uid = member("13600000001", "dev1");
        devices.createIfNotExists(dev(uid, "d1", null, 0));
        // Repeating an existing device id adds no row but carries the new name into the stored
        // one, as the name assertion below shows.
        devices.createIfNotExists(dev(uid, "d1", "iPhone", 0));
        // A device id made only of whitespace is expected to be skipped, so it never becomes a
        // second row.
        devices.createIfNotExists(dev(uid, " ", "blank", 0));
        assertEquals(1, rows(uid).size());
        assertEquals("iPhone", rows(uid).get(0).get("device_name"));
        // login_date is filled in by the service even though dev never sets it.
        assertNotNull(rows(uid).get(0).get("login_date"));
        // create does no existence check, so two identical calls add two rows: one earlier row
        // plus these two gives three.
        devices.create(dev(uid, "d2", "pad", 0));
        devices.create(dev(uid, "d2", "pad", 0));
        assertEquals(3, rows(uid).size());
    }

    @Test
    void checksKnownDevice() {
        Long uid = member("13600000002", "dev2");
        // onlyCheckIfExists is a plain lookup and says false for an unknown device, while
        // checkIfExists says true as long as the member has no devices at all.
        assertFalse(devices.onlyCheckIfExists(dev(uid, "d1", null, 0)));
        assertTrue(devices.checkIfExists(dev(uid, "d1", null, 0)));
        devices.create(dev(uid, "d1", "a", 0));
        assertTrue(devices.onlyCheckIfExists(dev(uid, "d1", null, 0)));
        assertTrue(devices.checkIfExists(dev(uid, "d1", null, 0)));
        // Once a device is recorded, checkIfExists turns strict and reports false for an unknown
        // id such as d9.
        assertFalse(devices.checkIfExists(dev(uid, "d9", null, 0)));
        // The lookup is scoped by member, so the same device id under uid + 1 is not found.
        assertFalse(devices.onlyCheckIfExists(dev(uid + 1, "d1", null, 0)));
    }

    @Test
    void removesSomeOrAllDevices() {
        Long uid = member("13600000003", "dev3");
        Long other = member("13600000004", "dev4");
        for (String id : new String[]{"a", "b", "c"}) {
            devices.create(dev(uid, id, id, 0));
        }
        // The other member owns a device with the same id a, which shows that removal is scoped by
        // member.
        devices.create(dev(other, "a", "a", 0));
        devices.removeDevices(uid, List.of("a", "b"));
        // An empty id list removes nothing rather than everything, so c is still there afterwards.
        devices.removeDevices(uid, List.of());
        assertEquals("c", rows(uid).get(0).get("device_id"));
        assertEquals(1, rows(uid).size());
        devices.removeAllDevices(uid);
        assertTrue(rows(uid).isEmpty());
        // removeAllDevices leaves the other member's row untouched.
        assertEquals(1, rows(other).size());
    }

    @Test
    void refreshesActiveDateAndName() {
        Long uid = member("13600000005", "dev5");
        // Starts from an old fixed activity time so that a refreshed value is clearly different.
        devices.create(dev(uid, "d1", "old", 1_000_000_000_000L));
        devices.refreshActiveDate(uid, "d1");
        Date active = (Date) rows(uid).get(0).get("latest_active_date");
        // refreshActiveDate must set the date to about now; the one-minute window allows for delay
        // between the call and the check.
        assertTrue(active.getTime() > System.currentTimeMillis() - 60_000);
        // An empty name does not overwrite the stored one, so the name stays old; a non-empty name
        // replaces it.
        devices.updateBymemberIdAndDeviceId(dev(uid, "d1", "", 0));
        assertEquals("old", rows(uid).get(0).get("device_name"));
        devices.updateBymemberIdAndDeviceId(dev(uid, "d1", "new", 0));
        assertEquals("new", rows(uid).get(0).get("device_name"));
    }

    @Test
    void listsNewestFirstAndGivesLatest() {
        Long uid = member("13600000006", "dev6");
        // With no devices the latest-device lookup gives an empty result.
        assertTrue(devices.getLatestLoginDevice(uid).isEmpty());
        // Devices are inserted out of time order, so the listing must sort by latestActiveDate
        // descending: 3e12 > 2e12 > 1e12 ms gives new, mid, old.
        devices.create(dev(uid, "mid", "m", 2_000_000_000_000L));
        devices.create(dev(uid, "new", "n", 3_000_000_000_000L));
        devices.create(dev(uid, "old", "o", 1_000_000_000_000L));
        assertEquals(List.of("new", "mid", "old"), devices.listMemberDevices(uid).stream().map(LoginDevice::getDeviceId).toList());
        assertEquals("new", devices.getLatestLoginDevice(uid).get().getDeviceId());
    }

    @Test
    void shardKeepsOneRowPerMemberAndDevice() {
        Long uid = member("13600000007", "dev7");
        // Two rows share the same member and device, a third is another device and a fourth is the
        // same device id under another member, four rows in all.
        devices.create(dev(uid, "d1", "older", 1_000_000_000_000L));
        devices.create(dev(uid, "d1", "newer", 2_000_000_000_000L));
        devices.create(dev(uid, "d2", "x", 0));
        devices.create(dev(uid + 1, "d1", "y", 0));
        // shardExistsData is expected to return 4 here; afterwards the duplicate (uid, d1) pair is
        // merged into one row, leaving three, and the kept row is the one named newer, with the
        // later activity date.
        assertEquals(4, devices.shardExistsData());
        // This count covers the whole table, so it holds only while no other rows are present.
        assertEquals(3, jdbc.queryForObject("select count(*) from login_device", Integer.class));
        assertEquals(1, jdbc.queryForObject("select count(*) from login_device where device_name='newer'", Integer.class));
    }

    @Test
    void qrCodeVerifiesNewDevice() throws Exception {
        Long uid = member("13600000010", "qr");
        // Asking for a code for a device that is not yet recorded succeeds, and data holds the QR
        // image as Base64 text.
        ResultDTO qr = verify.getLoginVerifyQRCode(dev(uid, "d1", "phone", 0));
        assertTrue(qr.isSuccess(), qr.getDescription());
        // Decodes the Base64 text into an image and reads it with ZXing to get the embedded URL,
        // which must end with the member id.
        var image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode((String) qr.getData())));
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
        assertEquals("http://127.0.0.1:8080/app/download?channel=member&loginVerify=true&memberId=" + uid, url);
        // The pending request lives in Redis under LOGIN_DEVICE_ plus the member id with a
        // 300-second expiry; the lower bound of 290 leaves a few seconds for the test to run.
        Long ttl = redis.getExpire("LOGIN_DEVICE_" + uid);
        assertTrue(ttl > 290 && ttl <= 300);
        // State 0 is what a fresh request reports before any answer.
        assertEquals(0, verify.getLoginVerifyQRCodeIsPassed(uid).getData());
        // A state outside the accepted values, 7 here, is refused.
        assertFalse(verify.passLoginVerifyByQRCode(uid, 7).isSuccess());
        // State 2 is stored and can be polled, but it does not record the device.
        assertTrue(verify.passLoginVerifyByQRCode(uid, 2).isSuccess());
        assertEquals(2, verify.getLoginVerifyQRCodeIsPassed(uid).getData());
        assertTrue(rows(uid).isEmpty());
        // State 1 records the pending device with its name and removes the Redis key, so passing 1
        // again fails because nothing is pending.
        assertTrue(verify.passLoginVerifyByQRCode(uid, 1).isSuccess());
        assertEquals(1, verify.getLoginVerifyQRCodeIsPassed(uid).getData());
        assertEquals("phone", rows(uid).get(0).get("device_name"));
        assertFalse(redis.hasKey("LOGIN_DEVICE_" + uid));
        assertFalse(verify.passLoginVerifyByQRCode(uid, 1).isSuccess());
        // A recorded device can no longer get a code, and a member with no pending request cannot
        // be polled.
        assertFalse(verify.getLoginVerifyQRCode(dev(uid, "d1", "phone", 0)).isSuccess());
        assertFalse(verify.getLoginVerifyQRCodeIsPassed(uid + 1).isSuccess());
    }

    @Test
    void smsCodeVerifiesNewDevice() throws Exception {
        String mobile = "13600000011";
        Long uid = member(mobile, "sms");
        LoginDeviceDto dto = new LoginDeviceDto();
        dto.setMobile(mobile);
        dto.setMemberId(uid);
        dto.setDeviceId("d1");
        dto.setDeviceName("phone");
        // Counting earlier messages first lets the assertions ignore anything already sent to this
        // mobile.
        int before = smsSent(mobile).size();
        assertTrue(verify.sendLoginVerifyMessage(dto).isSuccess());
        List<com.alibaba.fastjson.JSONObject> sent = smsSent(mobile);
        assertEquals(before + 1, sent.size());
        assertEquals("SMS_LOGIN_DEVICE", sent.get(before).getString("templateId"));
        // The code is read from the template params of the captured message, and wrong is picked
        // so it always differs from it.
        String code = JSON.parseObject(sent.get(before).getString("params")).getString("code");
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertFalse(verify.checkLoginVerifyMessage(mobile, wrong, uid).isSuccess());
        // Copies the dto through JSON so that changes to the copy leave the original intact.
        LoginDeviceDto foreign = JSON.parseObject(JSON.toJSONString(dto), LoginDeviceDto.class);
        // The copy pairs the first member's id with a mobile that no member has yet, and the send
        // is refused.
        foreign.setMobile("13600000014");
        assertFalse(verify.sendLoginVerifyMessage(foreign).isSuccess());
        // Once that mobile belongs to a newly registered member whose id is set on the copy, the
        // send succeeds.
        foreign.setMemberId(member("13600000014", "sms2"));
        assertTrue(verify.sendLoginVerifyMessage(foreign).isSuccess());
        List<com.alibaba.fastjson.JSONObject> other = smsSent("13600000014");
        String otherCode = JSON.parseObject(other.get(other.size() - 1).getString("params")).getString("code");
        // A valid code for another mobile cannot confirm a device for this member.
        assertFalse(verify.checkLoginVerifyMessage("13600000014", otherCode, uid).isSuccess());
        // None of the failed checks recorded the device.
        assertTrue(rows(uid).isEmpty());
        ResultDTO ok = verify.checkLoginVerifyMessage(mobile, code, uid);
        assertTrue(ok.isSuccess(), ok.getDescription());
        assertEquals("phone", rows(uid).get(0).get("device_name"));
        // With the device recorded, a new send is refused and no further message goes out, so the
        // count stays at before + 1.
        assertFalse(verify.sendLoginVerifyMessage(dto).isSuccess());
        assertEquals(before + 1, smsSent(mobile).size());
    }

    @Test
    void manualAppealStoresComplaintAndNotifiesBackOffice() {
        // A unique nickname lets the Kafka search pick this test's notice out of messages from
        // other runs.
        String nick = "appeal" + System.nanoTime();
        Long uid = member("13600000012", nick);
        ApplyNewLoginDeviceDto dto = new ApplyNewLoginDeviceDto();
        dto.setMemberId(uid);
        dto.setDeviceId("d1");
        dto.setDeviceName("phone");
        dto.setContactNumber("13600000013");
        dto.setTrueName("张三");
        dto.setEmail("a@b.c");
        ResultDTO r = verify.manualAppealForNewLoginDevice(dto);
        assertTrue(r.isSuccess(), r.getDescription());
        // The complaint row has type 3 and state 0, the member's own mobile next to the contact
        // number from the dto, and the device stored as JSON.
        Map<String, Object> row = jdbc.queryForMap("select * from member_complain where member_id=?", uid);
        assertEquals(3, row.get("complain_type"));
        assertEquals(0, row.get("state"));
        assertEquals("13600000012", row.get("mobile"));
        assertEquals("13600000013", row.get("contact_number"));
        assertEquals("张三", row.get("true_name"));
        assertEquals("d1", JSON.parseObject((String) row.get("login_device")).getString("deviceId"));
        // The back-office notice is found on the member_message topic by its content containing
        // the nickname, and it must have type cmc.
        assertEquals("cmc", kafkaMessage("member_message", m -> String.valueOf(m.get("content")).contains(nick)).getString("type"));
        // After the device is recorded, a repeat appeal is refused and writes no second complaint;
        // the table-wide count checks this.
        devices.create(dev(uid, "d1", "phone", 0));
        assertFalse(verify.manualAppealForNewLoginDevice(dto).isSuccess());
        assertEquals(1, jdbc.queryForObject("select count(*) from member_complain", Integer.class));
    }
}
