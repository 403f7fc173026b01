/*
 * Each constant's state number goes into the Redis verification-code key, which keeps codes for
 * different purposes on the same phone apart.
 */
package com.torvarex.spiderMember.common.constant;

/**
 * 短信业务类型，state 用于区分验证码缓存
 */
public enum SMSConstant {
    // 短信通知
    PHONE_MESSAGE(1),
    // 修改手机号
    PHONE(2),
    // 新设备登录
    LOGIN_DEVICE_ADD(3);

    private final Integer state;

    SMSConstant(Integer state) {
        this.state = state;
    }

    public Integer getState() {
        return state;
    }
}
