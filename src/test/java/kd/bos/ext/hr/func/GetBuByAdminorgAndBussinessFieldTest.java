/*
 * Checks GetBuByAdminorgAndBussinessField. The function finds the business type by number in
 * hrcs_bussinesstype, calls the strategy service with the admin org and that type's id, and
 * returns the id of the hrbu the service gives back. The registered service records its arguments
 * and returns an hrbu only for org 7.
 */
package kd.bos.ext.hr.func;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.standin.Host;

class GetBuByAdminorgAndBussinessFieldTest {
    @Test
    void returnsTheHrBuOfTheStrategyAndNullWhenAbsent() {
        Host.reset();
        MainEntityType type = new MainEntityType("hrcs_bussinesstype");
        type.addProperty(new LongProp("id"));
        type.addProperty(new TextProp("number"));
        // Type HR01 has id 11; HR00 has id 0, which the function treats like a missing type.
        for (Object[] row : new Object[][]{{11L, "HR01"}, {0L, "HR00"}}) {
            DynamicObject obj = new DynamicObject(type);
            obj.set("id", row[0]);
            obj.set("number", row[1]);
            Host.rows("hrcs_bussinesstype").add(obj);
        }
        DynamicObject hrbu = new DynamicObject(type);
        hrbu.set("id", 501L);
        // A one-slot array lets the lambda record the arguments of the last call.
        Object[][] calls = new Object[1][];
        Host.registerService("hrmp", "hrcs", "IHRCSStrategyService", (method, args) -> {
            calls[0] = args;
            Map<String, Object> result = new HashMap<>();
            result.put("hrbu", (Long) args[0] == 7L ? hrbu : null);
            return result;
        });
        BOSUDFunction function = new GetBuByAdminorgAndBussinessField().getInstance(null);

        assertEquals(501L, function.call(7L, "HR01"));
        // For org 7 and HR01 the service receives org, 0, the type id 11 and 0, in that order.
        assertEquals(Arrays.asList(7L, 0L, 11L, 0L), Arrays.asList(calls[0]));
        assertNull(function.call(8L, "HR01"));
        // Cleared so the last assertion shows that none of the following calls reach the service.
        // An id-0 type, an unknown number, a blank number and a missing argument all return null
        // before any call.
        calls[0] = null;
        assertNull(function.call(7L, "HR00"));
        assertNull(function.call(7L, "HR99"));
        assertNull(function.call(7L, " "));
        assertNull(function.call(7L));
        assertEquals(null, calls[0]);
    }
}
