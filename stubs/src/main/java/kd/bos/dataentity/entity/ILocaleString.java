// Stand-in for the host platform's class kd.bos.dataentity.entity.ILocaleString.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
