// Stand-in for the host platform's class kd.bos.designer.dao.FormTemplateFactory.
package kd.bos.designer.dao;

import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDException;

/**
 * Gives the designer template of a model type. A template reads an element map as the designer
 * writes it: "_Type_" names the element class (fully qualified, or simple in the host's field
 * packages) and every other entry a property, set through its setter.
 */
public class FormTemplateFactory {
    private static final String[] FIELD_PACKAGES = {"kd.bos.metadata.entity.businessfield.",
        "kd.bos.metadata.entity.commonfield.", "kd.bos.metadata.entity.", "kd.bos.metadata.form.control."};

    private FormTemplateFactory() {
    }

    public static IFormTemplate createTemplate(String modelType) {
        return (map, context) -> {
            Object element = newElement(String.valueOf(map.get("_Type_")));
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (!"_Type_".equals(entry.getKey())) {
                    setProperty(element, entry.getKey(), entry.getValue());
                }
            }
            return element;
        };
    }

    private static Object newElement(String type) {
        String[] names = type.contains(".") ? new String[]{type} : prefixed(type);
        for (String name : names) {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new KDException("Cannot create designer element " + name + ": " + e);
            }
        }
        throw new KDException("Unknown designer element type " + type);
    }

    private static String[] prefixed(String type) {
        String[] names = new String[FIELD_PACKAGES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = FIELD_PACKAGES[i] + type;
        }
        return names;
    }

    private static void setProperty(Object element, String name, Object value) {
        for (Method m : element.getClass().getMethods()) {
            if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + name)) {
                try {
                    m.invoke(element, convert(value, m.getParameterTypes()[0]));
                    return;
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    throw new KDException("Cannot set " + name + " of " + element.getClass().getName() + ": " + e);
                }
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = value.toString();
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == LocaleString.class) {
            return new LocaleString(text);
        }
        return type == String.class ? text : value;
    }
}
