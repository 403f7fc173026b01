/*
 * Lists the setting names for each tenant. ConfigUtil joins each key into tenant.{tenantId}.{key},
 * so each key string must match its configuration name exactly, including case.
 */
package com.torvarex.spiderMember.config.enums;

/**
 * 租户配置项，值在配置 tenant.{租户id}.{key} 中，缺省取 tenant.default.{key}
 */
public enum TenantConfigEnum {
    INVITATION("invitation"),
    SENSITIVITY_URL("sensitivityUrl"),
    CLIENT_ID("clientId"),
    CLIENT_SECRET("clientSecret"),
    REDIRECT_URL("redirectUrl"),
    ACCESS_TOKEN("accessToken"),
    SSO_URL("ssoUrl"),
    CALLBACK_SERVICE("callbackService"),
    USERINFO_URL("userInfoUrl"),
    CUC_USER_MSA_URL("cucuserMsaUrl"),
    CUC_USER_MSA_APP_KEY("cucuserMsaAppkey"),
    CUC_USER_MSA_APP_SECRET("cucuserMsaAppSecret"),
    OPEN_AUDIT("openAudit");

    private final String key;

    TenantConfigEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
