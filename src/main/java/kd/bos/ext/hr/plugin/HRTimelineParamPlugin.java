/*
 * Before data binding, fills an empty "latestenddate" field with 2999-12-31, so a far-future end
 * date shows unless one is already stored.
 */
package kd.bos.ext.hr.plugin;

import java.time.LocalDate;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;

public class HRTimelineParamPlugin extends AbstractBasePlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Object latestenddate = getModel().getValue("latestenddate");
		if (latestenddate == null) {
			getModel().setValue("latestenddate", LocalDate.of(2999, 12, 31));
		}
	}

}
