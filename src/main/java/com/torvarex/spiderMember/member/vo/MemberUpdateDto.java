/*
 * Message body that MemberUpdateToKafkaServiceImpl serializes to JSON; memberId also serves as the
 * record key.
 */
package com.torvarex.spiderMember.member.vo;

import lombok.Data;

/**
 * 会员变更消息
 */
@Data
public class MemberUpdateDto {
    private Long memberId;
    private String userName;
    private String nickName;
    private String mobile;
    private String email;
    private String operation;
    private String tenantId;
}
