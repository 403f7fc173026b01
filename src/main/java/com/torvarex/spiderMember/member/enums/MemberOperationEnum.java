/*
 * Operation labels for member-change messages, passed as the operation argument of
 * operationToKafka.
 */
package com.torvarex.spiderMember.member.enums;

public enum MemberOperationEnum {
    MEMBER_UPDATE("update");

    private final String operation;

    MemberOperationEnum(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
