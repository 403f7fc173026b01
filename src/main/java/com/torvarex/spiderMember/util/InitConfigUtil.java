package com.torvarex.spiderMember.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 静态读取应用配置
 */
@Component
public class InitConfigUtil implements EnvironmentAware {
    private static Environment environment;

    @Override
    public void setEnvironment(Environment env) {
        environment = env;
    }

    public static String getValue(String key) {
        return environment.getProperty(key);
    }
}
