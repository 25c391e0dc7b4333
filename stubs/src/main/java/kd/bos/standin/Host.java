// Stand-in for the host platform's class kd.bos.standin.Host.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.logback.kafka.KafkaMessage;

/**
 * The stand-in's one setup class: the host's registries that a run fills as the host would
 * (entity rows, metadata, other applications' services, user settings). It holds no data of its own.
 */
public final class Host {
    /** A service of another application, called by method name. */
    public interface ServiceHandler {
        Object invoke(String method, Object[] args);
    }

    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private static final Map<String, MainEntityType> ENTITY_TYPES = new LinkedHashMap<>();
    private static final Map<String, ServiceHandler> SERVICES = new HashMap<>();
    private static final Map<Long, Map<String, Object>> USER_SETTINGS = new HashMap<>();

    /** Messages offered to the Kafka queue, from any thread. */
    private static final List<KafkaMessage> KAFKA_MESSAGES = new CopyOnWriteArrayList<>();
    /** This instance's identity: cluster name, instance id, app name. */
    private static String clusterName;
    private static String instanceId;
    private static String appName;

    private Host() {
    }

    /** Empties every registry. */
    public static void reset() {
        KAFKA_MESSAGES.clear();
        clusterName = null;
        instanceId = null;
        appName = null;
        ROWS.clear();
        ENTITY_TYPES.clear();
        SERVICES.clear();
        USER_SETTINGS.clear();
    }

    /** The stored rows of an entity, by entity number; the list is live. */
    public static List<DynamicObject> rows(String entityNumber) {
        return ROWS.computeIfAbsent(entityNumber, k -> new ArrayList<>());
    }

    public static void registerEntityType(MainEntityType type) {
        ENTITY_TYPES.put(type.getName(), type);
    }

    public static MainEntityType entityType(String number) {
        return ENTITY_TYPES.get(number);
    }

    public static void registerService(String cloud, String app, String service, ServiceHandler handler) {
        SERVICES.put(cloud + "/" + app + "/" + service, handler);
    }

    public static ServiceHandler service(String cloud, String app, String service) {
        return SERVICES.get(cloud + "/" + app + "/" + service);
    }

    /** A user's settings (calendarFormat, dateFormat, timezone ...); the map is live. */
    public static Map<String, Object> userSettings(long userId) {
        return USER_SETTINGS.computeIfAbsent(userId, k -> new HashMap<>());
    }

    /** What the Kafka queue was offered, in order; the list is live. */
    public static List<KafkaMessage> kafkaMessages() {
        return KAFKA_MESSAGES;
    }

    /** Sets this instance's cluster name, instance id and app name. */
    public static void setInstance(String cluster, String instance, String app) {
        clusterName = cluster;
        instanceId = instance;
        appName = app;
    }

    public static String clusterName() {
        return clusterName;
    }

    public static String instanceId() {
        return instanceId;
    }

    public static String appName() {
        return appName;
    }
}
