package com.torvarex.spiderMember.common.service;

import com.torvarex.spiderMember.common.result.ResultDTO;

/**
 * 短信服务
 */
public interface SMSService {

    /**
     * 发送文本短信
     */
    ResultDTO sendSMS(String mobile, String text, String tenantid, Integer state, String templateId);

    /**
     * 按模板发送短信，paramsJson 为模板参数
     */
    ResultDTO sendMessage(String mobile, String templateId, String paramsJson);

    /**
     * 生成验证码，缓存并发送
     */
    ResultDTO sendVerifCode(String mobile, Integer state, String tenantId, String templateId);

    /**
     * 校验验证码，正确返回 null，否则返回失败结果
     */
    ResultDTO confirmVerifcode(String mobile, String code, Integer state, String tenantid);
}
