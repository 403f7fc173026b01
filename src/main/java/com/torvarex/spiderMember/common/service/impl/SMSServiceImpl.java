/*
 * Sends SMS through an HTTP gateway and manages one-time verification codes in Redis. Each send
 * builds a small JSON body and goes through post, which turns the gateway reply into a ResultDTO
 * and never throws. sendVerifCode stores a six-digit code for five minutes under a key made from
 * tenant, purpose state and mobile, then sends the code through the template path.
 * confirmVerifcode checks the code against that key and deletes the key on a match.
 */
package com.torvarex.spiderMember.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.common.service.SMSService;
import com.torvarex.spiderMember.util.HttpClientUtil;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.StringUtil;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 通过短信网关（配置 sms.url）发送短信，验证码保存在 Redis 中 5 分钟
 */
@Service
public class SMSServiceImpl implements SMSService {
    private static final Logger log = LoggerFactory.getLogger(SMSServiceImpl.class);
    private static final SecureRandom RANDOM = new SecureRandom();

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Override
    public ResultDTO sendSMS(String mobile, String text, String tenantid, Integer state, String templateId) {
        // tenantid and state are not sent; the gateway receives only the mobile, the text and the
        // template id.
        JSONObject body = new JSONObject(4);
        body.put("mobile", mobile);
        body.put("text", text);
        body.put("templateId", templateId);
        return post(body);
    }

    @Override
    public ResultDTO sendMessage(String mobile, String templateId, String paramsJson) {
        JSONObject body = new JSONObject(4);
        body.put("mobile", mobile);
        body.put("templateId", templateId);
        // Template parameters travel as one JSON string inside the body, not as a nested object.
        body.put("params", paramsJson);
        return post(body);
    }

    @Override
    public ResultDTO sendVerifCode(String mobile, Integer state, String tenantId, String templateId) {
        // nextInt gives 0 to 999999 and %06d pads with zeros, so 4821 becomes 004821 and the code
        // always has six digits.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // A new code overwrites any earlier one for the same key and restarts the five-minute
        // expiry.
        redisTemplate.opsForValue().set(verifyKey(mobile, state, tenantId), code, 5, TimeUnit.MINUTES);
        JSONObject params = new JSONObject(2);
        params.put("code", code);
        return sendMessage(mobile, templateId, params.toJSONString());
    }

    @Override
    public ResultDTO confirmVerifcode(String mobile, String code, Integer state, String tenantid) {
        String key = verifyKey(mobile, state, tenantid);
        String cached = redisTemplate.opsForValue().get(key);
        // A missing or expired key reads back as null and fails the same way a wrong code does.
        if (StringUtil.isEmpty(cached) || !cached.equals(code)) {
            return ResultDTO.fail("验证码错误或已过期");
        }
        // The key is deleted only after a match. A wrong guess leaves the code usable, but an
        // accepted code cannot be used again.
        redisTemplate.delete(key);
        // A valid code gives null, not a success result, so callers must test for null.
        return null;
    }

    private String verifyKey(String mobile, Integer state, String tenantId) {
        // Example: tenant t1, state 2 and mobile 123 give t1_sms_verify_2_123.
        return tenantId + "_sms_verify_" + state + "_" + mobile;
    }

    private ResultDTO post(JSONObject body) {
        try {
            // sms.url is read from configuration on every call, and no headers are passed.
            String reply = HttpClientUtil.doPostByHeaderAndBody(InitConfigUtil.getValue("sms.url"), null, body.toJSONString());
            JSONObject json = JSONObject.parseObject(reply);
            // Success needs a JSON reply whose code is 0000. An empty reply parses to null and
            // counts as failure.
            if (json != null && ResultDTO.SUCCESS_CODE.equals(json.getString("code"))) {
                return ResultDTO.success("发送成功");
            }
            return ResultDTO.fail(json == null ? "短信发送失败" : json.getString("description"));
        } catch (Exception e) {
            log.error("短信发送失败", e);
            return ResultDTO.fail("短信发送失败");
        }
    }
}
