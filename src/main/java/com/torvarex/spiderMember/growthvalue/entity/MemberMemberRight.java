/*
 * A member's own right at one rank level, identified by rightCode with its value; the id is
 * auto-increment.
 */
package com.torvarex.spiderMember.growthvalue.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 会员专属等级权益
 */
@Data
public class MemberMemberRight {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long memberId;
    private Integer rankLevel;
    private String rightCode;
    private String rightValue;
}
