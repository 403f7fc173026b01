/*
 * Base CRUD mapper for member addresses, with no custom queries.
 */
package com.torvarex.spiderMember.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.member.entity.MemberAddress;

public interface MemberAddressMapper extends BaseMapper<MemberAddress> {
}
