package kd.bos.ext.hr.plugin;

/**
 * 多分录导出参数编辑插件，沿用多分录导入参数编辑插件的实现
 */
public class HRMultiEntryExpParaEditPlugin extends HRMultiEntryImpParaEditPlugin {

}
