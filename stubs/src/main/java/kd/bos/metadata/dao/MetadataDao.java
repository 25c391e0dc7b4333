// Stand-in for the host platform's class kd.bos.metadata.dao.MetadataDao.
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.standin.Host;

public class MetadataDao {
    private MetadataDao() {
    }

    /** Whether metadata with this number exists. */
    public static boolean checkNumber(String number) {
        return number != null && (Host.entityType(number) != null
                || Host.metadata().stream().anyMatch(meta -> number.equals(meta.getKey())));
    }

    /** The id of the registered metadata with this number (form and entity metadata share it). */
    public static String getIdByNumber(String number, MetaCategory category) {
        for (AbstractMetadata meta : Host.metadata()) {
            if (number != null && number.equals(meta.getKey()) && fits(meta, category)) {
                return meta.getId();
            }
        }
        for (AbstractMetadata meta : Host.metadata()) {
            if (number != null && number.equals(meta.getKey())) {
                return meta.getId();
            }
        }
        return null;
    }

    /** The registered metadata of this id and category (entity metadata for Entity). */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        for (AbstractMetadata meta : Host.metadata()) {
            if (id != null && id.equals(meta.getId()) && fits(meta, category)) {
                return meta;
            }
        }
        return null;
    }

    private static boolean fits(AbstractMetadata meta, MetaCategory category) {
        return (category == MetaCategory.Entity) == (meta instanceof EntityMetadata);
    }

    /** The number of the registered entity metadata with this id; null when none is registered. */
    public static String getEntityNumberById(String id) {
        AbstractMetadata meta = readRuntimeMeta(id, MetaCategory.Entity);
        return meta == null ? null : meta.getKey();
    }

    /** The registered metadata of this id and category (the designer's copy is the runtime one here). */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        return readRuntimeMeta(id, category);
    }
}
