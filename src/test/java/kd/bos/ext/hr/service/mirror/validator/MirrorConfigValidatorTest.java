/*
 * Drives MirrorConfigValidator over one target entity metadata and one source metadata, with
 * matching runtime entity types registered on Host. validate runs the base rule groups.
 * validateRuntime also checks that the configured keys exist in the runtime types, but not when
 * the base rules already produced an error. Each rule code is triggered by changing one setting of
 * a known-good main or entry configuration. Results are read back as error or warning entries,
 * executed and skipped rule groups, the abort code and the resolved source-to-mirror key mapping.
 */
package kd.bos.ext.hr.service.mirror.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.standin.Host;

class MirrorConfigValidatorTest {
    private final MirrorConfigValidator validator = new MirrorConfigValidator();
    /**
     * Rebuilt before every test, and passed to every validate call, including those made by check.
     */
    private EntityMetadata target;

    @BeforeEach
    void setUp() {
        Host.reset();
        RequestContext context = new RequestContext();
        context.setTenantId("t1");
        RequestContext.set(context);
        // Item ids differ from keys on purpose: params refer to ids such as t_name, while results
        // report keys such as name_mir.
        target = meta("TGT", "hr_target");
        // t_ghost, like s_ghost in the source, exists in metadata but is missing from the runtime
        // types, which triggers the NotInType rules.
        text(target, null, "t_name:name_mir", "t_pk:mirdataid", "t_emp:empid", "t_ghost:ghost");
        add(target, basedata("bd_dept"), "t_dept", "dept_mir", null);
        // This field is on bd_org while the source dept is on bd_dept, which gives the
        // BaseEntityMismatch case.
        add(target, basedata("bd_org"), "t_org", "org_mir", null);
        add(target, new EntryEntity(), "TE", "entry_mir", "TGT").setSeqFieldName("fseq");
        // te_pk is the entry mirror pk. entryParam maps te_name and te_note, and dropping te_note
        // triggers the UnmappedEntryField warning.
        text(target, "TE", "te_name:ename", "te_note:enote", "te_pk:entrymirdataid", "te_seq:seq");
        ((TextField) target.getItemById("te_seq")).setFieldName("fseq");
        EntityMetadata src = meta("SRC", "hr_src");
        text(src, null, "s_name:name", "s_emp:empid", "s_ghost:ghost");
        add(src, basedata("bd_dept"), "s_dept", "dept", null);

        // The runtime types use keys, not ids, and leave out ghost. dept_mir and the source dept
        // both point at bd_dept.
        MainEntityType tgt = type(new MainEntityType("hr_target"), "name_mir", "mirdataid", "empid");
        tgt.addProperty(new BasedataProp("dept_mir", "bd_dept"));
        tgt.addProperty(new EntryProp("entry_mir", type(new EntryType("entry_mir"), "ename", "enote", "entrymirdataid")));
        Host.registerEntityType(tgt);
        MainEntityType srcType = type(new MainEntityType("hr_src"), "name", "empid");
        srcType.addProperty(new BasedataProp("dept", "bd_dept"));
        Host.registerEntityType(srcType);
    }

    @Test
    void validatesBothModesAndResolvesTheMapping() {
        // The main config resolves name to name_mir and dept to dept_mir, and the pk id t_pk to
        // its key mirdataid. Eight rule groups run: SourceEntityRules plus the seven listed in the
        // abort test.
        ValidationResult main = validator.validate(mainParam(), target, "m1");
        assertTrue(main.getEntries().isEmpty(), main.getErrors() + "" + main.getWarnings());
        assertEquals(map("name", "name_mir", "dept", "dept_mir"), main.getSrcKey2MirKey());
        assertEquals("mirdataid", main.getMirPkFieldKey());
        assertEquals(8, main.getExecutedRules().size());

        // validateRuntime on the entry config runs twelve groups, four more than validate. It
        // resolves the entry key, and maps empid to enote through te_note.
        ValidationResult entry = validator.validateRuntime(entryParam(), target, "m1");
        assertTrue(entry.getEntries().isEmpty(), entry.getErrors() + "" + entry.getWarnings());
        assertEquals("entry_mir", entry.getMirEntryKey());
        assertEquals("entrymirdataid", entry.getMirPkFieldKey());
        assertEquals(map("name", "ename", "empid", "enote"), entry.getSrcKey2MirKey());
        assertEquals(12, entry.getExecutedRules().size());
    }

    @Test
    void eachRuleCodeOnAConfigThatTriggersIt() {
        // Maps each rule code to the change that should trigger it. A "W:" prefix means the code
        // is expected as a warning rather than an error. Insertion order keeps the failure order
        // stable.
        Map<String, Consumer<MirrorFieldParam>> main = new LinkedHashMap<>();
        main.put("SrcEntityEmpty", p -> p.setSrcEntityNumber(null));
        main.put("SrcEntityNotFound", p -> p.setSrcEntityNumber("hr_none"));
        main.put("InvalidMirrorType", p -> p.setMirrorType("Entry"));
        main.put("FieldsEmpty", p -> p.setMirrorFields(null));
        main.put("W:MirIdNotFound", p -> p.setMirrorFields(fields("t_none", "s_name")));
        main.put("W:SrcIdNotFound", p -> p.setMirrorFields(fields("t_name", "s_none")));
        main.put("DupMirId", p -> p.setMirrorFields(fields("t_name", "s_name", "t_name", "s_emp")));
        main.put("DupSrcId", p -> p.setMirrorFields(fields("t_name", "s_name", "t_emp", "s_name")));
        // A text mirror field fed by a basedata source field is a type mismatch.
        main.put("TypeMismatch", p -> p.setMirrorFields(fields("t_name", "s_dept")));
        // Both fields are basedata, but on different base entities.
        main.put("BaseEntityMismatch", p -> p.setMirrorFields(fields("t_org", "s_dept")));
        main.put("MirPkEmpty", p -> p.setMirPkFieldId(null));
        main.put("MirPkNotFound", p -> p.setMirPkFieldId("t_none"));
        // Setting a container id in main mode is reported as a main entity with an entry.
        main.put("MainEntityHasEntry", p -> p.setMirContainerId("TE"));
        main.put("MainFieldInEntry", p -> p.setMirrorFields(fields("te_name", "s_name")));
        main.put("MainPkInEntry", p -> p.setMirPkFieldId("te_pk"));
        main.put("LeftJoinEmpty", p -> p.setLeftJoinField(null));
        main.put("LeftJoinNotFound", p -> p.setLeftJoinField("nofield"));
        main.put("RightJoinEmpty", p -> p.setRightJoinField(""));
        main.put("RightJoinNotFound", p -> p.setRightJoinField("nofield"));
        // Turning on writeback of type "op" without any operation keys triggers OpKeysEmpty.
        main.put("OpKeysEmpty", p -> {
            p.setWritebackEnabled(true);
            p.setWritebackType("op");
        });
        check(main, this::mainParam, false);

        Map<String, Consumer<MirrorFieldParam>> entry = new LinkedHashMap<>();
        entry.put("EntryContainerEmpty", p -> p.setMirContainerId(null));
        entry.put("EntryContainerInvalid", p -> p.setMirContainerId("t_name"));
        // t_name is a main-entity field mixed into an entry mapping.
        entry.put("FieldNotInEntry", p -> p.setMirrorFields(fields("te_name", "s_name", "t_name", "s_emp")));
        entry.put("W:UnmappedEntryField", p -> p.setMirrorFields(fields("te_name", "s_name")));
        // t_pk belongs to the main entity, so it cannot be the entry pk.
        entry.put("MirPkNotInEntry", p -> p.setMirPkFieldId("t_pk"));
        check(entry, this::entryParam, false);

        Map<String, Consumer<MirrorFieldParam>> runtime = new LinkedHashMap<>();
        // These cases start from the main config, which passes the base rules, so the runtime key
        // checks do run.
        runtime.put("W:MirKeyNotInType", p -> p.setMirrorFields(fields("t_ghost", "s_name")));
        runtime.put("W:SrcKeyNotInType", p -> p.setMirrorFields(fields("t_name", "s_ghost")));
        runtime.put("MirPkKeyNotInType", p -> p.setMirPkFieldId("t_ghost"));
        runtime.put("LeftJoinKeyNotInType", p -> p.setLeftJoinField("ghost"));
        runtime.put("RightJoinKeyNotInType", p -> p.setRightJoinField("ghost"));
        check(runtime, this::mainParam, true);

        // The entry exists in the metadata but not in the runtime type.
        Host.registerEntityType(type(new MainEntityType("hr_target"), "name_mir"));
        // hr_target is re-registered without entry_mir, so the entry-mode lookup of the mirror
        // entry type fails. The empty change keeps entryParam as it is.
        check(Collections.singletonMap("MirEntityTypeNotFound", p -> { }), this::entryParam, true);
    }

    @Test
    void abortStopsTheLaterRules() {
        MirrorFieldParam param = mainParam();
        param.setSrcEntityNumber("hr_none");
        // A missing source entity aborts after the first group. The seven remaining groups are
        // listed as skipped in run order, and exactly one error is recorded.
        ValidationResult result = validator.validateRuntime(param, target, "m1");
        assertEquals("SrcEntityNotFound", result.getAbortedBy());
        assertEquals(Collections.singletonList("SourceEntityRules"), result.getExecutedRules());
        assertEquals(Arrays.asList("MirrorType", "MirrorFields", "MirPkField", "EntryContainer",
                "MainEntityConstraints", "JoinFields", "OperationKeys"), result.getSkippedRules());
        assertEquals(1, result.getErrors().size());
    }

    @Test
    void runtimeRulesRunOnlyAfterACleanBase() {
        // A base error (the missing pk) and a runtime problem (the ghost join key) together. Only
        // the base error appears, EntityTypes never runs, and nothing counts as aborted or
        // skipped.
        MirrorFieldParam param = mainParam();
        param.setMirPkFieldId(null);
        param.setLeftJoinField("ghost");
        ValidationResult result = validator.validateRuntime(param, target, "m1");
        assertTrue(result.hasRule("MirPkEmpty"));
        assertFalse(result.hasRule("LeftJoinKeyNotInType"));
        assertFalse(result.getExecutedRules().contains("EntityTypes"));
        assertTrue(result.getSkippedRules().isEmpty());
        assertNull(result.getAbortedBy());

        // With the pk restored the base rules are clean, so the ghost left join key is now
        // reported.
        param.setMirPkFieldId("t_pk");
        assertTrue(validator.validateRuntime(param, target, "m1").hasRule("LeftJoinKeyNotInType"));
    }

    /**
     * Each case gets a fresh param from base, so changes never pile up. The case passes when its
     * code is present at the expected level, whatever other entries appear.
     */
    private void check(Map<String, Consumer<MirrorFieldParam>> cases, Supplier<MirrorFieldParam> base, boolean runtime) {
        cases.forEach((code, change) -> {
            MirrorFieldParam param = base.get();
            change.accept(param);
            ValidationResult result = runtime ? validator.validateRuntime(param, target, "m1")
                    : validator.validate(param, target, "m1");
            boolean warn = code.startsWith("W:");
            String rule = warn ? code.substring(2) : code;
            ValidationEntry.Level level = warn ? ValidationEntry.Level.WARN : ValidationEntry.Level.ERROR;
            assertTrue(result.getEntries(level).stream().anyMatch(e -> e.getRuleCode().equals(rule)),
                    code + " not in " + result.getErrors() + result.getWarnings());
        });
    }

    /**
     * Known-good main config: name and dept mapped, pk t_pk, joined on empid on both sides.
     */
    private MirrorFieldParam mainParam() {
        MirrorFieldParam param = new MirrorFieldParam();
        param.setSrcEntityNumber("hr_src");
        param.setMirrorType("mainentity");
        param.setMirrorFields(fields("t_name", "s_name", "t_dept", "s_dept"));
        param.setMirPkFieldId("t_pk");
        param.setLoadMirDataEnabled(true);
        param.setLeftJoinField("empid");
        param.setRightJoinField("empid");
        return param;
    }

    /**
     * Built on mainParam, so the source entity and join fields stay the same. Only the type,
     * container, fields and pk change.
     */
    private MirrorFieldParam entryParam() {
        MirrorFieldParam param = mainParam();
        param.setMirrorType("entry");
        param.setMirContainerId("TE");
        param.setMirrorFields(fields("te_name", "s_name", "te_note", "s_emp"));
        param.setMirPkFieldId("te_pk");
        return param;
    }

    /** Mirror field JSON of (mirId, srcId) pairs. */
    private static String fields(String... ids) {
        // Ids must come in pairs, or the last ids[i + 1] is out of bounds. For example,
        // fields("a", "b") gives [{"mirId":"a","srcId":"b"}].
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < ids.length; i += 2) {
            sb.append(i > 0 ? "," : "").append("{\"mirId\":\"").append(ids[i]).append("\",\"srcId\":\"")
                    .append(ids[i + 1]).append("\"}");
        }
        return sb.append(']').toString();
    }

    /**
     * Reads alternating key and value arguments into a HashMap. The assertions use Map equality,
     * so order does not matter.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * The metadata id and number are reused for its main entity item, and the metadata is
     * registered on Host so the source can be found by number.
     */
    private static EntityMetadata meta(String id, String number) {
        EntityMetadata meta = new EntityMetadata();
        meta.setId(id);
        meta.setKey(number);
        add(meta, new MainEntity(), id, number, null);
        Host.registerMetadata(meta);
        return meta;
    }

    /**
     * Returns the item with its own type so callers can keep configuring it, as with
     * setSeqFieldName.
     */
    private static <T extends EntityItem<?>> T add(EntityMetadata meta, T item, String id, String key, String parentId) {
        item.setId(id);
        item.setKey(key);
        item.setParentId(parentId);
        meta.getItems().add(item);
        return item;
    }

    /** Text fields given as "id:key". */
    private static void text(EntityMetadata meta, String parentId, String... fields) {
        // Each entry must contain a colon, or index 1 of the split is out of bounds.
        for (String f : fields) {
            add(meta, new TextField(), f.split(":")[0], f.split(":")[1], parentId);
        }
    }

    private static BasedataField basedata(String baseEntityId) {
        BasedataField field = new BasedataField();
        field.setBaseEntityId(baseEntityId);
        return field;
    }

    /**
     * The long "id" property is added first and made the primary key, then the text properties
     * follow.
     */
    private static <T extends EntityType> T type(T type, String... textProps) {
        type.setPrimaryKey(type.addProperty(new LongProp("id")));
        for (String p : textProps) {
            type.addProperty(new TextProp(p));
        }
        return type;
    }
}
