// Stand-in for the host platform's class kd.bos.permission.api.PermissionService.
package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

public interface PermissionService {
    /** The data rule filter for a base data field of a form; null when none applies. */
    QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey, String permissionItemId);
}
