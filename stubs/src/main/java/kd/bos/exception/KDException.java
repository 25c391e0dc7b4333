// Stand-in for the host platform's class kd.bos.exception.KDException.
package kd.bos.exception;

/** Unchecked, as on the host. */
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String msg = errorCode == null ? null : errorCode.getMessage();
        return msg == null || args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
