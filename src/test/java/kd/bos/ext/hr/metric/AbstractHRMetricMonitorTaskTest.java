/*
 * Checks that a monitor task runs every monitor class from getMonitors once, in list order. Each
 * monitor receives the config entry stored under its simple class name, and an exception in one
 * monitor does not stop the rest. Each monitor appends its name and params to the shared RUNS
 * list. The task's execution is also checked through bizlog records read from Host's Kafka
 * messages: one record per monitor, then one for the task.
 */
package kd.bos.ext.hr.metric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.standin.Host;

class AbstractHRMetricMonitorTaskTest {
    /**
     * Static because the task is given classes rather than instances; setUp clears it so each test
     * sees only its own runs.
     */
    static final List<String> RUNS = new ArrayList<>();

    public static class FirstMonitor implements HRMetricMonitor {
        @Override
        public void execute(Map<String, Object> params) {
            RUNS.add("FirstMonitor" + params);
        }
    }

    public static class FailingMonitor implements HRMetricMonitor {
        @Override
        public void execute(Map<String, Object> params) {
            RUNS.add("FailingMonitor" + params);
            // Records the call before throwing, so the test can see the monitor ran and that its
            // failure was logged without aborting the task.
            throw new IllegalStateException("boom");
        }
    }

    public static class SecondMonitor implements HRMetricMonitor {
        @Override
        public void execute(Map<String, Object> params) {
            RUNS.add("SecondMonitor" + params);
        }
    }

    static class MonitorTask extends AbstractHRMetricMonitorTask {
        @Override
        protected List<Class<? extends HRMetricMonitor>> getMonitors() {
            // The null entry and the repeated FirstMonitor are deliberate; the expected runs show
            // null skipped and the duplicate run only once.
            return Arrays.asList(FirstMonitor.class, FailingMonitor.class, null, FirstMonitor.class, SecondMonitor.class);
        }
    }

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.setInstance("c1", "inst-1", "hr-app");
        RequestContext.set(HRMetricsTest.context("tr1"));
        // Without this switch no bizlog records would be sent and the log assertions would find
        // nothing.
        System.setProperty("hrBizMetrics.enable", "true");
        RUNS.clear();
    }

    @AfterEach
    void tearDown() {
        // Drains any recorder left open so the next test starts with an empty stack.
        HRMetrics.cleanup();
        System.clearProperty("hrBizMetrics.enable");
        RequestContext.set(null);
    }

    @Test
    void runsEachMonitorOnceWithItsConfigAndRecordsFailure() {
        Map<String, Object> config = new HashMap<>();
        config.put("FirstMonitor", Collections.singletonMap("days", 3));
        // A non-map entry is not passed through: the expected run shows SecondMonitor received an
        // empty map.
        config.put("SecondMonitor", "not a map");

        new MonitorTask().execute(RequestContext.get(), config);

        // FailingMonitor has no config entry and gets {}; FirstMonitor gets its map {days=3}.
        assertEquals(Arrays.asList("FirstMonitor{days=3}", "FailingMonitor{}", "SecondMonitor{}"), RUNS);
        List<JSONObject> logs = HRMetricsTest.sent("c1-bizlog");
        assertEquals(Arrays.asList("hr_metric_monitor_execution", "hr_metric_monitor_execution",
                "hr_metric_monitor_execution", "hr_metric_monitor_task_execution"),
                logs.stream().map(o -> o.getString("fnumber")).collect(Collectors.toList()));
        // The second record belongs to FailingMonitor, the second monitor that ran.
        JSONObject failed = logs.get(1).getJSONObject("labels");
        assertEquals("FailingMonitor", failed.getString("monitor"));
        assertEquals("false", failed.getString("_hr_success"));
        assertEquals("boom", failed.getString("_hr_error_msg"));
        // Successful monitors carry no _hr_success label at all; only the failure sets it, to
        // "false".
        assertEquals(null, logs.get(2).getJSONObject("labels").getString("_hr_success"));
        assertEquals("MonitorTask", logs.get(3).getJSONObject("labels").getString("task"));
    }
}
