/*
 * Adds single-row setting lookups to the base CRUD service; in the implementation both return the
 * first matching row in ascending id order.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.member.entity.MemberSettingModel;

public interface MemberSettingService extends IService<MemberSettingModel> {

    /**
     * 当前租户的会员设置
     */
    MemberSettingModel selectOne();

    /**
     * 按给定字段查询一条会员设置，未给条件时取当前租户的设置
     */
    MemberSettingModel selectOneMemberSettingModel(MemberSettingModel model);
}
