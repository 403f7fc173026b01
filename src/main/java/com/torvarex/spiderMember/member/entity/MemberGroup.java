/*
 * Maps a named member group with an auto-increment id.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 会员分组表
 */
@Data
public class MemberGroup {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String name;
}
