/*
 * Maps one login device of a member, with its first login date and latest activity date;
 * MyBatis-Plus fills the auto-increment id after insert, and the shard query sorts rows by
 * latestActiveDate.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 登录设备表
 */
@Data
public class LoginDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private Long memberId;
    private String deviceId;
    private String deviceName;
    private String loginAddress;
    private Date loginDate;
    private Date latestActiveDate;
}
