package unnamed;

/**
 * Picks which task requestLoginInfo starts, and responses carry it back.
 */
public enum  LoginType {
    BY_PASSWORD, //密码登录
    BY_VERIFY_CODE, //验证码登录
}
