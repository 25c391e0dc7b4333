// Stand-in for the host platform's class kd.bos.svc.util.OpExistChecker.
package kd.bos.svc.util;

import kd.bos.form.IFormView;
import kd.bos.standin.Host;

/** Whether an entity has an operation of a type, as its metadata registered in Host says. */
public class OpExistChecker {
    private OpExistChecker() {
    }

    public static Boolean check(String entityId, String operationType, IFormView view) {
        return Host.operationTypes(entityId).contains(operationType);
    }
}
