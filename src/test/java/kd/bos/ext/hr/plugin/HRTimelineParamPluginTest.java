/*
 * Checks that the timeline-parameter plugin fills an empty latestenddate with a fixed far-future
 * default before binding, and leaves a date the model already holds alone. The test builds a model
 * with one date property and hangs the plugin on a view. It then calls beforeBindData twice: once
 * on the empty model, and once after setting a value.
 */
package kd.bos.ext.hr.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.EventObject;

import org.junit.jupiter.api.Test;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

class HRTimelineParamPluginTest {
    @Test
    void emptyLatestEndDateDefaultsTo29991231AndAGivenOneStays() {
        MainEntityType type = new MainEntityType("hr_timelineparam");
        type.addProperty(new DateProp("latestenddate"));
        FormView view = new FormView(new FormShowParameter());
        view.setModel(new FormDataModel(type));
        HRTimelineParamPlugin plugin = new HRTimelineParamPlugin();
        view.addPlugIn(plugin);
        plugin.beforeBindData(new EventObject(view));
        assertEquals(LocalDate.of(2999, 12, 31), view.getModel().getValue("latestenddate"));

        LocalDate given = LocalDate.of(2030, 1, 1);
        view.getModel().setValue("latestenddate", given);
        // The second call must not overwrite the value the model now holds, so it only fills the
        // field when it is empty.
        plugin.beforeBindData(new EventObject(view));
        assertEquals(given, view.getModel().getValue("latestenddate"));
    }
}
