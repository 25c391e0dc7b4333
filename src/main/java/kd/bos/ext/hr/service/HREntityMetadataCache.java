/*
 * Thin instance wrapper that passes an entity number to the platform's static EntityMetadataCache
 * lookup and returns its main entity type.
 */
package kd.bos.ext.hr.service;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkBeta;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
@SdkBeta
public class HREntityMetadataCache {

    public MainEntityType getDataEntityType(String number)
    {
        return EntityMetadataCache.getDataEntityType(number);
    }
}
