/*
 * Checks that each designer-side config object copies its settings into the control that
 * buildRuntimeControl returns. Each test sets every property on the Ap object, builds the control
 * and compares all getters in one assertArrayEquals, so a mismatch names the index of the wrong
 * value. The booleans alternate true and false, so a swapped or lost flag changes at least one
 * position.
 */
package kd.bos.ext.hr.employee.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ext.hr.metadata.form.control.HisModelConfig;
import kd.bos.ext.hr.metadata.form.control.HisModelConfigAp;
import kd.bos.ext.hr.timeline.control.TimeLineConfig;
import kd.bos.ext.hr.timeline.control.TimeLineConfigAp;

/** The designer values of the three config controls reach the runtime control the host builds. */
class ConfigControlsTest {
    /**
     * Builds a one-entry list holding a map from "key" to the value. Every call returns a new
     * list, so the comparisons rely on equals, not on identity.
     */
    private static List<Map> list(String value) {
        return Collections.singletonList(Collections.singletonMap("key", value));
    }

    @Test
    void employeeModelConfig() {
        EmployeeModelConfigAp ap = new EmployeeModelConfigAp();
        // Only this test sets and checks the control key; the other two configs are compared
        // without it.
        ap.setKey("emp");
        ap.setEmployeeMode("1");
        ap.setEmployeeField(list("employee"));
        ap.setAssignmentField(list("assignment"));
        ap.setSingle(Boolean.TRUE);
        EmployeeModelConfig ctl = ap.buildRuntimeControl();
        // The Boolean.TRUE given to setSingle is expected back from getSingle, compared with the
        // boxed true in the expected array.
        assertArrayEquals(new Object[]{"emp", "1", list("employee"), list("assignment"), true},
                new Object[]{ctl.getKey(), ctl.getEmployeeMode(), ctl.getEmployeeField(), ctl.getAssignmentField(), ctl.getSingle()});
    }

    @Test
    void hisModelConfig() {
        List<Map<String, String>> noUpdate = Collections.singletonList(Collections.singletonMap("field", "number"));
        List<Map<String, String>> compare = Collections.singletonList(Collections.singletonMap("field", "name"));
        List<Map<String, Object>> plugins = Collections.singletonList(Collections.singletonMap("class", "a.B"));
        HisModelConfigAp ap = new HisModelConfigAp();
        ap.setModelType("2");
        ap.setReviseCover(true);
        ap.setAllowSetDisableDate(false);
        ap.setEnableChangeConfirm(true);
        ap.setNoUpdateFields(noUpdate);
        ap.setCompareFields(compare);
        ap.setCustomPlugins(plugins);
        ap.setNeedSynBo(false);
        HisModelConfig ctl = ap.buildRuntimeControl();
        // Expected values follow the getter order below. The three lists are the same instances
        // that were passed in, so a copied or replaced list still passes only if it is equal.
        assertArrayEquals(new Object[]{"2", true, false, true, noUpdate, compare, plugins, false},
                new Object[]{ctl.getModelType(), ctl.getReviseCover(), ctl.getAllowSetDisableDate(), ctl.getEnableChangeConfirm(),
                        ctl.getNoUpdateFields(), ctl.getCompareFields(), ctl.getCustomPlugins(), ctl.getNeedSynBo()});
    }

    @Test
    void timeLineConfig() {
        TimeLineConfigAp ap = new TimeLineConfigAp();
        ap.setTimeConstraintMode("1");
        ap.setLogicKey(list("logic"));
        ap.setStartDateLimit(true);
        ap.setCover(false);
        ap.setEnableSaveConfirm(true);
        ap.setNeedTimerDealCurrent(false);
        ap.setLogicDelete(true);
        ap.setAddCarriedData(false);
        TimeLineConfig ctl = ap.buildRuntimeControl();
        // The logic key list is built twice by list(), so this passes only if getLogicKey returns
        // a list equal to, not the same as, the expected one.
        assertArrayEquals(new Object[]{"1", list("logic"), true, false, true, false, true, false},
                new Object[]{ctl.getTimeConstraintMode(), ctl.getLogicKey(), ctl.getStartDateLimit(), ctl.getCover(),
                        ctl.getEnableSaveConfirm(), ctl.getNeedTimerDealCurrent(), ctl.getLogicDelete(), ctl.getAddCarriedData()});
    }
}
