package kd.bos.ext.hr.employee.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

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
    private final List<Map> fields = Collections.singletonList(Collections.singletonMap("key", "empnumber"));

    @Test
    void employeeModelConfig() {
        EmployeeModelConfigAp ap = new EmployeeModelConfigAp();
        ap.setKey("emp");
        ap.setEmployeeMode("1");
        ap.setEmployeeField(fields);
        ap.setAssignmentField(fields);
        ap.setSingle(Boolean.TRUE);
        EmployeeModelConfig ctl = ap.buildRuntimeControl();
        assertArrayEquals(new Object[]{"emp", "1", fields, fields, true},
                new Object[]{ctl.getKey(), ctl.getEmployeeMode(), ctl.getEmployeeField(), ctl.getAssignmentField(), ctl.getSingle()});
    }

    @Test
    void hisModelConfig() {
        List<Map<String, String>> compare = Collections.singletonList(Collections.singletonMap("field", "name"));
        List<Map<String, Object>> plugins = Collections.singletonList(Collections.singletonMap("class", "a.B"));
        HisModelConfigAp ap = new HisModelConfigAp();
        ap.setModelType("2");
        ap.setReviseCover(true);
        ap.setAllowSetDisableDate(false);
        ap.setEnableChangeConfirm(true);
        ap.setNoUpdateFields(compare);
        ap.setCompareFields(compare);
        ap.setCustomPlugins(plugins);
        ap.setNeedSynBo(true);
        HisModelConfig ctl = ap.buildRuntimeControl();
        assertArrayEquals(new Object[]{"2", true, false, true, compare, compare, plugins, true},
                new Object[]{ctl.getModelType(), ctl.getReviseCover(), ctl.getAllowSetDisableDate(), ctl.getEnableChangeConfirm(),
                        ctl.getNoUpdateFields(), ctl.getCompareFields(), ctl.getCustomPlugins(), ctl.getNeedSynBo()});
    }

    @Test
    void timeLineConfigKeepsItsDefaults() {
        TimeLineConfigAp ap = new TimeLineConfigAp();
        TimeLineConfig defaults = ap.buildRuntimeControl();
        assertArrayEquals(new Object[]{null, null, false, false, null, true, false, false},
                new Object[]{defaults.getTimeConstraintMode(), defaults.getLogicKey(), defaults.getStartDateLimit(), defaults.getCover(),
                        defaults.getEnableSaveConfirm(), defaults.getNeedTimerDealCurrent(), defaults.getLogicDelete(), defaults.getAddCarriedData()});
        ap.setTimeConstraintMode("1");
        ap.setLogicKey(fields);
        ap.setStartDateLimit(true);
        ap.setCover(true);
        ap.setEnableSaveConfirm(true);
        ap.setNeedTimerDealCurrent(false);
        ap.setLogicDelete(true);
        ap.setAddCarriedData(true);
        TimeLineConfig ctl = ap.buildRuntimeControl();
        assertEquals("1", ctl.getTimeConstraintMode());
        assertSame(fields, ctl.getLogicKey());
        assertArrayEquals(new Object[]{true, true, true, false, true, true},
                new Object[]{ctl.getStartDateLimit(), ctl.getCover(), ctl.getEnableSaveConfirm(), ctl.getNeedTimerDealCurrent(),
                        ctl.getLogicDelete(), ctl.getAddCarriedData()});
    }
}
