// Stand-in for the host platform's class kd.bos.base.IBasedataController.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

/** A plug-in that controls which base data an F7 list or typed text may pick. */
public interface IBasedataController {
    void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e);
}
