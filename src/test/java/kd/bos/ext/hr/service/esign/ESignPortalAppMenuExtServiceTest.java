/*
 * Checks that ESignPortalAppMenuExtService hides two fixed menu ids under the APP key when an
 * hrcs_esignspmgr row numbered 1030_S has enable "1", and hides nothing when that row is disabled
 * or absent. Menus of other apps in the input never show up in the result.
 */
package kd.bos.ext.hr.service.esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.standin.Host;

class ESignPortalAppMenuExtServiceTest {
    private static final String APP = "15NPDX/GJFOO";

    private final IPortalAppMenuExtService service = new ESignPortalAppMenuExtService();
    private final Map<String, Set<String>> menus = new HashMap<>();

    @BeforeEach
    void setUp() {
        Host.reset();
        menus.put(APP, new HashSet<>(Arrays.asList("m1")));
        menus.put("other", new HashSet<>(Arrays.asList("m2")));
    }

    /**
     * Adds one row with number 1030_S and the given enable flag to Host's rows for
     * hrcs_esignspmgr. The service's answer depends on this row.
     */
    private static void esign(String enable) {
        MainEntityType type = new MainEntityType("hrcs_esignspmgr");
        type.addProperty(new TextProp("number"));
        type.addProperty(new TextProp("enable"));
        DynamicObject row = new DynamicObject(type);
        row.set("number", "1030_S");
        row.set("enable", enable);
        Host.rows("hrcs_esignspmgr").add(row);
    }

    @Test
    void enabledESignHidesTheTwoMenusOfTheApp() {
        esign("1");

        Map<String, Set<String>> hidden = service.getHideMenuIdsByBizAppIds(1L, menus);

        // Only APP gets an entry, and its hidden set is the two fixed ids, not the "m1" passed in.
        assertEquals(1, hidden.size());
        assertEquals(new HashSet<>(Arrays.asList("1752308300428526592", "1735686293951847424")), hidden.get(APP));
    }

    @Test
    void disabledOrMissingESignHidesNothing() {
        // With no row at all the map is empty, and a row with enable "0" behaves the same.
        assertTrue(service.getHideMenuIdsByBizAppIds(1L, menus).isEmpty());
        esign("0");
        assertTrue(service.getHideMenuIdsByBizAppIds(1L, menus).isEmpty());
    }
}
