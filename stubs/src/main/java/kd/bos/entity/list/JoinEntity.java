// Stand-in for the host platform's class kd.bos.entity.list.JoinEntity.
package kd.bos.entity.list;

import java.io.Serializable;

/** An entity joined into a query entity: its number and alias, and the join (FK property = property). */
public class JoinEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityName;
    private String alias;
    private String fkProperty;
    private String property;
    private String displayName;

    public JoinEntity() {
    }

    /** Joins entityName on its property (usually "id") to the query entity's fkProperty. */
    public JoinEntity(String entityName, String fkProperty, String property) {
        this.entityName = entityName;
        this.fkProperty = fkProperty;
        this.property = property;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFKProperty() {
        return fkProperty;
    }

    public void setFKProperty(String fkProperty) {
        this.fkProperty = fkProperty;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
