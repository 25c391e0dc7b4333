// Stand-in for the host platform's class kd.bos.entity.formula.ExpressionContext.
package kd.bos.entity.formula;

public interface ExpressionContext {
}
