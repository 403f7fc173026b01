/*
 * Serves administrative area lists in two shapes, both cached in Redis. With no parentId and no
 * level, getAllOneTwoAreas builds a three-level tree: level 1 rows are read on the calling thread,
 * and levels 2 and 3 are read by two parallel tasks. Each of those levels is grouped by parent id
 * and nested under its parent, and the finished tree is stored under one plain key. With either
 * filter present, it runs one filtered query and caches the entity list in a Redis hash, keyed by
 * the filter values.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.common.interceptor.UserSession;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.convert.BeansConvert;
import com.torvarex.spiderMember.member.entity.MemberArea;
import com.torvarex.spiderMember.member.mapper.MemberAreaMapper;
import com.torvarex.spiderMember.member.service.MemberAreaService;
import com.torvarex.spiderMember.member.vo.MemberAreaVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.shardingsphere.infra.hint.HintManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class MemberAreaServiceImpl extends ServiceImpl<MemberAreaMapper, MemberArea> implements MemberAreaService {
    /**
     * Redis hash that holds filtered query results; its field names are built from parentId and
     * level in the else branch below.
     */
    public final static String AREAS_LOCATION_KEY = "area::location";
    /**
     * Plain Redis value key for the whole nested tree; it is written without an expiry, so the
     * tree is rebuilt only when the key is absent.
     */
    public final static String AREAS_LOCATION = "area_location";

    @Resource
    private MemberAreaMapper memberAreaMapper;

    @Autowired
    private RedisTemplate redisTemplate;

    @Override
    public ResultDTO getAllOneTwoAreas(String parentId, String level) {
        // The full tree is built only when both arguments are null or empty; a single non-empty
        // argument switches to the filtered query in the else branch.
        if (StringUtils.isEmpty(parentId) && StringUtils.isEmpty(level)) {
            if (redisTemplate.hasKey(AREAS_LOCATION)) {
                return ResultDTO.success(redisTemplate.opsForValue().get(AREAS_LOCATION));
            } else {
                LambdaQueryWrapper<MemberArea> lambdaQueryWrapperOne = new LambdaQueryWrapper<>();
                lambdaQueryWrapperOne.eq(MemberArea::getLevelType, "1");
                // Level 1 rows are read here on the request thread, before either level task
                // starts, and they become the roots of the tree.
                List<MemberArea> oneareasList = memberAreaMapper.selectList(lambdaQueryWrapperOne);

                // Levels 2 and 3 load concurrently on the common pool. HintManager holds its value
                // per thread, so each task sets the tenant shard itself, from the tenant read here on
                // the request thread, and clears it when done.
                String tenantId = UserSession.get().getTenantId();
                CompletableFuture<Map<Long, List<MemberAreaVo>>> twoLevelFuture = CompletableFuture.supplyAsync(() -> {
                    // 设置sharding-sphere强制分库分表数据源
                    try (HintManager hintManager = HintManager.getInstance()) {
                        hintManager.setDatabaseShardingValue(tenantId);

                        LambdaQueryWrapper<MemberArea> lambdaQueryWrapperTwo = new LambdaQueryWrapper<>();
                        lambdaQueryWrapperTwo.eq(MemberArea::getLevelType, "2");
                        List<MemberArea> twoareasList = memberAreaMapper.selectList(lambdaQueryWrapperTwo);
                        if(!CollectionUtils.isEmpty(twoareasList)){
                            List<MemberAreaVo> resultList = new ArrayList<MemberAreaVo>();
                            for(MemberArea areaModel : twoareasList) {
                                resultList.add(BeansConvert.INSTANCE.memberAreaToVo(areaModel));
                            }
                            // Grouping by parentId turns the flat list into lookup buckets, so
                            // each parent finds its children with one map lookup. For example,
                            // rows 11 and 12 with parentId 1 become {1=[11, 12]}.
                            return resultList.stream().collect(Collectors.groupingBy(MemberAreaVo::getParentId));
                        }
                        // When there are no level 2 rows the task yields null rather than an empty
                        // map, so every later read of twoMap checks for null first.
                        return null;
                    }
                });
                CompletableFuture<Map<Long, List<MemberAreaVo>>> threeLevelFuture = CompletableFuture.supplyAsync(() -> {
                    // 设置sharding-sphere强制分库分表数据源
                    try (HintManager hintManager = HintManager.getInstance()) {
                        hintManager.setDatabaseShardingValue(tenantId);

                        LambdaQueryWrapper<MemberArea> lambdaQueryWrapperThree = new LambdaQueryWrapper<>();
                        lambdaQueryWrapperThree.eq(MemberArea::getLevelType, "3");
                        List<MemberArea> threeareasList = memberAreaMapper.selectList(lambdaQueryWrapperThree);
                        if(!CollectionUtils.isEmpty(threeareasList)){
                            List<MemberAreaVo> resultList = new ArrayList<MemberAreaVo>();
                            for(MemberArea areaModel : threeareasList) {
                                resultList.add(BeansConvert.INSTANCE.memberAreaToVo(areaModel));
                            }
                            // Same grouping as for level 2, keyed by the level 2 id that each
                            // level 3 row names as its parent.
                            return resultList.stream().collect(Collectors.groupingBy(MemberAreaVo::getParentId));
                        }
                        return null;
                    }
                });

                // If either task fails the reply is a failure and nothing is cached. A task that
                // returned null makes its map null, which the checks below allow for.
                Map<Long, List<MemberAreaVo>> twoMap = new HashMap<>();
                Map<Long, List<MemberAreaVo>> threeMap = new HashMap<>();
                try {
                    // get blocks until each task finishes; the level 3 task keeps running while
                    // the level 2 result is being awaited.
                    twoMap = twoLevelFuture.get();
                    threeMap = threeLevelFuture.get();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return ResultDTO.fail("内部异常");
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    return ResultDTO.fail("内部异常");
                }
                // threeMap is reassigned inside the try block, so it is not effectively final and
                // the lambda below cannot read it; this copy can be read.
                Map<Long, List<MemberAreaVo>> threeMapFinal = threeMap;

                List<MemberAreaVo> finalAreasList = new ArrayList<MemberAreaVo>();
                // Each level 1 row is converted to a view object and given its level 2 bucket, and
                // each level 2 node in that bucket gets its own level 3 bucket. Nodes with no
                // matching bucket never have setChildren called on them.
                for (int i = 0; i < oneareasList.size(); i++) {
                    MemberAreaVo oneArea = BeansConvert.INSTANCE.memberAreaToVo(oneareasList.get(i));
                    if(twoMap!=null && twoMap.containsKey(oneArea.getId())){
                        List<MemberAreaVo> areaModels = twoMap.get(oneArea.getId());
                        if(!CollectionUtils.isEmpty(areaModels)){

                                areaModels.stream().forEach(e -> {
                                    if(threeMapFinal!=null && threeMapFinal.containsKey(e.getId())){
                                    List<MemberAreaVo> children = threeMapFinal.get(e.getId());
                                    e.setChildren(children);
                                }});
                        }
                        oneArea.setChildren(areaModels);
                    }
                    finalAreasList.add(oneArea);
                }
                redisTemplate.opsForValue().set(AREAS_LOCATION, finalAreasList);
                return ResultDTO.success(finalAreasList);
            }
        } else {
            LambdaQueryWrapper<MemberArea> queryWrapper = new LambdaQueryWrapper<>();
            // Builds the hash field name: "::", then parentId and "::" if parentId is given, then
            // level if level is given. So parentId 5 with level 2 gives "::5::2", parentId 5 alone
            // gives "::5::", and level 2 alone gives "::2". The three filter shapes therefore
            // never share a field.
            StringBuilder key = new StringBuilder("::");
            if (!StringUtils.isEmpty(parentId)) {
                // Long.valueOf throws NumberFormatException for a parentId that is not a decimal
                // number, and it does so before the cache is consulted.
                queryWrapper.eq(MemberArea::getParentId, Long.valueOf(parentId));
                key.append(parentId).append("::");
            }
            if (!StringUtils.isEmpty(level)) {
                queryWrapper.eq(MemberArea::getLevelType, level);
                key.append(level);
            }
            List<MemberArea> twoareasListByparentId = null;

            Object cached = redisTemplate.opsForHash().get(AREAS_LOCATION_KEY, key.toString());
            if (cached == null) {
                // On a miss the filtered query runs and its result is stored under the field, even
                // when the list is empty. Later calls with the same filters read the stored list
                // instead of querying.
                twoareasListByparentId = memberAreaMapper.selectList(queryWrapper);
                if (twoareasListByparentId != null) {
                    redisTemplate.opsForHash().put(AREAS_LOCATION_KEY, key.toString(), twoareasListByparentId);
                }
            } else {
                // The hash holds entity lists, not view objects, so a cache hit is cast back and
                // then converted exactly like a fresh query result.
                twoareasListByparentId = (List<MemberArea>) cached;
            }

            List<MemberAreaVo> result = twoareasListByparentId.stream().map(r -> BeansConvert.INSTANCE.memberAreaToVo(r)).collect(Collectors.toList());
            return ResultDTO.success(result);
        }
    }

}
