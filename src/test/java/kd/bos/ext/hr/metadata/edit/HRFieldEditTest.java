/*
 * Builds each HR admin-org, position and history-model field into a one-field bill, joins its
 * editor to a form view, and checks three things: the runtime property, the parameters the editor
 * passes to the F7 list it opens, and the value set when that list closes. setUp registers three
 * base data entities with one row each (id 10, number O1, enable "0"), and every close selects
 * that row. The last test crosses queryDate and returnType over all four org and position fields.
 * It checks the third lookup column and whether extra filters are kept when the selection is
 * applied.
 */
package kd.bos.ext.hr.metadata.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.MulPositionFieldProp;
import kd.bos.ext.hr.metadata.field.HRAdminOrgField;
import kd.bos.ext.hr.metadata.field.HRMulAdminOrgField;
import kd.bos.ext.hr.metadata.field.HRMulPositionField;
import kd.bos.ext.hr.metadata.field.HRPositionField;
import kd.bos.ext.hr.metadata.field.MulHisModelBasedataField;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;

/** The HR admin-org, position and history-model fields with their editors and F7 lists. */
class HRFieldEditTest {
    /**
     * Replaced by every join call, so the helpers always work on the view of the field joined
     * last.
     */
    private FormView view;

    @BeforeEach
    void setUp() {
        Host.reset();
        for (String entity : new String[]{"haos_adminorghrf7", "hbpm_positionhrf7", "hrpi_his"}) {
            BasedataEntityType type = new BasedataEntityType(entity);
            LongProp id = new LongProp("id");
            id.setPrimaryKey(true);
            // id is the primary key, matched by the key 10 the close helper selects.
            type.registerSimpleProperty(id);
            type.addProperty(new TextProp("number"));
            type.addProperty(new TextProp("enable"));
            Host.registerEntityType(type);
            DynamicObject row = new DynamicObject(type);
            row.set("id", 10L);
            row.set("number", "O1");
            row.set("enable", "0");
            Host.rows(entity).add(row);
        }
    }

    /** Builds the field's runtime property into a form and joins the field's editor to the form's view. */
    private BasedataEdit join(Field<?> field, String key) {
        field.setKey(key);
        // The metadata holds one item, id d1 with key bizdate, so a field whose date field is d1
        // resolves it to bizdate.
        EntityMetadata meta = new EntityMetadata();
        EntityItem<Object> dateItem = new EntityItem<>();
        dateItem.setId("d1");
        dateItem.setKey("bizdate");
        meta.getItems().add(dateItem);
        field.setEntityMetadata(meta);
        MainEntityType bill = new MainEntityType("bill");
        // Each join builds a fresh bill entity and model, so earlier joins leave no values behind.
        bill.addProperty((IDataEntityProperty) field.buildDynamicProperty());
        view = new FormView(new FormShowParameter());
        view.setModel(new FormDataModel(bill));
        BasedataEdit edit = (BasedataEdit) field.buildServerEditor();
        view.addControl(edit);
        return edit;
    }

    /**
     * Clicking the editor opens its F7 list, and the last shown form holds that list's custom
     * parameters.
     */
    private Map<String, Object> clickParams(BasedataEdit edit) {
        edit.click();
        return view.getShownForms().get(view.getShownForms().size() - 1).getCustomParams();
    }

    /**
     * Replays the F7 list closing with row 10 selected, using the editor's key as the action id.
     */
    private void close(BasedataEdit edit) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(10L));
        edit.closedCallBack(new ClosedCallBackEvent(view, edit.getKey(), rows));
    }

    /**
     * With queryDate 1 and includeFuture true, the editor sends dateField as the resolved key
     * bizdate and isIncludeFuture true, plus fixed adminClassify, selData and
     * isShowCurrentNumAndName values.
     */
    @Test
    void adminOrgFieldBuildsItsPropertyAndPassesItsSettingsToTheList() {
        HRAdminOrgField field = new HRAdminOrgField();
        field.setQueryDate("1");
        field.setDateField("d1");
        field.setIncludeFuture(true);
        AdminOrgFieldEdit edit = (AdminOrgFieldEdit) join(field, "org");
        AdminOrgFieldProp prop = (AdminOrgFieldProp) view.getModel().getProperty("org");
        assertEquals("haos_adminorghrf7", prop.getBaseEntityId());
        assertEquals("bizdate", prop.getDateField());
        // Besides org itself, the property adds an org_id column to the bill type.
        assertTrue(view.getModel().getDataEntityType().getProperty("org_id") != null);

        Map<String, Object> params = clickParams(edit);
        assertEquals("1010", params.get("adminClassify"));
        assertEquals("bizdate", params.get("dateField"));
        assertEquals(Boolean.TRUE, params.get("isIncludeFuture"));
        assertEquals(Boolean.FALSE, params.get("selData"));
        assertEquals(Boolean.FALSE, params.get("isShowCurrentNumAndName"));

        close(edit);
        // Closing both sets the skipVerifyIds context variable and assigns row 10.
        assertEquals(Boolean.TRUE, view.getModel().getContextVariable("skipVerifyIds"));
        assertEquals(10L, ((DynamicObject) view.getModel().getValue("org")).getPkValue());
    }

    /**
     * With queryDate 0 the position editor sends isIncludeFuture false even though it was set
     * true. It sends showBasedata but neither adminClassify nor selData.
     */
    @Test
    void positionFieldsSendShowBasedataAndNoAdminClassify() {
        HRMulPositionField field = new HRMulPositionField();
        field.setShowBasedata("1");
        field.setQueryDate("0");
        field.setIsIncludeFuture(true);
        MulPositionFieldEdit edit = (MulPositionFieldEdit) join(field, "pos");
        assertEquals("hbpm_positionhrf7", ((MulPositionFieldProp) view.getModel().getProperty("pos")).getBaseEntityId());

        Map<String, Object> params = clickParams(edit);
        assertEquals("1", params.get("showBasedata"));
        assertEquals(Boolean.FALSE, params.get("isIncludeFuture"));
        assertFalse(params.containsKey("adminClassify"));
        assertFalse(params.containsKey("selData"));

        close(edit);
        DynamicObjectCollection value = (DynamicObjectCollection) view.getModel().getValue("pos");
        // Multi-select values are rows whose fbasedataid_id holds the picked key.
        assertEquals(10L, value.get(0).get("fbasedataid_id"));
    }

    /**
     * Six settings pass through to the list, and a null effDateFieldType is sent as effDate.
     */
    @Test
    void historyModelFieldGivesAnEditorThatPassesItsSixSettings() {
        MulHisModelBasedataField field = new MulHisModelBasedataField();
        field.setBaseEntityId("hrpi_his");
        field.setBsedField("bsed");
        field.setShowCurrentNumAndName(false);
        field.setShowDisableData(true);
        field.setShowEffDateControl(false);
        field.setEffDateFieldType(null);
        field.setSelData("1");
        Map<String, Object> params = clickParams(join(field, "his"));
        assertEquals("bsed", params.get("bsedField"));
        assertEquals(Boolean.FALSE, params.get("isShowCurrentNumAndName"));
        assertEquals(Boolean.TRUE, params.get("isShowDisableData"));
        assertEquals(Boolean.FALSE, params.get("isShowEffDateControl"));
        assertEquals("effDate", params.get("effDateFieldType"));
        assertEquals("1", params.get("selData"));
    }

    /**
     * Each row gives queryDate, returnType, the expected id of the third lookup column, and
     * whether a filter added to the editor is kept or dropped when the selection is applied. For
     * example, queryDate 0 with returnType id shows sourcevid and drops the filter, so the
     * disabled row is still set.
     */
    @Test
    void idColumnAndFilterKeepingFollowQueryDateAndReturnType() {
        String[][] pairs = {{"0", "boid", "id", "kept"}, {"0", "id", "sourcevid", "dropped"},
            {"1", "boid", "boid", "dropped"}, {"1", "id", "id", "kept"}};
        for (String[] pair : pairs) {
            HRAdminOrgField org = new HRAdminOrgField();
            org.setQueryDate(pair[0]);
            org.setReturnType(pair[1]);
            HRMulAdminOrgField mulOrg = new HRMulAdminOrgField();
            mulOrg.setQueryDate(pair[0]);
            mulOrg.setReturnType(pair[1]);
            HRPositionField pos = new HRPositionField();
            pos.setQueryDate(pair[0]);
            pos.setReturnType(pair[1]);
            HRMulPositionField mulPos = new HRMulPositionField();
            mulPos.setQueryDate(pair[0]);
            mulPos.setReturnType(pair[1]);
            for (Field<?> field : new Field<?>[]{org, mulOrg, pos, mulPos}) {
                // Label used in the assertion messages to name the failing field and pair.
                String at = field.getClass().getSimpleName() + " " + pair[0] + "/" + pair[1];
                BasedataEdit edit = join(field, "f");
                // Org fields look up the admin-org entity, and position fields the position
                // entity.
                BasedataEntityType type = (BasedataEntityType) Host.entityType(
                        field instanceof HRAdminOrgField || field instanceof HRMulAdminOrgField ? "haos_adminorghrf7" : "hbpm_positionhrf7");
                FuzzySearch setting = lookUpSetting(edit, type);
                assertEquals(pair[2], setting.getComboListFields().get(2).getId(), at);
                // The only row is disabled: kept filters find nothing, dropped ones find it.
                edit.setQFilters(new java.util.ArrayList<>(Collections.singletonList(new QFilter("enable", "=", "1"))));
                close(edit);
                Object value = view.getModel().getValue("f");
                // Multi fields hold a collection and single fields a row or null, so found means
                // row 10 was set in either form.
                boolean found = value instanceof DynamicObjectCollection ? !((DynamicObjectCollection) value).isEmpty() : value != null;
                assertEquals("dropped".equals(pair[3]), found, at);
            }
        }
    }

    /**
     * loadLookUpSetting is reached through each concrete editor type, so the helper casts by type,
     * with the multi-position editor as the remaining case.
     */
    private static FuzzySearch lookUpSetting(BasedataEdit edit, BasedataEntityType type) {
        if (edit instanceof AdminOrgFieldEdit) {
            return ((AdminOrgFieldEdit) edit).loadLookUpSetting(type);
        } else if (edit instanceof MulAdminOrgFieldEdit) {
            return ((MulAdminOrgFieldEdit) edit).loadLookUpSetting(type);
        } else if (edit instanceof PositionFieldEdit) {
            return ((PositionFieldEdit) edit).loadLookUpSetting(type);
        }
        return ((MulPositionFieldEdit) edit).loadLookUpSetting(type);
    }
}
