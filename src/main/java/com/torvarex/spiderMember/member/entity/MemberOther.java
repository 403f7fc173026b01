/*
 * Links a third-party openid to a member through uid, with an auto-increment id.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 会员第三方绑定表
 */
@Data
public class MemberOther {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String openid;
    private Long uid;
}
