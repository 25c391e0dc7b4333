// Stand-in for the host platform's class kd.bos.servicehelper.MetadataServiceHelper.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** Serves the entity types a run registered, as EntityMetadataCache does. */
public class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }
}
