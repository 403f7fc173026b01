/*
 * Maps a login token issued to a user; userID is bound to the user_id column by name, and that is
 * the column the token mapper deletes by.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 登录令牌表
 */
@Data
public class LoginToken {
    @TableId(type = IdType.AUTO)
    private Long id;
    @TableField("user_id")
    private Long userID;
    private String token;
    // 登录时间（毫秒）
    private Long loginTime;
    private String mobileInfo;
    private String ipAddress;
}
