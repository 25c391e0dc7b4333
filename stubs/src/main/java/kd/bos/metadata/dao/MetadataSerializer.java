// Stand-in for the host platform's class kd.bos.metadata.dao.MetadataSerializer.
package kd.bos.metadata.dao;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Serializes designer elements to the maps the designer works with: "_Type_" is the element's
 * class name, then each simple read/write bean property under its capitalized name (Id, Key,
 * Name, ParentId, FieldName ...); a locale string gives its text, null values are left out.
 */
public class MetadataSerializer {
    private final String modelType;

    public MetadataSerializer(String modelType) {
        this.modelType = modelType;
    }

    public Map<String, Object> serializeToMap(Object element) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("_Type_", element.getClass().getSimpleName());
        try {
            BeanInfo info = Introspector.getBeanInfo(element.getClass());
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                if (pd.getReadMethod() == null || pd.getWriteMethod() == null) {
                    continue;
                }
                Object value = pd.getReadMethod().invoke(element);
                if (value instanceof LocaleString) {
                    value = ((LocaleString) value).getLocaleValue();
                }
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    String name = pd.getName();
                    map.put(Character.toUpperCase(name.charAt(0)) + name.substring(1), value);
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }
}
