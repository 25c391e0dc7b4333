// Stand-in for the host platform's class kd.bos.metadata.entity.Entity.
package kd.bos.metadata.entity;

/** An entity of entity metadata: the main entity or an entry (T: its runtime type, F: its fields). */
public class Entity<T, F> extends EntityItem<T> {
    private static final long serialVersionUID = 1L;
}
