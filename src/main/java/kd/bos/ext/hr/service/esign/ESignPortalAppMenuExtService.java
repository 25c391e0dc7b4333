/*
 * Builds, per app, the set of menu ids the portal should hide. Only the app keyed 15NPDX/GJFOO is
 * considered, and its two fixed menus are hidden only when the configuration record numbered
 * 1030_S has enable set to 1.
 */
package kd.bos.ext.hr.service.esign;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description: 根据电子签名系统的开启状态，动态隐藏相应的菜单
 */
public class ESignPortalAppMenuExtService implements IPortalAppMenuExtService {
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId,
            Map<String, Set<String>> appIdAndMenuIdMap) {
        // Apps missing from the returned map keep all their menus, so an empty map hides nothing.
        Map<String, Set<String>> map = new HashMap<>(16);
        appIdAndMenuIdMap.forEach((app, menus) -> {
            if (!"15NPDX/GJFOO".equals(app)) {
                return;
            }
            // 开启了电子签名系统时，隐藏这些菜单
            if (enableXKESign()) {
                Set<String> hideMenus = Sets.newHashSetWithExpectedSize(2);
                hideMenus.add("1752308300428526592");
                hideMenus.add("1735686293951847424");
                map.put(app, hideMenus);
            }
        });
        return map;
    }

    /**
     * 检查是否开启了电子签名系统
     */
    private boolean enableXKESign() {
        // Loads only the enable property of the record whose number is 1030_S. The query runs on
        // every call, with no caching.
        DynamicObject dy = BusinessDataServiceHelper.loadSingle("hrcs_esignspmgr",
                "enable",
                new QFilter[] {new QFilter("number", "=", "1030_S")});
        // 未找到对应配置时直接返回false
        if (dy == null) {
            return false;
        }
        // Any value other than the string 1, including null, counts as disabled.
        return "1".equals(dy.getString("enable"));
    }
}
