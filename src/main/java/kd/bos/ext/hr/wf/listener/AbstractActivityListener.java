/*
 * Shared base for the workflow listeners that hand an HR activity node to the remote hrcs activity
 * service. notifyActivity is the entry point: for a numeric business key it first checks the
 * node's built-in activity against the activity group instance and may stop there; it then parses
 * the hr_scheme process variable, calls the remote notify method, and passes the returned id to
 * dealWithWF. dealWithWF asks for a flow parameter and, for value 2, completes the current task
 * with the consent decision and then adds a separate comment. Subclasses supply only the logger.
 */
package kd.bos.ext.hr.wf.listener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.WorkflowElement;
import kd.bos.workflow.bpmn.model.CustomParam;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * WF活动节点抽象类
 */
public abstract class AbstractActivityListener {
	/**
	 * Cloud and app ids passed as the first two arguments to every
	 * DispatchServiceHelper.invokeBizService call in this class.
	 */
	private static final String CLOUD_ID = "hrmp";
	private static final String APP_ID = "hrcs";
	private static final String ACT_WFSERVICE_NAME = "IHRCSActivityWorkflowService";
	private static final String METHOD_NAME = "notify";
	private static final String BOS_EXT_HR = "bos-ext-hr";
	private static final String HR_SCHEME = "hr_scheme";
	/** 方案的分隔符 正则 */
	private static final String SPLIT_STR = "\\$\\$";
	private static final String ACT_SERVICE_NAME = "IHRCSActivityService";

	Integer FLOW_BY_HANDLE = 1;
	Integer FLOW_BY_ACTIVATE = 2;

	protected abstract Log getLogger();

	/**
	 * 获取参数调用活动后台服务
	 * 
	 * @param execution
	 */
	protected void notifyActivity(AgentExecution execution) {

		getLogger().info("ActivityEnterNodeListener : Got callback ");
		getLogger().info("ActivityEnterNodeListener : Got bizBillId: [{}], bizBillNumber: [{}]",
				execution.getBusinessKey(), execution.getEntityNumber());
		WorkflowElement workflowElement = execution.getCurrentFlowElement();
		String nodeId = workflowElement.getId();
		String bizBillId = execution.getBusinessKey();
		String bizEntityNumber = execution.getEntityNumber();
		// 获取自定义参数
		@SuppressWarnings("unchecked")
		List<CustomParam> customParams = (List<CustomParam>) workflowElement.getPropertyValue("customParams");

		// The skip check needs a numeric business key to look up the activity group instance; a
		// non-numeric key bypasses it and goes straight to loading the bill.
		if (NumberUtils.isCreatable(bizBillId)) {
			// The activity id comes from the built-in custom parameter; with none present this
			// throws IllegalArgumentException before any remote call.
			Long activityId = Long.parseLong(customParams.stream().filter(CustomParam::isBuiltIn).findAny()
					.orElseThrow(() -> new IllegalArgumentException("Can not get activity id from custom params."))
					.getId());
			DynamicObject instanceDyn = (DynamicObject) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID,
					"IHRCSActivityGroupInsService", "queryActivityGroupInsById",
					new Object[] { Long.parseLong(bizBillId) });

			// When no group instance is found, the activity is not filtered and processing
			// continues.
			if (null != instanceDyn) {
				DynamicObjectCollection entryEntity = instanceDyn.getDynamicObjectCollection("entryentity");
				// 只保留状态为 "1" 的活动
				List<Long> activityIds = entryEntity.stream()
						.filter(entry -> "1".equals(entry.getString("status")))
						.map(entry -> entry.getLong("activity.id")).collect(Collectors.toList());
				// Returns without calling the activity service when this node's activity is not
				// among the kept entries; for example, entries for activity 10 with status "1" and
				// activity 11 with status "0" let activity 10 through and skip 11.
				if (false == activityIds.contains(activityId)) {
					getLogger().info("Skip activity: {}.", activityId);
					return;
				}
			}
		}

		DynamicObject bizBillInfo = BusinessDataServiceHelper.loadSingle(bizBillId, bizEntityNumber);
		MainEntityType mainType = MetadataServiceHelper.getDataEntityType(bizEntityNumber);
		// Name and number are read only for the log line below; either is an empty string when the
		// entity type lacks that property.
		String billName = extractBillProperty(bizBillInfo, mainType, "name");
		String billNumber = extractBillProperty(bizBillInfo, mainType, "number");

		getLogger().info("ActivityEnterNodeListener : enter HRActivity Node ,billname: [{}],billnumber :[{}]",
				billName, billNumber);

		Long startUserId = execution.getStartUserId();
		String schemeVerStr = (String) execution.getVariable(HR_SCHEME);

		Long wfProDefId = execution.getProcessDefinitionId();
		Long wfCurTaskId = execution.getCurrentTaskId();
		Long wfProInsId = execution.getProcessInstanceId();

		List<Long> approverList = execution.getCurrentApprover();

		// The scheme string must split into exactly two parts; a value with no separator, or with
		// more than one, fails here before the remote notify call.
		String[] info = schemeVerStr.split(SPLIT_STR);
		if (info.length != 2) {
			throw new KDBizException(String.format(Locale.ROOT,
					ResManager.loadKDString("方案字符串“%s”解析错误。", "ActivityEnterNodeListener_1", BOS_EXT_HR), schemeVerStr));
		}

		getLogger().info("ActivityEnterNodeListener : enter HRActivity Node,customparamsize is " + customParams.size());

		try {
			// Arguments are positional, so their order must match the remote notify method's
			// parameter list.
			OperationResult result = (OperationResult) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID,
					ACT_WFSERVICE_NAME, METHOD_NAME, new Object[] { nodeId, bizBillId, bizEntityNumber, startUserId,
							schemeVerStr, approverList, wfProDefId, wfCurTaskId, wfProInsId,
							workflowElement.getPropertyValue("customParams") });

			// Only the first success primary key is used; dealWithWF passes it to getFlowParam
			// and, as the activity instance id, to getActivityInsById.
			Long actId = (Long) result.getSuccessPkIds().get(0);
			// 根据返回值判断是否给予流程通过
			String schemeVer = info[1];
			String schemeNum = info[0];
			dealWithWF(actId, schemeVer, schemeNum);
			getLogger().info("ActivityEnterNodeListener : HRActivity Node finished successful");
		} catch (KDException e) {
			getLogger().error("ActivityEnterNodeListener : Got callback 2 error.");
			throw e;
		} finally {
			getLogger().info("ActivityEnterNodeListener : workflow Notify activity service finish.");
		}
	}

	/**
	 * extractBillProperty(提取表单元数据属性)
	 * 
	 * @param bizBillInfo
	 * @param mainType
	 * @param property
	 * @return 属性的值
	 */
	private static String extractBillProperty(DynamicObject bizBillInfo, MainEntityType mainType, String property) {
		// The AtomicReference is a mutable holder the lambda below can write to; its empty default
		// is returned when mainType is null or has no property with that exact name.
		final AtomicReference<String> billProperty = new AtomicReference<>("");

		if (mainType != null) {
			final DataEntityPropertyCollection properties = mainType.getProperties();
			properties.stream().filter(prop -> property.equals(prop.getName())).findAny()
					.ifPresent(prop -> billProperty.set(bizBillInfo.getString(prop.getName())));
		}
		return billProperty.get();
	}

	/***
	 * 通过活动信息处理工作流
	 * 
	 * @param actId
	 *            活动ID
	 * @param schemeVer
	 *            方案版本ID
	 * @param schemeNum
	 *            方案Number
	 */
	@SuppressWarnings("unchecked")
	private void dealWithWF(Long actId, String schemeVer, String schemeNum) {
		// 工作流处理
		// 1 : 按办理，不做任何处理，由工作流自行流转。2 : 按激活，通过流程并写入审批意见。其他值抛出异常
		Integer flowParam = (Integer) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, ACT_SERVICE_NAME,
				"getFlowParam", new Object[] { actId });

		// The task is completed as the current request user with an empty audit message.
		if (FLOW_BY_ACTIVATE.compareTo(flowParam) == 0) {
			// 按激活的就调用工作流服务，把意见给写上
			consentWorkFlowTask(actId, RequestContext.get().getCurrUserId(), "");

		} else if (FLOW_BY_HANDLE.compareTo(flowParam) == 0) {
			// 其他的都让工作流走流程，结束就完了

		} else {
			throw new KDBizException(String.format(Locale.ROOT,
					ResManager.loadKDString("方案字符串“%s”解析错误。", "ActivityEnterNodeListener_1", BOS_EXT_HR), flowParam));
		}
	}

	/**
	 * 确认活动
	 * 
	 * @param actInsId
	 *            活动实例id
	 * @param userId
	 *            用户id
	 * @param auditMessage
	 *            审批意见
	 */
	private void consentWorkFlowTask(Long actInsId, Long userId, String auditMessage) {
		final String decOptionNumber = "consent";
		completeWorkFlowTask(actInsId, userId, decOptionNumber, auditMessage);
	}

	/**
	 * 完成活动
	 * 
	 * @param actInsId
	 *            活动实例ID
	 * @param userId
	 *            用户id，完成人id
	 * @param decOptionNumber
	 *            决策参数
	 * @param auditMessage
	 *            审批意见
	 */
	@SuppressWarnings("unchecked")
	private void completeWorkFlowTask(Long actInsId, Long userId, String decOptionNumber, String auditMessage) {
		// Only wfcurtaskid and handlers are requested; the task that gets completed is the one
		// recorded on the activity instance, not the execution's current task.
		DynamicObject actInsInfo = (DynamicObject) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID,
				ACT_SERVICE_NAME, "getActivityInsById", new Object[] { "wfcurtaskid,handlers", actInsId });

		final Long taskId = actInsInfo.getLong("wfcurtaskid");

		// A null or zero user id falls back to the current request user.
		if (null == userId || userId.compareTo(0L) == 0) {
			userId = RequestContext.get().getCurrUserId();
		}

		try {
			TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(taskId);
			getLogger()
					.info(MessageFormat.format("find taskInfo ? {0} ,actInsId is {1},taskId is {2}", taskInfo, actInsId,
							taskId));
			// When the task cannot be found, nothing is completed or commented and the method
			// returns normally.
			if (null != taskInfo) {
				Map<String, Object> variables = new HashMap<>();
				// Step 1 completes the task with the nocomment variable set; step 2 then adds its
				// own comment bound to the same task id.
				variables.put("nocomment", true);
				/** 1.流转 */
				WorkflowServiceHelper.completeTask(taskId, userId, decOptionNumber, auditMessage, variables);
				getLogger().info("Complete workflow with nocomment.");

				/** 2.WF添加流程审批意见 */
				Comment comment = WorkflowServiceHelper.createNewComment();
				comment.setTaskId(taskId);
				comment.setType("comment");
				// The comment records the time, a localized result name and the task's node name,
				// and carries no audit message text.
				comment.setTime(TimeServiceHelper.now());

				/* 结果 */
				comment.setResultName(ResManager.getLocaleString("处理中", "AbstractActivityListener_1", BOS_EXT_HR));

				/* 流程节点 */
				comment.setActivityName(taskInfo.getName());
				WorkflowServiceHelper.addComment(comment);
				getLogger().info("Complete workflow with add comment.");
			}
		} catch (KDException ex) {
			// Logs the task and instance ids with the exception before rethrowing it unchanged.
			getLogger().info(String.format("taskId : %d actInsId: %d", taskId, actInsId), ex);
			throw ex;
		}
	}

	/**
	 * 获取流程审批人
	 * 
	 * @param actInsInfo
	 *            活动实例信息 主要是获取办理人处理的属性
	 * @return 返回办理人及其主组织的多语言名称
	 */
	@SuppressWarnings("unchecked")
	private ILocaleString getAssignee(DynamicObject actInsInfo) {

		// 获取办理人ID和用户实体中的多语言名称,去重
		Map<Long, ILocaleString> assignerMap = actInsInfo.getDynamicObjectCollection("handlers").stream().distinct()
				.collect(Collectors.toMap(it -> it.getLong("fbasedataid.id"), it -> it.getLocaleString("fbasedataid.name"),
						(oldValue, newValue) -> oldValue));

		// 使用userService服务获取用户id,及其所属行政组织id
		List<Long> assignerIds = new ArrayList<>(assignerMap.keySet());
		// Each returned map pairs a user id with that user's main organization id; the first key
		// and first value of each map are taken, with 0 when a map has no value.
		List<Map<Long, Long>> userMainOrgList = UserServiceHelper.getUserMainOrgId(assignerIds);
		Map<Long, Long> userMainOrgMap = userMainOrgList.stream().collect(
				Collectors.toMap(it -> new ArrayList<>(it.keySet()).get(0), it -> new ArrayList<>(it.values()).stream().findAny().orElse(0L),
				(oldValue, newValue) -> oldValue));

		// 通过value获得行政组织id集合,获取组织管理实体中的多语言名称
		List<Long> mainOrgIdList = userMainOrgList.stream().flatMap(it -> it.values().stream()).distinct()
				.collect(Collectors.toList());

		// Only administrative organizations are loaded, so a user whose main org is not
		// administrative finds no org name and takes the name-only branch below.
		DynamicObject[] mainOrgItems = BusinessDataServiceHelper.load("bos_org", "name", new QFilter[] {
				new QFilter("fisadministrative", "=", "1"), new QFilter("id", "in", mainOrgIdList) });
		Map<Long, ILocaleString> mainOrgMap = Arrays.stream(mainOrgItems).collect(
				Collectors.toMap(it -> it.getLong("id"), it -> it.getLocaleString("name"), (oldValue, newValue) -> oldValue));

		/**
		 * 多语言信息需要现存一个Map,通过assigner和主组织的小循环内,构造多语言信息,在大循环结束后,构造LocaleString
		 */
		Map<String, String> mulLang = new HashMap<>();

		// Builds one string per locale: for user A in org X followed by user B with no org, a
		// locale becomes "A  X   ;   B", entries joined by "   ;   " and an org name placed two
		// spaces after its user's name.
		assignerMap.forEach((tempUserId, tempUserName) -> {
			Long tempMainOrgId = userMainOrgMap.get(tempUserId);
			ILocaleString mainOrgName = mainOrgMap.get(tempMainOrgId);

			// In this branch the locales come from the org name, so a locale the org name lacks
			// gets nothing for that user.
			if (null != tempMainOrgId && 0L != tempMainOrgId && null != mainOrgName) {
				mainOrgName.forEach((localeId, mainOrgNameStr) -> mulLang.compute(localeId, (key, value) -> {

					String newValue = "";

					if (null != value && !"".equals(value)) {
						newValue = value + "   ;   ";
					}

					// When the org name is blank in a locale, only the user's name is appended.
					if (null != mainOrgNameStr && !"".equals(mainOrgNameStr.trim())) {
						return newValue + tempUserName.get(key) + "  " + mainOrgNameStr;
					}
					return newValue + tempUserName.get(key);
				}));
			} else {
				tempUserName.forEach((localeId, tempUserNameStr) -> mulLang.compute(localeId, (key, value) -> {
					if (null != value && !"".equals(value)) {
						return value + "   ;   " + tempUserNameStr;
					} else {
						return tempUserNameStr;
					}
				}));
			}
		});

		return LocaleString.fromMap(mulLang);
	}
}
