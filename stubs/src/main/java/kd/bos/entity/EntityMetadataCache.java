// Stand-in for the host platform's class kd.bos.entity.EntityMetadataCache.
package kd.bos.entity;

import kd.bos.exception.KDException;
import kd.bos.standin.Host;

/** Serves the entity types a run registered in Host. */
public class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = Host.entityType(number);
        if (type == null) {
            throw new KDException("Entity " + number + " has no metadata.");
        }
        return type;
    }
}
