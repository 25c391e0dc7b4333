// Stand-in for the host platform's class kd.bos.orm.util.StringUtils.
package kd.bos.orm.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
