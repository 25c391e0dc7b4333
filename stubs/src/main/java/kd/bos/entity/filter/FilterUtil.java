// Stand-in for the host platform's class kd.bos.entity.filter.FilterUtil.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.standin.Host;

/** Builds the data permission filters of an entity. */
public class FilterUtil {
    private FilterUtil() {
    }

    /** The data permission filters of the entity (the ones a run registered in Host). */
    public static List<QFilter> buildDataPermFilter(long userId, String appId, String entityNumber) {
        // Ignores userId and appId, unlike the platform, which builds these filters from that
        // user's permissions.
        return new ArrayList<>(Host.dataPermFilters(entityNumber));
    }

    /** The special (time- or user-bound) data permission filters; the stand-in has none. */
    public static List<QFilter> buildSpecialDataPermFilter(ITimeService timeService, IUserService userService,
            String appId, String entityNumber) {
        return new ArrayList<>();
    }
}
