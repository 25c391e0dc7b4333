/*
 * Provides an HTML-based calendar control that shows a 42-day month grid with working-day data and
 * merged to-do items, and can open a configured form in a modal window. The data is built by
 * bindData for the current month, or by getDataByMonth(Map) when the client asks for another
 * month. Both pass through the private getDataByMonth, which picks the grid range and loads either
 * a remote calendar or a built-in Monday-to-Friday default. It then collects to-dos from every
 * registered service, sorts and labels them, adds the user's format settings, and pushes the
 * result to the client as the "data" property.
 */
package kd.bos.ext.hr.calendar;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.BindingContext;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 日历控件
 */
@KSObject
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.calendar.WorkingCalendar")
public class WorkingCalendar extends Html {
    private static final Log LOGGER = LogFactory.getLog(WorkingCalendar.class);

    /**
     * Form id opened by openNewPage, set through the NewPage designer property; when empty,
     * openNewPage does nothing.
     */
    private String newPage;

    private static final String COLON = ":";

    @KSMethod
    @SimplePropertyAttribute(name = "NewPage")
    public String getNewPage() {
        return newPage;
    }

    public void setNewPage(String newPage) {
        this.newPage = newPage;
    }

    /**
     * Runs on first display: it reads the wpId, app and params custom parameters from the form's
     * show parameter and builds the grid for the month containing now.
     */
    @Override
    public void bindData(BindingContext bindingContext) {
        super.bindData(bindingContext);
        Long wpId = (Long) getView().getFormShowParameter().getCustomParam("wpId");
        String app = (String) getView().getFormShowParameter().getCustomParam("app");
        Map<String, Object> customParamMap = (Map<String, Object>)
                getView().getFormShowParameter().getCustomParam("params");
        clientViewProxy.setEntryProperty(this.getKey(), "data", getDataByMonth(new Date(), wpId, app, customParamMap));
    }

    /**
     * Client-callable reload for another month; argMap carries date as yyyy-MM, a numeric wpId,
     * optional app and optional params as a JSON object. An unparsable date is only logged and
     * nothing is sent to the client; a missing or non-numeric wpId makes Long.valueOf throw.
     */
    public void getDataByMonth(Map<String, String> argMap) {
        String dateStr = argMap.get("date");
        Date date;
        try {
            date = parseDate(dateStr, "yyyy-MM");
        } catch (ParseException ex) {
            LOGGER.error(ex.getMessage());
            return;
        }
        Long wpId = Long.valueOf(argMap.get("wpId"));
        String app = argMap.get("app");
        String customParam = argMap.get("params");
        Map<String, Object> customParamMap = null;
        if (!StringUtils.isEmpty(customParam)) {
            customParamMap = (Map<String, Object>) SerializationUtils.fromJsonString(customParam, Map.class);
        }
        clientViewProxy.setEntryProperty(this.getKey(), "data", getDataByMonth(date, wpId, app, customParamMap));
    }

    /**
     * 获取日历数据
     *
     * @param month          月份
     * @param app            应用
     * @param customParamMap 自定义参数
     * @return 日历数据
     */
    private Map<String, Object> getDataByMonth(Date month, Long wpId, String app, Map<String, Object> customParamMap) {
        Map<String, Date> rangeMap = this.getRangeMap(month);
        Date rangeStart = rangeMap.get("rangeStart");
        Date rangeEnd = rangeMap.get("rangeEnd");
        // 基础日历数据
        Map<String, Object> calendarDataMap;
        // A positive wpId loads that calendar's data for the grid range from the remote calendar
        // service; null or a value of 0 or less uses getDefaultData instead. Either way wpId is
        // stored as a string so the client can send it back on the next reload.
        if (wpId != null && wpId > 0) {
            calendarDataMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                    "hrmp", "hrcs", "IHRCSCalendarService", "getCalendarData", new Object[]{wpId, rangeStart, rangeEnd});
            calendarDataMap.put("wpId", wpId.toString());
        } else {
            calendarDataMap = this.getDefaultData();
            calendarDataMap.put("wpId", "0");
        }
        // 获取对应的待办服务清单
        DynamicObject[] services = (DynamicObject[]) DispatchServiceHelper.invokeBizService(
                "hrmp", "hrcs", "IHRCSCalendarService", "getService", new Object[0]);
        // 获取各个服务的待办数据后聚合
        Map<String, List<Map<String, String>>> toDoMap = Maps.newHashMapWithExpectedSize(31);
        // A provider that throws a RuntimeException is logged and skipped, so one failing provider
        // does not stop the others from showing.
        for (DynamicObject service : services) {
            // app不为空，则只读该app
            if (!StringUtils.isEmpty(app) && !Objects.equals(app, service.getString("app"))) {
                continue;
            }
            Map<String, List<Map<String, String>>> toDoMapByService;
            try {
                toDoMapByService = (Map<String, List<Map<String, String>>>)
                        DispatchServiceHelper.invokeBizService(
                                service.getString("cloud"), service.getString("app"),
                                service.getString("service"), service.getString("method"),
                                new Object[]{rangeStart, rangeEnd, customParamMap});
            } catch (RuntimeException ex) {
                LOGGER.error("service--error:{}", ex.getMessage());
                continue;
            }
            // The first list seen for a key is stored as-is and later providers' items are
            // appended into that same list, so lists from different providers end up merged under
            // one key.
            toDoMapByService.forEach((key, value) -> {
                List<Map<String, String>> toDoList = toDoMap.get(key);
                if (toDoList != null) {
                    toDoList.addAll(value);
                } else {
                    toDoMap.put(key, value);
                }
            });
        }
        // 待办排序
        this.sortedToDoData(toDoMap);
        // 时间范围赋值
        this.handleToDoData(toDoMap);
        calendarDataMap.put("toDoData", toDoMap);
        calendarDataMap.put("app", app);
        // params is sent back as a JSON string, or "" when absent, matching what
        // getDataByMonth(Map) parses on the next reload.
        calendarDataMap.put("params", customParamMap == null ? "" : SerializationUtils.toJsonString(customParamMap));
        // 日历格式
        IInteService intService = new InteServiceImpl();
        long currUserId = RequestContext.get().getCurrUserId();
        Map<String, Object> userFormat = intService.getUserFormat(currUserId);
        calendarDataMap.put("calendarFormat", userFormat.get("calendarFormat"));
        // 当前用户时区
        DynamicObject userTimezone = intService.getUserTimezone(currUserId);
        calendarDataMap.put("userTimezone", userTimezone.get("number"));
        // 当前用户日期格式
        calendarDataMap.put("dateFormat", intService.getDateFormat(currUserId));
        return calendarDataMap;
    }

    /**
     * 打开新页面
     *
     * @param argMap 参数
     */
    public void openNewPage(Map<String, String> argMap) {
        String id = argMap.get("id");
        if (!StringUtils.isEmpty(newPage)) {
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId(newPage);
            if (!StringUtils.isEmpty(id)) {
                parameter.setPkId(Long.valueOf(id));
            }
            getView().showForm(parameter);
        }
    }

    /**
     * 默认日历数据
     *
     * @return 默认日历数据
     */
    private Map<String, Object> getDefaultData() {
        Map<String, Object> calendarDataMap = Maps.newHashMapWithExpectedSize(6);
        calendarDataMap.put("startdate", "1900-01-01 00:00:00");
        calendarDataMap.put("enddate", "2099-01-01 00:00:00");
        Map<String, Object> workingTimeMap = Maps.newHashMapWithExpectedSize(4);
        workingTimeMap.put("cyclemode", "A");
        workingTimeMap.put("startdate", "1900-01-01 00:00:00");
        List<Map<String, String>> dayTypeList = Lists.newArrayListWithExpectedSize(8);
        for (int i = 0; i < 5; i++) {
            Map<String, String> dayTypesMap = Maps.newHashMapWithExpectedSize(2);
            String type;
            switch (i) {
                case 0:
                    type = "1";//monday
                    break;
                case 1:
                    type = "2";//tuesday
                    break;
                case 2:
                    type = "3";//wednesday
                    break;
                case 3:
                    type = "4";//thursday
                    break;
                default:
                    type = "5";//friday
                    break;
            }
            dayTypesMap.put("day", type);
            dayTypesMap.put("datetype", "1");
            dayTypeList.add(dayTypesMap);
        }
        Map<String, String> dayTypesMap = Maps.newHashMapWithExpectedSize(2);
        dayTypesMap.put("day", "6");// saturday
        dayTypesMap.put("datetype", "3");
        dayTypeList.add(dayTypesMap);
        dayTypesMap = Maps.newHashMapWithExpectedSize(2);
        dayTypesMap.put("day", "7");// sunday
        dayTypesMap.put("datetype", "3");
        dayTypeList.add(dayTypesMap);
        workingTimeMap.put("dayTypeList", dayTypeList);
        calendarDataMap.put("workTypeList", workingTimeMap);
        List<Map<String, String>> emptyList = Lists.newArrayList();
        calendarDataMap.put("holidayList", emptyList);
        calendarDataMap.put("otherDayList", emptyList);
        calendarDataMap.put("holidayRangeList", emptyList);
        return calendarDataMap;
    }

    /**
     * 待办数据排序
     *
     * @param toDoMap 待办数据map
     */
    private void sortedToDoData(Map<String, List<Map<String, String>>> toDoMap) {
        toDoMap.forEach((key, value) -> value.sort((x1, x2) -> {
            int startTime = Integer.parseInt(x1.get("startTime"));
            int endTime = Integer.parseInt(x1.get("endTime"));
            int startTime2 = Integer.parseInt(x2.get("startTime"));
            int endTime2 = Integer.parseInt(x2.get("endTime"));
            boolean isAll1 = startTime == 0 && endTime == 86399;
            boolean isAll2 = startTime2 == 0 && endTime2 == 86399;
            // Boolean.compare(isAll2, isAll1) returns -1 when only x1 is all-day, putting it
            // first, and 0 when both are all-day, so their order is kept.
            if (isAll1 || isAll2) {
                return Boolean.compare(isAll2, isAll1);
            }
            return Integer.compare(startTime, startTime2);
        }));
    }

    /**
     * 待办事项数据
     *
     * @param toDoMap 待办数据
     */
    private void handleToDoData(Map<String, List<Map<String, String>>> toDoMap) {
        toDoMap.forEach((key, value) -> value.forEach(toDo -> {
            int startTime = Integer.parseInt(toDo.get("startTime"));
            int endTime = Integer.parseInt(toDo.get("endTime"));
            String timeRange = "";
            if (startTime == 0 && endTime == 86399) {
                timeRange = "all";
            } else {
                // Example: startTime 34200 and endTime 37800 give "9:30-10:30".
                timeRange = this.getTimeRange(startTime) + "-" + this.getTimeRange(endTime);
            }
            toDo.put("timeRange", timeRange);
        }));
    }

    /**
     * Converts seconds since midnight to H:mm, with unpadded hours and two-digit minutes, and any
     * seconds dropped. Example: 32460 gives hour 9 and min 1, which becomes "9:01"; -1 gives "".
     */
    private String getTimeRange(int time) {
        if (time == -1) {
            return "";
        }
        int hour = time / 3600;
        int min = (time - hour * 3600) / 60;
        String minStr = String.valueOf(min);
        if (minStr.length() == 1) {
            minStr = StringUtils.leftPad(minStr, 2, '0');
        }
        return hour + COLON + minStr;
    }

    /**
     * 页面范围（最小日期，最大日期）map
     *
     * @param month 日期即月份
     * @return 时间范围（表格显示6X7=42天数据）
     */
    private Map<String, Date> getRangeMap(Date month) {
        Map<String, Date> rangeMap = Maps.newHashMapWithExpectedSize(8);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(month);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this turns it into Monday=1 ...
        // Sunday=7. Example: if the 1st is a Wednesday (4), weekDay is 3 and lastMonthDay is 2, so
        // the grid starts two days earlier on Monday.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay == 0) {
            weekDay = 7;
        }
        // 上月天数
        int lastMonthDay = weekDay - 1;
        calendar.add(Calendar.DATE, -lastMonthDay);
        // 最小日期
        Date rangeStart = calendar.getTime();
        // 最大日期
        calendar.setTime(month);
        // Days shown after the month's last day. Example: a 30-day month with lastMonthDay 2 gives
        // 42-30-2=10, so rangeEnd falls 10 days after the 30th, and 2+30+10 cells fill the grid.
        int nextMonthDay = 42 - calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - lastMonthDay;
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.DATE, nextMonthDay);
        Date rangeEnd = calendar.getTime();
        rangeMap.put("rangeStart", rangeStart);
        rangeMap.put("rangeEnd", rangeEnd);
        return rangeMap;
    }

    /**
     * 日期转换
     *
     * @param dateStr 日期
     * @param pattern 格式
     * @return 日期
     * @throws ParseException 类型转换异常
     */
    private static Date parseDate(String dateStr, String pattern) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        TimeZone timezone = TimeZone.getDefault();
        df.setTimeZone(timezone);
        df.setLenient(false);
        return df.parse(dateStr);
    }
}
