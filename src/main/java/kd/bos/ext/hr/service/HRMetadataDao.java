/*
 * Reads runtime entity metadata either by entity number or by entity id. The number path first
 * resolves the id through MetadataDao and then calls the id path, so both end in the same load
 * call.
 */
package kd.bos.ext.hr.service;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkBeta;
import kd.sdk.annotation.SdkInternal;

@SdkBeta
@SdkInternal
public class HRMetadataDao {


    /**
     * 通过实体标识查询元数据
     *
     * @param entityNumber 实体标识
     * @return 运行态表单元数据
     */
    public EntityMetadata readRuntimeMetaByNumber(String entityNumber) {
        if (StringUtils.isEmpty(entityNumber)) {
            return null;
        }
        // Resolution can give an empty id when no entity has this number; that case returns null
        // before the load is reached.
        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
        if(StringUtils.isEmpty(entityId)){
            return null;
        }
        return readRuntimeMeta(entityId);
    }

    /**
     * 通过实体id查询元数据
     *
     * @param entityId 实体id
     * @return 运行态表单元数据
     */
    public EntityMetadata readRuntimeMeta(String entityId) {
        if (StringUtils.isEmpty(entityId)) {
            return null;
        }

        // The cast relies on the read being made in the Entity category.
        return (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
    }
}
