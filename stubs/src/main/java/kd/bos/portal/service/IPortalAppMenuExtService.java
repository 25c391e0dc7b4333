// Stand-in for the host platform's class kd.bos.portal.service.IPortalAppMenuExtService.
package kd.bos.portal.service;

import java.util.Map;
import java.util.Set;

/** Lets an application hide menus of the portal's apps. */
public interface IPortalAppMenuExtService {
    Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String, Set<String>> appIdAndMenuIdMap);
}
