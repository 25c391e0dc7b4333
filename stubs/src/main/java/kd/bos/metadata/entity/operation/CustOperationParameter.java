// Stand-in for the host platform's class kd.bos.metadata.entity.operation.CustOperationParameter.
package kd.bos.metadata.entity.operation;

/** A custom operation parameter: one text (usually JSON). */
public class CustOperationParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String parameter;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
