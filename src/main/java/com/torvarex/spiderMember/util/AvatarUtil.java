package com.torvarex.spiderMember.util;

public class AvatarUtil {

    /**
     * 本地路径加上前缀，http 开头的地址原样返回
     */
    public static String buildAvatar(String path, String prefix) {
        if (StringUtil.isEmpty(path)) {
            return "";
        }
        if (path.toLowerCase().startsWith("http")) {
            return path;
        }
        return prefix + path;
    }
}
