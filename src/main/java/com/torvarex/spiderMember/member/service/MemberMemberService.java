/*
 * Declares member lookups and updates on top of the base CRUD service; the ban and mute handlers
 * change the member's flag and its blacklist rows together.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.entity.MemberMember;
import com.torvarex.spiderMember.member.entity.MemberModel;

/**
 * 会员服务
 */
public interface MemberMemberService extends IService<MemberMember> {

    /**
     * The implementation writes the given value to the password column for this id exactly as
     * passed.
     */
    void updatePassWord(Long uid, String md5Password);

    /**
     * 按给定字段查询一个会员，没有时返回 null
     */
    MemberModel selectOneAll(MemberModel model);

    /**
     * The implementation delegates to selectOneAll, so both follow the same matching rules.
     */
    MemberModel selectMemberModel(MemberModel model);

    /**
     * Stores path as the background image, drops the cached member, and fails when no row has this
     * id.
     */
    ResultDTO doBackgroundImage(Long uid, String path, String tenantid);

    void updateMemberAreainfoById(MemberModel model);

    /**
     * flag 为 0 时解除封禁；其他值封禁并记录黑名单
     */
    void handleMemberStatus(String tenantId, Integer flag, Long memberId, String reason, Long expiretime);

    /**
     * flag 为 0 时解除禁言；其他值禁言并记录黑名单
     */
    void handleMembersilenceFlag(String tenantId, Integer flag, Long memberId, String reason, Long expiretime);
}
