/*
 * Key suffixes placed after a tenant id: tenant t1 with MEMBER_REDIS_KEY gives t1_member_info.
 */
package com.torvarex.spiderMember.member.constant;

/**
 * 会员缓存 key，均以租户id开头
 */
public class MemberConstant {
    public static final String MEMBER_REDIS_KEY = "_member_info";
    public static final String MEMBER_XXQA_KEY = "_member_message_user_";
    public static final String MEMBER_MEMBER_INTEGRAL = "_member_integral_";
    public static final String MEMBERSETTING_REDIS_KEY = "_member_setting";
}
