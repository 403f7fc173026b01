/*
 * Builds a signed parameter set for an external service from the logged-in member's data and
 * stores it under the key moreFunData. Both static methods merge caller-supplied moreFunData from
 * a JSON string with defaults and user fields into a key-sorted map. They drop null values, join
 * the rest as key=value& pairs, append a configured secret, and put the uppercase MD5 hex back
 * into the same map as mfSign. The first writes into a successful result's data in place, while
 * the second builds and returns a new object from a member entity. Exceptions are printed and
 * swallowed, so a failed run leaves the output without a signed map.
 */
package com.torvarex.spiderMember.member.util;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.MD5Util;
import com.torvarex.spiderMember.util.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PlatformSignUtils {


    public static PlatformSignUtils platformSignUtils;

    /**
     * Runs once Spring has built the bean and keeps it in the static field; the static methods
     * here do not read that field.
     */
    @PostConstruct
    public void init() {
        this.platformSignUtils = this;
    }



    /**
     * 发paas个人信息包装魔方签名
     * 根据魔方提供签名文档,获取签名字段拼完整SignStr,
     * String sig = MD5(SignStr)
     * SignStr不需要各单词之间需要加空格
     *
     * @param result
     * @param otherParams
     * @param tenantid
     */
    public static void getMoreFunSignToResult(ResultDTO result, String otherParams, String tenantid) {
        // Nothing happens when otherParams is null or empty, or when the result is null or
        // unsuccessful.
        if (StringUtils.isNotEmpty(otherParams)) {
            if (result != null && result.isSuccess()) {
                Map<String, Object> signMap = new TreeMap<String, Object>();
                JSONObject moreFunData = null;
                JSONObject params = null;
                // A parse failure is ignored and leaves params null, which the check below turns
                // into an early return.
                try {
                    params = JSONObject.parseObject(otherParams);
                } catch (Exception e) {
                }

                try {
                    // The data must be a JSONObject; a ClassCastException here, or a null data
                    // once its fields are read, is caught below and the result's data stays as it
                    // was.
                    JSONObject data = (JSONObject) result.getData();
                    if (params != null && params.containsKey("moreFunData")) {
                        moreFunData = params.getJSONObject("moreFunData");
                    } else {
                        // Without a moreFunData key the method stops, so the else branch further
                        // down only runs when that key is present but null or empty.
                        return;
                    }
                    // 2 参数
                    if (moreFunData != null && !moreFunData.isEmpty()) {
                        // Caller values win: each default below is added only when its key is
                        // absent, e.g. a caller Timestamp of 100 is signed as-is instead of the
                        // current time.
                        signMap.putAll(moreFunData);
                        if (!moreFunData.containsKey("Timestamp")) {
                            // Seconds since the epoch, not milliseconds.
                            signMap.put("Timestamp", System.currentTimeMillis() / 1000);
                        }

                        if (!moreFunData.containsKey("groupid")) {
                            signMap.put("groupid", data.get("groupId"));
                        }

                        if (!moreFunData.containsKey("TenantID")) {
                            signMap.put("TenantID", tenantid);
                        }

                        if (!moreFunData.containsKey("SecretKey")) {
                            signMap.put("SecretKey", "defaultAPP");//默认值
                        }

                        if (!moreFunData.containsKey("SourceID")) {
                            signMap.put("SourceID", "appfactory_mobile");//默认值
                        }
                    } else {
                        signMap.put("Timestamp", System.currentTimeMillis() / 1000);
                        signMap.put("groupid", data.get("groupId"));
                        signMap.put("TenantID", tenantid);
                        signMap.put("SecretKey", "defaultAPP");
                        signMap.put("SourceID", "appfactory_mobile");
                    }

                    //添加登录用户信息
                    signMap.put("uid", data.get("userid"));
                    signMap.put("userid", data.get("userid"));
                    signMap.put("avatar", data.get("avatar"));
                    signMap.put("mobile", data.get("mobile"));
                    signMap.put("nickname", data.get("nickname"));
                    signMap.put("token", data.get("token"));


                    //3 key按升序排序
                    StringBuffer sb = new StringBuffer();
                    // TreeMap iterates keys in String natural order, which puts uppercase before
                    // lowercase, so keys TenantID, groupid and avatar give
                    // TenantID=..&avatar=..&groupid=..&.
                    for (Iterator<String> iterator = signMap.keySet().iterator(); iterator.hasNext(); ) {
                        String paramkey = iterator.next();
                        Object value = signMap.get(paramkey);
                        if (Objects.isNull(value)) {
                            // Null entries are removed from the map itself, so they are neither
                            // signed nor returned; every kept pair, including the last one, ends
                            // with &.
                            iterator.remove();
                            continue;
                        }
                        sb.append(paramkey + "=" + value + "&");
                    }

                    // Read on each call; an empty value only prints a message, and signing goes
                    // on.
                    String moreFunSecretKey = InitConfigUtil.getValue("moreFun.secretKey");
                    if (StringUtil.isEmpty(moreFunSecretKey)) System.out.println("魔方SecretKey为空");


                    // The configured secret is appended bare, with no key name and after the final
                    // &, and is never placed in the map.
                    String signStr = sb.toString() + moreFunSecretKey;
                    //4 md5
                    String sign = MD5Util.stringToMD5(signStr);
                    // mfSign is added after the string is built, so it is not part of what it
                    // signs; the map is then stored into the result's data in place.
                    signMap.put("mfSign", sign.toUpperCase());
                    data.put("moreFunData", signMap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通过会员信息包装魔方签名信息
     *
     * @param memberModel
     * @param otherParams
     * @param tenantid
     * @return
     */
    public static JSONObject getMoreFunSignFromMemberModel(MemberModel memberModel, String otherParams, String tenantid) {
        // Returned with no moreFunData key when otherParams is empty, memberModel is null, or an
        // exception occurs before the signed map is stored.
        JSONObject data = new JSONObject(2);
        if (StringUtils.isNotEmpty(otherParams)) {
            if (memberModel != null) {
                Map<String, Object> signMap = new TreeMap<String, Object>();
                JSONObject moreFunData = null;
                JSONObject params = null;
                try {
                    // Unlike getMoreFunSignToResult, a parse failure does not stop this method; it
                    // continues with defaults and params left null.
                    params = JSONObject.parseObject(otherParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (params != null && params.containsKey("moreFunData")) {
                        moreFunData = params.getJSONObject("moreFunData");
                    }
                    // 2 参数
                    if (moreFunData != null && !moreFunData.isEmpty()) {
                        signMap.putAll(moreFunData);
                        if (!moreFunData.containsKey("Timestamp")) {
                            signMap.put("Timestamp", System.currentTimeMillis() / 1000);
                        }

                        if (!moreFunData.containsKey("groupid")) {
                            signMap.put("groupid", memberModel.getGroupid());
                        }

                        if (!moreFunData.containsKey("TenantID")) {
                            signMap.put("TenantID", tenantid);
                        }

                        if (!moreFunData.containsKey("SecretKey")) {
                            signMap.put("SecretKey", "defaultAPP");//默认值
                        }

                        if (!moreFunData.containsKey("SourceID")) {
                            signMap.put("SourceID", "appfactory_mobile");//默认值
                        }
                    } else {
                        signMap.put("Timestamp", System.currentTimeMillis() / 1000);
                        // Without caller moreFunData, groupid comes from the member, else from a
                        // non-blank top-level groupid in params, and is otherwise left out.
                        if (Objects.nonNull(memberModel.getGroupid())) {
                            signMap.put("groupid", memberModel.getGroupid());
                        }else{
                            if(params != null && params.containsKey("groupid") && StringUtils.isNotBlank(params.getString("groupid"))){
                                signMap.put("groupid", params.getString("groupid"));
                            }

                        }
                        signMap.put("TenantID", tenantid);
                        signMap.put("SecretKey", "defaultAPP");
                        signMap.put("SourceID", "appfactory_mobile");
                    }

                    //添加登录用户信息
                    if (Objects.nonNull(memberModel.getId())) {
                        signMap.put("uid", memberModel.getId());
                        signMap.put("userid", memberModel.getId());
                    }

                    //添加openId关联
                    signMap.put("OpenID", memberModel.getOpenId());
                    if(StringUtils.isNotBlank(memberModel.getOpenId())){
                        signMap.put("uid",memberModel.getOpenId());
                        signMap.put("userid",memberModel.getOpenId());
                    }
                    //装入接口传递的act_id
                    if(params != null && StringUtils.isNotBlank(params.getString("act_id"))){
                        signMap.put("act_id",params.getString("act_id"));
                    }

                    String prefix = InitConfigUtil.getValue("image.prefix");
                    String avatar = "";
                    if(!StringUtil.isEmpty(memberModel.getAvatar())){
                        if(!memberModel.getAvatar().toLowerCase().startsWith("http")){
                            avatar = prefix + memberModel.getAvatar();
                        }else{
                            avatar = memberModel.getAvatar();
                        }
                    }

                    signMap.put("avatar", avatar);
                    // Mobile, nickname and token may be null and are then dropped by the loop.
                    signMap.put("mobile", memberModel.getMobile());
                    signMap.put("nickname", memberModel.getNickname());
                    signMap.put("token", memberModel.getToken());


                    //3 key按升序排序
                    StringBuffer sb = new StringBuffer();
                    // Same sorting, null removal and key=value& joining as in
                    // getMoreFunSignToResult.
                    for (Iterator<String> iterator = signMap.keySet().iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        Object value = signMap.get(key);
                        if (Objects.isNull(value)) {
                            iterator.remove();
                            continue;
                        }
                        sb.append(key + "=" + value + "&");
                    }
                    String moreFunSecretKey = InitConfigUtil.getValue("moreFun.secretKey");
                    if (StringUtil.isEmpty(moreFunSecretKey)) System.out.println("魔方SecretKey为空");
                    String signStr = sb.toString() + moreFunSecretKey;
                    //4 md5
                    String sign = MD5Util.stringToMD5(signStr);
                    // The signature goes in last, so it stays out of the string it was computed
                    // from.
                    signMap.put("mfSign", sign.toUpperCase());
                    data.put("moreFunData", signMap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
