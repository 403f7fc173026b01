/*
 * Carries the device details of a login and copies member id, device id, device name and login
 * address into a new LoginDevice; mobile is not copied, and both dates stay null.
 */
package com.torvarex.spiderMember.member.dto;

import com.torvarex.spiderMember.member.entity.LoginDevice;

import lombok.Data;

@Data
public class LoginDeviceDto {
    private String mobile;
    private Long memberId;
    private String deviceId;
    private String deviceName;
    private String loginAddress;

    public LoginDevice getLoginDevice() {
        LoginDevice device = new LoginDevice();
        device.setMemberId(memberId);
        device.setDeviceId(deviceId);
        device.setDeviceName(deviceName);
        device.setLoginAddress(loginAddress);
        return device;
    }
}
