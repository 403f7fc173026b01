/*
 * Publishes member changes either from a member model with an operation and tenant, or from a
 * message that is already built; the first form builds the second.
 */
package com.torvarex.spiderMember.member.service;

import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.vo.MemberUpdateDto;

/**
 * 会员变更通知（Kafka）
 */
public interface MemberUpdateToKafkaService {

    void operationToKafka(MemberModel memberModel, String operation, String tenantid);

    void operationToKafka(MemberUpdateDto memberUpdateDto);
}
