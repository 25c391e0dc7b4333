// Stand-in for the host platform's class kd.bos.metadata.dao.MetaCategory.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
