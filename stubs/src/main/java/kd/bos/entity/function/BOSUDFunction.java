// Stand-in for the host platform's class kd.bos.entity.function.BOSUDFunction.
package kd.bos.entity.function;

import kd.bos.entity.formula.ExpressionContext;

public interface BOSUDFunction {
    BOSUDFunction getInstance(ExpressionContext context);

    String getName();

    Object call(Object... args);
}
