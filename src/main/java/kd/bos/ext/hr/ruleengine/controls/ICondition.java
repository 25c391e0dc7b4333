/*
 * Default methods that build the parameter tree for condition editors from a scene id. The plain
 * variant delegates to ParamsUtil.getInputParam. The target variant adds the scene's targets as
 * one extra group at the end. getTarget queries the targets of a scene and turns each row into a
 * string map. Every value is a string, so nested children are carried as JSON text.
 */
package kd.bos.ext.hr.ruleengine.controls;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.constants.RuleConstants;
import kd.bos.ext.hr.ruleengine.helper.RuleEngineHelper;
import kd.bos.ext.hr.ruleengine.utils.FormatUtil;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;

public interface  ICondition extends RuleConstants{
        default List<Map<String,String>> getInputParamContainTarget(Long sceneId){
            // Defaults to no extra scene parameters and no key filter.
            return this.getInputParamContainTarget(sceneId,false, null);
        }

        default List<Map<String,String>> getInputParamContainTarget(Long sceneId,boolean hasMore, String paramKeys){
            List<Map<String,String>> paramData = getInputParamNoContainTarget( sceneId,hasMore, paramKeys);
            List<Map<String,String>> targetData = getTarget(sceneId);
            // The group is added only when the scene has targets, and always as the last entry.
            if(!targetData.isEmpty()) {
                // 场景下的指标作为一个分组追加到参数列表
                Map<String,String> map =  Maps.newHashMapWithExpectedSize(2);
                // The group label is a localized resource under key ICondition_0 of the bos-ext-hr
                // system type.
                map.put(TEXT, ResManager.loadKDString("指标", "ICondition_0", SYSTEM_TYPE_EXT_HR));
                // The children are stored as a JSON string because the map holds only strings.
                map.put(CHILDREN, SerializationUtils.toJsonString(targetData));
                paramData.add(map);
            }
            return paramData;
        }


        default List<Map<String,String>> getInputParamNoContainTarget(Long sceneId){
            return this.getInputParamNoContainTarget(sceneId, false, null);
        }

    default List<Map<String,String>> getInputParamNoContainTarget(Long sceneId, boolean hasMore, String paramKeys){
        return ParamsUtil.getInputParam(sceneId, hasMore, paramKeys);
    }

        default List<Map<String,String>> getTarget(Long sceneId){
            DynamicObjectCollection targetObjs = RuleEngineHelper.queryTargetByScene(sceneId);
            // Sized to the row count, since each row adds exactly one entry.
            List<Map<String,String>> targetList = Lists.newArrayListWithCapacity(targetObjs.size());
            for(DynamicObject obj :targetObjs) {
                Map<String,String> map = Maps.newHashMapWithExpectedSize(6);
                // The stored id is the FormatUtil key form, not the raw target id.
                String key = FormatUtil.getTargetMapKey(obj.getString(ID));
                map.put(ID,key);
                map.put(TEXT,obj.getString(NAME));
                // type and typeDetail both take the target's return type.
                map.put(TYPE, obj.getString(RETURNTYPE_KEY));
                map.put(TARGET, "true");
                map.put(TYPE_DETAIL, obj.getString(RETURNTYPE_KEY));
                map.put(DATE_FORMAT, obj.getString(DATE_FORMAT));
                targetList.add(map);
            }
            return targetList;
        }
}
