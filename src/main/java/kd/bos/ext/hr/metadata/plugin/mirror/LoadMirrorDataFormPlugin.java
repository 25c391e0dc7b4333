/*
 * Loads data into mirror controls on a form from two triggers. When a field value changes, it
 * reads the list of mirror control keys from the client view's control meta state and calls
 * loadMirrorData(true) on each MirrorControl whose left join field is the changed field. A client
 * callback in add-new status instead calls loadMirrorData(false) on the single control named by
 * the callback. Each load runs inside metric recorders opened with try-with-resources, so they are
 * closed even when a load throws.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.edit.MirrorControl;
import kd.bos.ext.hr.metric.HRMetricRecorder;
import kd.bos.ext.hr.metric.HRMetrics;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 镜像控件取值插件。
 *
 * <p>监听单据属性变更和新增态回调，在关联字段变更或客户端回调时触发镜像控件加载数据。</p>
 */
public class LoadMirrorDataFormPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(LoadMirrorDataFormPlugin.class);
    /**
     * Key of the client-side control meta state that holds the mirror control registration; the
     * map stored there is read by getMirrorControlKeys.
     */
    private static final String KEY_MIRROR_CONTROL_STATE = "mirrorcontrol.state";
    /**
     * Entry in that state map whose value is the list of mirror control keys.
     */
    private static final String STATE_MIRROR_CONTROL_KEYS = "keys";

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String changedPropertyName = args.getProperty().getName();
        // A null list (state missing) and an empty list are handled alike, and the handler returns
        // before any metric recorder is started.
        List<String> mirrorControlKeys = getMirrorControlKeys();
        if (mirrorControlKeys == null || mirrorControlKeys.isEmpty()) {
            LOG.debug("mirrorLoad emptyControlKeys, changedField: {}", changedPropertyName);
            return;
        }

        LOG.info("mirrorLoad start, changedField: {}, mirrorControlCount: {}",
                changedPropertyName,
                mirrorControlKeys.size());

        // The outer recorder covers the whole scan, and each matching control opens its own nested
        // recorder; a change that feeds two controls yields one outer and two inner records.
        try (HRMetricRecorder metric = HRMetrics.start("mirror_load_property_changed", "hbp")) {
            // The form id is handed over as a supplier rather than as a computed value.
            metric.form(() -> getView().getFormShowParameter().getFormId())
                    .label("changedField", changedPropertyName)
                    .label("mirrorControlCount", mirrorControlKeys.size());

            for (String controlKey : mirrorControlKeys) {
                Control control = getControl(controlKey);
                // A key that resolves to no control gives null, which fails instanceof and is
                // skipped like any non-mirror control.
                if (!(control instanceof MirrorControl)) {
                    LOG.debug("mirrorLoad skipNonMirrorControl, controlKey: {}", controlKey);
                    continue;
                }

                MirrorControl mirrorControl = (MirrorControl) control;
                // The match is an exact, case-sensitive String.equals. For example, changing
                // "employee" reloads only controls whose left join field is "employee", and a
                // control with a null left join field never matches.
                if (!changedPropertyName.equals(mirrorControl.getLeftJoinField())) {
                    continue;
                }

                LOG.info("mirrorLoad onLoadData, controlKey: {}, leftJoinField: {}",
                        controlKey,
                        mirrorControl.getLeftJoinField());

                try (HRMetricRecorder loadMetric = HRMetrics.start("mirror_load_on_change", "hbp")) {
                    loadMetric.form(() -> getView().getFormShowParameter().getFormId())
                            .label("controlKey", controlKey)
                            .label("mirrorType", mirrorControl.getMirrorType())
                            .label("srcEntityNumber", mirrorControl.getSrcEntityNumber())
                            .label("leftJoinField", mirrorControl.getLeftJoinField())
                            .label("rightJoinField", mirrorControl.getRightJoinField())
                            .label("hasFilter", mirrorControl.getFilterCondition() != null);
                    // The change path passes true and the callback path passes false; at this
                    // level, the flag is the only difference between the two loads.
                    mirrorControl.loadMirrorData(true);
                }
            }
        }
    }

    @Override
    public void clientCallBack(ClientCallBackEvent callbackEvent) {
        String callbackName = callbackEvent.getName();
        OperationStatus status = getView().getFormShowParameter().getStatus();
        LOG.info("mirrorCallback start, callbackName: {}, status: {}", callbackName, status);
        // Equality is tested from the constant side, so a null status counts as not add-new and
        // returns here.
        if (!OperationStatus.ADDNEW.equals(status)) {
            LOG.debug("mirrorCallback skipNonAddNew, status: {}", status);
            return;
        }

        // The callback name is used directly as the control key, so a callback reaches a control
        // only if it carries that control's key.
        Control control = getControl(callbackName);
        if (!(control instanceof MirrorControl)) {
            LOG.debug("mirrorCallback skipNonMirrorControl, controlKey: {}", callbackName);
            return;
        }

        MirrorControl mirrorControl = (MirrorControl) control;
        try (HRMetricRecorder metric = HRMetrics.start("mirror_load_on_callback", "hbp")) {
            metric.form(() -> getView().getFormShowParameter().getFormId())
                    .label("controlKey", callbackName)
                    .label("mirrorType", mirrorControl.getMirrorType())
                    .label("srcEntityNumber", mirrorControl.getSrcEntityNumber())
                    .label("leftJoinField", mirrorControl.getLeftJoinField())
                    .label("rightJoinField", mirrorControl.getRightJoinField())
                    .label("hasFilter", mirrorControl.getFilterCondition() != null);
            mirrorControl.loadMirrorData(false);
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> getMirrorControlKeys() {
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        // A missing state gives null, which is logged as a warning and returned as null.
        Map<String, Object> mirrorControlStateMap = clientViewProxy.getControlMetaState(KEY_MIRROR_CONTROL_STATE);
        if (mirrorControlStateMap == null) {
            LOG.warn("mirrorLoad stateNotFound, key: {}", KEY_MIRROR_CONTROL_STATE);
            return null;
        }
        // If the state map has no "keys" entry, this returns null, which the caller treats as no
        // mirror controls.
        return (List<String>) mirrorControlStateMap.get(STATE_MIRROR_CONTROL_KEYS);
    }

}
