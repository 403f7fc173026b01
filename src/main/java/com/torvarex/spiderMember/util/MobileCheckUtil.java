package com.torvarex.spiderMember.util;

import java.util.regex.Pattern;

public class MobileCheckUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 校验大陆手机号
     */
    public static boolean checkMobilePhone(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
