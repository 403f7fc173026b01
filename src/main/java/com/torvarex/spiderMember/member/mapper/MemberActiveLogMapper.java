/*
 * Base CRUD mapper for activity log rows, with no custom queries.
 */
package com.torvarex.spiderMember.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.member.entity.MemberActiveLog;

public interface MemberActiveLogMapper extends BaseMapper<MemberActiveLog> {
}
