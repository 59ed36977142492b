package unnamed;

/**
 * getVerifyCode sends these as codes 2 to 5, so declaration order is irrelevant.
 */
public enum  VerifyCodeType {
    verifyCode_login, //登录
    verifyCode_register, //注册
    verifyCode_change_phone, //修改手机号
    verifyCode_password_forget //忘记密码
}
