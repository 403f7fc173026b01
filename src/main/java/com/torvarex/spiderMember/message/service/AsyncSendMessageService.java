package com.torvarex.spiderMember.message.service;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.message.enums.MessageTypeEnum;
import com.torvarex.spiderMember.message.enums.TemplateTypeEnum;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 异步发送后台通知（Kafka）
 */
@Service
public class AsyncSendMessageService {

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    @Value("${kafka.topic.member-message}")
    private String topic;

    @Async("taskExecutor")
    public void sendAsyncToBack(MessageTypeEnum type, TemplateTypeEnum template, Map<String, Object> params) {
        String content = template.getText();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            content = content.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        JSONObject message = new JSONObject(4);
        message.put("type", type.getType());
        message.put("title", template.getTitle());
        message.put("content", content);
        kafkaTemplate.send(topic, message.toJSONString());
    }
}
