/*
 * Checks that HRThreadExecutorService runs a Runnable through execute and a Callable through
 * submit under a custom IHRUnifiedTaskType. The type is registered once across both calls, and
 * with hrBizMetrics.enable set to true one metrics record per call reaches Kafka. A null task type
 * throws NullPointerException before the task runs.
 */
package kd.bos.ext.hr.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.logging.logback.kafka.KafkaMessage;
import kd.bos.standin.Host;
import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

class HRThreadExecutorServiceTest {
    private RequestContext ctx;

    /**
     * getPriority increments the counter, so the count shows how often the service reads the
     * type's settings, which the test expects exactly once.
     */
    static class CountingType implements IHRUnifiedTaskType {
        final AtomicInteger registrations = new AtomicInteger();

        @Override
        public String getName() {
            return "hr.test.counting";
        }

        @Override
        public Priority getPriority() {
            registrations.incrementAndGet();
            return Priority.FIVE;
        }

        @Override
        public ThreadLimitedModel getThreadLimitedModel() {
            return ThreadLimitedModel.FIXED;
        }

        @Override
        public int getThreadLimitedValue() {
            return 5;
        }

        @Override
        public int getTaskQueueMaxSize() {
            return 100;
        }
    }

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.setInstance("c1", "inst-1", "hr-app");
        // Turns on the metrics records. The property is process-wide, so tearDown clears it.
        System.setProperty("hrBizMetrics.enable", "true");
        ctx = new RequestContext();
        ctx.setTenantId("t1");
        // Every record is expected to carry this trace id back in its traceid field.
        ctx.setTraceId("tr-pool");
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("hrBizMetrics.enable");
    }

    /**
     * Parses the body of each Kafka message captured by Host as JSON.
     */
    private static List<JSONObject> records() {
        List<JSONObject> out = new ArrayList<>();
        for (KafkaMessage m : Host.kafkaMessages()) {
            out.add(JSON.parseObject(m.getMessage()));
        }
        return out;
    }

    @Test
    void runsTaskReturnsResultAndRegistersNewTypeOnce() throws Exception {
        CountingType type = new CountingType();
        AtomicInteger ran = new AtomicInteger();
        // execute gets an OperationContext and submit gets null, so both forms are accepted.
        HRThreadExecutorService.execute(ran::incrementAndGet, type, ctx, new OperationContext());
        Future<String> result = HRThreadExecutorService.submit(() -> "done", type, ctx, null);

        assertEquals("done", result.get(5, TimeUnit.SECONDS));
        // Records can arrive after the future completes, so the test polls for up to five seconds
        // until two are present.
        long deadline = System.currentTimeMillis() + 5000;
        while (Host.kafkaMessages().size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(1, ran.get());
        // The second call reuses the registration made by the first.
        assertEquals(1, type.registrations.get());
        List<JSONObject> records = records();
        assertEquals(2, records.size());
        // One record per call, told apart by fnumber. Every record has app "hbp" and the task type
        // name as a label.
        assertEquals(new HashSet<>(Arrays.asList("thread_execute", "thread_submit")),
                records.stream().map(r -> r.getString("fnumber")).collect(Collectors.toSet()));
        for (JSONObject r : records) {
            assertEquals("hbp", r.getString("app"));
            assertEquals("tr-pool", r.getString("traceid"));
            assertEquals("hr.test.counting", r.getJSONObject("labels").getString("taskType"));
        }
    }

    @Test
    void nullTaskTypeThrows() {
        AtomicInteger ran = new AtomicInteger();
        // The counter stays at 0, so the null check happens before the task is scheduled.
        assertThrows(NullPointerException.class,
                () -> HRThreadExecutorService.execute(ran::incrementAndGet, null, ctx, null));
        assertThrows(NullPointerException.class, () -> HRThreadExecutorService.submit(() -> 1, null, ctx, null));
        assertEquals(0, ran.get());
    }
}
