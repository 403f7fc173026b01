/*
 * Codes for the member userType field; one is defined, personal with code 1.
 */
package com.torvarex.spiderMember.member.enums;

public enum UserTypeenum {
    // 个人用户
    PERSONAL(1);

    private final Integer code;

    UserTypeenum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
