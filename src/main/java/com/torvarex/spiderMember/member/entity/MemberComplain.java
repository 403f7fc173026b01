/*
 * Maps a member's appeal, recording who filed it (member id, mobile, openid), what it concerns,
 * its content and time, contact details, and how it was handled and by whom. state and
 * handleIdMethod take the codes grouped in MemberBlackEnum. The mapper's paged query filters on
 * memberId, mobile, openid, complainType and state, and puts the newest complainTime first.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * 会员申诉表
 */
@Data
public class MemberComplain {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long memberId;
    private String mobile;
    private String openid;
    // 1 封禁 2 禁言 3 更换设备
    private Integer complainType;
    // 0 未处理 1 已处理
    private Integer state;
    private String complainContent;
    private Date complainTime;
    private Date handleIdTime;
    // 1 通过 2 驳回
    private Integer handleIdMethod;
    private String handleName;
    private String handleContent;
    private String contactNumber;
    private String trueName;
    private String idCard;
    private String areaCode;
    private String email;
    private String remarks;
    // 申诉时的登录设备 JSON
    private String loginDevice;
}
