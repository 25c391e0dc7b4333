/*
 * Runs the working calendar control once outside a real client and prints what it sent to the
 * client. It makes user 1001 current and puts that user's calendar format, date format and time
 * zone into Host's user settings. It registers two handlers. The calendar service answers
 * "getService" with one to-do service record and any other call with an empty holiday list and the
 * requested range. The to-do service returns two to-dos on one date. The control, created by
 * reflection, joins an hr_calendar form view carrying wpId, app and params; it is then bound, and
 * each recorded client call is printed.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.TextProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

/**
 * The host's part of showing a working calendar: it sets up the stand-in, registers the services of
 * other applications the calendar asks (hrmp/hrcs IHRCSCalendarService and one to-do service),
 * creates the control by class name in a form view, binds it and prints what the client received.
 */
public class WorkingCalendarExample {
    public static void main(String[] args) throws Exception {
        RequestContext context = new RequestContext();
        context.setUserId("1001");
        // The settings below are keyed by 1001L so they belong to the user id set here.
        RequestContext.set(context);
        Host.userSettings(1001L).put("calendarFormat", "monday-first");
        Host.userSettings(1001L).put("dateFormat", "yyyy-MM-dd");
        DynamicObjectType zoneType = new DynamicObjectType("inte_timezone");
        zoneType.addProperty(new TextProp("number"));
        DynamicObject zone = new DynamicObject(zoneType);
        zone.set("number", "Asia/Shanghai");
        // The time zone is given as an inte_timezone object whose number holds the zone id, not as
        // a plain string.
        Host.userSettings(1001L).put("timezone", zone);

        DynamicObjectType serviceType = new DynamicObjectType("hrcs_todoservice");
        for (String field : new String[]{"cloud", "app", "service", "method"}) {
            serviceType.addProperty(new TextProp(field));
        }
        DynamicObject todoService = new DynamicObject(serviceType);
        todoService.set("cloud", "hrmp");
        todoService.set("app", "hrtd");
        todoService.set("service", "IToDoService");
        todoService.set("method", "getToDo");
        Host.registerService("hrmp", "hrcs", "IHRCSCalendarService", (method, params) -> {
            if ("getService".equals(method)) {
                // The record's cloud, app, service and method name the service the calendar calls
                // for to-dos; here they point to the hrtd handler registered below.
                return new DynamicObject[]{todoService};
            }
            Map<String, Object> data = new HashMap<>();
            data.put("holidayList", new ArrayList<>());
            // The second and third call arguments are echoed under "range" so they show up in the
            // printed output.
            data.put("range", params[1] + " .. " + params[2]);
            return data;
        });
        Host.registerService("hrmp", "hrtd", "IToDoService", (method, params) -> {
            Map<String, List<Map<String, String>>> todos = new HashMap<>();
            // Times are seconds of the day: 34200 to 37800 is 9:30 to 10:30, and 0 to 86399 spans
            // the whole day.
            todos.put("2026-12-15", new ArrayList<>(Arrays.asList(todo("Review", "34200", "37800"), todo("Holiday duty", "0", "86399"))));
            return todos;
        });

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hr_calendar");
        parameter.setCustomParam("wpId", 3001L);
        parameter.setCustomParam("app", "hrtd");
        parameter.setCustomParam("params", new HashMap<>());
        FormView view = new FormView(parameter);
        // The control is created from its class name and used only through the Control type.
        Control calendar = (Control) Class.forName("kd.bos.ext.hr.calendar.WorkingCalendar").getDeclaredConstructor().newInstance();
        calendar.setKey("workingcalendar");
        view.addControl(calendar);
        // Binding is what makes the control query the services and push its data to the view.
        calendar.bindData(new BindingContext(null));

        for (Object[] call : view.getClientViewProxy().getCalls()) {
            // Each recorded call holds the method name, control key, property and value, in that
            // order.
            System.out.println(call[0] + "(" + call[1] + ", " + call[2] + "): " + call[3]);
        }
    }

    private static Map<String, String> todo(String title, String start, String end) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("startTime", start);
        map.put("endTime", end);
        return map;
    }
}
