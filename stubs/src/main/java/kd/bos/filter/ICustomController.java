// Stand-in for the host platform's class kd.bos.filter.ICustomController.
package kd.bos.filter;

import kd.bos.list.ListShowParameter;

/** An entity's own controller that adds filters to its lists. */
public interface ICustomController {
    void setCustomQFilters(ListShowParameter parameter);
}
