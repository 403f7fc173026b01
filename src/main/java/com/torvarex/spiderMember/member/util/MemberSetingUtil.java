/*
 * Resolves a named member setting for the session's tenant. The tenant's setting record comes from
 * Redis, cached for one minute, or else from the database. When its code field is non-empty, that
 * field is parsed as JSON and read by key. Otherwise the static map turns the key into a
 * TenantConfigEnum so that ConfigUtil supplies the tenant's value.
 */
package com.torvarex.spiderMember.member.util;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.common.interceptor.UserSession;
import com.torvarex.spiderMember.config.enums.TenantConfigEnum;
import com.torvarex.spiderMember.config.util.ConfigUtil;
import com.torvarex.spiderMember.member.constant.MemberConstant;
import com.torvarex.spiderMember.member.entity.MemberSettingModel;
import com.torvarex.spiderMember.member.service.MemberSettingService;
import com.torvarex.spiderMember.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class MemberSetingUtil {
    @Autowired
    private MemberSettingService memberSettingService;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    /**
     * Maps the keys getCode accepts to tenant config entries. A key absent here yields null
     * whenever the setting record has no code.
     */
    private static Map<String, TenantConfigEnum> map = new HashMap<>(32);

    static {
        //配置一些常用的字段值
        map.put("invitation", TenantConfigEnum.INVITATION);
        map.put("sensitivityUrl", TenantConfigEnum.SENSITIVITY_URL);
        map.put("client_id", TenantConfigEnum.CLIENT_ID);
        map.put("client_secret", TenantConfigEnum.CLIENT_SECRET);
        map.put("redirect_uri", TenantConfigEnum.REDIRECT_URL);
        map.put("getAccessToken", TenantConfigEnum.ACCESS_TOKEN);
        map.put("ssoUrl", TenantConfigEnum.SSO_URL);
        map.put("service", TenantConfigEnum.CALLBACK_SERVICE);
        map.put("getUserInfoUrl", TenantConfigEnum.USERINFO_URL);

        map.put("cucuserMsaUrl", TenantConfigEnum.CUC_USER_MSA_URL);
        map.put("cucuserMsaAppkey", TenantConfigEnum.CUC_USER_MSA_APP_KEY);
        map.put("cucuserMsaAppSecret", TenantConfigEnum.CUC_USER_MSA_APP_SECRET);
        map.put("openAudit", TenantConfigEnum.OPEN_AUDIT);
    }

    public String getCode(String key) {
        String tenantId = UserSession.get().getTenantId();
        MemberSettingModel memberSettingModel = new MemberSettingModel();
        // With a tenant id, the record is cached under the tenant's setting key for one minute.
        // With a blank tenant id, it is fetched from the database on every call and not cached.
        if(StringUtils.hasText(tenantId)){
            String settingKey = tenantId + MemberConstant.MEMBERSETTING_REDIS_KEY;
            memberSettingModel = (MemberSettingModel)redisTemplate.opsForValue().get(settingKey);
            if(memberSettingModel == null){
                memberSettingModel = memberSettingService.selectOneMemberSettingModel(memberSettingModel);
                redisTemplate.opsForValue().set(settingKey, memberSettingModel, 1, TimeUnit.MINUTES);
            }
        }else{
            memberSettingModel = memberSettingService.selectOneMemberSettingModel(memberSettingModel);
        }

        TenantConfigEnum tenantConfigEnum = map.get(key);
        if(memberSettingModel != null){
            String code = memberSettingModel.getCode();
            try{
                // An empty code means there is no per-tenant JSON, so the value comes from
                // ConfigUtil instead.
                if( StringUtil.isEmpty( code ) ){
                    if(tenantConfigEnum != null){
                        return ConfigUtil.getTenantConfig(tenantConfigEnum, tenantId);
                    }else{
                        return null;
                    }
                }
                JSONObject codeJson = JSONObject.parseObject( code );
                // A key missing from a non-empty code JSON gives null here, with no fallback to
                // ConfigUtil.
                return codeJson.getString(key);
            }catch (Exception e){
                // Invalid JSON or an exception from ConfigUtil is printed and yields null.
                e.printStackTrace();
                return null;
            }
        }
        // Reached only when no setting record was found.
        if(tenantConfigEnum != null){
            return ConfigUtil.getTenantConfig(tenantConfigEnum, tenantId);
        }else{
            return null;
        }
    }
}
