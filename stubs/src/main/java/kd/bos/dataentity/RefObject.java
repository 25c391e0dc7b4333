// Stand-in for the host platform's class kd.bos.dataentity.RefObject.
package kd.bos.dataentity;

/** A holder of one value, which may be null. */
public class RefObject<T> {
    private T value;

    public RefObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
