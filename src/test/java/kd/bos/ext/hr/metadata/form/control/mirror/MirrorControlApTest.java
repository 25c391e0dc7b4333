/*
 * Tests how the mirror control ap checks its MirrorFieldParam while building and how it builds the
 * runtime MirrorControl. setUp puts a tenant in the request context and registers target metadata
 * TGT/hr_target with fields t_name, t_pk and t_emp, and source metadata SRC/hr_src. It also makes
 * a form over the target. The ap helper adds each ap to that form, so the build finds the form's
 * entity and inherit path through it.
 */
package kd.bos.ext.hr.metadata.form.control.mirror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.ext.hr.metadata.edit.MirrorControl;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.standin.Host;

class MirrorControlApTest {
    private FormMetadata form;

    @BeforeEach
    void setUp() {
        Host.reset();
        RequestContext context = new RequestContext();
        context.setTenantId("t1");
        RequestContext.set(context);
        EntityMetadata target = meta("TGT", "hr_target");
        // Target field ids such as t_name and t_pk are what the parameter refers to as mirId and
        // mirror key field id.
        add(target, new TextField(), "t_name", "name_mir");
        add(target, new TextField(), "t_pk", "mirdataid");
        add(target, new TextField(), "t_emp", "empid");
        EntityMetadata src = meta("SRC", "hr_src");
        add(src, new TextField(), "s_name", "name");
        add(src, new TextField(), "s_emp", "empid");
        form = new FormMetadata();
        form.setId("TGT");
        form.setKey("hr_target");
        form.setEntityMetadata(target);
    }

    @Test
    void buildTurnsValidatorErrorsAndWarningsIntoBuildErrorsAndRefusesHrBillForms() {
        MirrorFieldParam param = param();
        // A missing key field id gives a level 2 error naming MirPkFieldId, and mirId t_gone,
        // absent from the target, gives a level 1 warning; both are recorded on property
        // mirrorParam.
        param.setMirPkFieldId(null);
        param.setMirrorFields("[{\"mirId\":\"t_name\",\"srcId\":\"s_name\"},{\"mirId\":\"t_gone\",\"srcId\":\"s_emp\"}]");
        MirrorControlAp ap = ap("mirrorap", param);
        // The control map's id is the ap key, and createControl is what fills the build errors
        // read next.
        assertEquals("mirrorap", ap.createControl().get("id"));
        assertEquals(Arrays.asList("2:mirrorParam:MirPkFieldId", "1:mirrorParam:t_gone"), errors(ap, "MirPkFieldId", "t_gone"));
        // The error message names the ap's key.
        assertTrue(((String) ap.getBuildErrors().get(0)[2]).contains("mirrorap"));

        // With this inherit path on the form, the build reports one level 2 error naming
        // hpfs_hrnewbillorgtpl, and the parameter errors seen above no longer appear.
        form.setInheritPath("0NKB12K4VH2O,3V6VHNRXTFNA");
        MirrorControlAp billAp = ap("billap", param);
        billAp.createControl();
        assertEquals(Arrays.asList("2:mirrorParam:hpfs_hrnewbillorgtpl"), errors(billAp, "hpfs_hrnewbillorgtpl"));
    }

    /** Each build error as level:property:the first of the words its message contains. */
    private static List<String> errors(MirrorControlAp ap, String... words) {
        // An error becomes null in its third part when its message contains none of the given
        // words.
        return ap.getBuildErrors().stream().map(e -> e[0] + ":" + e[1] + ":" + Arrays.stream(words)
                .filter(((String) e[2])::contains).findFirst().orElse(null)).collect(Collectors.toList());
    }

    @Test
    void runtimeControlGetsTheParameter() {
        MirrorFieldParam param = param();
        // The JSON filter is parsed into the control's filter condition; its first row's field
        // name is checked below.
        param.setFilter("{\"filterRow\":[{\"fieldName\":\"name\",\"compareType\":\"=\",\"value\":[{\"value\":\"A\"}]}]}");
        MirrorControlAp ap = ap("mirrorap", param);
        ap.setName(new LocaleString("Mirror"));

        MirrorControl control = (MirrorControl) ap.buildRuntimeControl();
        assertEquals("mirrorap", control.getKey());
        assertEquals("Mirror", control.getName().getLocaleValue());
        assertEquals("hr_src", control.getSrcEntityNumber());
        assertEquals("SRCFORM", control.getSrcFormId());
        // Mirror type "mainentity" gives isMirrorMainEntity, and writeback enabled with type "op"
        // gives isOpWritebackEnabled.
        assertTrue(control.isMirrorMainEntity() && control.isLoadMirDataEnabled() && control.isOpWritebackEnabled());
        assertEquals("empid", control.getLeftJoinField());
        assertEquals("empid", control.getRightJoinField());
        assertEquals("save", control.getOperationKeys());
        assertEquals(param.getMirrorFields(), control.getMirrorFields());
        assertEquals("t_pk", control.getMirPkFieldId());
        assertEquals("name", control.getFilterCondition().getFilterRow().get(0).getFieldName());
    }

    private MirrorControlAp ap(String key, MirrorFieldParam param) {
        MirrorControlAp ap = new MirrorControlAp();
        ap.setKey(key);
        ap.setMirrorParam(param);
        // Adding the ap to the form is what ties it to the target metadata and inherit path during
        // build.
        form.addItem(ap);
        return ap;
    }

    /**
     * A complete valid parameter; tests override single settings on it to make one fault at a
     * time.
     */
    private static MirrorFieldParam param() {
        MirrorFieldParam param = new MirrorFieldParam();
        param.setSrcFormId("SRCFORM");
        param.setSrcEntityNumber("hr_src");
        param.setMirrorType("mainentity");
        param.setMirrorFields("[{\"mirId\":\"t_name\",\"srcId\":\"s_name\"}]");
        param.setMirPkFieldId("t_pk");
        param.setLoadMirDataEnabled(true);
        param.setLeftJoinField("empid");
        param.setRightJoinField("empid");
        param.setWritebackEnabled(true);
        param.setWritebackType("op");
        param.setOperationKeys("save");
        return param;
    }

    private static EntityMetadata meta(String id, String number) {
        EntityMetadata meta = new EntityMetadata();
        meta.setId(id);
        meta.setKey(number);
        // Each metadata gets a main entity item that shares its id and key, and is then
        // registered.
        add(meta, new MainEntity(), id, number);
        Host.registerMetadata(meta);
        return meta;
    }

    private static void add(EntityMetadata meta, EntityItem<?> item, String id, String key) {
        item.setId(id);
        item.setKey(key);
        meta.getItems().add(item);
    }
}
