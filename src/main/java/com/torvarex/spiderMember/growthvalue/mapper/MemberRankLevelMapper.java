package com.torvarex.spiderMember.growthvalue.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.growthvalue.entity.MemberRankLevel;

/**
 * MyBatis-Plus mapper with basic CRUD for rank level rows, found by MapperScan.
 */
public interface MemberRankLevelMapper extends BaseMapper<MemberRankLevel> {
}
