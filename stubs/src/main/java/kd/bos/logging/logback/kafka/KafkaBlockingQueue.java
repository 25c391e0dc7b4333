// Stand-in for the host platform's class kd.bos.logging.logback.kafka.KafkaBlockingQueue.
package kd.bos.logging.logback.kafka;

import kd.bos.standin.Host;

/** The queue of messages bound for Kafka; it keeps what it is offered in {@link Host#kafkaMessages()}. */
public class KafkaBlockingQueue {
    private KafkaBlockingQueue() {
    }

    public static boolean offer(KafkaMessage message) {
        return Host.kafkaMessages().add(message);
    }
}
