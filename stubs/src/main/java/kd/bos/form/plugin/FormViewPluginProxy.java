// Stand-in for the host platform's class kd.bos.form.plugin.FormViewPluginProxy.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;

/** The proxy through which a view reaches its plug-ins. */
public class FormViewPluginProxy {
    private final List<AbstractFormPlugin> plugIns;

    public FormViewPluginProxy(List<AbstractFormPlugin> plugIns) {
        this.plugIns = new ArrayList<>(plugIns);
    }

    /** The view's plug-ins, in order. */
    public List<AbstractFormPlugin> getPlugIns() {
        return plugIns;
    }
}
