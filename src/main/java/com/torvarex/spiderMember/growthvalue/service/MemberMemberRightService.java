/*
 * Database access for the rights each member holds at a given rank level.
 */
package com.torvarex.spiderMember.growthvalue.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.growthvalue.entity.MemberMemberRight;
import com.torvarex.spiderMember.growthvalue.mapper.MemberMemberRightMapper;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 会员专属权益 服务类
 */
@Service
public class MemberMemberRightService extends ServiceImpl<MemberMemberRightMapper, MemberMemberRight> {

    /**
     * 会员在该等级的专属权益，不含 excludeCodes 中的权益
     */
    public List<MemberMemberRight> getMemberRankLevelRights(String tenantId, Long memberId, Integer rankLevel, List<String> excludeCodes) {
        // tenantId is not used in the query. The notIn condition is added only for a non-empty
        // list, because NOT IN () is invalid SQL; a null or empty excludeCodes returns all of the
        // member's rights at that level.
        return list(Wrappers.lambdaQuery(MemberMemberRight.class)
                .eq(MemberMemberRight::getMemberId, memberId)
                .eq(MemberMemberRight::getRankLevel, rankLevel)
                .notIn(excludeCodes != null && !excludeCodes.isEmpty(), MemberMemberRight::getRightCode, excludeCodes));
    }
}
