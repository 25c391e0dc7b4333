/*
 * Design-time descriptor for a mirror panel: it holds a MirrorFieldParam, checks that parameter
 * when the form is built, and copies it onto a MirrorControl at runtime. createControl first
 * rejects forms whose inherit path contains HR_BILL_TEMPLATE. Otherwise it runs
 * MirrorConfigValidator against the form's entity metadata and records the messages as build
 * errors, and in every case it then hands over to the panel's own creation.
 * setRuntimeSimpleProperties expects the MirrorControl that createRuntimeControl produces and
 * fills it from the same parameter through populateMirrorControl.
 */
package kd.bos.ext.hr.metadata.form.control.mirror;

import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.ext.hr.metadata.edit.MirrorControl;
import kd.bos.ext.hr.service.mirror.validator.MirrorConfigValidator;
import kd.bos.ext.hr.service.mirror.validator.ValidationResult;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MirrorControlAp extends FlexPanelAp {
    private final static Log LOG = LogFactory.getLog(MirrorControlAp.class);
    private static final long serialVersionUID = 1270367129915735066L;

    /**
     * Serialized as a complex property through the annotated getter. Null means the panel has no
     * mirror configuration, and then both build-time validation and runtime population are
     * skipped.
     */
    private MirrorFieldParam mirrorParam;

    /**
     * Property key that every build error added by this class is attached to, so each message
     * points at the mirror parameter.
     */
    private static final String MIRROR_PARAM = "mirrorParam";

    /**
     * Marker that checkHrBill searches for as a substring of the form's inherit path.
     */
    private static final String HR_BILL_TEMPLATE = "3V6VHNRXTFNA";

    @ComplexPropertyAttribute
    public MirrorFieldParam getMirrorParam() {
        return mirrorParam;
    }

    public void setMirrorParam(MirrorFieldParam mirrorParam) {
        this.mirrorParam = mirrorParam;
    }

    @Override
    public MirrorControl createRuntimeControl() {
        return new MirrorControl();
    }

    @Override
    protected void setRuntimeSimpleProperties(Container ctl){
        LOG.debug("mirrorControlAp setRuntimeProperties, controlKey: {}", getKey());
        // The cast assumes ctl is the MirrorControl created by createRuntimeControl, and any other
        // container type fails here. The mirror settings are applied before the superclass sets
        // the panel's own simple properties.
        this.populateMirrorControl((MirrorControl) ctl, this.getMirrorParam());
        super.setRuntimeSimpleProperties(ctl);
    }

    @Override
    public Map<String, Object> createControl(){
        MirrorFieldParam param = getMirrorParam();
        if (param != null) {
            LOG.info("mirrorControlAp create start, controlKey: {}", getKey());

            // checkHrBill detects the template and also records its own level-2 error, so
            // validation is skipped for such forms instead of adding a second set of messages.
            boolean isHrBill = checkHrBill();
            if (!isHrBill) {
                // Without form metadata or its entity metadata there is nothing to check the field
                // references against, so only a warning is logged and no build error is added.
                EntityMetadata entityMetadata = this.formMetadata != null ? this.formMetadata.getEntityMetadata() : null;
                if (entityMetadata != null) {
                    ValidationResult result = new MirrorConfigValidator().validate(param, entityMetadata, getKey());
                    // Validator errors are recorded at level 2 and warnings at level 1, each under
                    // the mirrorParam key. A result with no messages adds nothing.
                    for (String errMsg : result.getErrors()) {
                        addBuildError(2, MIRROR_PARAM, errMsg);
                    }
                    for (String warnMsg : result.getWarnings()) {
                        addBuildError(1, MIRROR_PARAM, warnMsg);
                    }
                } else {
                    LOG.warn("mirrorControlAp create skip, entityMetadata is null, controlKey: {}", getKey());
                }
            } else {
                LOG.debug("mirrorControlAp create skipValidation, isHrBill: true, controlKey: {}", getKey());
            }
        } else {
            LOG.debug("mirrorControlAp create skip, mirrorParam is null, controlKey: {}", getKey());
        }
        // The panel is created in every branch, so validation problems are reported as build
        // errors without stopping control creation.
        return super.createControl();
    }

    /**
     * Returns true only when formMetadata is present and its non-empty inherit path contains
     * HR_BILL_TEMPLATE. A null form metadata, or a null or empty path, gives false with no error
     * recorded.
     */
    private boolean checkHrBill() {
        // 检查继承link中是否存在人事事务变动单据模板（hpfs_hrnewbillorgtpl）
        if (this.formMetadata != null && StringUtils.isNotEmpty(this.formMetadata.getInheritPath()) &&
                this.formMetadata.getInheritPath().contains(HR_BILL_TEMPLATE)) {
            LOG.debug("mirrorControlAp checkHrBill detected, inheritPath: {}, controlKey: {}",
                    this.formMetadata.getInheritPath(), getKey());
            String errorMsg = ResManager.loadKDString("继承人事事务变动单据模板（hpfs_hrnewbillorgtpl）的单据不能使用镜像控件。",
                    "MirrorControlAp_HrBillCheck",
                    "bos-ext-hr");
            addBuildError(2, MIRROR_PARAM, errorMsg);
            return true;
        }
        return false;
    }



    /**
     * Copies every mirror setting onto the runtime control and names it after this descriptor. A
     * null parameter leaves the control untouched. Values pass through as stored, including the
     * mirror field mapping, which stays a string.
     */
    void populateMirrorControl(MirrorControl mirrorControl, MirrorFieldParam mirrorParam) {
        if (mirrorParam == null) {
            LOG.debug("mirrorControlAp populate skip, mirrorParam is null, controlKey: {}", getKey());
            return;
        }
        mirrorControl.setName(this.getName());
        mirrorControl.setSrcFormId(mirrorParam.getSrcFormId());
        mirrorControl.setSrcEntityNumber(mirrorParam.getSrcEntityNumber());
        mirrorControl.setSrcFormNumber(mirrorParam.getSrcFormNumber());
        mirrorControl.setMirrorType(mirrorParam.getMirrorType());
        mirrorControl.setMirContainerId(mirrorParam.getMirContainerId());
        mirrorControl.setLoadMirDataEnabled(mirrorParam.isLoadMirDataEnabled());
        mirrorControl.setLeftJoinField(mirrorParam.getLeftJoinField());
        mirrorControl.setRightJoinField(mirrorParam.getRightJoinField());
        mirrorControl.setWritebackEnabled(mirrorParam.isWritebackEnabled());
        mirrorControl.setWritebackType(mirrorParam.getWritebackType());
        mirrorControl.setOperationKeys(mirrorParam.getOperationKeys());
        mirrorControl.setMirrorFields(mirrorParam.getMirrorFields());

        String filter = mirrorParam.getFilter();
        // The filter is stored as a JSON string and is deserialized into a FilterCondition only
        // when it is non-empty. For null or "", the control's filter condition is not set at all.
        if (StringUtils.isNotEmpty(filter)) {
            mirrorControl.setFilterCondition(SerializationUtils.fromJsonString(filter, FilterCondition.class));
        }

        mirrorControl.setMirPkFieldId(mirrorParam.getMirPkFieldId());
        // The argument array is passed explicitly so that the five values fill the five
        // placeholders in order.
        LOG.info("mirrorControlAp populate finish, controlKey: {}, srcFormId: {}, srcEntityNumber: {}, mirrorType: {}, writebackEnabled: {}",
                new Object[]{getKey(), mirrorParam.getSrcFormId(), mirrorParam.getSrcEntityNumber(), mirrorParam.getMirrorType(), mirrorParam.isWritebackEnabled()});
    }



}
