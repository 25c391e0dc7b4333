package kd.bos.ext.hr.metadata.plugin.mirror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.hr.util.MirrorControlUtil;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.standin.Host;

class MetadataUtilTest {
    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void lookupsResolveKeysByIdAndKeepOnlyRuntimeMappings() {
        EntityMetadata meta = new EntityMetadata();
        meta.setId("TGT");
        meta.setKey("hr_target");
        Host.registerMetadata(meta);
        for (EntityItem<?> item : Arrays.asList(item(new MainEntity(), "TGT", "hr_target", null),
                item(new TextField(), "f1", "name", null), item(new EntryEntity(), "E1", "entry", "TGT"),
                item(new TextField(), "f2", "line", "E1"))) {
            meta.getItems().add(item);
        }
        assertSame(meta, MetadataUtil.getEntityMetadataByNumber("hr_target"));
        assertEquals("name", MetadataUtil.resolveFieldKeyById("f1", meta));
        assertNull(MetadataUtil.resolveFieldKeyById("E1", meta));
        assertEquals("entry", MetadataUtil.resolveEntryKeyById("E1", meta));
        assertEquals(Collections.singletonList("name"), MetadataUtil.getMainEntityItemsByEntityNumber("hr_target")
                .stream().map(EntityItem::getKey).collect(Collectors.toList()));

        Map<String, String> map = MetadataUtil.resolveMirKey2SrcKeyMap(MirrorControlUtil.fromJsonString(
                "[{\"mirId\":\"f1\",\"srcId\":\"f2\"},{\"mirId\":\"gone\",\"srcId\":\"f1\"}]"), meta, meta);
        assertEquals(Collections.singletonMap("name", "line"), map);
        MainEntityType type = new MainEntityType("hr_target");
        type.addProperty(new TextProp("name"));
        assertEquals(Collections.emptyMap(), MetadataUtil.filterKeysByEntityType(map, type, type));
        type.addProperty(new TextProp("line"));
        assertEquals(map, MetadataUtil.filterKeysByEntityType(map, type, type));
    }

    @Test
    void extensionKeysCarryTheIsvPrefixOnlyForOtherDevelopers() {
        assertEquals(Arrays.asList("abc_name_mir", "abc_name_mir", "name_mir", "name_mir", ""),
                Arrays.asList(MetadataUtil.getItemExtKey("name", "abc"), MetadataUtil.getItemExtKey("abc_name_mir", "abc"),
                        MetadataUtil.getItemExtKey("name", "kingdee"), MetadataUtil.getItemExtKey("name", " "),
                        MetadataUtil.getItemExtKey(null, "abc")));
        assertEquals(Arrays.asList("fk_abc_name_mir", "fk_abc_f_mir", "fname_mir"),
                Arrays.asList(MetadataUtil.getDBFieldExtKey("fname", "abc"), MetadataUtil.getDBFieldExtKey("f", "abc"),
                        MetadataUtil.getDBFieldExtKey("fname", null)));
    }

    private static EntityItem<?> item(EntityItem<?> item, String id, String key, String parentId) {
        item.setId(id);
        item.setKey(key);
        item.setParentId(parentId);
        return item;
    }
}
