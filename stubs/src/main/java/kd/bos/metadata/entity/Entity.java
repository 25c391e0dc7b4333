// Stand-in for the host platform's class kd.bos.metadata.entity.Entity.
package kd.bos.metadata.entity;

/** An entity of entity metadata: the main entity or an entry. */
public class Entity extends EntityItem<Object> {
    private static final long serialVersionUID = 1L;
}
