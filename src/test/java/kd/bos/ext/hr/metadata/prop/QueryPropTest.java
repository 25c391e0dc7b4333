/*
 * Checks how QueryProp and MulQueryProp derive their name and number keys from a base entity id
 * and a display-property pattern. It also checks how the multi-value prop fills its collection
 * item type from registered query metadata. setUp registers three things on Host: the basedata
 * entity bd_org, a query entity type hrpi_q that joins bd_org through org, and metadata QE1. QE1's
 * QueryEntity item repeats the type's joins and select fields. The key getters and the item type
 * are read only after these registrations exist, so setUp must run before every test.
 */
package kd.bos.ext.hr.metadata.prop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.standin.Host;

/** The name and number keys of query properties, and the fields a query item type gets. */
class QueryPropTest {

    @BeforeEach
    void setUp() {
        // Clears registrations left by earlier tests, so lookups see only the entities registered
        // below.
        Host.reset();
        BasedataEntityType org = new BasedataEntityType("bd_org");
        org.addProperty(new TextProp("name"));
        org.addProperty(new TextProp("number"));
        Host.registerEntityType(org);
        QueryEntityType type = new QueryEntityType("hrpi_q");
        type.registerSimpleProperty(new LongProp("id"));
        type.addProperty(new TextProp("number"));
        type.addProperty(new TextProp("name"));
        type.addProperty(new BasedataProp("org", "bd_org"));
        // Joins bd_org on org and id; the select alias bd_org.number below names a field of this
        // joined entity.
        type.getJoinEntitys().add(new JoinEntity("bd_org", "org", "id"));
        QueryEntity queryEntity = new QueryEntity();
        // The metadata item gets the same joins and select fields as the type, so both
        // descriptions of hrpi_q agree.
        queryEntity.getJoinEntitys().addAll(type.getJoinEntitys());
        // Each alias is used as both the field name and the alias of its select field, once for
        // the type and once for the metadata item.
        for (String alias : new String[]{"number", "name", "bd_org.number"}) {
            type.getSelectFields().add(new QuerySelectField(alias, alias));
            queryEntity.getSelectFields().add(new QuerySelectField(alias, alias));
        }
        Host.registerEntityType(type);
        EntityMetadata meta = new EntityMetadata();
        meta.setId("QE1");
        meta.setKey("hrpi_q");
        meta.getItems().add(queryEntity);
        Host.registerMetadata(meta);
    }

    /**
     * Sets the base entity first and the display pattern second, the only two inputs the key
     * getters in these tests depend on.
     */
    private static QueryProp queryProp(String baseEntityId, String displayProp) {
        QueryProp prop = new QueryProp();
        prop.setBaseEntityId(baseEntityId);
        prop.setDisplayProp(displayProp);
        return prop;
    }

    @Test
    void singleAndMultiPropsKeyByTheDisplayPair() {
        // Parenthesised pattern: "name(number)" yields name key "name" and number key "number".
        QueryProp single = queryProp("hrpi_q", "name(number)");
        assertEquals("name", single.getNameKey());
        assertEquals("number", single.getNumberKey());
        MulQueryProp multi = new MulQueryProp("mqf", new DynamicObjectType("hrpi_q"));
        multi.setBaseEntityId("hrpi_q");
        // The hyphenated "number-name" form gives the same pair as the parenthesised form of the
        // single-value prop.
        multi.setDisplayProp("number-name");
        assertEquals("name", multi.getNameKey());
        assertEquals("number", multi.getNumberKey());
        // A bare item type is filled from the query entity: its fields, the reference ids and id.
        DynamicObjectType item = multi.getDynamicCollectionItemPropertyType();
        for (String name : new String[]{"number", "name", "org", "org_id", "id"}) {
            assertNotNull(item.getProperty(name), name);
        }
    }

    @Test
    void keysForPlainDottedAndEmployeeLists() {
        // A display of just "number" still reports "name" as the name key, so the missing half of
        // the pair is filled in.
        QueryProp plain = queryProp("hrpi_q", "number");
        assertEquals("name", plain.getNameKey());
        assertEquals("number", plain.getNumberKey());
        // A dotted prefix is kept on both keys: "org.number" gives "org.name" and "org.number".
        QueryProp dotted = queryProp("hrpi_q", "org.number");
        assertEquals("org.name", dotted.getNameKey());
        assertEquals("org.number", dotted.getNumberKey());
        // For these employee list entities the number key is fixed by the entity id, whatever the
        // display: empnumber, or employee.empnumber for the dep-emp and emp-pos queries.
        assertEquals("empnumber", queryProp("hrpi_employeef7querylist", "name").getNumberKey());
        assertEquals("employee.empnumber", queryProp("hrpi_depempf7querylist", "name").getNumberKey());
        assertEquals("employee.empnumber", queryProp("hrpi_empposf7query", "employee.name").getNumberKey());
        assertEquals("empnumber", queryProp("hrpi_assignmentf7query", "empnumber").getNumberKey());
    }
}
