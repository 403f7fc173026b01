/*
 * Sets the current thread's tenant from the tenantid request parameter before each handler and
 * clears it once the request completes, so a pooled servlet thread never carries one request's
 * tenant into the next request.
 */
package com.torvarex.spiderMember.common.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 从请求参数 tenantid 填充 UserSession，请求结束后清除
 */
@Component
public class UserSessionInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Clearing first discards anything left on the thread and gives a fresh empty session. A
        // missing parameter leaves tenantId null.
        UserSession.clear();
        UserSession.get().setTenantId(request.getParameter("tenantid"));
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        UserSession.clear();
    }
}
