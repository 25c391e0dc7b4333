/*
 * Builds query entity hrpi_q over main entity hrpi_main, whose basedata property org points at
 * bd_org, and joins bd_org to it. The query entity is registered twice, once as a runtime
 * QueryEntityType by number and once as designer metadata with id QE1, so both lookup paths see
 * the same joins and fields. The first test checks that QueryEntityUtil turns join-prefixed fields
 * into foreign-key paths and keeps the display lists in a cache. The second test checks that
 * QueryRefUtils splits reference format strings on their connectors.
 */
package kd.bos.ext.hr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.standin.Host;

/** A query entity's field lists, and the connectors of display properties. */
class QueryEntityUtilTest {
    /**
     * Kept as a field so the cache check can empty its select fields after the first lookup.
     */
    private QueryEntityType type;

    @BeforeEach
    void setUp() {
        // Clears the registries and caches, so each test's first lookup builds its lists anew.
        Host.reset();
        MainEntityType main = new MainEntityType("hrpi_main");
        BasedataProp org = new BasedataProp("org", "bd_org");
        org.setDisplayName(new LocaleString("组织"));
        main.addProperty(org);
        Host.registerEntityType(main);
        // Fields under the bd_org prefix are expected to come back under org, the property this
        // join hangs on.
        JoinEntity join = new JoinEntity("bd_org", "org", "id");
        join.setDisplayName("行政组织");
        // bd_org.level is in no expected list, so the assertions show it is dropped; status is in
        // the field lists but not in the display lists.
        QuerySelectField[] fields = {new QuerySelectField("number", "编码"), new QuerySelectField("name", "名称"),
            new QuerySelectField("bd_org.name", "行政组织.名称"), new QuerySelectField("bd_org.level", "行政组织.层级"),
            new QuerySelectField("status", "状态")};
        type = new QueryEntityType("hrpi_q");
        type.setEntityName("hrpi_main");
        type.getJoinEntitys().add(join);
        type.getSelectFields().addAll(Arrays.asList(fields));
        Host.registerEntityType(type);
        // The designer QueryEntity gets the same join and fields, so the 4Designer methods keyed
        // by QE1 see what the runtime type shows.
        QueryEntity queryEntity = new QueryEntity();
        queryEntity.getJoinEntitys().add(join);
        queryEntity.getSelectFields().addAll(Arrays.asList(fields));
        EntityMetadata meta = new EntityMetadata();
        meta.setId("QE1");
        meta.setKey("hrpi_q");
        meta.getItems().add(queryEntity);
        Host.registerMetadata(meta);
    }

    @Test
    void listsTheQueryFieldsThroughTheirForeignKeys() {
        // Select order is kept and bd_org.name comes back as org.name.
        assertEquals(Arrays.asList("number", "name", "org.name", "status"), QueryEntityUtil.getFieldNames("hrpi_q"));
        // With true, the join key org.id is put in just before the first org field.
        assertEquals(Arrays.asList("number", "name", "org.id", "org.name", "status"), QueryEntityUtil.getFieldNames(type, true));
        List<QuerySelectField> display = QueryEntityUtil.getDisplayFieldNames("hrpi_q");
        // Display fields come back sorted by alias, not in select order.
        assertEquals(Arrays.asList("name", "number", "org.name"), display.stream().map(QuerySelectField::getAlias).collect(Collectors.toList()));
        // The display name is rebuilt from the property's name 组织 plus the field's tail 名称,
        // replacing the join's 行政组织.
        assertEquals("组织.名称", display.get(2).getDisplayName());
        assertEquals(Arrays.asList("name", "number", "org.name"), QueryEntityUtil.getDisplayFieldNames4Designer("QE1"));
        // Both lists are kept in the application cache once built.
        Host.metadata().clear();
        // With both sources emptied, a size of 3 can only come from the cache.
        type.getSelectFields().clear();
        assertEquals(3, QueryEntityUtil.getDisplayFieldNames("hrpi_q").size());
        assertEquals(3, QueryEntityUtil.getDisplayFieldNames4Designer("QE1").size());
    }

    @Test
    void removesAndReadsConnectors() {
        // The "(...)" around number is a connector and becomes a comma.
        assertEquals("name,number", QueryRefUtils.removeConnectorByNumber("name(number)", "hrpi_q"));
        assertEquals("org.name,number", QueryRefUtils.removeConnectorById4Designer("org.name-number", "QE1"));
        // A single field has no connector and is returned unchanged.
        assertEquals("number", QueryRefUtils.removeConnectorById4Designer("number", "QE1"));
        // The connector is returned with its spaces.
        assertEquals(" / ", QueryRefUtils.getConnector4Designer("name / number", "QE1"));
        List<QuerySelectField> fields = Arrays.asList(new QuerySelectField("employee.name", null),
                new QuerySelectField("name", null));
        assertEquals("employee.name,name", QueryRefUtils.removeConnector("employee.name(name)", fields));
        // The underscore is taken as the connector even though the field list also has a dotted
        // name, and the result keeps the string's order.
        assertEquals("name,employee.name", QueryRefUtils.removeConnector("name_employee.name", fields));
    }
}
