// Stand-in for the host platform's class kd.bos.metadata.entity.operation.OperationParameter.
package kd.bos.metadata.entity.operation;

import java.io.Serializable;

/** The parameter of an operation as its editor returns it. */
public class OperationParameter implements Serializable {
    private static final long serialVersionUID = 1L;
}
