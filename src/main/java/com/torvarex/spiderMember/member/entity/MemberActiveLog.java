/*
 * Maps one activity entry: a member id and the time of the activity, with a database-generated id.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * 会员活动日志表
 */
@Data
public class MemberActiveLog {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long memberId;
    private Date activeTime;
}
