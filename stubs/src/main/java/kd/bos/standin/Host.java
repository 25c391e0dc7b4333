// Stand-in for the host platform: its one setup class, holding the host's registries.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormConfig;
import kd.bos.logging.logback.kafka.KafkaMessage;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;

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

    private static final Map<String, FormConfig> FORM_CONFIGS = new HashMap<>();
    private static final List<AbstractMetadata> METADATA = new ArrayList<>();
    private static final Map<String, Set<String>> OPERATION_TYPES = new HashMap<>();

    /** Live global sessions: attributes by global session id. */
    private static final Map<String, Map<String, String>> SESSIONS = new HashMap<>();
    /** Domain context URL by tenant. */
    private static final Map<String, String> DOMAIN_CONTEXT_URLS = new HashMap<>();
    /** System properties by tenant. */
    private static final Map<String, Map<String, String>> TENANT_PROPERTIES = new HashMap<>();
    /** The data centers (accounts) of the tenants. */
    private static final List<Account> ACCOUNTS = new ArrayList<>();
    /** The shared cache: region, type, key, value. */
    private static final Map<String, Map<String, Map<String, Object>>> CACHE = new HashMap<>();
    /** Workflow tasks by id, and what the workflow service was asked to record. */
    private static final Map<Long, TaskInfo> WORKFLOW_TASKS = new HashMap<>();
    private static final List<Map<String, Object>> COMPLETED_TASKS = new ArrayList<>();
    private static final List<Comment> COMMENTS = new ArrayList<>();
    /** Users' main organisation ids. */
    private static final Map<Long, Long> USER_MAIN_ORGS = new HashMap<>();

    /** The ISV (developer) id of the environment; null for the platform's own. */
    private static String isvId;
    /** Applications' custom system parameters, by application id. */
    private static final Map<String, Map<String, String>> APP_CUSTOM_PARAMS = new HashMap<>();

    /** Entity parameters (searchtype, fuzzySearch ...) by entity number. */
    private static final Map<String, Map<String, Object>> BILL_PARAMS = new HashMap<>();
    /** Data permission filters by entity number. */
    private static final Map<String, List<kd.bos.orm.query.QFilter>> DATA_PERM_FILTERS = new HashMap<>();
    /** The host's own services (ServiceFactory) by interface. */
    private static final Map<Class<?>, Object> SERVICE_IMPLS = new HashMap<>();
    /** Open views by page id. */
    private static final Map<String, kd.bos.form.IFormView> VIEWS = new HashMap<>();
    /** List form configs by entity number. */
    private static final Map<String, FormConfig> LIST_FORM_CONFIGS = new HashMap<>();

    private Host() {
    }

    /** Empties every registry. */
    public static void reset() {
        BILL_PARAMS.clear();
        DATA_PERM_FILTERS.clear();
        SERVICE_IMPLS.clear();
        VIEWS.clear();
        LIST_FORM_CONFIGS.clear();
        isvId = null;
        APP_CUSTOM_PARAMS.clear();
        SESSIONS.clear();
        DOMAIN_CONTEXT_URLS.clear();
        TENANT_PROPERTIES.clear();
        ACCOUNTS.clear();
        CACHE.clear();
        WORKFLOW_TASKS.clear();
        COMPLETED_TASKS.clear();
        COMMENTS.clear();
        USER_MAIN_ORGS.clear();
        FORM_CONFIGS.clear();
        METADATA.clear();
        OPERATION_TYPES.clear();
        KAFKA_MESSAGES.clear();
        clusterName = null;
        instanceId = null;
        appName = null;
        ROWS.clear();
        ENTITY_TYPES.clear();
        SERVICES.clear();
        USER_SETTINGS.clear();
    }

    public static void setIsvId(String id) {
        isvId = id;
    }

    public static String isvId() {
        return isvId;
    }

    /** An application's custom system parameters, by key; the map is live. */
    public static Map<String, String> appCustomParams(String appId) {
        return APP_CUSTOM_PARAMS.computeIfAbsent(appId, k -> new HashMap<>());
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

    /** Registers the config of a form, by form number. */
    public static void registerFormConfig(String formNumber, FormConfig config) {
        FORM_CONFIGS.put(formNumber, config);
    }

    public static FormConfig formConfig(String formNumber) {
        return FORM_CONFIGS.get(formNumber);
    }

    /** Registers form or entity metadata (one object's form and entity metadata share id and number). */
    public static void registerMetadata(AbstractMetadata metadata) {
        METADATA.add(metadata);
    }

    /** The registered metadata, in order; the list is live. */
    public static List<AbstractMetadata> metadata() {
        return METADATA;
    }

    /** The operation types an entity's metadata defines (e.g. "export"); the set is live. */
    public static Set<String> operationTypes(String entityNumber) {
        return OPERATION_TYPES.computeIfAbsent(entityNumber, k -> new HashSet<>());
    }

    /** Live global sessions: attributes by global session id; the map is live. */
    public static Map<String, Map<String, String>> sessions() {
        return SESSIONS;
    }

    /** Domain context URL (scheme, host, context path) by tenant; the map is live. */
    public static Map<String, String> domainContextUrls() {
        return DOMAIN_CONTEXT_URLS;
    }

    /** A tenant's system properties; the map is live. */
    public static Map<String, String> tenantProperties(String tenantId) {
        return TENANT_PROPERTIES.computeIfAbsent(tenantId, k -> new HashMap<>());
    }

    /** The tenants' accounts; the list is live. */
    public static List<Account> accounts() {
        return ACCOUNTS;
    }

    /** A region of the shared cache: values by type, then key; the map is live. */
    public static Map<String, Map<String, Object>> cache(String region) {
        return CACHE.computeIfAbsent(region, k -> new HashMap<>());
    }

    /** Workflow tasks by id; the map is live. */
    public static Map<Long, TaskInfo> workflowTasks() {
        return WORKFLOW_TASKS;
    }

    /** Completed tasks as recorded (taskId, userId, decisionNumber, auditMessage, variables), in order. */
    public static List<Map<String, Object>> completedTasks() {
        return COMPLETED_TASKS;
    }

    /** Comments added to workflow tasks, in order. */
    public static List<Comment> comments() {
        return COMMENTS;
    }

    /** Main organisation id by user id; the map is live. */
    public static Map<Long, Long> userMainOrgs() {
        return USER_MAIN_ORGS;
    }

    /** An entity's parameter values (searchtype, and "fuzzySearch": its FuzzySearch); the map is live. */
    public static Map<String, Object> billParams(String entityNumber) {
        return BILL_PARAMS.computeIfAbsent(entityNumber, k -> new HashMap<>());
    }

    /** An entity's data permission filters; the list is live. */
    public static List<kd.bos.orm.query.QFilter> dataPermFilters(String entityNumber) {
        return DATA_PERM_FILTERS.computeIfAbsent(entityNumber, k -> new ArrayList<>());
    }

    /** Registers the implementation of one of the host's own services (ServiceFactory). */
    public static <T> void registerServiceImpl(Class<T> serviceClass, T impl) {
        SERVICE_IMPLS.put(serviceClass, impl);
    }

    public static <T> T serviceImpl(Class<T> serviceClass) {
        return serviceClass.cast(SERVICE_IMPLS.get(serviceClass));
    }

    /** Registers an open view under its page id. */
    public static void registerView(kd.bos.form.IFormView view) {
        VIEWS.put(view.getPageId(), view);
    }

    public static kd.bos.form.IFormView view(String pageId) {
        return VIEWS.get(pageId);
    }

    /** Registers the list form config of an entity, by entity number. */
    public static void registerListFormConfig(String entityNumber, FormConfig config) {
        LIST_FORM_CONFIGS.put(entityNumber, config);
    }

    public static FormConfig listFormConfig(String entityNumber) {
        return LIST_FORM_CONFIGS.get(entityNumber);
    }
}
