package com.torvarex.spiderMember.util;

import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String stringToMD5(String str) {
        try {
            return SecurityUtil.md5(str);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
