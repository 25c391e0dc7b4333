package kd.bos.ext.hr.metric;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * HR 埋点主入口（纯 static）。
 *
 * <p>推荐使用：
 * <pre>
 *   HRMetricRecorder r = HRMetrics.start("cal_traffic", "hpdi");
 *   try {
 *       return biz();
 *   } finally {
 *       r.close();
 *   }
 * </pre>
 *
 * <p>参数错误或平台禁用时返回 NOOP singleton，避免业务侵入。
 *
 * <p>调用栈解耦：内部用 {@link ThreadLocal} 维护 LIFO 栈，multi-recorder 灵活嵌套。
 */
public final class HRMetrics {

	private static final Log LOG = LogFactory.getLog(HRMetrics.class);

	static final String LABEL_PREFIX = "_hr_";
	static final String LABEL_PRODUCT = LABEL_PREFIX + "product";
	static final String PRODUCT_VALUE = "hr";
	static final String SDK_APP = "hbp";
	static final String OBSERVE_REPORTER_CLASS = "kd.bos.government.observe.ObserveReporter";

	private static HRMetricPlatform platform = createPlatform();

	private static HRMetricPlatform createPlatform() {
		return new DefaultHRMetricPlatform();
	}

	public static void setPlatform(HRMetricPlatform metricPlatform) {
		// A null argument restores the default platform, so `platform` is never null and later
		// calls need no null check.
		platform = metricPlatform != null ? metricPlatform : createPlatform();
	}

	static HRMetricPlatform getPlatform() {
		return platform;
	}

	/**
	 * Per-thread recorder stack. `push`/`peek`/`pop` work on the head (newest recorder), and
	 * `peekLast` returns the tail (oldest recorder, the one that opened the request).
	 */
	private static final ThreadLocal<ArrayDeque<HRMetricRecorder>> STACK = new ThreadLocal<>();

	private static final int MAX_DEPTH = 8;

	/** 泄漏事件使用的 metricKey */
	private static final String LEAK_EVENT_KEY = "hr_metric_sdk_leak_event";

	/** 私有构造防止实例化 */
	private HRMetrics() {}

	/**
	 * 启动一条埋点 recorder。
	 *
	 * <ul>
	 *   <li>{@code key} 或 {@code app} 为空 → 返回 {@link HRMetricRecorder#NOOP}</li>
	 *   <li>平台未启用 / 嵌套深度超限 → 返回 {@link HRMetricRecorder#NOOP}</li>
	 *   <li>正常 → 新建 recorder 并入栈</li>
	 * </ul>
	 */
	public static HRMetricRecorder start(String key, String app) {
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(app)) {
			LOG.warn("[HRMetric] start() called with blank key={} or app={}, returning NOOP", key, app);
			return HRMetricRecorder.NOOP;
		}
		return doStart(key, app);
	}

	/** 返回平台有效的 metric 样本 builder。 */
	public static HRMetricBuilder metric(String metricKey) {
		if (StringUtils.isEmpty(metricKey)) {
			LOG.warn("[HRMetric] metric() called with blank metricKey, returning NOOP");
			return HRMetricBuilder.NOOP;
		}
		if (!platform.isEnabled()) {
			return HRMetricBuilder.NOOP;
		}
		return new HRMetricBuilder(metricKey, platform);
	}

	/** 返回当前线程栈顶的 recorder，无则返回 NOOP。 */
	public static HRMetricRecorder current() {
		final ArrayDeque<HRMetricRecorder> stack = STACK.get();
		if (stack == null || stack.isEmpty()) {
			return HRMetricRecorder.NOOP;
		}
		// Returns the newest recorder without removing it; only `popCurrent`, `drainStack` and
		// `cleanup` change the stack.
		return stack.peek();
	}

	/** 相当于该平台是否可记录 SDK 指标。 */
	public static boolean isEnabled() {
		return platform.isEnabled();
	}

	/**
	 * 清理当前线程绑定的 ThreadLocal 状态。
	 *
	 * <p>线程池 / servlet filter 等场景的 finally 兜底调用。
	 * 发现未关闭的 recorder 时写 WARN 日志后静默丢弃。
	 */
	public static void cleanup() {
		final ArrayDeque<HRMetricRecorder> stack = STACK.get();
		if (stack != null && !stack.isEmpty()) {
			LOG.warn("[HRMetric] cleanup() called with {} unclosed recorders, draining", stack.size());
			drainStack(stack);
		}
		// Removed even when already empty, so a pooled thread keeps no deque for its next task.
		STACK.remove();
	}

	/** 测试钩子：重置全部静态状态（platform + threadlocal）。 */
	static void resetForTest() {
		// Drops the stack without marking its recorders closed, unlike `cleanup()`.
		STACK.remove();
		platform = new DefaultHRMetricPlatform();
	}

	// =====================================================================
	// 内部实现
	// =====================================================================

	private static HRMetricRecorder doStart(String key, String app) {
		if (!isEnabled()) {
			return HRMetricRecorder.NOOP;
		}

		final ArrayDeque<HRMetricRecorder> stack = getOrCreateStack();

		// 检测请求边界：栈底 recorder 的 traceId 与当前 traceId 不同时，
		// 视为上次请求遗留的僵尸栈，直接丢弃。
		final String currentTraceId = getCurrentTraceId();
		boolean zombieDrained = false;
		int drainedCount = 0;
		String staleTraceId = null;
		// Only the oldest recorder is compared, because every recorder above it was pushed later
		// on the same thread.
		if (!stack.isEmpty()) {
			final HRMetricRecorder bottom = stack.peekLast(); // deque 底部 = stack 最早入栈
			final String bottomTrace = bottom.getTraceId();
			// Zombie when the traces differ: a non-null bottom trace against a different or null
			// current trace, or a null bottom trace against a non-null current one. When both are
			// null, the stack is kept.
			final boolean isZombie = (bottomTrace != null && !bottomTrace.equals(currentTraceId))
					|| (bottomTrace == null && currentTraceId != null);
			if (isZombie) {
				drainedCount = stack.size();
				staleTraceId = bottomTrace;
				LOG.warn("[HRMetric] stale stack from previous request detected "
						+ "(stale.trace={}, current.trace={}), auto-draining {} leaked recorders",
						staleTraceId, currentTraceId, drainedCount);
				drainStack(stack);
				zombieDrained = true;
			}
		}

		// 嵌套深度上限：超限时返回 NOOP，防止线程池场景下栈无限积累。
		// depth 定义：栈中当前待关闭的 recorder 数量（不含当前正在创建的这个）。
		if (stack.size() >= MAX_DEPTH) {
			LOG.warn("[HRMetric] nesting depth {} reached limit {}, returning NOOP to prevent unbounded growth",
					stack.size(), MAX_DEPTH);
			reportLeakEvent("depth_exceeded", key, app, currentTraceId, null, stack.size() + 1);
			return HRMetricRecorder.NOOP;
		}

		final HRMetricRecorder recorder = new HRMetricRecorder(key, app, currentTraceId, platform);

		// Reported only after the new recorder is built. The drain emptied the stack, so the depth
		// check above cannot have returned first.
		if (zombieDrained) {
			reportLeakEvent("zombie_stack", key, app, currentTraceId, staleTraceId, drainedCount);
		}

		stack.push(recorder);
		return recorder;
	}

	private static ArrayDeque<HRMetricRecorder> getOrCreateStack() {
		ArrayDeque<HRMetricRecorder> stack = STACK.get();
		if (stack == null) {
			stack = new ArrayDeque<>(4);  // 避免默认 size=16 过大
			STACK.set(stack);
		}
		return stack;
	}

	/**
	 * 把 recorder 从 ThreadLocal 栈中移除。由 {@link HRMetricRecorder#close()} 回调。
	 *
	 * <p>若其上方仍有未被 close 的 inner recorder，则从栈顶逐个标记后弹掉，防止 stack 泄漏。</p>
	 */
	static void popCurrent(HRMetricRecorder recorder) {
		final ArrayDeque<HRMetricRecorder> stack = STACK.get();
		if (stack == null || stack.isEmpty()) {
			return;
		}
		// Identity comparison. An equal but distinct recorder is not treated as the one being
		// closed.
		if (stack.peek() == recorder) {
			stack.pop();
		} else if (stack.contains(recorder)) {
			// inner recorder 在栈中但未被 close：
			// 从栈顶逐个移除未关闭的 inner recorder，直到 targetRecorder 或栈空。
			int leakedCount = 0;
			// `contains` guaranteed the target is below, so this loop stops at it. Each inner
			// recorder is popped newest-first and never submitted.
			while (!stack.isEmpty() && stack.peek() != recorder) {
				final HRMetricRecorder leaked = stack.pop();
				leaked.markClosed();
				LOG.warn("[HRMetric] inner recorder leaked (not closed), discarding: key={}", leaked.getKey());
				leakedCount++;
			}
			if (!stack.isEmpty()) {
				// 此时 peek() == recorder，pop 掉它
				stack.pop();
			}
			// Reported under the outer recorder's key, app and trace. The count covers only the
			// discarded inner recorders, not the outer one.
			reportLeakEvent("unclosed_inner", recorder.getKey(), recorder.getApp(),
					recorder.getTraceId(), null, leakedCount);
		}
		// else: recorder 不在栈中（栈可能已被 cleanup 清空），无需处理

		if (stack.isEmpty()) {
			STACK.remove();
		}
	}

	private static void drainStack(ArrayDeque<HRMetricRecorder> stack) {
		// 发现未关闭的 recorder：逐条 markClosed + 写 WARN 日志，标记不触发 submit
		for (final HRMetricRecorder r : stack) {
			r.markClosed();
			LOG.warn("[HRMetric] draining leaked recorder without submit: key={}", r.getKey());
		}
		stack.clear();
	}

	/**
	 * 上报泄漏事件：将异常类型、触发 metric、traceId、数量等信息通过
	 * hr_metric_sdk_leak_event 指标直接调用 platform.record 上报。
	 *
	 * @param leakType     异常类型：zombie_stack / depth_exceeded / unclosed_inner
	 * @param triggerKey   触发 recorder 的 metricKey
	 * @param triggerApp   触发 recorder 的 app
	 * @param currentTrace 当前 traceId（从平台获取）
	 * @param staleTrace   僵尸栈的 traceId（仅 zombie_stack 类型有值）
	 * @param count        涉及的 recorder 数量
	 */
	private static void reportLeakEvent(String leakType, String triggerKey, String triggerApp,
			String currentTrace, String staleTrace, int count) {
		// Any failure is swallowed, so leak reporting never breaks `start()` or `close()` of the
		// business recorder.
		try {
			Map<String, String> leakLabels = new LinkedHashMap<>(8);
			leakLabels.put(LABEL_PRODUCT, PRODUCT_VALUE);
			leakLabels.put(LABEL_PREFIX + "leak_type", leakType);
			leakLabels.put(LABEL_PREFIX + "leak_trigger_key", triggerKey);
			if (triggerApp != null) {
				leakLabels.put(LABEL_PREFIX + "leak_trigger_app", triggerApp);
			}
			if (currentTrace != null) {
				leakLabels.put(LABEL_PREFIX + "leak_traceId", currentTrace);
			}
			if (staleTrace != null) {
				leakLabels.put(LABEL_PREFIX + "leak_staleTraceId", staleTrace);
			}
			leakLabels.put(LABEL_PREFIX + "leak_count", String.valueOf(count));
			// `count` is sent both as the metric value and as the `leak_count` label.
			platform.record(SDK_APP, LEAK_EVENT_KEY, LEAK_EVENT_KEY, new Date(), leakLabels, count);
		} catch (Exception e) {
			// 上报失败不影响主流程，debug 级别即可
			LOG.debug("[HRMetric] leak event report failed, type={}", leakType, e);
		}
	}

	/** 获取当前 traceId（委托给平台）。 */
	private static String getCurrentTraceId() {
		return platform.getCurrentTraceId();
	}
}
