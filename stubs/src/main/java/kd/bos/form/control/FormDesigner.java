// Stand-in for the host platform's class kd.bos.form.control.FormDesigner.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The form designer control: it holds the designed form's items and entity items (as the maps
 * the designer works with) and records the elements created in it, which it adds to those items.
 */
public class FormDesigner extends Control {
    private final List<Map<String, Object>> formMeta = new ArrayList<>();
    private final List<Map<String, Object>> entityMeta = new ArrayList<>();
    private final List<Map<String, Object>> createdEntityElements = new ArrayList<>();
    private final List<Object[]> createdUIElements = new ArrayList<>();

    /** The designed form's items, in order (the root item first); the list is live. */
    public List<Map<String, Object>> getFormMeta() {
        return formMeta;
    }

    /** The designed entity's items, in order (the main entity first); the list is live. */
    public List<Map<String, Object>> getEntityMeta() {
        return entityMeta;
    }

    /**
     * In this stub, parentId is ignored and the element is always appended to the end of
     * entityMeta; the host's designer places the new element under that parent.
     */
    public void createEntityElement(String parentId, Map<String, Object> element) {
        createdEntityElements.add(element);
        entityMeta.add(element);
    }

    /**
     * In this stub, the container is only recorded next to the element, which is always appended
     * to the end of formMeta; the host's designer places the element inside that container.
     */
    public void createUIElement(Map<String, Object> element, Map<String, Object> container) {
        createdUIElements.add(new Object[]{element, container});
        formMeta.add(element);
    }

    /** Entity elements created, in order. */
    public List<Map<String, Object>> getCreatedEntityElements() {
        return createdEntityElements;
    }

    /** UI elements created, in order, each as {element, container}. */
    public List<Object[]> getCreatedUIElements() {
        return createdUIElements;
    }
}
