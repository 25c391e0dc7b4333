/*
 * Checks that FormatUtil joins action-id parts with "!" and simple keys with "_", and that it
 * builds a target map key from the tenant and account ids of the current RequestContext plus the
 * given suffix, cleaning the tenant id first.
 */
package kd.bos.ext.hr.ruleengine.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.standin.Host;

class FormatUtilTest {
    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Puts a fresh context on the thread with the given tenant and the fixed account "acc". The
     * "acc" in each expected key shows that getTargetMapKey reads both ids from this context.
     */
    private static String targetKey(String tenantId) {
        RequestContext ctx = new RequestContext();
        ctx.setTenantId(tenantId);
        ctx.setAccountId("acc");
        RequestContext.set(ctx);
        return FormatUtil.getTargetMapKey("77");
    }

    @Test
    void buildsActionIdsAndKeys() {
        assertEquals("cond!cb!0!hrpi_grade", FormatUtil.getActionId("cond", "cb", "0", "hrpi_grade"));
        assertEquals("a", FormatUtil.getActionId("a"));
        assertEquals("hrmp_salary", FormatUtil.getSimpleKey("hrmp", "salary"));
        // The tenant id loses "-" and "." and gains a leading "t" when the cleaned id starts with
        // a digit or an underscore or ends up empty. For example, "123" becomes "t123" and "--"
        // becomes "t".
        assertEquals("ierp1_acc_77", targetKey("ierp-1"));
        assertEquals("a1b_acc_77", targetKey("a-1.b"));
        assertEquals("t123_acc_77", targetKey("123"));
        assertEquals("t_x_acc_77", targetKey("_x"));
        assertEquals("t_acc_77", targetKey("--"));
    }
}
