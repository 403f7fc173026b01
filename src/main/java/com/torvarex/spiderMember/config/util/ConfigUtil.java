/*
 * Resolves a tenant setting, falling back to the default tenant's value.
 */
package com.torvarex.spiderMember.config.util;

import com.torvarex.spiderMember.config.enums.TenantConfigEnum;
import com.torvarex.spiderMember.util.InitConfigUtil;

public class ConfigUtil {

    /**
     * 租户配置，租户未单独配置时取缺省值
     */
    public static String getTenantConfig(TenantConfigEnum tenantConfigEnum, String tenantId) {
        String value = InitConfigUtil.getValue("tenant." + tenantId + "." + tenantConfigEnum.getKey());
        // Only a null value falls back. Example: tenant t1 with INVITATION reads
        // tenant.t1.invitation first, then tenant.default.invitation.
        return value != null ? value : InitConfigUtil.getValue("tenant.default." + tenantConfigEnum.getKey());
    }
}
