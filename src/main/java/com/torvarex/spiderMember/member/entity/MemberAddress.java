/*
 * Maps a member's address as free text keyed by member id, with an auto-increment id.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 会员收货地址表
 */
@Data
public class MemberAddress {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long memberId;
    private String address;
}
