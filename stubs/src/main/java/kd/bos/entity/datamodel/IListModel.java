// Stand-in for the host platform's class kd.bos.entity.datamodel.IListModel.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

/** The data model of a list. */
public interface IListModel {
    MainEntityType getDataEntityType();

    /** The number of records the list's filters select. */
    int getRealCount();
}
