/*
 * Groups three code sets in one enum, so the same code appears under several constants. For
 * example, 1 is both STATE_EXPIRE and COMPLAIN_TYPE_BLACK. Callers must pick the constant that
 * matches the field they are reading; getCode alone doesn't tell the sets apart.
 */
package com.torvarex.spiderMember.member.enums;

/**
 * 黑名单、申诉相关常量
 */
public enum MemberBlackEnum {
    // 申诉状态
    STATE_NO_EXPIRE(0, "未处理"),
    STATE_EXPIRE(1, "已处理"),
    // 申诉类型，与黑名单类型一致
    COMPLAIN_TYPE_BLACK(1, "封禁"),
    COMPLAIN_TYPE_SILENCE(2, "禁言"),
    COMPLAIN_TYPE_DEVICE(3, "更换设备"),
    // 处理方式
    HANDLE_METHOD_PASS(1, "通过"),
    HANDLE_METHOD_UN_PASS(2, "驳回");

    private final Integer code;
    private final String desc;

    MemberBlackEnum(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }
}
