/*
 * Supports the import operation by mapping an entry item id to its key and by queuing a client
 * call that asks a grid control for its information. getEntryKey turns the "formId" number into a
 * form metadata id, loads the runtime entity metadata, and looks up the "hr_entryId" item. It
 * returns null when no item matches. sendGetGridInfo takes that key and queues an
 * InvokeControlMethod action for getGridInfo, passing the shared types array as its "types"
 * argument.
 */
package kd.bos.ext.hr.form.operate.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

public class HRHiesHelper {
	private static String[] types={"cw","cv","cs","cwg"};
    public static  String getEntryKey( Map<String, Object> customParams){
        String entryId = (String) customParams.get("hr_entryId");
        String formId= (String) customParams.get("formId");
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form),MetaCategory.Entity);
        EntityItem<?> itemById = entityMetadata.getItemById(entryId);
        if (itemById==null){
            return null;
        }
        return itemById.getKey();
    }
    public static void sendGetGridInfo(IFormView view,String key){
        List<Map<String, Object>> paraList=new ArrayList<>();
        Map<String, Object> param=new HashMap<>();
        param.put("key",key);
        param.put("methodname","getGridInfo");
        Map<String, Object> args=new HashMap<>();
        args.put("types",types);
        List<Object> argList=new LinkedList<>();
        argList.add(args);
        param.put("args",argList);
        paraList.add(param);
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // The action is only queued on the client view proxy and is delivered with the response,
        // so nothing runs synchronously here.
        proxy.addAction("InvokeControlMethod",paraList);
    }



}
