package com.torvarex.spiderMember.growthvalue.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.growthvalue.entity.MemberRankRight;

/**
 * MyBatis-Plus mapper with basic CRUD for rank right rows, found by MapperScan.
 */
public interface MemberRankRightMapper extends BaseMapper<MemberRankRight> {
}
