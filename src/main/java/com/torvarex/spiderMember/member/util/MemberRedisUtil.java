/*
 * Keeps Redis copies of member data in front of the database services, all under keys that begin
 * with the tenant id. Member models are packed with ZipUtils.gzip and stored in one of two places:
 * as single values keyed by message user id, or as fields of one hash per tenant keyed by member
 * id. A member's growth value, points and rank are stored as plain JSON under a separate integral
 * key. Reads check Redis first; on a miss they load from the database, add extra data and write
 * back with a 30-day expiry. The set and delete methods evict the hash field and the integral key
 * together so the next read rebuilds both.
 */
package com.torvarex.spiderMember.member.util;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.torvarex.spiderMember.common.interceptor.UserSession;
import com.torvarex.spiderMember.convert.BeansConvert;
import com.torvarex.spiderMember.elasticearch.enums.MemberRankRightCodeEnum;
import com.torvarex.spiderMember.elasticearch.enums.MemberRankRightTypeEnum;
import com.torvarex.spiderMember.growthvalue.entity.MemberMemberIntegral;
import com.torvarex.spiderMember.growthvalue.entity.MemberMemberRight;
import com.torvarex.spiderMember.growthvalue.entity.MemberRankLevel;
import com.torvarex.spiderMember.growthvalue.entity.MemberRankRight;
import com.torvarex.spiderMember.growthvalue.service.MemberMemberIntegralService;
import com.torvarex.spiderMember.growthvalue.service.MemberMemberRightService;
import com.torvarex.spiderMember.growthvalue.service.MemberRankLevelService;
import com.torvarex.spiderMember.member.constant.MemberConstant;
import com.torvarex.spiderMember.member.entity.MemberMember;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.service.LoginTokenService;
import com.torvarex.spiderMember.member.service.MemberMemberService;
import com.torvarex.spiderMember.util.StringUtil;
import com.torvarex.spiderMember.util.ZipUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class MemberRedisUtil {
	private static final Logger log = LoggerFactory.getLogger( MemberRedisUtil.class );

	@Autowired
	private RedisTemplate<String, String> redisTemplate;
	@Autowired
	private MemberMemberService memberMemberService;
    @Autowired
    private LoginTokenService loginTokenService;
	@Autowired
	@Lazy
	private MemberRankLevelService memberRankLevelService;
	@Autowired
	private MemberMemberRightService memberMemberRightService;
	@Autowired
	private MemberMemberIntegralService memberMemberIntegralService;

	/**
	 * Looks up a member by message user id and caches the whole model as a single value. On a
	 * miss, if the member has no login token, it issues and stores one before caching.
	 */
	public MemberModel getMemberModel(String tenantid, String messageUserId){
		String key = tenantid + MemberConstant.MEMBER_XXQA_KEY + messageUserId;
		String str = redisTemplate.opsForValue().get( key );
		String unzipMemberModelStr = ZipUtils.gunzip( str );
		MemberModel memberModel = null;
		// An empty unpacked string counts as a miss, so the database is queried with a probe model
		// that carries only the message user id.
		if (StringUtil.isEmpty( unzipMemberModelStr )) {
			memberModel = new MemberModel();
			memberModel.setMessageUserId(messageUserId);
			memberModel = memberMemberService.selectOneAll( memberModel );

			if(memberModel == null){
				// An unknown member is not cached, so every call for it queries the database
				// again.
				return null;
			}
			try {
				String token = memberModel.getToken();
				if( StringUtil.isEmpty( token ) ){
					// The new token is first recorded in the login-token store and then written
					// onto the member row, so the cached model and the row carry the same token.
					token = loginTokenService.getToken();
					//保存token2login
					loginTokenService.addLoginToken(null,"",memberModel.getId(),tenantid,System.currentTimeMillis(),token);
					//更新token2member覆盖原token
					memberModel.setToken(token);
					Long id = memberModel.getId();
					LambdaUpdateWrapper<MemberMember> updateWrapper = new LambdaUpdateWrapper<>();
					// The id condition is added only when the id is non-null.
					updateWrapper.eq(!Objects.isNull(id), MemberMember::getId, id);
					memberMemberService.update(memberModel,updateWrapper);
				}
			} catch (IOException e) {
				// The exception is only printed, and the model is still cached below with whatever
				// token it holds at that point.
				e.printStackTrace();
			}
			String zipMemberModelStr = ZipUtils.gzip( memberModel );
			redisTemplate.opsForValue().set( key, zipMemberModelStr );
			// Each rebuild resets the 30-day expiry of this one key.
			redisTemplate.expire( key, 30, TimeUnit.DAYS );
		} else {
			memberModel = JSONObject.parseObject( unzipMemberModelStr, MemberModel.class );
		}
		return memberModel;
	}

	/**
	 * Loads each id in turn through the hash-backed lookup. The result keeps the input order and
	 * holds a null slot for each id that has no member row.
	 */
	public List<MemberModel> getMemberModel(String tenantid, List<Long> uids){
		List<MemberModel> memberModels = new ArrayList<>(uids.size());
		for (Long uid : uids) {
			MemberModel memberModel = getMemberModel(tenantid, uid);
			memberModels.add(memberModel);
		}
		return memberModels;
    }
	/**
	 * Reads one field, named by the member id, from the tenant's member hash. On a miss it loads
	 * the row by id, converts it and hands it to setMemberModelRedis.
	 */
	public MemberModel getMemberModel(String tenantid, Long uid){
		String key = tenantid + MemberConstant.MEMBER_REDIS_KEY;
		log.info("key:--------" + key);
		String str = (String) redisTemplate.opsForHash().get(key, String.valueOf(uid));
		String unzipMemberModelStr = ZipUtils.gunzip(str);
		MemberModel memberModel = null;
		if (StringUtil.isEmpty( unzipMemberModelStr )) {
			MemberMember memberMember = memberMemberService.getBaseMapper().selectById(uid);
			if(memberMember != null){
				memberModel = BeansConvert.INSTANCE.memberToModel( memberMember );
			}
			// When no row exists the model is null and nothing is written.
			setMemberModelRedis(tenantid, uid, key, memberModel);
		} else {
			memberModel = JSONObject.parseObject( unzipMemberModelStr, MemberModel.class );
		}
		return memberModel;
	}

    /**
     * Writes the model into the hash only after adding rank, growth value, points, medal and
     * equipment counts, and rank name and avatar from getMemberRankLevel. If that lookup returns
     * null the model is not cached, though the caller still returns it.
     */
    private void setMemberModelRedis(String tenantid, Long uid, String key, MemberModel memberModel) {
		if (!Objects.isNull(memberModel)) {
			Long id = memberModel.getId();
			MemberMemberIntegral memberIntegral = getMemberRankLevel(tenantid, uid);
			if (memberIntegral != null) {
				// Null integral fields default to 0, 0.0 or the empty string, so these seven
				// fields are never null in a model written here.
				memberModel.setRankLevel(memberIntegral.getRankLevel() == null ? 0 : memberIntegral.getRankLevel());
				memberModel.setTotalGrowthValue(memberIntegral.getTotalGrowthValue() == null ? 0d : memberIntegral.getTotalGrowthValue().doubleValue());
				memberModel.setTotalIntegral(memberIntegral.getTotalIntegral() == null ? 0d : memberIntegral.getTotalIntegral().doubleValue());
				memberModel.setMedalNum(memberIntegral.getMedalNum() == null ? 0 : memberIntegral.getMedalNum());
				memberModel.setEquipmentNum(memberIntegral.getEquipmentNum() == null ? 0 : memberIntegral.getEquipmentNum());
				memberModel.setRankLevelName(memberIntegral.getRankLevelName() == null ? "" : memberIntegral.getRankLevelName());
				memberModel.setRankLevelAvator(memberIntegral.getRankLevelAvator() == null ? "" : memberIntegral.getRankLevelAvator());
				log.info("set to redis memberModelNew:--------" + memberModel.toString());
				String zipMemberModelStr = ZipUtils.gzip(memberModel);
				redisTemplate.opsForHash().put(key, String.valueOf(id), zipMemberModelStr);
				// The expiry covers the whole tenant hash, so each write pushes back the expiry of
				// every member cached in it.
				redisTemplate.expire(key, 30, TimeUnit.DAYS);
			}
		}
	}

	/**
	 * The model is not written here; its cache entries are evicted so the next read rebuilds them
	 * from the database.
	 */
	public void setMemberModel(String tenantid, MemberModel memberModel){
		Long id = memberModel.getId();

		delMemberModel(tenantid, id);
	}

	public void delMemberModel(String tenantid, MemberModel memberModel){
		Long id = memberModel.getId();
		delMemberModel(tenantid, id);
	}

	/**
	 * Removes the member's field in the tenant hash and its integral key, so the next
	 * getMemberModel by id reloads the row and adds the rank data again.
	 */
	public void delMemberModel(String tenantid, Long id){
		// A null tenantid falls back to the session tenant, for both the hash and the integral key.
		if(tenantid == null){
			tenantid = UserSession.get().getTenantId();
		}
		String key = tenantid + MemberConstant.MEMBER_REDIS_KEY;
		redisTemplate.opsForHash().delete( key, String.valueOf( id ) );

		String rankLevelkey = tenantid + MemberConstant.MEMBER_MEMBER_INTEGRAL + id;
        redisTemplate.delete(rankLevelkey);
	}

	/**
	 * 获取等级对象（含权益）
	 */
	public MemberRankLevel getRankLevelDetail(String tenantId, Long memberId, Integer rankLevel) {

		//A 获取等级信息
		MemberRankLevel memberRankLevelModel = memberRankLevelService.getRankLevelCache(tenantId, rankLevel);
		if (memberRankLevelModel == null) return null;

		//B 获取等级通用权益
		HashMap<String, MemberRankRight> rankLevelRightsCache = memberRankLevelService.getRankLevelRightsCache(tenantId, rankLevel);
		// The list is taken before the member's own rights are merged in below. As a result,
		// levelRightsList holds only the general rights, while the map set at the end holds both.
		List<MemberRankRight> rankRightModels = rankLevelRightsCache.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
		memberRankLevelModel.setLevelRightsList(rankRightModels);

		//C 获取会员对应等级专属权益
		//C1 过滤出所有的一次性权益code
		ArrayList<String> disposableRightCodes = new ArrayList<>();
		// Collects the code of every right whose type equals the DISPOSABLE type code. These codes
		// go to getMemberRankLevelRights together with the member and the level.
		for (MemberRankRightCodeEnum memberRankRightCodeEnum : MemberRankRightCodeEnum.values()) {
			if (memberRankRightCodeEnum.getType().equals(MemberRankRightTypeEnum.DISPOSABLE.getCode())) {
				disposableRightCodes.add(memberRankRightCodeEnum.getCode());
			}
		}
		//C2 从已发放的权益（会员权益列表）中删除一次性权益
		List<MemberMemberRight> memberRankLevelRights = memberMemberRightService.getMemberRankLevelRights(tenantId, memberId, rankLevel, disposableRightCodes);
		if (memberRankLevelRights != null) {
			for (MemberMemberRight memberRankLevelRight : memberRankLevelRights) {
				// Null entries in the service's list are skipped.
				if (Objects.isNull(memberRankLevelRight)) {
					continue;
				}
				MemberRankRight memberRankRightModel = new MemberRankRight();
				memberRankRightModel.setRankLevel(rankLevel);
				memberRankRightModel.setRightCode(memberRankLevelRight.getRightCode());
				memberRankRightModel.setRightValue(memberRankLevelRight.getRightValue());
				// Putting by right code replaces a general right that has the same code. For
				// example, a general value of 5 and a member value of 10 under one code leave 10
				// in the map.
				rankLevelRightsCache.put(memberRankRightModel.getRightCode(), memberRankRightModel);
			}
		}
		memberRankLevelModel.setLevelRights(rankLevelRightsCache);
		return memberRankLevelModel;
	}

	/**
	 * Returns the member's integral record from its own key as plain JSON, without ZipUtils. On a
	 * miss it loads the record by member id and adds the rank title and thumbnail from the level
	 * cache.
	 */
	public MemberMemberIntegral getMemberRankLevel(String tenantid, Long uid) {
		String key = tenantid + MemberConstant.MEMBER_MEMBER_INTEGRAL + uid;
		MemberMemberIntegral memberMemberIntegralModel =  null;
		// If the key exists but holds an empty string, the result is null and the database is not
		// consulted.
		if (redisTemplate.hasKey(key)) {
			String str = redisTemplate.opsForValue().get( key );
			if (StringUtil.isNotEmpty( str )) {
				memberMemberIntegralModel = JSONObject.parseObject( str, MemberMemberIntegral.class );
			}
		} else {
			memberMemberIntegralModel = memberMemberIntegralService.getByUserId(uid);
			if (memberMemberIntegralModel != null) {
				//设置等级信息
				MemberRankLevel rankLevelCache = memberRankLevelService.getRankLevelCache(tenantid, memberMemberIntegralModel.getRankLevel());
				// The record is cached only when its rank level resolves. Otherwise it is returned
				// without name and avatar, and the next call queries the database again.
				if (rankLevelCache != null) {
					memberMemberIntegralModel.setRankLevelName(rankLevelCache.getRankTitle());
					memberMemberIntegralModel.setRankLevelAvator(rankLevelCache.getThumbnail());
					redisTemplate.opsForValue().set(key, JSONObject.toJSONString(memberMemberIntegralModel));
					redisTemplate.expire(key, 30, TimeUnit.DAYS);
				}
			}
		}
		return memberMemberIntegralModel;
	}

	/**
	 * Evicts only the integral key; the member hash field, which holds enriched copies of these
	 * values, is left as it is.
	 */
	public void deleteMemberRankLevel(String tenantid, Long memberId) {
		if(tenantid == null){
			tenantid = UserSession.get().getTenantId();
		}
		String key = tenantid + MemberConstant.MEMBER_MEMBER_INTEGRAL + memberId;
		if (redisTemplate.hasKey(key)) {
			redisTemplate.delete(key);
		}
	}

    public void setMemberMemberIntegral(String tenantId, MemberMemberIntegral memberIntegralModel) {
        Long uid = memberIntegralModel.getMemberId();
        String key = tenantId + MemberConstant.MEMBER_MEMBER_INTEGRAL + uid;
		// The entry is replaced with the record exactly as given, so rank name and avatar are
		// cached only if the caller set them.
		redisTemplate.delete(key);
		log.info("清除会员成长值、积分、等级缓存");
        redisTemplate.opsForValue().set(key, JSONObject.toJSONString(memberIntegralModel));
		redisTemplate.expire(key, 30, TimeUnit.DAYS);
		log.info("更新会员成长值、积分、等级缓存数据");
    }

	/**
	 * Reads every member id held in the tenant hash and loads each one through getMemberModel by
	 * id. A field name that is not a number makes Long.valueOf throw.
	 */
	public List<MemberModel> getAllMemberInfo(String tenantId) {
		String key = tenantId + MemberConstant.MEMBER_REDIS_KEY;
		Set<Object> keys = redisTemplate.opsForHash().keys(key);
		List<Long> res = new ArrayList<>();
		Assert.notNull(keys);
		keys.forEach(item -> res.add(Long.valueOf(item.toString())));
		return this.getMemberModel(tenantId, res);
	}
}
