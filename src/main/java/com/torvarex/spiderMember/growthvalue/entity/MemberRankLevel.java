/*
 * Rank level row with title and thumbnail. The two right collections are not columns and stay null
 * after a database load until they are filled in code.
 */
package com.torvarex.spiderMember.growthvalue.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 会员等级
 */
@Data
public class MemberRankLevel {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Integer rankLevel;
    private String rankTitle;
    private String thumbnail;
    // 等级通用权益
    @TableField(exist = false)
    private List<MemberRankRight> levelRightsList;
    // 通用权益叠加会员专属权益，按权益编码
    @TableField(exist = false)
    private Map<String, MemberRankRight> levelRights;
}
