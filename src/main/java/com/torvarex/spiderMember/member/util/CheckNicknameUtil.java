/*
 * Sends a nickname to a tenant's text-scan filter service and returns the service's reply parsed
 * as JSON, or null when the reply is empty.
 */
package com.torvarex.spiderMember.member.util;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.util.HttpClientUtil;
import com.torvarex.spiderMember.util.StringUtil;

import java.util.HashMap;

public class CheckNicknameUtil {

    public static JSONObject checkNickname(String sensitivityUrl, String tenantid, String nickname) throws Exception {
        HashMap<String, String> parameters = new HashMap<>(4);
        parameters.put("group_id", tenantid);
        parameters.put("method", "textScan");
        parameters.put("text", nickname);
        String parametersJson = JSONObject.toJSONString(parameters);

        // No extra headers are passed, and the body is the JSON of group_id, method and text.
        String result = HttpClientUtil.doPostByHeaderAndBody(sensitivityUrl + "/interface/filter", null, parametersJson);
        if(StringUtil.isNotEmpty( result )){
            return  JSONObject.parseObject(result);
        }
        return null;
    }
}
