// Stand-in for the host platform's class kd.bos.designer.dao.IFormTemplate.
package kd.bos.designer.dao;

import java.util.Map;

/** The designer template of a model type: turns designer element maps into elements. */
public interface IFormTemplate {
    Object deserializeFromMap(Map<String, Object> map, Object context);
}
