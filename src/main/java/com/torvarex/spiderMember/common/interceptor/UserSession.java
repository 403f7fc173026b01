/*
 * Keeps tenant and operator data for each thread. After a clear, the holder builds an empty
 * session on the next get, so get never returns null, and values set here are not seen on other
 * threads.
 */
package com.torvarex.spiderMember.common.interceptor;

import lombok.Data;

/**
 * 当前线程的会话信息（租户、操作人），取不到时返回空会话，不会为 null
 */
@Data
public class UserSession {
    private static final ThreadLocal<UserSession> HOLDER = ThreadLocal.withInitial(UserSession::new);

    private String tenantId;
    private String userNick;

    public static UserSession get() {
        return HOLDER.get();
    }

    public static void clear() {
        HOLDER.remove();
    }
}
