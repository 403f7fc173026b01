/*
 * Issues login tokens and checks them. Each token is stored as a database row and mirrored in
 * Redis under two keys: a tenant-wide hash from user ID to that user's newest token, and a
 * per-user set of live tokens whose lifetime comes from member settings. addLoginToken writes all
 * three. verifyToken first checks the member. It then looks in the set, or falls back to the
 * database row to either cache the token again or delete it as expired. When the tenant's login
 * control flag is "1", any token other than the newest is rejected. The remove methods clear rows
 * and both Redis entries, for every token or one.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.entity.LoginToken;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.entity.MemberSettingModel;
import com.torvarex.spiderMember.member.enums.MemberMemberEnum;
import com.torvarex.spiderMember.member.mapper.LoginTokenMapper;
import com.torvarex.spiderMember.member.service.LoginTokenService;
import com.torvarex.spiderMember.member.service.MemberSettingService;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.NetworkUtil;
import com.torvarex.spiderMember.util.StringUtil;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * APP token回写操作
 *
 */
@Service
public class LoginTokenServiceImpl extends ServiceImpl<LoginTokenMapper, LoginToken> implements LoginTokenService {

    private static final Logger log = LoggerFactory.getLogger(LoginTokenServiceImpl.class);
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    @Lazy
    private MemberRedisUtil memberRedisUtil;
    @Autowired
    private MemberSettingService memberSettingService;
    @Autowired
    private LoginTokenMapper loginTokenMapper;


    /**
     * Suffix of the tenant-wide hash key: tenant "t1" gives "t1_loginTokens", with user IDs as
     * hash fields.
     */
    final String LOGIN_TOKENS = "_loginTokens";
    /**
     * Middle of the per-user set key: tenant "t1" and user 42 give "t1_allUserToken_42".
     */
    final String ALL_USER_TOKEN = "_allUserToken_";

    @Override
    public String addLoginToken(HttpServletRequest request, String mobileInfo, long uid, String tenantid, long nowTime, String token) throws IOException {
        LoginToken tokenModel = new LoginToken();
        tokenModel.setUserID(uid);
        tokenModel.setToken(token);
        tokenModel.setLoginTime(nowTime);
        tokenModel.setMobileInfo(mobileInfo);
        // With no request, the IP address is stored as an empty string.
        if(request != null) {
            tokenModel.setIpAddress(NetworkUtil.getIpAddress(request));
        }else {
            tokenModel.setIpAddress("");
        }
        // The row is written before Redis; its login time is later compared with
        // System.currentTimeMillis, so nowTime is taken as milliseconds.
        baseMapper.insert(tokenModel);
        String key = tenantid + LOGIN_TOKENS;
        String allTokenKey = tenantid + ALL_USER_TOKEN + uid;
        // 把新的token放到当前用户最新的token
        redisTemplate.opsForHash().put(key, String.valueOf(uid), token);
        Long expireSecond = getExpireTime();
        redisTemplate.opsForSet().add(allTokenKey, token);
        log.info("获取token,是否有设置过期时间：" + expireSecond);
        //如果有手动设置过期时间，则设置，否则走默认时间
        if (expireSecond != null) {
            // The expiry is set on the whole set and restarted on each login, so all cached tokens
            // of the user expire together; without a setting, this call gives the set no expiry.
            redisTemplate.expire(allTokenKey, expireSecond, TimeUnit.SECONDS);
        }
        return token;
    }

    //获取配置过期时间
    private Long getExpireTime() {
        // Null comes back when there is no settings row or the configured time is null or 0, and
        // callers then apply no expiry of their own.
        MemberSettingModel memberSettingModel = memberSettingService.selectOne();
        Long expireSecond = null;
        if (memberSettingModel != null) {
            Integer expiretime = memberSettingModel.getExpiretime(); // 会员token过期时间
            Integer expiretimeType = memberSettingModel.getExpiretimeType(); // 会员token过期时间类型 0:分 1:天 2:小时
            log.info("获取超时时间配置expiretime：" + expiretime + " expiretimeType:" + expiretimeType);
            // Type 1 means days, 2 means hours, anything else minutes. Example: expiretime 3 gives
            // 259200 seconds with type 1, 10800 with type 2 and 180 with type 0.
            if (expiretime != null && expiretime != 0) {
                //设置缓存过期时间
                switch (expiretimeType) {
                    case 1:
                        expireSecond = (expiretime * 24L * 3600L);
                        break;
                    case 2:
                        expireSecond = (expiretime * 3600L);
                        break;
                    default:
                        expireSecond = (expiretime * 60L);
                        break;
                }
            }
        }
        return expireSecond;
    }

    @Override
    public ResultDTO verifyToken(String token, String tenantid, Long uid) {
        String key = tenantid + ALL_USER_TOKEN + uid;
        // The member is checked before the token, so an unknown or blacklisted user fails whatever
        // token is sent.
        MemberModel memberModel = memberRedisUtil.getMemberModel(tenantid, uid);
        if (memberModel == null) {
            return ResultDTO.fail("不存在该用户，请再次确认！");
        }

        if (memberModel.getStatus().equals(MemberMemberEnum.STATUS_FLAG_2.getCode())) {
            return ResultDTO.fail("该用户已经被拉黑，请查证后操作");
        }
        // A hit in the set is accepted without reading the database row or its age, since the
        // set's own expiry bounds it.
        Boolean isMember = redisTemplate.opsForSet().isMember(key, token);
        //判断当前token是否已存在
        if (!isMember) {
            LambdaQueryWrapper<LoginToken> queryWrapper = new LambdaQueryWrapper<>();
            // The user condition is added only when uid is non-null; otherwise the row is matched
            // by token alone.
            queryWrapper.eq(!Objects.isNull(uid), LoginToken::getUserID, uid)
                .eq(LoginToken::getToken, token);
            LoginToken loginTokenModel = loginTokenMapper.selectOne(queryWrapper);
            if (null == loginTokenModel) {
                return ResultDTO.fail("用户不存在或token已失效");
            }
            Long loginTime = loginTokenModel.getLoginTime();
            Long expireTime = getExpireTime();
            // loginTime is in milliseconds and the setting is in seconds, hence the factor 1000: a
            // 30 minute setting gives 1800 s, so a login 1,800,000 ms or more ago is expired. With
            // no setting, database tokens never expire here.
            if (expireTime != null && (System.currentTimeMillis() - loginTime) >= (expireTime * 1000)) {
                //redis 未命中已失效且数据db中已失效，删除数据库中这一个token
                loginTokenMapper.deleteById(loginTokenModel.getId());
                //删除Redis token信息
                String latestTokenKey = tenantid + LOGIN_TOKENS;
                // The latest-token entry goes only when it is this token; the user's other tokens stay.
                if (token.equals(redisTemplate.opsForHash().get(latestTokenKey, String.valueOf(uid)))) {
                    redisTemplate.opsForHash().delete(latestTokenKey, String.valueOf(uid));
                }
                return ResultDTO.fail("用户不存在或token已失效");
            }
            //db中有redis中没有 重新加入缓存
            log.info("续期token,用户id" + uid);
            // A still-valid database token goes back into the set, and the expiry restarts for the
            // whole set.
            redisTemplate.opsForSet().add(tenantid + ALL_USER_TOKEN + uid, token);
            if (expireTime != null) {
                redisTemplate.expire(tenantid + ALL_USER_TOKEN + uid, expireTime, TimeUnit.SECONDS);
            }
        }

        // The loginControl configuration value is parsed as a JSON object keyed by tenant ID.
        String loginControl = InitConfigUtil.getValue("loginControl");
        JSONObject jo = JSONObject.parseObject(loginControl);
        /*
         * 这里进行扩充，增加上可以禁止在多个客户端上登录的功能，并提示这个用户用哪个客户端登录
         */
        if (jo.containsKey(tenantid)) {//判断当前的tenantid的对应的登录控制状态，为1表示登录限制
            String strLoginControl = jo.getString(tenantid);
            if ("1".equals(strLoginControl)) {
                key = tenantid + LOGIN_TOKENS;
                String oldToken = (String) redisTemplate.opsForHash().get(key, String.valueOf(uid));
                // On a hash miss the member's stored token is the latest one, and the hash is
                // filled with it again.
                if (oldToken == null) {
                    // 缓存不存在，重新加入缓存
                    oldToken = memberModel.getToken();
                    if (oldToken != null) {
                        redisTemplate.opsForHash().put(key, String.valueOf(uid), oldToken);
                    }
                }
                // If neither the hash nor the member record holds a token, oldToken stays null and
                // every token is rejected here.
                if (!token.equals(oldToken)) {
                    //token被其它设备刷新，则旧token将失效，告知用户已在其它设备上登录
                    //返回提示信息等……
                    LambdaQueryWrapper<LoginToken> queryWrapper = new LambdaQueryWrapper<>();
                    queryWrapper.eq(LoginToken::getToken, oldToken);
                    LoginToken tokenModel = loginTokenMapper.selectOne(queryWrapper);
                    ResultDTO result = ResultDTO.fail("该用户已在其他设备上登录");
                    JSONObject data = new JSONObject(2);
                    if (tokenModel == null) {
                        data.put("lastMobilInfo", "其他设备");
                    } else {
                        if (StringUtil.isEmpty(tokenModel.getMobileInfo())) {
                            data.put("lastMobilInfo", "其他设备");
                        } else {
                            data.put("lastMobilInfo", tokenModel.getMobileInfo());
                        }
                    }
                    result.setData(data);
                    return result;
                }
            }
        }
        return ResultDTO.success(memberModel);
    }

    @Override
    public boolean removeAllToken(String tenantid, Long uid) {
        // An empty tenant becomes the text "null", matching the key that string joining yields for
        // a null tenant, such as "null_loginTokens".
        if (StringUtil.isEmpty(tenantid)) {
            tenantid = "null";
        }
        //1.删除所有token
        baseMapper.deleteToken(uid);

        //2.移除所有设备token
        // 2.1 移除当前用户最新的token
        String key = tenantid + LOGIN_TOKENS;
        redisTemplate.opsForHash().delete(key, String.valueOf(uid));
        // 2.2 清除该用户所有设备token缓存
        redisTemplate.delete(tenantid + ALL_USER_TOKEN + uid);
        return true;
    }

    @Override
    public boolean removeOneToken(String tenantid, Long uid, String token) {

        // Only the given token goes: its database row, its set entry, and the latest-token hash
        // entry when it is this token.
        if (StringUtil.isEmpty(tenantid)) {
            tenantid = "null";
        }
        //1.删除该token
        baseMapper.delete(new LambdaQueryWrapper<LoginToken>().eq(LoginToken::getUserID, uid).eq(LoginToken::getToken, token));

        //2.移除token
        // 2.1 该token是当前用户最新的token时移除
        String key = tenantid + LOGIN_TOKENS;
        // Comparing before deleting keeps the hash entry when it holds a newer token than the one
        // removed.
        if (token.equals(redisTemplate.opsForHash().get(key, String.valueOf(uid)))) {
            redisTemplate.opsForHash().delete(key, String.valueOf(uid));
        }
        // 2.2 清除该用户token缓存
        redisTemplate.opsForSet().remove(tenantid + ALL_USER_TOKEN + uid, token);

        return true;
    }

    @Override
    public String getToken() {
        // A random UUID with its hyphens removed gives 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public boolean checkLoginToken(long uid, String tenantid) {
        String key = tenantid + ALL_USER_TOKEN + uid;
        // True whenever the user's token set exists, whatever tokens it holds; after the set
        // expires or removeAllToken runs, this gives false.
        if (redisTemplate.hasKey(key)) {
            return true;
        }
        return false;
    }
}
