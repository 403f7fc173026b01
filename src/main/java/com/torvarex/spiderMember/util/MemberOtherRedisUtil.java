package com.torvarex.spiderMember.util;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.torvarex.spiderMember.member.entity.MemberOther;
import com.torvarex.spiderMember.member.entity.MemberOtherModel;
import com.torvarex.spiderMember.member.service.MemberOtherService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 会员第三方绑定信息缓存
 */
@Component
public class MemberOtherRedisUtil {
    private static final String MEMBER_OTHER_KEY = "_member_other_";

    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    private MemberOtherService memberOtherService;

    public List<MemberOtherModel> getMemberOtherModelByUid(String tenantId, Long uid) {
        String key = tenantId + MEMBER_OTHER_KEY + uid;
        String json = redisTemplate.opsForValue().get(key);
        if (json == null) {
            json = JSON.toJSONString(memberOtherService.list(Wrappers.lambdaQuery(MemberOther.class).eq(MemberOther::getUid, uid)));
            redisTemplate.opsForValue().set(key, json, 30, TimeUnit.DAYS);
        }
        return JSON.parseArray(json, MemberOtherModel.class);
    }
}
