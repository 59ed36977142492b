/*
 * Callback contract through which the HTTP account tasks report each outcome; AccountController
 * implements it and turns each call into a response object on its bus. Every method receives the
 * server's result code first.
 */
package unnamed;

public interface AccountCallback {
    /**
     * LoginByVerifyCodeTask passes the token in the fourth position and the cid in the fifth.
     */
    void onLoginByVerifyCodeSuccess(int rescode, long uid, String xsid, String ssoInfoList, int i, String sso);

    void onLoginByPasswordSuccess(int rescode, long uid, String xsid, int categoryId, String ssoInfoList);

    void onLoginFailed(int rescode, String msg);

    void onQueryCompanyResult(int rescode, String companyName, String msg);

    void onChangePhoneResult(int rescode, String msg, String phoneNumber, String interCode);

    void onVerifyCodeCorrectSuccess(int rescode, int type, String token, String phone);

    void onVerifyCodeCorrectFailed(int rescode, int type, String msg);

    void onPasswordVerifyResult(int rescode, String msg);

    void onVerifyCodeResult(int rescode, int type, String msg);

    void onSetPasswordResult(int rescode, String msg);

    void onChangePasswordResult(int resCode, String msg);

    void onTurnoverResult(int resCode, String msg);
}
