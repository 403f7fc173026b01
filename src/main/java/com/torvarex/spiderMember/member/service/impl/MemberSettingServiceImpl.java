/*
 * Reads member settings as a single row. Both methods end in one query that orders by id ascending
 * and keeps the first row.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.member.entity.MemberSettingModel;
import com.torvarex.spiderMember.member.mapper.MemberSettingMapper;
import com.torvarex.spiderMember.member.service.MemberSettingService;

import org.springframework.stereotype.Service;

/**
 * 会员设置 服务实现类
 */
@Service
public class MemberSettingServiceImpl extends ServiceImpl<MemberSettingMapper, MemberSettingModel> implements MemberSettingService {

    /**
     * Passes a null probe, which gives a wrapper with no entity conditions, so the lowest-id row
     * in the table is returned.
     */
    @Override
    public MemberSettingModel selectOne() {
        return selectOneMemberSettingModel(null);
    }

    /**
     * With limit 1, getOne doesn't fail when several rows match; when none match it returns null.
     */
    @Override
    public MemberSettingModel selectOneMemberSettingModel(MemberSettingModel model) {
        // 以实体中非空字段为条件
        return getOne(Wrappers.lambdaQuery(model).orderByAsc(MemberSettingModel::getId).last("limit 1"));
    }
}
