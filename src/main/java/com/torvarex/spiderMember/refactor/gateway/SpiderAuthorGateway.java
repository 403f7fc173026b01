package com.torvarex.spiderMember.refactor.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.util.StringUtil;

import org.springframework.stereotype.Component;

/**
 * 作者权限信息
 */
@Component
public class SpiderAuthorGateway {

    /**
     * 把会员 authorInfo（JSON）中的作者权限id、身份放入返回数据，没有时为空对象
     */
    public void fillEmptyData(JSONObject data, String authorInfo) {
        JSONObject author = null;
        if (StringUtil.isNotEmpty(authorInfo)) {
            Object parsed = JSON.parse(authorInfo);
            if (parsed instanceof JSONObject) {
                author = (JSONObject) parsed;
            }
        }
        data.put("authorInfo", author == null ? new JSONObject() : author);
    }
}
