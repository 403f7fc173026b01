/*
 * Maps a ban or mute record for a member; MemberMemberServiceImpl.handleBlack inserts and deletes
 * these rows, using the MemberBlackEnum complain-type codes as blackType.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 会员黑名单表
 */
@Data
public class MemberBlack {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long memberId;
    // 1 封禁 2 禁言
    private Integer blackType;
    private String reason;
    // 到期时间（毫秒）
    private Long expiretime;
}
