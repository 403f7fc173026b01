/*
 * Codes that MemberMemberServiceImpl writes to status and silenceFlag; 1 means normal in status
 * but muted in silenceFlag.
 */
package com.torvarex.spiderMember.member.enums;

public enum MemberMemberEnum {
    // 账号正常
    STATUS_FLAG_1(1),
    // 账号封禁
    STATUS_FLAG_2(2),
    // 未禁言
    SILENCE_FLAG_0(0),
    // 禁言
    SILENCE_FLAG_1(1);

    private final Integer code;

    MemberMemberEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
