// Stand-in for the host platform's class kd.bos.inte.service.InteServiceImpl.
package kd.bos.inte.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.IInteService;
import kd.bos.standin.Host;

/** Reads the user's settings a run registered in Host (keys calendarFormat, timezone, dateFormat). */
public class InteServiceImpl implements IInteService {
    @Override
    public Map<String, Object> getUserFormat(long userId) {
        return Host.userSettings(userId);
    }

    @Override
    public DynamicObject getUserTimezone(long userId) {
        return (DynamicObject) Host.userSettings(userId).get("timezone");
    }

    @Override
    public String getDateFormat(long userId) {
        return (String) Host.userSettings(userId).get("dateFormat");
    }
}
