// Stand-in for the host platform's class kd.bos.list.plugin.AbstractListViewPluginProxy.
package kd.bos.list.plugin;

import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;

/** The proxy through which a list view reaches its plug-ins. */
public abstract class AbstractListViewPluginProxy extends FormViewPluginProxy {
    protected AbstractListViewPluginProxy(List<AbstractFormPlugin> plugIns) {
        super(plugIns);
    }
}
