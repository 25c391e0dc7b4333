// Stand-in for the host platform's class kd.bos.login.LoginClientEnum.
package kd.bos.login;

/** The kind of client a login comes from. */
public enum LoginClientEnum {
    WEB,
    MOBILE
}
