// Stand-in for the host platform: how a third-party app sign-in names its user.
package kd.bos.login.thirdauth.app;

public enum UserType {
    USER_NAME
}
