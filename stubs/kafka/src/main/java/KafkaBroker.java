// A REAL Kafka 3.1 broker (spring-kafka-test's EmbeddedKafkaBroker, with its own embedded ZooKeeper),
// standing in for the program's Kafka server: 127.0.0.1:9092, topics auto-created; data in temp dirs.
import java.nio.file.*;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.util.FileSystemUtils;

public class KafkaBroker {
    public static void main(String[] args) throws Exception {
        Path logs = Files.createTempDirectory("stub-kafka");
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 1, "member_update", "member_message")
                .kafkaPorts(9092)
                .brokerListProperty("spring.embedded.kafka.brokers")
                .brokerProperty("log.dir", logs.toString())
                .brokerProperty("auto.create.topics.enable", "true")
                .brokerProperty("num.partitions", "1")
                .brokerProperty("group.initial.rebalance.delay.ms", "0");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { // also cleans up a half-started broker
            try { broker.destroy(); } finally { FileSystemUtils.deleteRecursively(logs.toFile()); }
        }));
        broker.afterPropertiesSet();
        System.out.println("READY kafka " + broker.getBrokersAsString());
        Thread.currentThread().join();
    }
}
