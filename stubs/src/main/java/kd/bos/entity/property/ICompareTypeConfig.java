// Stand-in for the host platform's class kd.bos.entity.property.ICompareTypeConfig.
package kd.bos.entity.property;

/** A property with a configured set of compare types (as text). */
public interface ICompareTypeConfig {
    String getCompareTypeConfig();

    void setCompareTypeConfig(String compareTypeConfig);
}
