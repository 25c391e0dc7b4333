/*
 * Exercises the HRMetrics recorder stack. start pushes a recorder tied to the current request's
 * trace, current returns the top one, and close sends one bizlog record and pops it. cleanup
 * drains the stack. The tests also cover the cases where start returns NOOP instead: a blank key,
 * a null app, or the metrics switch being off. Leak events are checked for unclosed inner
 * recorders, for exceeding depth eight and for a stack left by another trace. Plain sample metrics
 * go to bizmetrics. Every test starts from a reset Host, tenant t1, trace tr1 and metrics enabled.
 */
package kd.bos.ext.hr.metric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.logging.logback.kafka.KafkaMessage;
import kd.bos.standin.Host;

class HRMetricsTest {
    /**
     * fnumber of the bizlog records sent when recorders are discarded instead of closed normally.
     */
    private static final String LEAK = "hr_metric_sdk_leak_event";

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.setInstance("c1", "inst-1", "hr-app");
        RequestContext.set(context("tr1"));
        System.setProperty("hrBizMetrics.enable", "true");
        // Drains recorders left by an earlier test so current() starts as NOOP.
        HRMetrics.cleanup();
    }

    @AfterEach
    void tearDown() {
        HRMetrics.cleanup();
        System.clearProperty("hrBizMetrics.enable");
        // The tenant-scoped switch is cleared too, because one test sets it and it would otherwise
        // override the global one.
        System.clearProperty("t1_hrBizMetrics.enable");
        RequestContext.set(null);
    }

    /**
     * Builds a context for tenant t1, account a1 and the given trace; also used by the monitor
     * task test.
     */
    static RequestContext context(String traceId) {
        RequestContext ctx = new RequestContext();
        ctx.setTenantId("t1");
        ctx.setAccountId("a1");
        ctx.setTraceId(traceId);
        return ctx;
    }

    /**
     * Filters Host's Kafka messages by topic and parses each message as JSON; topic names carry
     * the cluster prefix, as in c1-bizlog.
     */
    static List<JSONObject> sent(String topic) {
        List<JSONObject> out = new ArrayList<>();
        for (KafkaMessage m : Host.kafkaMessages()) {
            if (topic.equals(m.getTopic())) {
                out.add(JSON.parseObject(m.getMessage()));
            }
        }
        return out;
    }

    private static List<String> numbers() {
        return sent("c1-bizlog").stream().map(o -> o.getString("fnumber")).collect(Collectors.toList());
    }

    @Test
    void closedRecorderSendsOneBizLogRecord() {
        HRMetricRecorder r = HRMetrics.start("cal_traffic", "hpdi");
        assertSame(r, HRMetrics.current());
        // The caller's _hr_success label is dropped from the sent labels. dataCount is sent as the
        // string label "5", and _hr_product "hr" comes first.
        r.label("scene", "month").label("_hr_success", "x").form("hpdi_calendar").dataCount(5);
        r.submit(120L);
        r.close();

        // Only one message, although both submit and close were called.
        assertEquals(1, Host.kafkaMessages().size());
        JSONObject log = sent("c1-bizlog").get(0);
        assertEquals("hpdi", log.getString("app"));
        assertEquals("hpdi_calendar", log.getString("form"));
        assertEquals("cal_traffic", log.getString("fnumber"));
        assertEquals(120.0, log.getDoubleValue("value"));
        assertEquals("{\"_hr_product\":\"hr\",\"scene\":\"month\",\"dataCount\":\"5\"}",
                log.getJSONObject("labels").toJSONString());
        assertEquals(Arrays.asList("t1", "a1", "tr1", "c1", "inst-1", "hr-app"), Arrays.asList(log.getString("tenantid"),
                log.getString("accountid"), log.getString("traceid"), log.getString("cluster"),
                log.getString("instance"), log.getString("appName")));
        assertNotNull(log.get("bizDate"));
        // Closing the only open recorder leaves the stack empty again.
        assertSame(HRMetricRecorder.NOOP, HRMetrics.current());
    }

    @Test
    void sendsNothingWhenDisabledOrKeyBlank() {
        // A blank key or a null app gives NOOP without consulting the switch.
        assertSame(HRMetricRecorder.NOOP, HRMetrics.start("", "hpdi"));
        assertSame(HRMetricRecorder.NOOP, HRMetrics.start("k", null));
        // The tenant property t1_hrBizMetrics.enable set to false overrides the global "true".
        System.setProperty("t1_hrBizMetrics.enable", "false");
        assertSame(HRMetricRecorder.NOOP, HRMetrics.start("k", "hpdi"));
        System.clearProperty("t1_hrBizMetrics.enable");
        // Upper-case TRUE does not enable anything: neither the recorder nor the metric below
        // sends a message.
        System.setProperty("hrBizMetrics.enable", "TRUE");
        HRMetrics.start("k", "hpdi").close();
        HRMetrics.metric("k").submit(1);
        assertTrue(Host.kafkaMessages().isEmpty());
    }

    @Test
    void innerRecorderLeftOpenIsDiscardedWithLeakEvent() {
        HRMetricRecorder outer = HRMetrics.start("outer", "hpdi");
        // inner1 is never closed; it is discarded when outer closes.
        HRMetrics.start("inner1", "hpdi");
        HRMetricRecorder inner2 = HRMetrics.start("inner2", "hpdi");
        // Closing outer with two recorders above it sends outer's record, then one leak event
        // counting 2. The later close of inner2 sends nothing more.
        outer.close();
        inner2.close();

        assertEquals(Arrays.asList("outer", LEAK), numbers());
        JSONObject leak = sent("c1-bizlog").get(1);
        // Leak events are attributed to app hbp, not to the app of the recorder that triggered
        // them.
        assertEquals("hbp", leak.getString("app"));
        assertEquals(2.0, leak.getDoubleValue("value"));
        JSONObject labels = leak.getJSONObject("labels");
        assertEquals("unclosed_inner", labels.getString("_hr_leak_type"));
        assertEquals("outer", labels.getString("_hr_leak_trigger_key"));
        assertEquals("2", labels.getString("_hr_leak_count"));
        assertSame(HRMetricRecorder.NOOP, HRMetrics.current());
    }

    @Test
    void depthEightGivesNoopAndCleanupDrains() {
        List<HRMetricRecorder> open = new ArrayList<>();
        // Eight nested recorders fill the stack to its limit.
        for (int i = 0; i < 8; i++) {
            open.add(HRMetrics.start("d" + i, "hpdi"));
        }
        // A ninth start is refused with NOOP and d7 stays on top; the leak value 9 is the depth
        // that was attempted.
        assertSame(HRMetricRecorder.NOOP, HRMetrics.start("deep", "hpdi"));
        assertSame(open.get(7), HRMetrics.current());
        JSONObject leak = sent("c1-bizlog").get(0);
        assertEquals(9.0, leak.getDoubleValue("value"));
        assertEquals("depth_exceeded", leak.getJSONObject("labels").getString("_hr_leak_type"));
        assertEquals("deep", leak.getJSONObject("labels").getString("_hr_leak_trigger_key"));

        // After cleanup, closing an already drained recorder sends nothing, so the depth leak is
        // the only record.
        HRMetrics.cleanup();
        assertSame(HRMetricRecorder.NOOP, HRMetrics.current());
        open.get(0).close();
        assertEquals(Arrays.asList(LEAK), numbers());
    }

    @Test
    void stackOfAnotherTraceIsDrained() {
        HRMetrics.start("old", "hpdi");
        // Switching the trace leaves the recorder of tr1 still on the stack.
        RequestContext.set(context("tr2"));
        // Starting under tr2 finds tr1's stack and drains it. The zombie_stack leak counting 1 is
        // sent before the new recorder's own record.
        HRMetricRecorder r = HRMetrics.start("new", "hpdi");
        r.close();

        assertEquals(Arrays.asList(LEAK, "new"), numbers());
        JSONObject leak = sent("c1-bizlog").get(0);
        assertEquals(1.0, leak.getDoubleValue("value"));
        JSONObject labels = leak.getJSONObject("labels");
        assertEquals("zombie_stack", labels.getString("_hr_leak_type"));
        assertEquals("tr1", labels.getString("_hr_leak_staleTraceId"));
        assertEquals("tr2", labels.getString("_hr_leak_traceId"));
        assertEquals("tr2", sent("c1-bizlog").get(1).getString("traceid"));
    }

    @Test
    void sampleMetricGoesToBizMetrics() {
        // A sample metric is sent at once on submit, with no start or close.
        HRMetrics.metric("hr_queue_size").label("queue", "calc").submit(42);

        List<JSONObject> metrics = sent("c1-bizmetrics");
        assertEquals(1, metrics.size());
        JSONObject m = metrics.get(0);
        assertEquals("hr_queue_size", m.getString("fnumber"));
        assertEquals(42.0, m.getDoubleValue("value"));
        assertEquals("{\"_hr_product\":\"hr\",\"queue\":\"calc\"}", m.getJSONObject("labels").toJSONString());
        // Sample metrics carry no app field.
        assertNull(m.get("app"));
        // The same record also appears on the bizlog topic.
        assertEquals(metrics, sent("c1-bizlog"));
    }
}
