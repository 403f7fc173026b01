/*
 * Adds to the base blacklist service a lookup of records for a collection of member ids, plus
 * per-tenant processing of the ban list and of the mute list.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.member.entity.MemberBlack;

import java.util.Collection;
import java.util.List;

/**
 * 会员黑名单表 服务类
 */
public interface MemberBlackService extends IService<MemberBlack> {

    List<MemberBlack> selectListByIdList(Collection<Long> memberIdList);

    void handleBlackList(String tenantId);

    void handleSilenceList(String tenantId);
}
