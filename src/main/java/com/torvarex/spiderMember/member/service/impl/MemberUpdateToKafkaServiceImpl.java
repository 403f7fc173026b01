/*
 * Turns member changes into JSON messages on a configured Kafka topic. The model overload copies
 * id, username, nickname, mobile and email, adds the operation and tenant, then passes the DTO to
 * the second overload. That overload serializes it with fastjson and sends it keyed by member id.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.alibaba.fastjson.JSON;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.service.MemberUpdateToKafkaService;
import com.torvarex.spiderMember.member.vo.MemberUpdateDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;

/**
 * 会员变更以 JSON 发送到 Kafka
 */
@Service
public class MemberUpdateToKafkaServiceImpl implements MemberUpdateToKafkaService {

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    /**
     * Resolved from kafka.topic.member-update at startup; if the property is missing, bean
     * creation fails.
     */
    @Value("${kafka.topic.member-update}")
    private String topic;

    @Override
    public void operationToKafka(MemberModel memberModel, String operation, String tenantid) {
        // Only these seven fields are carried; other member data is not sent.
        MemberUpdateDto memberUpdateDto = new MemberUpdateDto();
        memberUpdateDto.setMemberId(memberModel.getId());
        memberUpdateDto.setUserName(memberModel.getUsername());
        memberUpdateDto.setNickName(memberModel.getNickname());
        memberUpdateDto.setMobile(memberModel.getMobile());
        memberUpdateDto.setEmail(memberModel.getEmail());
        memberUpdateDto.setOperation(operation);
        memberUpdateDto.setTenantId(tenantid);
        operationToKafka(memberUpdateDto);
    }

    @Override
    public void operationToKafka(MemberUpdateDto memberUpdateDto) {
        // Keying by member id sends every message for one member to the same partition, which
        // keeps their order. A null id becomes the key string "null". send is asynchronous and its
        // result is not awaited here, so delivery errors don't surface to the caller.
        kafkaTemplate.send(topic, String.valueOf(memberUpdateDto.getMemberId()), JSON.toJSONString(memberUpdateDto));
    }
}
