/*
 * Base CRUD mapper for area rows, with no custom queries.
 */
package com.torvarex.spiderMember.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.member.entity.MemberArea;

public interface MemberAreaMapper extends BaseMapper<MemberArea> {
}
