// Stand-in for the host platform's class kd.bos.mvc.list.ListView.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.mvc.form.FormView;

/**
 * A list form's view over its list show parameter and its list control "billlistap". It records
 * refreshes, client callbacks and caching of its show parameter.
 */
public class ListView extends FormView implements IListView {
    private static final String LIST_KEY = "billlistap";
    private final List<String> clientCallBacks = new ArrayList<>();
    private int refreshCount;
    private boolean showParameterCached;

    public ListView(ListShowParameter listShowParameter) {
        super(listShowParameter);
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    /** The entity the list queries: the entity of the listed form's config. */
    public String getEntityTypeId() {
        return FormMetadataCache.getFormConfig(getBillFormId()).getEntityTypeId();
    }

    @Override
    public IListModel getListModel() {
        BillList list = getControl(LIST_KEY);
        return list == null ? null : list.getListModel();
    }

    @Override
    public List<Long> getSelectedMainOrgIds() {
        List<Long> ids = new ArrayList<>();
        BillList list = getControl(LIST_KEY);
        if (list != null) {
            for (ListSelectedRow row : list.getSelectedRows()) {
                ids.add(row.getMainOrgId());
            }
        }
        return ids;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == FormViewPluginProxy.class || serviceClass == AbstractListViewPluginProxy.class) {
            List<AbstractFormPlugin> plugIns = new ArrayList<>();
            for (Object p : getPlugIns()) {
                if (p instanceof AbstractFormPlugin) {
                    plugIns.add((AbstractFormPlugin) p);
                }
            }
            return (T) new AbstractListViewPluginProxy(plugIns) {
            };
        }
        return super.getService(serviceClass);
    }

    @Override
    public void refresh() {
        // Only counts the call, and no rows are reloaded, unlike the host's list view, which
        // reloads its data.
        refreshCount++;
    }

    @Override
    public void addClientCallBack(String actionId) {
        // Only recorded for getClientCallBacks; nothing reaches a client.
        clientCallBacks.add(actionId);
    }

    @Override
    public void cacheFormShowParameter() {
        // Only sets a flag; no show parameter is stored anywhere.
        showParameterCached = true;
    }

    /** How often the list was refreshed. */
    public int getRefreshCount() {
        return refreshCount;
    }

    /** Client callbacks asked for, in order. */
    public List<String> getClientCallBacks() {
        return clientCallBacks;
    }

    public boolean isShowParameterCached() {
        return showParameterCached;
    }
}
