/*
 * Read-through Redis cache for rank levels and their general rights, keyed by tenant and level,
 * with each entry kept for one day. On a miss the database is queried and the result is stored. A
 * level that is not found is not cached, so every lookup for it hits the database, while an empty
 * rights list is cached. Nothing here evicts these keys, so database changes show only after an
 * entry expires or is removed.
 */
package com.torvarex.spiderMember.growthvalue.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.growthvalue.entity.MemberRankLevel;
import com.torvarex.spiderMember.growthvalue.entity.MemberRankRight;
import com.torvarex.spiderMember.growthvalue.mapper.MemberRankLevelMapper;
import com.torvarex.spiderMember.growthvalue.mapper.MemberRankRightMapper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 会员等级 服务类，等级及其通用权益缓存一天
 */
@Service
public class MemberRankLevelService extends ServiceImpl<MemberRankLevelMapper, MemberRankLevel> {

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    @Autowired
    private MemberRankRightMapper memberRankRightMapper;

    public MemberRankLevel getRankLevelCache(String tenantId, Integer rankLevel) {
        // Example: tenant t1 and level 3 give the key t1_rank_level_3.
        String key = tenantId + "_rank_level_" + rankLevel;
        // The cast works because the template stores type information with each JSON value.
        MemberRankLevel memberRankLevel = (MemberRankLevel) redisTemplate.opsForValue().get(key);
        if (memberRankLevel == null) {
            // The query has no tenant condition; the tenant only separates the cache keys.
            memberRankLevel = getOne(Wrappers.lambdaQuery(MemberRankLevel.class).eq(MemberRankLevel::getRankLevel, rankLevel).last("limit 1"));
            if (memberRankLevel != null) {
                redisTemplate.opsForValue().set(key, memberRankLevel, 1, TimeUnit.DAYS);
            }
        }
        return memberRankLevel;
    }

    /**
     * 等级通用权益，按权益编码；每次返回新的 map，调用方可修改
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, MemberRankRight> getRankLevelRightsCache(String tenantId, Integer rankLevel) {
        String key = tenantId + "_rank_level_rights_" + rankLevel;
        List<MemberRankRight> rights = (List<MemberRankRight>) redisTemplate.opsForValue().get(key);
        if (rights == null) {
            rights = memberRankRightMapper.selectList(Wrappers.lambdaQuery(MemberRankRight.class).eq(MemberRankRight::getRankLevel, rankLevel));
            // An empty list is cached too, so a level with no rights is not queried again for a
            // day.
            redisTemplate.opsForValue().set(key, rights, 1, TimeUnit.DAYS);
        }
        // Sized at twice the entry count so the map never resizes. A later right with the same
        // code replaces an earlier one.
        HashMap<String, MemberRankRight> map = new HashMap<>(rights.size() * 2);
        rights.forEach(right -> map.put(right.getRightCode(), right));
        return map;
    }
}
