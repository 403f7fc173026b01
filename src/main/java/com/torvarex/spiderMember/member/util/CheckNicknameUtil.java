package com.torvarex.spiderMember.member.util;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.util.HttpClientUtil;
import com.torvarex.spiderMember.util.StringUtil;

import java.util.HashMap;

public class CheckNicknameUtil {

    /**
     * Sends the nickname to the filter endpoint as a textScan request for the tenant group.
     * Returns the parsed JSON reply, or null when the reply body is empty.
     */
    public static JSONObject checkNickname(String sensitivityUrl, String tenantid, String nickname) throws Exception {
        HashMap<String, String> byParameter = new HashMap<>(4);
        byParameter.put("group_id", tenantid);
        byParameter.put("method", "textScan");
        byParameter.put("text", nickname);
        String byParameterJson = JSONObject.toJSONString(byParameter);

        String bySesultStr = HttpClientUtil.doPostByHeaderAndBody(sensitivityUrl + "/interface/filter", null, byParameterJson);
        if(StringUtil.isNotEmpty( bySesultStr )){
            return  JSONObject.parseObject(bySesultStr);
        }
        return null;
    }
}
