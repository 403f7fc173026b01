/*
 * Numeric codes for right types; MemberRankRightCodeEnum exposes these numbers through getType.
 */
package com.torvarex.spiderMember.elasticearch.enums;

/**
 * 等级权益类型
 */
public enum MemberRankRightTypeEnum {
    // 一次性权益，发放后即失效
    DISPOSABLE(1),
    // 长期权益
    PERMANENT(2);

    private final Integer code;

    MemberRankRightTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
