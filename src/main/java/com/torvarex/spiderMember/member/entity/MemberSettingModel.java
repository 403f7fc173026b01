/*
 * Maps a row of member_setting, whose table name is given explicitly. MemberSettingServiceImpl
 * returns the lowest-id row that matches the non-null fields of a probe instance, or the lowest-id
 * row overall when no probe is given.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 会员设置表
 */
@Data
@TableName("member_setting")
public class MemberSettingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    // 会员token过期时间
    private Integer expiretime;
    // 过期时间类型 0:分 1:天 2:小时
    private Integer expiretimeType;
    // 其他设置 JSON
    private String code;
}
