/*
 * Tests a multi-select query field that checks its query entity, display property and list form
 * while it builds. setUp registers a query entity type and metadata with id QE1 and key hrpi_q,
 * plus a list form config bound to a different entity. The field helper makes fields owned by a
 * report-form entity. Each test then reads the client editor map, the built runtime property, the
 * server editor and the recorded build errors.
 */
package kd.bos.ext.hr.metadata.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.ext.hr.metadata.edit.MulQueryEdit;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.FormConfig;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.standin.Host;

/** The multi-select query field's client editor, runtime property, editor and build errors. */
class MulQueryFieldTest {

    @BeforeEach
    void setUp() {
        // Registrations from earlier tests are cleared, so every test sees only what this method
        // adds.
        Host.reset();
        QueryEntityType type = new QueryEntityType("hrpi_q");
        Host.registerEntityType(type);
        QueryEntity queryEntity = new QueryEntity();
        queryEntity.setKey("hrpi_q");
        // The query entity gets a join to bd_org and three select fields, each using its alias as
        // both names; the display and search properties in the tests draw on these columns.
        queryEntity.getJoinEntitys().add(new JoinEntity("bd_org", "org", "id"));
        for (String alias : new String[]{"number", "name", "bd_org.name"}) {
            queryEntity.getSelectFields().add(new QuerySelectField(alias, alias));
        }
        EntityMetadata meta = new EntityMetadata();
        // The field refers to the metadata by id QE1, while the built property reports its key
        // hrpi_q: base entity id "QE1" becomes "hrpi_q" in the first test.
        meta.setId("QE1");
        meta.setKey("hrpi_q");
        meta.getItems().add(queryEntity);
        Host.registerMetadata(meta);
        // This list form config is bound to other_q, not hrpi_q, which gives the mismatch case;
        // no_form is never registered, which gives the missing-list case.
        FormConfig list = new FormConfig();
        list.setModelType("list");
        list.setEntityTypeId("other_q");
        Host.registerFormConfig("other_list", list);
    }

    /**
     * Every field has key mqf and name 人员; the expected error messages embed that name. The owner
     * entity uses the ReportFormModel model type.
     */
    private static MulQueryField field(String baseEntityId, String displayProp, String billFormId) {
        MulQueryField field = new MulQueryField();
        field.setKey("mqf");
        field.setName(new LocaleString("人员"));
        field.setBaseEntityId(baseEntityId);
        field.setDisplayProp(displayProp);
        field.setBillFormId(billFormId);
        EntityMetadata owner = new EntityMetadata();
        owner.setModelType("ReportFormModel");
        field.setEntityMetadata(owner);
        return field;
    }

    @Test
    void buildsClientEditorPropertyAndEditor() {
        // The editor splits display prop "name(number)" into its property names "name,number"
        // (dsp) and the leftover bracket characters "()" (con).
        MulQueryField field = field("QE1", "name(number)", null);
        // The same split applied to the search prop "org.name-number" gives ep "org.name,number"
        // and the separator "-" as epcon.
        field.setEditSearchProp("org.name-number");
        field.setTableName("t_mqf");
        field.setShowUsed(true);
        Map<String, Object> editor = field.createEditor();
        assertEquals("name,number", editor.get("dsp"));
        assertEquals("()", editor.get("con"));
        assertEquals("org.name,number", editor.get("ep"));
        assertEquals("-", editor.get("epcon"));
        assertEquals(Boolean.FALSE, editor.get("qan"));

        // The build must leave no errors; the property's alias comes from table name t_mqf.
        MulQueryProp prop = (MulQueryProp) field.buildDynamicProperty();
        assertTrue(field.getBuildErrors().isEmpty());
        assertEquals("hrpi_q", prop.getBaseEntityId());
        assertEquals("t_mqf", prop.getAlias());
        assertEquals("org.name-number", prop.getEditSearchProp());
        // Each collection row has primary key pkid, a db-ignored QueryProp fbasedataid pointing at
        // the query entity, and a separate fbasedataid_id property.
        DynamicObjectType item = prop.getDynamicCollectionItemPropertyType();
        assertEquals("pkid", item.getPrimaryKey().getName());
        QueryProp ref = (QueryProp) item.getProperty("fbasedataid");
        assertEquals("hrpi_q", ref.getBaseEntityId());
        assertTrue(ref.isDbIgnore());
        assertNotNull(item.getProperty("fbasedataid_id"));

        MulQueryEdit edit = (MulQueryEdit) field.buildServerEditor();
        assertEquals("mqf", edit.getFieldKey());
        assertEquals("name(number)", edit.getDisplayProp());
        // The server editor reports showUsed as false even though setShowUsed(true) was called on
        // the field.
        assertFalse(edit.isShowUsed());
    }

    @Test
    void reportsEachMissingPiece() {
        // Each row holds base entity id, display prop, bill form id and the expected message: base
        // id missing, id not registered, display prop missing, list form not registered, and list
        // bound to another entity.
        String[][] cases = {{null, "name", null, "“人员”关联的“查询实体”不能为空。"},
            {"QE9", "name", null, "“人员”关联的“查询实体”不存在。"},
            {"QE1", null, null, "“人员”显示属性不能为空。"},
            {"QE1", "name", "no_form", "“人员”查询列表不存在。"},
            {"QE1", "name", "other_list", "“人员”查询列表关联实体与查询实体不一致。"}};
        for (String[] c : cases) {
            MulQueryField field = field(c[0], c[1], c[2]);
            field.buildDynamicProperty();
            List<Object[]> errors = field.getBuildErrors();
            // Exactly one error is allowed per case, so a later check must not also fire. The
            // expected message doubles as the assertion text, which identifies the failing row.
            assertEquals(1, errors.size(), c[3]);
            // An error row holds the level at index 0 (2 in every case here) and the message at
            // index 2.
            assertEquals(2, errors.get(0)[0]);
            assertEquals(c[3], errors.get(0)[2]);
        }
    }
}
