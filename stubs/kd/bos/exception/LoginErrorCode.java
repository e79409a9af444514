// Stand-in for the host platform: the sign-in error codes.
package kd.bos.exception;

public class LoginErrorCode {

    // The message is the reason the caller gives.
    public static final ErrorCode loginBizException = new ErrorCode("loginBizException", "%s");
}
