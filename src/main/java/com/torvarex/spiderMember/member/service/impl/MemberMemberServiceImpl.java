/*
 * Reads and writes the member table through MyBatis-Plus query and update wrappers keyed by member
 * id. The background image, ban and mute writes finish by evicting the member's cached model for
 * the tenant through MemberRedisUtil. The password and area writes don't evict it. Ban and mute
 * share handleBlack, which keeps MemberBlack rows in step with the flag: lifting a restriction
 * deletes the rows of that type, and imposing one adds a row.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.convert.BeansConvert;
import com.torvarex.spiderMember.member.entity.MemberBlack;
import com.torvarex.spiderMember.member.entity.MemberMember;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.enums.MemberBlackEnum;
import com.torvarex.spiderMember.member.enums.MemberMemberEnum;
import com.torvarex.spiderMember.member.mapper.MemberMemberMapper;
import com.torvarex.spiderMember.member.service.MemberBlackService;
import com.torvarex.spiderMember.member.service.MemberMemberService;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;
import com.torvarex.spiderMember.util.AvatarUtil;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 会员 服务实现类
 */
@Service
public class MemberMemberServiceImpl extends ServiceImpl<MemberMemberMapper, MemberMember> implements MemberMemberService {

    /**
     * Injected as a lazy proxy that resolves the bean on first call; it is used only to evict a
     * member's cached model.
     */
    @Autowired
    @Lazy
    private MemberRedisUtil memberRedisUtil;

    /**
     * Also a lazy proxy; handleBlack uses it to insert or delete blacklist rows.
     */
    @Autowired
    @Lazy
    private MemberBlackService memberBlackService;

    @Override
    public void updatePassWord(Long uid, String md5Password) {
        // Sets only the password column for this id. The boolean result is ignored, so an unknown
        // uid changes nothing and reports nothing.
        update(Wrappers.lambdaUpdate(MemberMember.class).eq(MemberMember::getId, uid).set(MemberMember::getPassword, md5Password));
    }

    @Override
    public MemberModel selectOneAll(MemberModel model) {
        // Each eq is added only when its condition holds: id when non-null, and each string when
        // StringUtil.isNotEmpty. The added conditions are ANDed, so username and mobile both set
        // give "where username = ? and mobile = ?". With nothing set there is no WHERE, and any
        // one member row comes back. limit 1 keeps selectOne from throwing when several rows
        // match. model itself must not be null.
        LambdaQueryWrapper<MemberMember> queryWrapper = Wrappers.lambdaQuery(MemberMember.class)
                .eq(model.getId() != null, MemberMember::getId, model.getId())
                .eq(StringUtil.isNotEmpty(model.getUsername()), MemberMember::getUsername, model.getUsername())
                .eq(StringUtil.isNotEmpty(model.getMobile()), MemberMember::getMobile, model.getMobile())
                .eq(StringUtil.isNotEmpty(model.getEmail()), MemberMember::getEmail, model.getEmail())
                .eq(StringUtil.isNotEmpty(model.getMessageUserId()), MemberMember::getMessageUserId, model.getMessageUserId())
                .eq(StringUtil.isNotEmpty(model.getInvitationCode()), MemberMember::getInvitationCode, model.getInvitationCode())
                .last("limit 1");
        MemberMember memberMember = baseMapper.selectOne(queryWrapper);
        // Returns null when no row matches; otherwise the row is converted through the
        // BeansConvert instance.
        return memberMember == null ? null : BeansConvert.INSTANCE.memberToModel(memberMember);
    }

    @Override
    public MemberModel selectMemberModel(MemberModel model) {
        return selectOneAll(model);
    }

    @Override
    public ResultDTO doBackgroundImage(Long uid, String path, String tenantid) {
        // update returns false when no row has this id, and that is the only case reported as a
        // failure.
        boolean updated = update(Wrappers.lambdaUpdate(MemberMember.class).eq(MemberMember::getId, uid).set(MemberMember::getBackgroundImage, path));
        if (!updated) {
            return ResultDTO.fail("用户不存在");
        }
        // The cache is cleared only after a successful write, so the cached model doesn't keep the
        // old path.
        memberRedisUtil.delMemberModel(tenantid, uid);
        JSONObject data = new JSONObject(2);
        // The column keeps the raw path; only the response gets the full URL, built with the
        // image.prefix config value.
        data.put("backgroundUrl", AvatarUtil.buildAvatar(path, InitConfigUtil.getValue("image.prefix")));
        return ResultDTO.success("背景图修改成功", data);
    }

    @Override
    public void updateMemberAreainfoById(MemberModel model) {
        // set() is unconditional here, so all four area columns are written, nulls included; a
        // null areaCityId clears that column.
        update(Wrappers.lambdaUpdate(MemberMember.class).eq(MemberMember::getId, model.getId())
                .set(MemberMember::getAreaId, model.getAreaId())
                .set(MemberMember::getAreaCityId, model.getAreaCityId())
                .set(MemberMember::getAreaProvinceId, model.getAreaProvinceId())
                .set(MemberMember::getMergerName, model.getMergerName()));
    }

    @Override
    public void handleMemberStatus(String tenantId, Integer flag, Long memberId, String reason, Long expiretime) {
        // Only a flag equal to 0 lifts the ban; null or any other value bans.
        // Integer.valueOf(0).equals avoids unboxing a null flag.
        boolean lift = Integer.valueOf(0).equals(flag);
        // Lifting writes status 1 (normal); banning writes 2.
        update(Wrappers.lambdaUpdate(MemberMember.class).eq(MemberMember::getId, memberId).set(MemberMember::getStatus,
                lift ? MemberMemberEnum.STATUS_FLAG_1.getCode() : MemberMemberEnum.STATUS_FLAG_2.getCode()));
        // Passes blacklist type 1, the same code as the ban appeal type.
        handleBlack(tenantId, lift, MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode(), memberId, reason, expiretime);
    }

    @Override
    public void handleMembersilenceFlag(String tenantId, Integer flag, Long memberId, String reason, Long expiretime) {
        // Same rule as handleMemberStatus: only 0 lifts, and null or any other value mutes.
        boolean lift = Integer.valueOf(0).equals(flag);
        // Lifting writes silenceFlag 0; muting writes 1.
        update(Wrappers.lambdaUpdate(MemberMember.class).eq(MemberMember::getId, memberId).set(MemberMember::getSilenceFlag,
                lift ? MemberMemberEnum.SILENCE_FLAG_0.getCode() : MemberMemberEnum.SILENCE_FLAG_1.getCode()));
        // Passes blacklist type 2, the same code as the mute appeal type.
        handleBlack(tenantId, lift, MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode(), memberId, reason, expiretime);
    }

    /**
     * 解除时删除该类型的黑名单记录，否则新增一条，最后清除会员缓存
     */
    private void handleBlack(String tenantId, boolean lift, Integer blackType, Long memberId, String reason, Long expiretime) {
        if (lift) {
            // Deletes every row of this type for the member at once, because each earlier
            // restriction inserted its own row.
            memberBlackService.remove(Wrappers.lambdaQuery(MemberBlack.class).eq(MemberBlack::getMemberId, memberId).eq(MemberBlack::getBlackType, blackType));
        } else {
            // Each restriction adds a new row, even if one of the same type already exists; reason
            // and expiretime are stored as given.
            MemberBlack memberBlack = new MemberBlack();
            memberBlack.setMemberId(memberId);
            memberBlack.setBlackType(blackType);
            memberBlack.setReason(reason);
            memberBlack.setExpiretime(expiretime);
            memberBlackService.save(memberBlack);
        }
        // Runs on both paths, after the caller's flag update, so the cached model is dropped once
        // both the flag and the blacklist have changed.
        memberRedisUtil.delMemberModel(tenantId, memberId);
    }
}
