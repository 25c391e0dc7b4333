/*
 * Tests the working calendar control against handlers registered on Host. A calendar service lists
 * three to-do services and echoes its second and third arguments as the holiday list. Two of the
 * to-do services return fixed data, and the third always throws. Before each test, setUp resets
 * Host, sets user 1's format settings and time zone, and adds a fresh control keyed "calendar" to
 * a new form view. The tests bind or call the control and read back what it pushed through the
 * view's recorded setEntryProperty calls, or which forms it showed.
 */
package kd.bos.ext.hr.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.TextProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class WorkingCalendarTest {
    private FormView view;
    private WorkingCalendar calendar;
    /**
     * Collects the argument arrays ITodoA receives, so a test can check the dates and params the
     * control sent.
     */
    private final List<Object[]> todoCalls = new ArrayList<>();
    /**
     * The very map ITodoA returns, kept as a field so a test can add days to it before binding.
     */
    private final Map<String, List<Map<String, String>>> todoA = new HashMap<>();

    @BeforeEach
    void setUp() throws Exception {
        // Clears services and settings left by the previous test, so handlers are not registered
        // twice.
        Host.reset();
        RequestContext ctx = new RequestContext();
        ctx.setUserId("1");
        RequestContext.set(ctx);
        DynamicObjectType zone = new DynamicObjectType("inte_timezone");
        zone.addProperty(new TextProp("number"));
        DynamicObject tz = new DynamicObject(zone);
        tz.set("number", "Asia/Shanghai");
        // Settings are keyed by 1L to match the user id "1" made current above.
        Host.userSettings(1L).put("calendarFormat", "monday");
        Host.userSettings(1L).put("timezone", tz);
        Host.userSettings(1L).put("dateFormat", "yyyy-MM-dd");
        DynamicObjectType serviceType = new DynamicObjectType("hrcs_calendarservice");
        for (String f : new String[]{"cloud", "app", "service", "method"}) {
            serviceType.addProperty(new TextProp(f));
        }
        DynamicObject[] services = {service(serviceType, "hra", "ITodoA"), service(serviceType, "hrb", "ITodoB"),
                service(serviceType, "hrc", "IBroken")};
        Host.registerService("hrmp", "hrcs", "IHRCSCalendarService", (method, args) -> {
            if ("getService".equals(method)) {
                return services;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("holidayList", Arrays.asList(args[1], args[2]));
            return data;
        });
        // ITodoA's 2026-12-01 holds a 9:30-10:30 to-do (34200 to 37800 seconds) and a whole-day
        // one (0 to 86399).
        todoA.put("2026-12-01", new ArrayList<>(Arrays.asList(todo("34200", "37800"), todo("0", "86399"))));
        Host.registerService("hrmp", "hra", "ITodoA", (method, args) -> {
            todoCalls.add(args);
            return todoA;
        });
        Host.registerService("hrmp", "hrb", "ITodoB", (method, args) -> {
            Map<String, List<Map<String, String>>> map = new HashMap<>();
            // ITodoB adds 1:05-2:00 on 2026-12-01 (3900 seconds is 1 h 5 min, 7200 is 2 h) and a
            // whole-day to-do on 2026-12-02.
            map.put("2026-12-01", new ArrayList<>(Arrays.asList(todo("3900", "7200"))));
            map.put("2026-12-02", new ArrayList<>(Arrays.asList(todo("0", "86399"))));
            return map;
        });
        Host.registerService("hrmp", "hrc", "IBroken", (method, args) -> {
            throw new IllegalStateException("down");
        });
        view = new FormView(new FormShowParameter());
        calendar = (WorkingCalendar) Class.forName("kd.bos.ext.hr.calendar.WorkingCalendar").getDeclaredConstructor().newInstance();
        calendar.setKey("calendar");
        view.addControl(calendar);
    }

    private static DynamicObject service(DynamicObjectType type, String app, String name) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("cloud", "hrmp");
        obj.set("app", app);
        obj.set("service", name);
        obj.set("method", "getToDo");
        return obj;
    }

    private static Map<String, String> todo(String start, String end) {
        Map<String, String> map = new HashMap<>();
        map.put("startTime", start);
        map.put("endTime", end);
        return map;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> pushed(int index) {
        // Returns the value of the index-th setEntryProperty call after checking that it targets
        // the "calendar" key and the "data" property.
        List<Object[]> calls = view.getClientViewProxy().getCalls("setEntryProperty");
        assertEquals("calendar", calls.get(index)[1]);
        assertEquals("data", calls.get(index)[2]);
        return (Map<String, Object>) calls.get(index)[3];
    }

    @Test
    @SuppressWarnings("unchecked")
    void bindWithoutWorkingCalendarGivesDefaultWeekAndMergedSortedToDos() {
        // With wpId 0 and no app, the expected week is the default one: days 1 to 5 get datetype
        // "1" and days 6 and 7 get "3".
        view.getFormShowParameter().setCustomParam("wpId", 0L);
        calendar.bindData(new BindingContext(null));
        Map<String, Object> data = pushed(0);
        assertEquals("0", data.get("wpId"));
        Map<String, Object> week = (Map<String, Object>) data.get("workTypeList");
        List<Map<String, String>> days = (List<Map<String, String>>) week.get("dayTypeList");
        assertEquals(7, days.size());
        for (Map<String, String> day : days) {
            int d = Integer.parseInt(day.get("day"));
            assertEquals(d <= 5 ? "1" : "3", day.get("datetype"));
        }
        Map<String, List<Map<String, String>>> toDo = (Map<String, List<Map<String, String>>>) data.get("toDoData");
        List<Map<String, String>> first = toDo.get("2026-12-01");
        // ITodoA's whole-day and 9:30 entries merge with ITodoB's 1:05 entry into whole-day first,
        // then by start time; hours have no leading zero and minutes two digits.
        assertEquals(Arrays.asList("all", "1:05-2:00", "9:30-10:30"),
                Arrays.asList(first.get(0).get("timeRange"), first.get(1).get("timeRange"), first.get(2).get("timeRange")));
        assertEquals("all", toDo.get("2026-12-02").get(0).get("timeRange"));
        assertEquals("monday", data.get("calendarFormat"));
        assertEquals("Asia/Shanghai", data.get("userTimezone"));
        assertEquals("yyyy-MM-dd", data.get("dateFormat"));
        // With no params set, the pushed params are the empty string.
        assertEquals("", data.get("params"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLongDayOfWholeDayAndTimedToDosSortsWholeDayFirstThenByStart() {
        List<Map<String, String>> day = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            // Even i is whole-day, 16 entries. Odd i starts at i*4 % 24 hours and ends at 86000
            // seconds, shown as 23:53. Starts cycle 4, 12, 20: i = 1, 7, 13, 19, 25, 31 give 4:00,
            // six entries; i = 3, 9, 15, 21, 27 give 12:00, five; i = 5, 11, 17, 23, 29 give
            // 20:00, five. That yields the 16/6/5/5 split checked below.
            day.add(i % 2 == 0 ? todo("0", "86399") : todo(String.valueOf(i * 4 % 24 * 3600), "86000"));
        }
        todoA.put("2026-12-03", day);
        // App "hra" restricts the data to ITodoA, so day 2026-12-03 holds only these 32 entries.
        view.getFormShowParameter().setCustomParam("app", "hra");
        calendar.bindData(new BindingContext(null));
        List<Map<String, String>> sorted =
                ((Map<String, List<Map<String, String>>>) pushed(0).get("toDoData")).get("2026-12-03");
        for (int i = 0; i < 32; i++) {
            assertEquals(i < 16 ? "all" : i < 22 ? "4:00-23:53" : i < 27 ? "12:00-23:53" : "20:00-23:53",
                    sorted.get(i).get("timeRange"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void bindWithWorkingCalendarAndAppCallsOnlyThatAppsService() {
        Map<String, Object> params = new HashMap<>();
        params.put("org", 9);
        view.getFormShowParameter().setCustomParam("wpId", 12L);
        view.getFormShowParameter().setCustomParam("app", "hra");
        view.getFormShowParameter().setCustomParam("params", params);
        calendar.bindData(new BindingContext(null));
        Map<String, Object> data = pushed(0);
        // wpId is pushed as text and params as JSON. Only ITodoA's single day comes back, and
        // ITodoA's third argument is the same params map.
        assertEquals("12", data.get("wpId"));
        assertEquals("hra", data.get("app"));
        assertEquals("{\"org\":9}", data.get("params"));
        Map<String, List<Map<String, String>>> toDo = (Map<String, List<Map<String, String>>>) data.get("toDoData");
        assertEquals(1, toDo.size());
        assertEquals(2, toDo.get("2026-12-01").size());
        assertEquals(params, todoCalls.get(0)[2]);
    }

    @Test
    void otherMonthUsesTheSixWeekRangeAndAnUnparsableMonthPushesNothing() throws Exception {
        Map<String, String> args = new HashMap<>();
        args.put("date", "2026-02");
        args.put("wpId", "0");
        args.put("app", "hra");
        args.put("params", "{\"org\":9}");
        calendar.getDataByMonth(args);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // 1 February 2026 is a Sunday, so with monday as first weekday the grid starts Monday
        // 2026-01-26. Six weeks, 42 days, end on 2026-03-08, and these are the first two arguments
        // ITodoA gets.
        assertEquals("2026-01-26", day.format((Date) todoCalls.get(0)[0]));
        assertEquals("2026-03-08", day.format((Date) todoCalls.get(0)[1]));
        // The params JSON arrives at the to-do service as a map, with "org" read back as 9.
        assertEquals(9, ((Map<?, ?>) todoCalls.get(0)[2]).get("org"));
        assertEquals("{\"org\":9}", pushed(0).get("params"));

        args.put("date", "2026-13");
        calendar.getDataByMonth(args);
        // Month 13 cannot be parsed, and the call count staying at 1 shows that nothing more was
        // pushed.
        assertEquals(1, view.getClientViewProxy().getCalls().size());
    }

    @Test
    void openToDoOpensTheNewPageModallyOnlyWhenOneIsSet() {
        Map<String, String> args = new HashMap<>();
        args.put("id", "5");
        calendar.openNewPage(args);
        // Without setNewPage, openNewPage shows no form at all.
        assertTrue(view.getShownForms().isEmpty());

        calendar.setNewPage("hr_todo");
        calendar.openNewPage(args);
        BaseShowParameter shown = (BaseShowParameter) view.getShownForms().get(0);
        assertEquals("hr_todo", shown.getFormId());
        // The id "5" becomes the Long pk 5, the form opens modally and no caption is set.
        assertEquals(5L, shown.getPkId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertNull(shown.getCaption());
    }
}
