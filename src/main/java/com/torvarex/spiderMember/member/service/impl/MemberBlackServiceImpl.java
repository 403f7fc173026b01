/*
 * Looks up blacklist records by member id and sweeps expired ones. handleBlackList and
 * handleSilenceList each select records of one blackType whose expiry time is at or before now.
 * Each then passes every matching member id, with status 0 and the given tenant, to
 * MemberMemberService in parallel.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.member.entity.MemberBlack;
import com.torvarex.spiderMember.member.enums.MemberBlackEnum;
import com.torvarex.spiderMember.member.mapper.MemberBlackMapper;
import com.torvarex.spiderMember.member.service.MemberBlackService;
import com.torvarex.spiderMember.member.service.MemberMemberService;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 会员黑名单表 服务实现类
 * </p>
 *
 */
@Service
public class MemberBlackServiceImpl extends ServiceImpl<MemberBlackMapper, MemberBlack> implements MemberBlackService {
    private static final Logger log = LoggerFactory.getLogger(MemberBlackServiceImpl.class);

    @Resource
    @Lazy
    private MemberMemberService memberMemberService;


    @Override
    public List<MemberBlack> selectListByIdList(Collection<Long> memberIdList) {
        // A null or empty id collection returns null, not an empty list, so callers must check for
        // null. An IN clause with no values is never sent.
        if(memberIdList != null && !memberIdList.isEmpty()){
            LambdaQueryWrapper<MemberBlack> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.in(MemberBlack::getMemberId,memberIdList);
            return this.baseMapper.selectList(queryWrapper);
        }
        return null;
    }

    @Override
    public void handleBlackList(String tenantId) {
        // 已过期的黑名单
        LambdaQueryWrapper<MemberBlack> queryWrapper = new LambdaQueryWrapper<>();
        // Expiry times are epoch milliseconds. Only blackType 1 (ban) records are matched here;
        // expired silences are lifted by handleSilenceList.
        queryWrapper.le(MemberBlack::getExpiretime,System.currentTimeMillis()).eq(MemberBlack::getBlackType,MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode());
        List<MemberBlack> memberBlacks = this.baseMapper.selectList(queryWrapper);
        if(memberBlacks != null && !memberBlacks.isEmpty()){
            log.info("本次处理的黑名单数量："+memberBlacks.size());
            // The parallel stream runs the calls on common-pool threads, and each call gets the
            // tenant from the argument. A member with several expired records is handled once per
            // record.
            memberBlacks.parallelStream().forEach(e -> {
                memberMemberService.handleMemberStatus(tenantId,0,e.getMemberId(),null,null);
            });
        }
    }

    @Override
    public void handleSilenceList(String tenantId) {
        // 查询已过期的禁言记录
        LambdaQueryWrapper<MemberBlack> queryWrapper = new LambdaQueryWrapper<>();
        // Uses the same at-or-before-now filter as the ban sweep, but for the silence type. This
        // method issues no delete itself; it only reads the records and passes each member id on.
        queryWrapper.le(MemberBlack::getExpiretime,System.currentTimeMillis()).eq(MemberBlack::getBlackType,MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode());
        List<MemberBlack> memberSilences = this.baseMapper.selectList(queryWrapper);
        if(memberSilences != null && !memberSilences.isEmpty()){
            memberSilences.parallelStream().forEach(e -> {
                memberMemberService.handleMembersilenceFlag(tenantId,0,e.getMemberId(),null,null);
            });
        }
    }


}
