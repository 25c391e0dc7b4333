// Stand-in for the host platform's class kd.bos.entity.operate.result.OperationResult.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** The outcome of an operation: the primary keys it succeeded on. */
public class OperationResult {
    private List<Object> successPkIds = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }
}
