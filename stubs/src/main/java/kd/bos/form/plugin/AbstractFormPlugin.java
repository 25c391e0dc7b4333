// Stand-in for the host platform's class kd.bos.form.plugin.AbstractFormPlugin.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;

/** Base of form plug-ins; the host joins a plug-in to its view with setView. */
public class AbstractFormPlugin implements ClickListener {
    private IFormView view;
    private String pluginName;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    /** The plug-in's class name, unless the host named it otherwise. */
    public String getPluginName() {
        return pluginName != null ? pluginName : getClass().getName();
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    /** Listens to clicks on the view's controls of these keys. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control != null) {
                control.addClickListener(this);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    /** Called by the host after a field value changed. */
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
    }

    /** Called by the host when the client calls back a name registered with addClientCallBack. */
    public void clientCallBack(kd.bos.form.events.ClientCallBackEvent e) {
    }
}
