// Stand-in for the host platform's class kd.bos.dataentity.entity.ILocaleString.
package kd.bos.dataentity.entity;

/** A text per locale id. */
public interface ILocaleString extends java.util.Map<String, String> {
    String getLocaleValue();
}
