/*
 * Verifies a member's new login device before it is registered through the login device service,
 * by QR scan, by SMS code, or by a manual appeal saved as a complaint. The QR and SMS paths share
 * state only through Redis entries that are keyed by member id and live 300 seconds.
 * getLoginVerifyQRCode must run first to store the pending device and a NEW status.
 * passLoginVerifyByQRCode then sets PASS or UNPASS, which getLoginVerifyQRCodeIsPassed reads,
 * while sendLoginVerifyMessage caches the device that checkLoginVerifyMessage registers. Every
 * public method turns any exception, including Assert failures, into a failed result carrying its
 * message.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.alibaba.fastjson.JSON;
import com.torvarex.spiderMember.common.constant.SMSConstant;
import com.torvarex.spiderMember.common.interceptor.UserSession;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.common.service.SMSService;
import com.torvarex.spiderMember.member.dto.ApplyNewLoginDeviceDto;
import com.torvarex.spiderMember.member.dto.LoginDeviceDto;
import com.torvarex.spiderMember.member.entity.LoginDevice;
import com.torvarex.spiderMember.member.entity.MemberComplain;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.enums.DeviceQRCodeStatusEnum;
import com.torvarex.spiderMember.member.enums.MemberBlackEnum;
import com.torvarex.spiderMember.member.service.LoginDeviceChangeVerifyService;
import com.torvarex.spiderMember.member.service.LoginDeviceService;
import com.torvarex.spiderMember.member.service.MemberComplainService;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;
import com.torvarex.spiderMember.message.enums.MessageTypeEnum;
import com.torvarex.spiderMember.message.enums.TemplateTypeEnum;
import com.torvarex.spiderMember.message.service.AsyncSendMessageService;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.MobileCheckUtil;
import com.torvarex.spiderMember.util.QRCodeUtil;
import com.torvarex.spiderMember.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * 更换登录设备验证服务 Impl
 */
@Service
public class LoginDeviceChangeVerifyServiceImpl implements LoginDeviceChangeVerifyService {

    private static final Logger log = LoggerFactory.getLogger(LoginDeviceChangeVerifyServiceImpl.class);
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    @Autowired
    private LoginDeviceService loginDeviceService;
    @Autowired
    private SMSService smsService;
    @Autowired
    private MemberComplainService complainService;
    @Autowired
    private MemberRedisUtil memberRedisUtil;
    @Autowired
    private AsyncSendMessageService messageService;
    @Autowired
    private QRCodeUtil qrCodeUtil;

    /**
     * Rejects a device that onlyCheckIfExists reports; otherwise it encodes the configured
     * download URL with "&loginVerify=true&memberId=<id>" appended into a base64 QR image, for
     * example ending in "&loginVerify=true&memberId=42" for member 42.
     */
    @Override
    public ResultDTO getLoginVerifyQRCode(LoginDevice device) {
        try {
            Assert.notNull(device.getMemberId(), "会员ID不能为空");
            Assert.hasText(device.getDeviceId(), "设备ID不能为空");
            if (loginDeviceService.onlyCheckIfExists(device)) {
                return ResultDTO.fail("此设备已是常用设备，无须重新验证");
            }
            String appDownloadUrl = InitConfigUtil.getValue("app.download.url");
            Assert.hasText(appDownloadUrl, "未配置APP下载地址");
            String url = String.format("%s&loginVerify=true&memberId=%s", appDownloadUrl, device.getMemberId());
            log.info("QRCode url :{}", url);
            String logoPath = "/static/imges/junhaologo.png";
            String qrBase64 = qrCodeUtil.generateBase64WithLogo(url,logoPath);
            String idKey = getIdKey(device.getMemberId());
            String deviceCacheKey = getDeviceCacheKey(device.getMemberId());
            // Both entries are per member, so a second request overwrites the first and restarts
            // the 300 second window; the value is set and the expiry applied in separate calls.
            redisTemplate.opsForValue().set(idKey, DeviceQRCodeStatusEnum.NEW.getStatus());
            redisTemplate.opsForValue().set(deviceCacheKey, device);
            redisTemplate.expire(idKey, 300, TimeUnit.SECONDS);
            redisTemplate.expire(deviceCacheKey, 300, TimeUnit.SECONDS);
            return ResultDTO.success("生成二维码成功", qrBase64);
        } catch (Exception e) {
            log.error("Get LoginVerifyQRCode error", e);
            return ResultDTO.fail(e.getMessage());
        }
    }

    @Override
    public ResultDTO getLoginVerifyQRCodeIsPassed(Long memberId) {
        try {
            Assert.notNull(memberId, "会员ID不能为空");
            // hasKey can return null, and only an explicit false counts as missing; if the key
            // expires between the check and the read, the call succeeds with a null value.
            if (Boolean.FALSE.equals(redisTemplate.hasKey(getIdKey(memberId)))) {
                return ResultDTO.fail("此用户未获取新设备扫码信息或已过期，请获取登录认证二维码后重试！");
            }
            Object value = redisTemplate.opsForValue().get(getIdKey(memberId));
            return ResultDTO.success(value);
        } catch (Exception e) {
            log.error("Get LoginVerifyQRCodeIsPassed error", e);
            return ResultDTO.fail(e.getMessage());
        }
    }

    @Override
    public ResultDTO passLoginVerifyByQRCode(Long memberId, Integer status) {
        try {
            Assert.notNull(memberId, "会员ID不能为空");
            Assert.notNull(status, "扫码状态不能为空");
            // Both keys must exist: after a PASS the device entry is deleted, so a repeated PASS
            // or UNPASS fails here even while the status can still be read.
            if (Boolean.FALSE.equals(redisTemplate.hasKey(getIdKey(memberId)))) {
                return ResultDTO.fail("二维码已失效，请重新扫码");
            }
            if (Boolean.FALSE.equals(redisTemplate.hasKey(getDeviceCacheKey(memberId)))) {
                return ResultDTO.fail("二维码已失效，请重新扫码");
            }
            if (Objects.equals(DeviceQRCodeStatusEnum.PASS.getStatus(), status)) {
                // Rewriting the status with a fresh 300 second lifetime keeps the outcome
                // available to the polling method after the decision.
                redisTemplate.opsForValue().set(getIdKey(memberId), status, 300, TimeUnit.SECONDS);
                LoginDevice device = (LoginDevice) redisTemplate.opsForValue().get(getDeviceCacheKey(memberId));
                loginDeviceService.createIfNotExists(device);
                // Deleting the pending device right after registering it makes one QR code approve
                // at most one registration.
                redisTemplate.delete(getDeviceCacheKey(memberId));
            } else if (Objects.equals(DeviceQRCodeStatusEnum.UNPASS.getStatus(), status)) {
                // UNPASS only records the status; the pending device stays until it expires.
                redisTemplate.opsForValue().set(getIdKey(memberId), status, 300, TimeUnit.SECONDS);
            } else {
                return ResultDTO.fail("status有误");
            }
            return ResultDTO.success();
        } catch (Exception e) {
            log.error("Get LoginVerifyQRCodeIsPassed error", e);
            return ResultDTO.fail(e.getMessage());
        }
    }

    /**
     * SMS path: the mobile must be well formed and equal to the mobile of the member cached for
     * the session tenant, and the device must not be reported by onlyCheckIfExists.
     */
    @Override
    public ResultDTO sendLoginVerifyMessage(LoginDeviceDto device) {
        try {
            Assert.hasText(device.getMobile(), "手机号不能为空");
            Assert.isTrue(MobileCheckUtil.checkMobilePhone(device.getMobile()), "手机号格式错误");
            Assert.notNull(device.getMemberId(), "会员ID不能为空");
            Assert.hasText(device.getDeviceId(), "设备ID不能为空");
            LoginDevice loginDevice = device.getLoginDevice();
            if (loginDeviceService.onlyCheckIfExists(loginDevice)) {
                return ResultDTO.fail("此设备已是常用设备，无须重新验证");
            }

            String tenantId = UserSession.get().getTenantId();
            MemberModel memberModel = memberRedisUtil.getMemberModel(tenantId, device.getMemberId());
            Assert.isTrue(memberModel != null && device.getMobile().equals(memberModel.getMobile()), "手机号不是该会员绑定的手机号");
            String templateId = InitConfigUtil.getValue("member_login_device");
            Assert.hasText(templateId, "用户新设备登录短信模板ID未配置");
            ResultDTO resultDTO = smsService.sendVerifCode(device.getMobile(), SMSConstant.LOGIN_DEVICE_ADD.getState(), tenantId, templateId);
            // A failed send returns the SMS service's own result and caches nothing, so a later
            // check fails on the missing entry.
            if (!resultDTO.isSuccess()) {
                return resultDTO;
            }
            // The device waits under its own key, apart from the QR keys, for 300 seconds.
            String deviceCacheKey = getMessageDeviceCacheKey(device.getMemberId());
            redisTemplate.opsForValue().set(deviceCacheKey, loginDevice);
            redisTemplate.expire(deviceCacheKey, 300, TimeUnit.SECONDS);
            return ResultDTO.success("发送成功");
        } catch (Exception e) {
            log.error("sendLoginVerifyMessage error", e);
            return ResultDTO.fail(e.getMessage());
        }
    }

    @Override
    public ResultDTO checkLoginVerifyMessage(String mobile, String verifyCode, Long memberId) {
        try {
            Assert.hasText(mobile, "手机号不能为空");
            Assert.hasText(verifyCode, "验证码不能为空");
            Assert.notNull(memberId, "会员ID不能为空");
            String tenantId = UserSession.get().getTenantId();
            MemberModel memberModel = memberRedisUtil.getMemberModel(tenantId, memberId);
            Assert.isTrue(memberModel != null && mobile.equals(memberModel.getMobile()), "手机号不是该会员绑定的手机号");
            ResultDTO resultDTO = smsService.confirmVerifcode(mobile, verifyCode, SMSConstant.LOGIN_DEVICE_ADD.getState(), tenantId);
            // A non-null result from confirmVerifcode is treated as a rejection and returned; null
            // lets the flow continue.
            if (resultDTO != null) {
                return resultDTO;
            }
            Object value = redisTemplate.opsForValue().get(getMessageDeviceCacheKey(memberId));
            // Fails when no code was sent for this member or when the 300 seconds have passed.
            Assert.notNull(value, "缓存过期，请重新验证");
            LoginDevice device = (LoginDevice) value;
            loginDeviceService.createIfNotExists(device);
            // Removing the entry stops the same code from registering the device twice.
            redisTemplate.delete(getMessageDeviceCacheKey(memberId));
            return ResultDTO.success("验证成功");
        } catch (Exception e) {
            log.error("sendLoginVerifyMessage error", e);
            return ResultDTO.fail(e.getMessage());
        }
    }

    @Override
    public ResultDTO manualAppealForNewLoginDevice(ApplyNewLoginDeviceDto applyDto) {
        try {
            Assert.hasText(applyDto.getContactNumber(), "联系电话不能为空");
            Assert.isTrue(MobileCheckUtil.checkMobilePhone(applyDto.getContactNumber()), "联系电话格式错误");
            Assert.notNull(applyDto.getMemberId(), "会员ID不能为空");
            Assert.hasText(applyDto.getDeviceId(), "设备ID不能为空");
            if (StringUtil.isNotEmpty(applyDto.getRemarks())) {
                // Remarks are optional but limited to 200 characters when present: 200 passes and
                // 201 fails.
                Assert.isTrue(applyDto.getRemarks().length() <= 200, "备注信息过长");
            }

            LoginDevice loginDevice = applyDto.getLoginDevice();
            if (loginDeviceService.onlyCheckIfExists(loginDevice)) {
                return ResultDTO.fail("此设备已是常用设备，无须重新验证");
            }

            String tenantId = UserSession.get().getTenantId();
            MemberModel memberModel = memberRedisUtil.getMemberModel(tenantId, applyDto.getMemberId());
            // The complaint stores the member's bound mobile, while the separately validated
            // contact number is kept in its own field.
            Assert.notNull(memberModel, "会员ID未能查询到存在的会员信息");
            MemberComplain memberComplain = new MemberComplain();
            // 类型
            memberComplain.setComplainType(MemberBlackEnum.COMPLAIN_TYPE_DEVICE.getCode());
            // 状态
            memberComplain.setState(MemberBlackEnum.STATE_NO_EXPIRE.getCode());
            // 会员ID
            memberComplain.setMemberId(applyDto.getMemberId());
            // 电话
            memberComplain.setMobile(memberModel.getMobile());
            // 申诉时间
            memberComplain.setComplainTime(new Date());
            // 申诉原因
            memberComplain.setComplainContent("更换设备");
            // 联系电话
            memberComplain.setContactNumber(applyDto.getContactNumber());
            // 真实姓名
            memberComplain.setTrueName(applyDto.getTrueName());
            // 身份证
            memberComplain.setIdCard(applyDto.getIdCard());
            // 区域代码
            memberComplain.setAreaCode(applyDto.getAreaCode());
            // 常用邮箱
            memberComplain.setEmail(applyDto.getEmail());
            // 备注
            memberComplain.setRemarks(applyDto.getRemarks());
            // 登录设备信息
            memberComplain.setLoginDevice(JSON.toJSONString(loginDevice));
            // The complaint is saved before the notice is sent, so if sending the notice throws,
            // the complaint remains saved but the caller still gets a failure.
            complainService.save(memberComplain);

            Map<String, Object> map = new HashMap<>(2);
            map.put("userName", memberModel.getNickname());
            messageService.sendAsyncToBack(MessageTypeEnum.CMC, TemplateTypeEnum.MEMBER_SHENGSU_MESSAGE, map);
            return ResultDTO.success("申诉提交成功");
        } catch (Exception e) {
            log.error("applyManualAppealForNewLoginDevice error", e);
            return ResultDTO.fail(e.getMessage());
        }
    }

    /**
     * Three prefixes keep the QR status, the QR pending device and the SMS pending device apart;
     * for member 42 the keys are "LOGIN_DEVICE_VERIFY_42", "LOGIN_DEVICE_42" and
     * "LOGIN_DEVICE_MSG_42".
     */
    private String getIdKey(Long memberId) {
        return String.format("LOGIN_DEVICE_VERIFY_%s", memberId);
    }

    private String getDeviceCacheKey(Long memberId) {
        return String.format("LOGIN_DEVICE_%s", memberId);
    }

    private String getMessageDeviceCacheKey(Long memberId) {
        return String.format("LOGIN_DEVICE_MSG_%s", memberId);
    }
}
