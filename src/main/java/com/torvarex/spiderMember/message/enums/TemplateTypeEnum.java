package com.torvarex.spiderMember.message.enums;

/**
 * 消息模板，{name} 由参数替换
 */
public enum TemplateTypeEnum {
    MEMBER_SHENGSU_MESSAGE("会员申诉", "会员{userName}提交了申诉，请及时处理");

    private final String title;
    private final String text;

    TemplateTypeEnum(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
