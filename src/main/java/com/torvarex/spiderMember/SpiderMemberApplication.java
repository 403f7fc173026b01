/*
 * Starts the Spring Boot member service, turns on @Async methods and registers every MyBatis
 * mapper interface found in any mapper package under the base package.
 */
package com.torvarex.spiderMember;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * 会员中心服务启动类
 */
@SpringBootApplication
@EnableAsync
@MapperScan("com.torvarex.spiderMember.**.mapper")
public class SpiderMemberApplication {

    public static void main(String[] args) {
        SpringApplication.run(SpiderMemberApplication.class, args);
    }
}
