// Stand-in for the host platform's class kd.bos.context.OperationContext.
package kd.bos.context;

/** The operation's context, a thread-local like {@link RequestContext}. */
public class OperationContext {
    private static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<>();

    public static OperationContext get() {
        return CURRENT.get();
    }

    public static void set(OperationContext context) {
        CURRENT.set(context);
    }
}
