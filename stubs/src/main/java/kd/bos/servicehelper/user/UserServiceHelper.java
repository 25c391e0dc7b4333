// Stand-in for the host platform's class kd.bos.servicehelper.user.UserServiceHelper.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.standin.Host;

public class UserServiceHelper {
    private UserServiceHelper() {
    }

    /** One map per user that has a main org: user id to main org id (as a run set them in Host). */
    public static List<Map<Long, Long>> getUserMainOrgId(List<Long> userIds) {
        List<Map<Long, Long>> result = new ArrayList<>();
        for (Long userId : userIds) {
            Long orgId = Host.userMainOrgs().get(userId);
            if (orgId != null) {
                result.add(Collections.singletonMap(userId, orgId));
            }
        }
        return result;
    }
}
