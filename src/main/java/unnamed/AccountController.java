/*
 * Bridges bus events and the account HTTP tasks. Each @Subscribe method receives a request object,
 * logs it and calls a static task with this controller as the AccountCallback. The matching
 * callback fills a response object, posts it on mainBus and logs it. The login, change-phone and
 * change-password tasks make their HTTP call in the calling thread and call back before returning.
 * Login requests cache the phone and interCode so the success callbacks can hand them to
 * DxContext.bindLoginInfo, and several handlers translate enum types into the numeric codes 2 to 5
 * that the tasks send, with the callbacks translating them back.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xmpp.DxContext;

@Singleton
public class AccountController extends BaseController implements AccountCallback {

    /**
     * Phone and country code of the latest login request. Both login tasks call back before
     * requestLogin returns, so the success callbacks read the values just stored here.
     */
    private String interCode;
    private String phone;

    @Inject
    public AccountController(final Context context, final MainThreadEventBus mainThreadEventBus,
                            final AsyncEventBus asyncEventBus, final SdkManager sdkManager) {
        super(context, mainThreadEventBus, asyncEventBus, sdkManager);
        mainThreadEventBus.register(this);
    }

    /**
     * Stores phone and interCode before dispatching, because the success callbacks read them. For
     * a verify-code login, the request's password field is sent as the verify code. A loginType
     * matching neither branch, including null, sends nothing and posts no response.
     */
    @Subscribe
    public void requestLoginInfo(LoginInfoRequest request) {
        interCode = request.interCode;
        phone = request.phone;
        ProtoLog.error(request.toString());
        if (request.loginType == LoginType.BY_PASSWORD) {
            LoginByPasswordTask.requestLogin(request.phone, request.appId, request.deviceType, request.password, request.interCode,request.date, this);
        } else if (request.loginType == LoginType.BY_VERIFY_CODE) {
            LoginByVerifyCodeTask.requestLogin(request.phone, request.appId, request.deviceType, request.password, request.interCode, this);
        }

    }

    /**
     * Runs for a verify-code login with code 0. Unlike the password path, it also copies the token
     * into the response. It then binds uid, cid, the cached interCode and phone, and sso.
     */
    @Override
    public void onLoginByVerifyCodeSuccess(final int rescode, final long uid, final String xsid, final String token, final int cid, final String sso) {
        HttpLoginResponse response = new HttpLoginResponse();
        response.resCode = rescode;
        response.xsid = xsid;
        response.uid = uid;
        response.cid = cid;
        response.token = token;
        response.sso = sso;
        response.loginType = LoginType.BY_VERIFY_CODE;
        mainBus.post(response);
        DxContext.getInstance().bindLoginInfo(uid, cid, interCode, phone, sso);
        ProtoLog.error(response.toString());
    }

    /**
     * Matches the verify-code callback, except that no token is set and loginType is BY_PASSWORD.
     */
    @Override
    public void onLoginByPasswordSuccess(final int rescode, final long uid, final String xsid, final int cid, final String sso) {
        HttpLoginResponse response = new HttpLoginResponse();
        response.resCode = rescode;
        response.uid = uid;
        response.xsid = xsid;
        response.cid = cid;
        response.sso = sso;
        response.loginType = LoginType.BY_PASSWORD;
        mainBus.post(response);
        DxContext.getInstance().bindLoginInfo(uid, cid, interCode, phone, sso);
        ProtoLog.error(response.toString());
    }

    /**
     * Both login tasks use this for non-zero codes and for exceptions (resCode 1). loginType stays
     * unset, and nothing is bound.
     */
    @Override
    public void onLoginFailed(final int rescode, final String msg) {
        HttpLoginResponse resp = new HttpLoginResponse();
        resp.resCode = rescode;
        resp.msg = msg;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }

    /**
     * Note the argument order: appId comes before deviceType, following the task's signature
     * rather than the request's field order.
     */
    @Subscribe
    public void changePhone(ChangePhoneRequest request) {
        ProtoLog.error(request.toString());
        ChangePhoneTask.requestChangePhone(request.uid, request.newPhone, request.newInterCode, request.password
                , request.code, request.xsid, request.appId, request.deviceType, this);
    }

    /**
     * The interCode parameter shadows the cached field, so the new country code is what gets
     * passed on. The fields cached at login keep their old values.
     */
    @Override
    public void onChangePhoneResult(final int rescode, final String msg, final String phoneNumber, final String interCode) {
        ChangePhoneResponse resp = new ChangePhoneResponse();
        resp.resCode = rescode;
        resp.msg = msg;
        mainBus.post(resp);
        // ChangePhoneTask passes the new number only on code 0 and null otherwise, so login info
        // changes only after a successful change with a non-empty new phone.
        if (!TextUtils.isEmpty(phoneNumber)) {
            DxContext.getInstance().updateLoginInfo(interCode, phoneNumber);
        }
        ProtoLog.error(resp.toString());
    }

    @Subscribe
    public void passwordVerify(PasswordVerifyRequest request) {
        ProtoLog.error(request.toString());
        // Only a code and a message come back through onPasswordVerifyResult; no controller state
        // changes.
        PasswordVerifyTask.verifyPassword(request.appId, request.deviceType, request.uid, request.xsid, request.password, this);
    }

    @Override
    public void onPasswordVerifyResult(final int rescode, final String msg) {
        PasswordVerifiedResponse resp = new PasswordVerifiedResponse();
        resp.resCode = rescode;
        resp.msg = msg;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }

    @Subscribe
    public void verifyCodeCorrect(VerifyCodeCorrectRequest request) {
        ProtoLog.error(request.toString());
        // REGISTER maps to 2, and any other value, including PWDFORGET or null, maps to 5. These
        // are the same codes getVerifyCode uses for register and password-forget.
        int type = request.type == ResetType.REGISTER ? 2 : 5;
        RegisterTask.register(request.phone, request.interCode, request.verifyCode, type, this);
    }

    @Override
    public void onVerifyCodeCorrectSuccess(final int rescode, final int type, final String token, final String phone) {
        VerifyCodeCorrectResponse resp = new VerifyCodeCorrectResponse();
        resp.resCode = rescode;
        resp.phone = phone;
        resp.token = token;
        // Inverts the mapping in verifyCodeCorrect: 2 gives REGISTER and every other code gives
        // PWDFORGET. For example, a PWDFORGET request sent as 5 comes back as PWDFORGET.
        resp.type = type == 2 ? ResetType.REGISTER :ResetType.PWDFORGET;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }

    @Override
    public void onVerifyCodeCorrectFailed(final int rescode, final int type,final String msg) {
        VerifyCodeCorrectResponse resp = new VerifyCodeCorrectResponse();
        resp.resCode = rescode;
        resp.msg = msg;
        resp.type = type == 2 ? ResetType.REGISTER :ResetType.PWDFORGET;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }

    @Subscribe
    public void setPassword(SetPasswordRequest request) {
        ProtoLog.error(request.toString());
        int type = 5;
        // REGISTER maps to 2, while PWDFORGET and LOGIN both map to 5. Every case overwrites the
        // initial 5, and the default gives 2.
        switch (request.type) {
            case REGISTER:
                type = 2;
                break;
            case PWDFORGET:
                type = 5;
                break;
            case LOGIN:
                type = 5;
                break;
            default:
                type = 2;
        }
        SetPasswordTask.setPassword(type, request.phone, request.newPassword,request.token, request.interCode, this);
    }

    @Override
    public void onSetPasswordResult(final int rescode, final String msg) {
        SetPasswordResponse resp = new SetPasswordResponse();
        resp.resCode = rescode;
        resp.msg = msg;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }

    @Subscribe
    public void getVerifyCode(VerifyCodeRequest request) {
        ProtoLog.error(request.toString());
        int type = 2;
        // Codes: register 2, login 3, change phone 4, password forget 5. The same four numbers are
        // decoded in onVerifyCodeResult.
        switch (request.type) {
            case verifyCode_register:
                type = 2;
                break;
            case verifyCode_login:
                type = 3;
                break;
            case verifyCode_change_phone:
                type = 4;
                break;
            case verifyCode_password_forget:
                type = 5;
                break;
        }
        VerifyCodeTask.sendVerifyCode(request.phone, type, request.interCode, this);
    }

    @Override
    public void onVerifyCodeResult(final int rescode, final int type, final String msg) {
        VerifyCodeResponse resp = new VerifyCodeResponse();
        resp.resCode = rescode;
        // Reverses getVerifyCode's mapping. Any other code leaves resp.type null.
        switch (type) {
            case 2:
                resp.type = VerifyCodeType.verifyCode_register;
                break;
            case 3:
                resp.type = VerifyCodeType.verifyCode_login;
                break;
            case 4:
                resp.type = VerifyCodeType.verifyCode_change_phone;
                break;
            case 5:
                resp.type = VerifyCodeType.verifyCode_password_forget;
                break;
        }
        resp.msg = msg;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }

    @Subscribe
    public void changePassword(ChangePasswordRequest request) {
        ProtoLog.error(request.toString());
        // ChangePasswordTask calls back with a null msg on code 0 and with the server's msg
        // otherwise.
        ChangePasswordTask.requestChangePassword(request.uid, request.password, request.newPassword, request.xsid
                , request.appId, request.deviceType, this);
    }

    @Override
    public void onChangePasswordResult(int resCode, String msg) {
        ChangePasswordResponse resp = new ChangePasswordResponse();
        resp.resCode = resCode;
        resp.msg = msg;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }

    @Subscribe
    public void queryCompany(QueryCompanyRequest request) {
        ProtoLog.error(request.toString());
        // The request has no fields, so QueryCompanyTask receives only the callback.
        QueryCompanyTask.queryCompany(this);
    }

    @Override
    public void onQueryCompanyResult(int resCode, String companyName, String msg) {
        QueryCompanyResponse resp = new QueryCompanyResponse();
        resp.resCode = resCode;
        resp.companyName = companyName;
        resp.msg = msg;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }

    @Subscribe
    public void turnover(TurnoverRequest request) {
        ProtoLog.error(request.toString());
        // Only the token is forwarded; the task's result arrives in onTurnoverResult.
        TurnoverTask.submitTurnover(request.token, this);
    }

    @Override
    public void onTurnoverResult(int resCode, String msg) {
        TurnoverResponse resp = new TurnoverResponse();
        resp.resCode = resCode;
        resp.msg = msg;
        mainBus.post(resp);
        ProtoLog.error(resp.toString());
    }


}
