/*
 * A general right for all members at one rank level; MemberRankLevelService keys these by
 * rightCode.
 */
package com.torvarex.spiderMember.growthvalue.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 等级通用权益
 */
@Data
public class MemberRankRight {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Integer rankLevel;
    private String rightCode;
    private String rightValue;
}
