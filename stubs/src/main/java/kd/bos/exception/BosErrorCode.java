// Stand-in for the host platform's class kd.bos.exception.BosErrorCode.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode variableNotValid = new ErrorCode("variableNotValid", "%s");
}
