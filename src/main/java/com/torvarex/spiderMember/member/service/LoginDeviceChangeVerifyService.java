/*
 * Declares the steps for verifying a member's switch to a new login device: issuing a QR code and
 * polling its result, setting that result by status, sending a message to a mobile number and
 * checking its code, and filing a manual appeal. Each step returns a ResultDTO.
 */
package com.torvarex.spiderMember.member.service;

import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.dto.ApplyNewLoginDeviceDto;
import com.torvarex.spiderMember.member.dto.LoginDeviceDto;
import com.torvarex.spiderMember.member.entity.LoginDevice;

/**
 * 更换登录设备验证服务
 */
public interface LoginDeviceChangeVerifyService {

    ResultDTO getLoginVerifyQRCode(LoginDevice device);

    ResultDTO getLoginVerifyQRCodeIsPassed(Long memberId);

    ResultDTO passLoginVerifyByQRCode(Long memberId, Integer status);

    ResultDTO sendLoginVerifyMessage(LoginDeviceDto device);

    ResultDTO checkLoginVerifyMessage(String mobile, String verifyCode, Long memberId);

    ResultDTO manualAppealForNewLoginDevice(ApplyNewLoginDeviceDto applyDto);
}
