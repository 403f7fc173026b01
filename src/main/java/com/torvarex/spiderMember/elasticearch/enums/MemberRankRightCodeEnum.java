/*
 * Maps each rank right code string to its type: upgrade and birthday gifts are one-off, while
 * integral multiple and exclusive service are permanent.
 */
package com.torvarex.spiderMember.elasticearch.enums;

/**
 * 等级权益编码及其类型
 */
public enum MemberRankRightCodeEnum {
    UPGRADE_GIFT("upgradeGift", MemberRankRightTypeEnum.DISPOSABLE),
    BIRTHDAY_GIFT("birthdayGift", MemberRankRightTypeEnum.DISPOSABLE),
    INTEGRAL_MULTIPLE("integralMultiple", MemberRankRightTypeEnum.PERMANENT),
    EXCLUSIVE_SERVICE("exclusiveService", MemberRankRightTypeEnum.PERMANENT);

    private final String code;
    private final MemberRankRightTypeEnum type;

    MemberRankRightCodeEnum(String code, MemberRankRightTypeEnum type) {
        this.code = code;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the type's numeric code, 1 or 2, not the type enum itself.
     */
    public Integer getType() {
        return type.getCode();
    }
}
