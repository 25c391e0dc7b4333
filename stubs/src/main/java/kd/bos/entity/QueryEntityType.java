// Stand-in for the host platform's class kd.bos.entity.QueryEntityType.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

/**
 * A query entity over a main entity, with the entities it joins and the fields it selects. It is
 * base data: lists and F7 fields show its rows.
 */
public class QueryEntityType extends BasedataEntityType {
    private MainEntityType mainEntityType;
    private String entityName;
    private List<JoinEntity> joinEntitys = new ArrayList<>();
    private List<QuerySelectField> selectFields = new ArrayList<>();

    public QueryEntityType() {
    }

    public QueryEntityType(String name) {
        super(name);
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    /** The number of the main entity the query is over. */
    public String getEntityName() {
        if (entityName == null && mainEntityType != null) {
            return mainEntityType.getName();
        }
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** The joined entities; the list is live. */
    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }

    public void setJoinEntitys(List<JoinEntity> joinEntitys) {
        this.joinEntitys = joinEntitys;
    }

    /** The selected fields; the list is live. */
    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(List<QuerySelectField> selectFields) {
        this.selectFields = selectFields;
    }
}
