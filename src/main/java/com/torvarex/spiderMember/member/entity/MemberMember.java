/*
 * Maps the member row that the services read and update by id. status and silenceFlag hold the
 * MemberMemberEnum codes that MemberMemberServiceImpl switches when banning or muting, and each
 * switch is paired with a MemberBlack row. selectOneAll finds a member by any set mix of id,
 * username, mobile, email, messageUserId and invitationCode.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 会员表
 */
@Data
public class MemberMember implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private String username;
    private String nickname;
    private String mobile;
    /**
     * updatePassWord overwrites this column with the value its caller passes, unchanged.
     */
    private String password;
    private String avatar;
    // 审核中的头像、昵称
    private String spareAvatar;
    private String spareNickName;
    private Integer sex;
    private Date birthday;
    private String platforms;
    private String realname;
    private String unionId;
    private Long integral;
    // 1 正常 2 封禁
    private Integer status;
    // 0 正常 1 禁言
    private Integer silenceFlag;
    private String token;
    private String messageUserId;
    private String intro;
    private String email;
    /**
     * The three area ids and mergerName are written together by updateMemberAreainfoById, nulls
     * included.
     */
    private Long areaId;
    private Long areaCityId;
    private Long areaProvinceId;
    private String mergerName;
    private Integer userType;
    private String authorInfo;
    private Integer userCertificationLevel;
    private String invitationCode;
    private String inviterinvitationCode;
    private Long inviterCount;
    /**
     * Holds the raw path given to doBackgroundImage; the full URL is built only in that method's
     * response, using the image.prefix setting.
     */
    private String backgroundImage;
    private Integer helperStatus;
    private Long groupid;
    private Integer type;
    private Integer livePermission;
    // 实名认证信息
    private String idName;
    private String idCard;
    private Long m_uid;
    private Integer privacyFlag;
    private Date regtime;
}
