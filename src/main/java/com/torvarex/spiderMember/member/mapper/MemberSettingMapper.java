/*
 * Base CRUD mapper for member_setting rows, with no custom queries.
 */
package com.torvarex.spiderMember.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.member.entity.MemberSettingModel;

public interface MemberSettingMapper extends BaseMapper<MemberSettingModel> {
}
