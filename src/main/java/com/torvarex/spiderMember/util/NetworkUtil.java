package com.torvarex.spiderMember.util;

import javax.servlet.http.HttpServletRequest;

public class NetworkUtil {

    /**
     * 取客户端真实 IP，经代理时取 X-Forwarded-For 的第一个地址
     */
    public static String getIpAddress(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtil.isNotEmpty(ip) && !"unknown".equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
