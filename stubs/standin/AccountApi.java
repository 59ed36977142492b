/*
 * Stand-in for the account service under /xm-plugins/account and the dynamic password token (not
 * the real service): checks phone and password, issues SMS codes (printed to the stand-in's log in
 * place of an SMS), hands out uid and session id, sets and changes passwords and phones.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AccountApi {
    static final int NOT_REGISTERED = 12;
    static final int WRONG_PASSWORD = 13;
    static final int WRONG_CODE = 14;
    static final int NOT_LOGGED_IN = 15;
    static final int PHONE_TAKEN = 16;
    /** What the register and change-phone screens read as "phone already registered". */
    static final int PHONE_EXISTS = 13;

    private final StandIn standIn;
    /** The token that a checked SMS code gave each phone, for pwd/set. */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    AccountApi(StandIn standIn) {
        this.standIn = standIn;
        String base = "/xm-plugins/account/";
        standIn.http.route(base + "login/verify", this::login);
        standIn.http.route(base + "requestcode", this::requestCode);
        standIn.http.route(base + "verifycode", this::verifyCode);
        standIn.http.route(base + "pwd/set", this::setPassword);
        standIn.http.route(base + "pwd/modify", this::modifyPassword);
        standIn.http.route(base + "phone/change", this::changePhone);
        standIn.http.route(base + "phone/pwd", this::checkPassword);
        standIn.http.route("/mtinfo/api/v1/tvsToken/get", this::dynamicPasswordToken);
        standIn.http.route("/login/", this::signOn);
    }

    private Reply login(Request r) {
        String phone = r.param("phone");
        Account a = phone == null ? null : standIn.state.byPhone(phone);
        boolean bySms = "1".equals(r.param("type"));
        if (bySms) {
            if (!checkCode(phone, r.param("verifyCode"))) {
                return Reply.code(WRONG_CODE, "验证码错误");
            }
            if (a == null) {
                a = standIn.state.register(phone, r.param("interCode"));
            }
        } else if (a == null) {
            return Reply.code(NOT_REGISTERED, "该手机号未注册");
        } else if (a.password == null || !a.password.equals(r.param("pwd"))) {
            return Reply.code(WRONG_PASSWORD, "手机号或密码错误");
        }
        a.xsid = standIn.state.newSecret();
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("xsid", a.xsid);
        o.addProperty("uid", a.uid);
        o.addProperty("cid", a.cid);
        o.addProperty("sso", standIn.state.newSecret());
        if (bySms) {
            o.addProperty("token", issueToken(phone));
        }
        StandIn.log("login " + phone + " -> uid " + a.uid);
        return Reply.json(o);
    }

    /**
     * The web sign-on page: a form for phone and password; a right pair goes on to redirect_uri
     * with the session id and uid, as the login screen's web view expects.
     */
    private Reply signOn(Request r) {
        String back = r.param("redirect_uri") == null ? "mtxm://login" : r.param("redirect_uri");
        String note = "";
        if ("POST".equals(r.method)) {
            Account a = r.param("phone") == null ? null : standIn.state.byPhone(r.param("phone"));
            if (a != null && a.password != null && a.password.equals(r.param("pwd"))) {
                a.xsid = standIn.state.newSecret();
                StandIn.log("web sign-on " + a.phone + " -> uid " + a.uid);
                String to = back + "?xsid=" + a.xsid + "&uid=" + a.uid;
                return Reply.text("text/html; charset=utf-8", "<html><body><script>location.href='" + to
                        + "';</script><a href='" + to + "'>OK</a></body></html>");
            }
            note = "<p>手机号或密码错误</p>";
        }
        return Reply.text("text/html; charset=utf-8", "<html><body><form method='post'>" + note
                + "<input type='hidden' name='redirect_uri' value='" + back.replace("'", "") + "'>"
                + "<p><input name='phone' placeholder='手机号'></p>"
                + "<p><input name='pwd' type='password' placeholder='密码'></p>"
                + "<p><button type='submit'>登录</button></p></form></body></html>");
    }

    private Reply requestCode(Request r) {
        String phone = r.param("phone");
        if (phone == null || phone.isEmpty()) {
            return Reply.code(WRONG_CODE, "请输入手机号");
        }
        // register (2) and change phone (4) want a new phone; login (3) and forgotten password (5) a known one
        String type = r.param("type");
        boolean known = standIn.state.byPhone(phone) != null;
        if (known && ("2".equals(type) || "4".equals(type))) {
            return Reply.code(PHONE_EXISTS, "该手机号已注册");
        }
        if (!known && ("3".equals(type) || "5".equals(type))) {
            return Reply.code(NOT_REGISTERED, "该手机号未注册");
        }
        String code = standIn.state.newCode();
        standIn.state.codes.put(phone, code);
        StandIn.log("SMS to +" + r.param("interCode") + " " + phone + ": code " + code);
        return Reply.code(0, null);
    }

    private Reply verifyCode(Request r) {
        String phone = r.param("phone");
        if (!checkCode(phone, r.param("verifyCode"))) {
            return Reply.code(WRONG_CODE, "验证码错误");
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("token", issueToken(phone));
        return Reply.json(o);
    }

    private Reply setPassword(Request r) {
        String phone = r.param("phone");
        String token = phone == null ? null : tokens.get(phone);
        if (token == null || !token.equals(r.param("token"))) {
            return Reply.code(WRONG_CODE, "验证已过期，请重新获取验证码");
        }
        tokens.remove(phone);
        Account a = standIn.state.byPhone(phone);
        if (a == null) {
            a = standIn.state.register(phone, r.param("interCode"));
        }
        a.password = r.param("password");
        return Reply.code(0, null);
    }

    private Reply modifyPassword(Request r) {
        Account a = session(r);
        if (a == null) {
            return Reply.code(NOT_LOGGED_IN, "登录已过期");
        }
        if (a.password == null || !a.password.equals(r.param("pwd"))) {
            return Reply.code(WRONG_PASSWORD, "原密码错误");
        }
        a.password = r.param("newPwd");
        return Reply.code(0, null);
    }

    private Reply changePhone(Request r) {
        Account a = session(r);
        if (a == null) {
            return Reply.code(NOT_LOGGED_IN, "登录已过期");
        }
        if (a.password == null || !a.password.equals(r.param("password"))) {
            return Reply.code(WRONG_PASSWORD, "密码错误");
        }
        String phone = r.param("newPhone");
        if (standIn.state.byPhone(phone) != null) {
            return Reply.code(PHONE_TAKEN, "该手机号已被使用");
        }
        if (!checkCode(phone, r.param("code"))) {
            return Reply.code(WRONG_CODE, "验证码错误");
        }
        a.phone = phone;
        a.interCode = r.param("newInterCode");
        a.info.addProperty("phone", phone);
        return Reply.code(0, null);
    }

    private Reply checkPassword(Request r) {
        Account a = session(r);
        if (a == null) {
            return Reply.code(NOT_LOGGED_IN, "登录已过期");
        }
        return a.password != null && a.password.equals(r.param("password"))
                ? Reply.code(0, null) : Reply.code(WRONG_PASSWORD, "密码错误");
    }

    private Reply dynamicPasswordToken(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "登录已过期");
        }
        JsonObject data = new JsonObject();
        data.addProperty("value", Base64.getEncoder().encodeToString(standIn.state.newSecret().getBytes()));
        data.addProperty("uid", a.uid);
        return Reply.ok(data);
    }

    /** The account whose uid and session id (xSID) the body carries. */
    private Account session(Request r) {
        Account a = standIn.state.account(r.longParam("uid", 0));
        return a != null && a.xsid != null && a.xsid.equals(r.param("xSID")) ? a : null;
    }

    private boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(standIn.state.codes.get(phone)) && standIn.state.codes.remove(phone) != null;
    }

    private String issueToken(String phone) {
        String token = standIn.state.newSecret();
        tokens.put(phone, token);
        return token;
    }
}
