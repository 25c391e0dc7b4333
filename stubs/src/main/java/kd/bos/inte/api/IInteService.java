// Stand-in for the host platform's class kd.bos.inte.api.IInteService.
package kd.bos.inte.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInteService {
    Map<String, Object> getUserFormat(long userId);

    DynamicObject getUserTimezone(long userId);

    String getDateFormat(long userId);
}
