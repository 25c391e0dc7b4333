// Stand-in for the host platform's class kd.bos.metadata.entity.MainEntity.
package kd.bos.metadata.entity;

/** The root entity of entity metadata. */
public class MainEntity extends Entity {
    private static final long serialVersionUID = 1L;
}
