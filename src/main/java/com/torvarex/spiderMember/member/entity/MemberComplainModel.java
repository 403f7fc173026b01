/*
 * Extends the appeal entity with the member's nickname and restriction details; the generated
 * equality includes the inherited fields because callSuper is true.
 */
package com.torvarex.spiderMember.member.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MemberComplainModel extends MemberComplain {
    private String nickName;
    // 封禁、禁言原因及到期时间（毫秒）
    private String limitReason;
    private Long limitTime;
}
