/*
 * Holds the single SMS channel and its configuration string.
 */
package com.torvarex.spiderMember.common.enums;

/**
 * 短信通道，与配置 SMSChoice 比较
 */
public enum SendMessageTypeEnum {
    GREAT_WALL("greatWall");

    private final String type;

    SendMessageTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
