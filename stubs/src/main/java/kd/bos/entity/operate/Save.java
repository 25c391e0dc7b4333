// Stand-in for the host platform's class kd.bos.entity.operate.Save.
package kd.bos.entity.operate;

public class Save extends DefaultEntityOperate {
}
