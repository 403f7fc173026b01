/*
 * Status codes of a new-device QR verification: 0 new, 1 passed, 2 not passed, read as Integer
 * through getStatus.
 */
package com.torvarex.spiderMember.member.enums;

/**
 * 新设备扫码验证状态
 */
public enum DeviceQRCodeStatusEnum {
    NEW(0),
    PASS(1),
    UNPASS(2);

    private final Integer status;

    DeviceQRCodeStatusEnum(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }
}
