// Stand-in for the host platform's class kd.bos.form.field.ItemClassEdit.
package kd.bos.form.field;

/** The editor of a field whose referenced entity another field chooses. */
public class ItemClassEdit extends BasedataEdit {
}
