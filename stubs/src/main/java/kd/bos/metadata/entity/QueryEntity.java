// Stand-in for the host platform's class kd.bos.metadata.entity.QueryEntity.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

/** The root entity of query entity metadata: the main entity it queries, its joins and selected fields. */
public class QueryEntity extends Entity<QueryEntityType, Object> {
    private static final long serialVersionUID = 1L;
    private String entityName;
    private String entityAlias;
    private int pkType;
    private List<JoinEntity> joinEntitys = new ArrayList<>();
    private List<QuerySelectField> selectFields = new ArrayList<>();

    /** The number of the main entity. */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    /** The primary key's type: 0 text, otherwise a long. */
    public int getPkType() {
        return pkType;
    }

    public void setPkType(int pkType) {
        this.pkType = pkType;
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
