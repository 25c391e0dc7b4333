/*
 * Checks that SubmitEffect asks for a database data-version check only when the parameter JSON
 * sets checkversion to the boolean true or the string "true". A missing entry, empty text, an
 * empty object, a null value or any other string turn the check off.
 */
package kd.bos.ext.hr.entity.operate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SubmitEffectTest {
    private static boolean check(String parameter) {
        SubmitEffect op = new SubmitEffect();
        Map<String, Object> options = new HashMap<>();
        // A null parameter leaves the map without the key, so that case is tested apart from the
        // empty string.
        if (parameter != null) {
            options.put("parameter", parameter);
        }
        op.setParameter(options);
        return op.needCheckDBDataVersion();
    }

    @Test
    void versionCheckFollowsTheCheckversionParameter() {
        assertFalse(check(null));
        assertFalse(check("{}"));
        assertFalse(check(""));
        assertFalse(check("{\"checkversion\":null}"));
        assertTrue(check("{\"checkversion\":true}"));
        assertTrue(check("{\"checkversion\":\"true\"}"));
        assertFalse(check("{\"checkversion\":\"yes\"}"));
    }
}
