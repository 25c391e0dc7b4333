// Stand-in for the host platform's class kd.bos.entity.RefEntityTypeCache.
package kd.bos.entity;

/** Serves the entity types that references use (the registered entity types). */
public class RefEntityTypeCache {
    private RefEntityTypeCache() {
    }

    public static MainEntityType getRefEntityType(String entityNumber, boolean includeRefProps) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }
}
