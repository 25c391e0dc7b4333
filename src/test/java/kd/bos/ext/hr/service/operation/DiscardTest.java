/*
 * Checks that Discard's invokeOperation writes "F" into status and billstatus on the stored row
 * whose id matches a selected object, and saves that row while other rows stay unchanged. For the
 * bill type it returns the field list status, billstatus, isexistsworkflow. An entity with only
 * status is updated on that field alone.
 */
package kd.bos.ext.hr.service.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.standin.Host;

class DiscardTest {
    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static MainEntityType type(String name, String... fields) {
        MainEntityType type = new MainEntityType(name);
        type.setPrimaryKey(type.addProperty(new LongProp("id")));
        for (String field : fields) {
            type.addProperty(new TextProp(field));
        }
        return type;
    }

    /**
     * Status is set only on the fields the type declares, so one helper serves types with or
     * without billstatus.
     */
    private static DynamicObject record(MainEntityType type, long id, String status) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", id);
        for (String field : new String[]{"status", "billstatus"}) {
            if (type.getProperty(field) != null) {
                obj.set(field, status);
            }
        }
        return obj;
    }

    @Test
    void discardWritesFIntoBothStatusFieldsAndSaves() {
        MainEntityType type = type("hrcs_bill", "status", "billstatus", "isexistsworkflow");
        Host.rows("hrcs_bill").add(record(type, 1L, "C"));
        Host.rows("hrcs_bill").add(record(type, 2L, "C"));
        // A separate instance with id 1. Reading Host's row 0 afterwards shows the change reached
        // the stored row, not just the object passed in.
        DynamicObject selected = record(type, 1L, "C");

        List<String> fields = new Discard().invokeOperation(type, "discard", new DynamicObject[]{selected});

        assertEquals(Arrays.asList("status", "billstatus", "isexistsworkflow"), fields);
        DynamicObject saved = Host.rows("hrcs_bill").get(0);
        assertEquals("F", saved.getString("status"));
        assertEquals("F", saved.getString("billstatus"));
        // Row 2 was not selected and keeps "C".
        assertEquals("C", Host.rows("hrcs_bill").get(1).getString("status"));
    }

    @Test
    void anEntityWithoutBillStatusGetsOnlyTheAuditStatus() {
        MainEntityType type = type("hrcs_base", "status");
        Host.rows("hrcs_base").add(record(type, 5L, "A"));

        // The operation runs on a type without billstatus and still sets status.
        new Discard().invokeOperation(type, "discard", new DynamicObject[]{record(type, 5L, "A")});

        assertEquals("F", Host.rows("hrcs_base").get(0).getString("status"));
    }
}
