package com.torvarex.spiderMember.common.constant;

/**
 * 短信业务类型，state 用于区分验证码缓存
 */
public enum SMSConstant {
    PHONE_MESSAGE(1, "短信通知"),
    PHONE(2, "修改手机号"),
    LOGIN_DEVICE_ADD(3, "新设备登录");

    private final Integer state;
    private final String desc;

    SMSConstant(Integer state, String desc) {
        this.state = state;
        this.desc = desc;
    }

    public Integer getState() {
        return state;
    }
}
