package com.torvarex.spiderMember.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class FileNameUtils {

    /**
     * 按日期生成目录名，如 20260801
     */
    public static String genPathName() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * 时间戳加随机数的文件名（不含扩展名）
     */
    public static String genFileName() {
        return System.currentTimeMillis() + "" + ThreadLocalRandom.current().nextInt(1000, 10000);
    }
}
