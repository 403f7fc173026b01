/*
 * Base CRUD mapper for member groups, with no custom queries.
 */
package com.torvarex.spiderMember.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.member.entity.MemberGroup;

public interface MemberGroupMapper extends BaseMapper<MemberGroup> {
}
