/*
 * One member's row with rank level, growth values, total integral and medal and equipment counts.
 * rankLevelName and rankLevelAvator have exist=false, so they stay out of all SQL and remain null
 * after a load until code sets them.
 */
package com.torvarex.spiderMember.growthvalue.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 会员成长值、积分、等级
 */
@Data
public class MemberMemberIntegral {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long memberId;
    private Integer rankLevel;
    private BigDecimal totalGrowthValue;
    private BigDecimal levelGrowthValue;
    private BigDecimal totalIntegral;
    private Integer medalNum;
    private Integer equipmentNum;
    @TableField(exist = false)
    private String rankLevelName;
    @TableField(exist = false)
    private String rankLevelAvator;
}
