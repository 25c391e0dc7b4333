// Stand-in for the host platform's class kd.bos.metadata.entity.operation.CustOpParameterPlugin.
package kd.bos.metadata.entity.operation;

import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.EntityItem;

/**
 * Base of the designer's custom operation parameter editors. The designer opens the editor with
 * the custom params "Parameter" (the saved value), "formId" and "MetaContext" (the designer's
 * items as maps, the main entity first); when the editor is confirmed it asks {@link #get()}.
 */
public abstract class CustOpParameterPlugin extends AbstractFormPlugin {

    public abstract OperationParameter get();

    protected void returnParameter(CustOperationParameter parameter) {
    }

    /** The main entity of the designed form: the first item of the designer's context. */
    @SuppressWarnings("unchecked")
    protected EntityItem<?> getMainEntity() {
        List<List<Map<String, Object>>> context =
                (List<List<Map<String, Object>>>) getView().getFormShowParameter().getCustomParams().get("MetaContext");
        Map<String, Object> main = context.get(0).get(0);
        EntityItem<?> entity = new EntityItem<>();
        entity.setId((String) main.get("Id"));
        entity.setKey((String) main.get("Key"));
        return entity;
    }
}
