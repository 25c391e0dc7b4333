// Stand-in for the host platform's class kd.bos.logging.logback.kafka.KafkaMessage.
package kd.bos.logging.logback.kafka;

/** One message for a Kafka topic. */
public class KafkaMessage {
    private final String topic;
    private final String message;

    public KafkaMessage(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
