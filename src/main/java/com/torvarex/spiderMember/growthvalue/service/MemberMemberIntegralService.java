/*
 * Database access for member integral rows, adding a lookup by member id on top of the
 * MyBatis-Plus CRUD methods.
 */
package com.torvarex.spiderMember.growthvalue.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.growthvalue.entity.MemberMemberIntegral;
import com.torvarex.spiderMember.growthvalue.mapper.MemberMemberIntegralMapper;

import org.springframework.stereotype.Service;

/**
 * 会员成长值、积分 服务类
 */
@Service
public class MemberMemberIntegralService extends ServiceImpl<MemberMemberIntegralMapper, MemberMemberIntegral> {

    public MemberMemberIntegral getByUserId(Long uid) {
        // limit 1 stops getOne from failing when a member has several rows, though which row is
        // returned is then undefined. No row gives null.
        return getOne(Wrappers.lambdaQuery(MemberMemberIntegral.class).eq(MemberMemberIntegral::getMemberId, uid).last("limit 1"));
    }
}
