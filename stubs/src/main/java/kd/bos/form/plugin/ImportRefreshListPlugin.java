// Stand-in for the host platform's class kd.bos.form.plugin.ImportRefreshListPlugin.
package kd.bos.form.plugin;

/** The host's list plug-in that refreshes a list after an import. */
public class ImportRefreshListPlugin extends AbstractFormPlugin {
}
