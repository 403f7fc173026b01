/*
 * Receiver types for messages; CMC carries the string "cmc", which getType returns.
 */
package com.torvarex.spiderMember.message.enums;

/**
 * 消息接收端
 */
public enum MessageTypeEnum {
    // 后台管理端
    CMC("cmc");

    private final String type;

    MessageTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
