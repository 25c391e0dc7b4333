// Stand-in for the host platform's class kd.bos.entity.EntryType.
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }
}
