/*
 * Shared logic for properties that reference query entities. It derives which field of the
 * referenced type holds the display name and which holds the number from a display-property
 * string, and copies fields from a QueryEntityType onto the reference type. Implementations supply
 * getBaseEntityId, getComplexType and the two-argument addProperty that actually attaches a
 * property. Fixed lists of employee-related base entity ids make getNumberKey return an
 * employee-number path directly.
 */
package kd.bos.ext.hr.metadata.prop;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.hr.util.QueryEntityUtil;
import kd.bos.ext.hr.util.QueryRefUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public interface IQueryProp {

    /**
     * Interface fields are implicitly static, so this logger is shared by every implementation.
     */
    Log LOGGER = LogFactory.getLog(IQueryProp.class);

    /* 人员 */
    List<String> employees = Arrays.asList("hrpi_employeef7querylist", "hrpi_employeelist",
            "hrpi_employeequitf7list", "hrpi_latestemployeelist",
            "hrpi_empnewf7querylist", "hrpi_emptreef7querylist",
            "hrpi_employeenewf7query");

    /**
     * Checked together with employees in getNumberKey; an id in either list makes the number key
     * plain "empnumber".
     */
    List<String> employeesSWC = Arrays.asList("hsbs_employeequery", "hsbs_employeef7querylist");

    /* 部门人员 empnumber */
    List<String> depEmps = Arrays.asList(
            "hrpi_depemp4chargef7list",
            "hrpi_depempf7querylist",
            "hrpi_deppromemberf7list",
            "hrpi_empposf7querylist",
            "hrpi_assignf7querylist");

    /* 任职信息 empnumber */
    List<String> empPos = Collections.singletonList("hrpi_empposf7query");

    /**
     * Handled like empPos in getNumberKey, except the display property is logged first.
     */
    List<String> empPosSWC = Collections.singletonList("hsbs_empposf7query");

    /* 任职经历 empnumber */
    List<String> assignMent = Collections.singletonList("hrpi_assignmentf7query");

    /**
     * Handled like assignMent in getNumberKey, sharing the branch with empPosSWC.
     */
    List<String> assignMentSWC = Collections.singletonList("hsbs_assignmentquery");

    /* ************************查询名称*******************************************/
    String getBaseEntityId();

    /**
     * Turns a display property into the key of the name field. With a pair such as "number,name",
     * it returns the part ending in "name". With a dotted path such as "org.number", it gives
     * "org.name". Otherwise it uses the type's declared name property. A candidate that hasProp
     * cannot find falls back to the display property itself.
     */
    default String getNameKey(IDataEntityType dt, String displayProp) {
        // Every later check works on the string after QueryRefUtils.removeConnectorByNumber has
        // processed it for this base entity.
        displayProp = QueryRefUtils.removeConnectorByNumber(displayProp, this.getBaseEntityId());

        String nameKey;

        // Example: "number,name" splits into keys[0]="number", which does not end with "name", so
        // keys[1]="name" is returned.
        if (displayProp.contains(",")) {
            String[] keys = displayProp.split(",");
            nameKey = keys[0].endsWith("name") ? keys[0] : keys[1];
            return nameKey;

        }

        // A null type falls back to the implementation's complex type.
        if (null == dt) {
            dt = this.getComplexType();
        }

        // The cast requires the referenced type to be a BasedataEntityType.
        BasedataEntityType basedataEntityType = (BasedataEntityType) dt;

        if (displayProp.contains(".")) {
            nameKey = displayProp.replace(".number", ".name");

            String name = dt.getName();

            // Example for these two queries: "employee.empnumber" is not changed by the ".number"
            // replacement, because ".empnumber" does not contain ".number", and then becomes
            // "employee.name" here.
            if (("hrpi_assignmentf7query".equals(name) || "hrpi_empposf7query".equals(name)) &&
                    displayProp.contains("empnumber")) {
                nameKey = displayProp.replace(".empnumber", ".name");
            }

        } else {
            // Without a dot, the name field comes from the basedata type's declared name property.
            nameKey = basedataEntityType.getNameProperty();
        }

        // Returns the derived key only if hasProp finds it, otherwise the connector-stripped
        // display property.
        return hasProp(basedataEntityType, nameKey) ? nameKey : displayProp;
    }


    IDataEntityType getComplexType();

    /**
     * Mirror of getNameKey for the number field. Base entity ids in the fixed employee lists are
     * checked first, before the connector is stripped.
     */
    default String getNumberKey(IDataEntityType dt, String displayProp) {

        if (employees.contains(this.getBaseEntityId()) || employeesSWC.contains(this.getBaseEntityId()) ) {
            // Both employee lists return "empnumber" whatever the display property is.
            return "empnumber";
        } else if (depEmps.contains(this.getBaseEntityId())) {
            return "employee.empnumber";
        } else if (empPos.contains(this.getBaseEntityId()) || assignMent.contains(this.getBaseEntityId())) {
            // Example: "employee.name" gives "employee.empnumber", while an undotted value such as
            // "empnumber" is returned unchanged.
            if (displayProp.contains(".")) {
                return "employee.empnumber";
            }
            return displayProp;
        } else if (empPosSWC.contains(this.getBaseEntityId()) || assignMentSWC.contains(this.getBaseEntityId())) {
            LOGGER.info("swc.getNumberKey.displayProp = {}", displayProp);

            if (displayProp.contains(".")) {
                return "employee.empnumber";
            }
            return displayProp;
        }

        // Connector stripping is reached only for base entities outside every list above.
        displayProp = QueryRefUtils.removeConnectorByNumber(displayProp, this.getBaseEntityId());

        String numberKey;
        if (displayProp.contains(",")) {
            String[] keys = displayProp.split(",");
            // Example: "name,number" has keys[0] ending in "name", so keys[1]="number" is
            // returned; for "number,name", keys[0] is returned.
            numberKey = keys[0].endsWith("name") ? keys[1] : keys[0];
            return numberKey;
        }
        if (null == dt) {
            dt = this.getComplexType();
        }

        BasedataEntityType basedataEntityType = (BasedataEntityType) dt;

        if (displayProp.contains(".")) {
            // Example: "org.name" becomes "org.number".
            numberKey = displayProp.replace(".name", ".number");
        } else {
            numberKey = basedataEntityType.getNumberProperty();
        }
        // Falls back to the display property when the derived key is not found.
        return hasProp(basedataEntityType, numberKey) ? numberKey : displayProp;
    }


    /**
     * Checks a one- or two-segment path against the type. Example: for "org.number", "org" must be
     * a BasedataProp whose complex type has "number". If the first segment is not basedata, only
     * that segment's existence counts.
     */
    default boolean hasProp(BasedataEntityType dt, String displayProp) {
        String[] field = displayProp.split("\\.");

        DynamicProperty prop = dt.getProperty(field[0]);

        if (prop instanceof BasedataProp) {
            // The cast relies on a BasedataProp's complex type being a BasedataEntityType.
            BasedataEntityType basedataEntityType = (BasedataEntityType) ((BasedataProp) prop).getComplexType();
            return (null != basedataEntityType.getProperty(field[1]));
        } else {
            return (null != prop);
        }
    }

    /* ************************查询名称*******************************************/

    /*
     * 添加字段
     * */
    default void addProperty(DynamicObjectType refEntityType, QueryEntityType queryEntityType) {
        // Copies the query's fields onto the reference type, then the id, masterid and
        // multilanguagetext properties. Duplicate handling is left to the abstract addProperty,
        // since several field paths can share a first segment, such as "org.name" and
        // "org.number".
        try {
            List<String> fieldNames = QueryEntityUtil.getFieldNames(queryEntityType, true);
            for (String fieldName : fieldNames) {
                // Only the first path segment is copied, so "org.name" adds the whole "org"
                // property.
                String field = fieldName.split("\\.")[0];
                DynamicProperty property = queryEntityType.getProperty(field);
                if (null != property) {
                    // The reference type receives a clone rather than the query type's own
                    // property instance.
                    addProperty(refEntityType, (DynamicProperty) property.clone());

                    // 基础资料属性，需要加ID字段
                    if (property instanceof BasedataProp) {
                        // A basedata field also gets its id companion: "field_id" is tried first,
                        // then "field.id".
                        if (null != queryEntityType.getProperty(field + "_id")) {
                            addProperty(refEntityType, (DynamicProperty) queryEntityType.getProperty(field + "_id").clone());
                        } else {
                            if (null != queryEntityType.getProperty(field + ".id")) {
                                addProperty(refEntityType, (DynamicProperty) queryEntityType.getProperty(field + ".id").clone());
                            }
                        }
                    }
                }
            }

            // 添加id字段
            if (queryEntityType.getProperty("id") instanceof LongProp) {
                LongProp idProp = new LongProp();
                idProp.setName("id");

                this.addProperty(refEntityType, idProp);
            } else {
                TextProp idProp = new TextProp();
                idProp.setName("id");

                this.addProperty(refEntityType, idProp);
            }
            // 添加masterid字段
            if (queryEntityType.getProperty("masterid") instanceof LongProp) {
                LongProp masterIdProp = new LongProp();
                masterIdProp.setName("masterid");

                this.addProperty(refEntityType, masterIdProp);
            }else if (queryEntityType.getProperty("masterid") instanceof TextProp) {
                TextProp masterIdProp = new TextProp();
                masterIdProp.setName("masterid");

                this.addProperty(refEntityType, masterIdProp);
            }

            // Copied only when the query entity type defines it.
            if (null != queryEntityType.getProperty("multilanguagetext")) {
                this.addProperty(refEntityType, (DynamicProperty) queryEntityType.getProperty("multilanguagetext").clone());
            }
        } catch (CloneNotSupportedException exc) {
            LOGGER.error("CloneNotSupportedException：", exc);
        }
    }

    /**
     * Hook that actually attaches a property to the reference type; the default addProperty above
     * relies on it.
     */
    void addProperty(IDataEntityType dynamicObjectType, DynamicProperty dynamicProperty);

}
