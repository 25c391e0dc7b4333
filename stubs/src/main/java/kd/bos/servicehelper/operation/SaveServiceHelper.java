// Stand-in for the host platform's class kd.bos.servicehelper.operation.SaveServiceHelper.
package kd.bos.servicehelper.operation;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;

/** Saves records into the host data: a stored row with the same primary key is replaced, else added. */
public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            List<DynamicObject> rows = Host.rows(obj.getDataEntityType().getName());
            Object pk = obj.getPkValue();
            int at = -1;
            for (int i = 0; i < rows.size() && pk != null; i++) {
                if (Objects.equals(String.valueOf(pk), String.valueOf(rows.get(i).getPkValue()))) {
                    at = i;
                }
            }
            if (at >= 0) {
                rows.set(at, obj);
            } else {
                rows.add(obj);
            }
        }
        return dataEntities;
    }
}
