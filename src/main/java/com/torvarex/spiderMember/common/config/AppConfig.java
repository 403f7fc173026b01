/*
 * Declares shared infrastructure beans: an object RedisTemplate, MyBatis-Plus pagination for MySQL
 * and a low-level Elasticsearch RestClient, and it registers the session interceptor for web
 * requests. The container closes the RestClient on shutdown. The template's string keys match the
 * keys other services build, such as tenant_rank_level_N, and its typed JSON values let cached
 * entities be cast back on read.
 */
package com.torvarex.spiderMember.common.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.torvarex.spiderMember.common.interceptor.UserSessionInterceptor;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Redis、MyBatis-Plus 分页、Elasticsearch 客户端及租户拦截器配置
 */
@Configuration
public class AppConfig implements WebMvcConfigurer {

    @Autowired
    private UserSessionInterceptor userSessionInterceptor;

    /**
     * 对象模板：值以 JSON 保存并带类型，取出时还原为原来的类
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        // Type information is written into the JSON, so MemberRankLevelService can cast a cached
        // value straight back to MemberRankLevel or List.
        GenericJackson2JsonRedisSerializer json = new GenericJackson2JsonRedisSerializer();
        // Keys are plain UTF-8 strings, so they can be read or deleted by name from outside Java.
        template.setKeySerializer(StringRedisSerializer.UTF_8);
        template.setHashKeySerializer(StringRedisSerializer.UTF_8);
        template.setValueSerializer(json);
        template.setHashValueSerializer(json);
        return template;
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Page SQL is generated in the MySQL dialect, so page queries against another database
        // would need a different DbType.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MYSQL));
        return interceptor;
    }

    /**
     * es.url must be a full host string that HttpHost.create accepts, with scheme, host and port.
     */
    @Bean(destroyMethod = "close")
    public RestClient restClient(@Value("${es.url}") String esUrl) {
        return RestClient.builder(HttpHost.create(esUrl)).build();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the interceptor runs for every handler request.
        registry.addInterceptor(userSessionInterceptor);
    }
}
