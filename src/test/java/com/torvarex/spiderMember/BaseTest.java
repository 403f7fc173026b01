package com.torvarex.spiderMember;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.common.interceptor.UserSession;
import com.torvarex.spiderMember.member.service.LoginTokenService;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Shared Spring test base: the whole program against MariaDB (database spider_member_test),
 * Redis (database 1), Elasticsearch, Kafka and the two stand-ins, as started by stubs/run.
 * Every test starts from empty tables, an empty Redis database and no member index.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=${test.db.url:jdbc:mariadb://127.0.0.1:3306/spider_member_test?createDatabaseIfNotExist=true}",
        "spring.redis.database=${test.redis.db:1}",
        "image.upload.directory=${java.io.tmpdir}/spiderMemberTest/"})
@AutoConfigureMockMvc
public abstract class BaseTest {
    protected static final String TENANT = System.getProperty("test.tenant", "t1");
    private static final String[] TABLES = {"member_member", "login_device", "login_token", "member_complain",
            "member_black", "member_area", "member_other", "member_setting", "member_address", "member_active_log",
            "member_group", "member_member_integral", "member_member_right", "member_rank_level", "member_rank_right"};

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected StringRedisTemplate redis;
    @Autowired
    protected RestClient restClient;
    @Autowired
    protected LoginTokenService loginTokenService;

    @BeforeEach
    void resetState() throws IOException {
        for (String table : TABLES) {
            jdbc.execute("truncate table " + table);
        }
        redis.getConnectionFactory().getConnection().serverCommands().flushDb();
        try {
            restClient.performRequest(new Request("DELETE", "/member_" + TENANT));
        } catch (ResponseException ignored) {
            // 索引不存在
        }
        UserSession.clear();
        UserSession.get().setTenantId(TENANT);
    }

    /**
     * Inserts a member with password "oldpass" and returns its id.
     */
    protected Long member(String mobile, String nickname) {
        jdbc.update("insert into member_member(username, nickname, mobile, password, status, silence_flag) values (?, ?, ?, md5('oldpass'), 1, 0)",
                "u" + mobile, nickname, mobile);
        return jdbc.queryForObject("select max(id) from member_member", Long.class);
    }

    protected String token(Long uid) throws IOException {
        return loginTokenService.addLoginToken(null, "junit", uid, TENANT, System.currentTimeMillis(), loginTokenService.getToken());
    }

    /**
     * What the SMS gateway stand-in received for a mobile, oldest first.
     */
    protected static List<JSONObject> smsSent(String mobile) throws Exception {
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:18081/sms/messages?mobile=" + mobile)).build(), HttpResponse.BodyHandlers.ofString());
        return JSON.parseArray(reply.body(), JSONObject.class);
    }

    /**
     * Waits up to ten seconds for work done on another thread.
     */
    protected static void await(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(condition.get()); i++) {
            Thread.sleep(100);
        }
        if (!Boolean.TRUE.equals(condition.get())) {
            throw new AssertionError("condition not met in time");
        }
    }

    /**
     * The first message on a Kafka topic (read from the start) that the filter accepts, or an error
     * after ten seconds.
     */
    protected static JSONObject kafkaMessage(String topic, Predicate<JSONObject> filter) {
        Map<String, Object> config = Map.of("bootstrap.servers", "127.0.0.1:9092", "group.id", UUID.randomUUID().toString(),
                "auto.offset.reset", "earliest");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(topic));
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    JSONObject json = JSON.parseObject(record.value());
                    if (filter.test(json)) {
                        return json;
                    }
                }
            }
        }
        throw new AssertionError("no matching message on " + topic);
    }
}
