/*
 * Static helpers for the login screens. They map server result codes to user-facing messages,
 * validate phone numbers and password pairs, and persist the last logged-in phone and zone in the
 * private "settings" SharedPreferences. The same preferences hold a set of phones that have logged
 * in. saveLastLoginWithHistory with saveToHistory true adds to that set, and isFirstLogin reads
 * it, so a phone counts as a first login until it has been saved that way.
 */
package com.sankuai.xmpp.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PrefsUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class LoginHelper {

    /**
     * Codes in the first group, and 35 and 0, keep the server msg unchanged. 36 appends a re-enter
     * suffix, while 60 and 1 replace msg with fixed phone-time and network texts. Any unlisted
     * code gets the generic retry text with the code appended, e.g. 7 gives "...(7)".
     */
    public static String getErrorMessage(int resCode, String msg) {
        switch (resCode) {
            case 30:
            case 31:
            case 34:
            case 90:
            case 12:
            case 11:
            case 13:
            case 10:
            case 21:
            case 32:
            case 20:
            case 22:
            case 94:
            case 95:
            case 96:
                break;
            case 36:
                msg += "，请重新输入";
                break;
            case 35:
            case 0:
                break;
            case 60://请检查手机时间
                msg = "请检查手机时间，稍后重试";
                break;
            case 1:
                msg = "当前网络不好，请检查设置";
                break;
            default:
                msg = "操作错误，请稍后重试(" + resCode + ")";
                break;
        }
        // Kept codes whose msg is null or empty also fall back to the generic text with the code.
        if (TextUtils.isEmpty(msg)) {
            msg = "操作错误，请稍后重试(" + resCode + ")";
        }
        return msg;
    }

    /**
     * For zone "86" the phone must be 11 digits, starting with 1 followed by one of the allowed
     * second and third digit prefixes. Any other zone accepts any digits-only string.
     */
    public static boolean isValidPhoneNumber(String phoneCode, String phone) {
        if ("86".equals(phoneCode)) {
            return Pattern.compile("^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|7[0-9])\\d{8}$").matcher(phone).matches();
        }
        return android.text.TextUtils.isDigitsOnly(phone);
    }

    public static PasswordCheckResult validatePassword(String newPwd, String confirmNewPwd) {
        // The length check comes before the equality check, so "12345" with any confirmation gives
        // PWD_TOO_SMALL. "123456" against "123457" gives PWD_INPUT_UNEQUAL.
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmNewPwd) || newPwd.length() <= 5) {
            return PasswordCheckResult.PWD_TOO_SMALL;
        }
        if (TextUtils.equals(newPwd, confirmNewPwd)) {
            return PasswordCheckResult.PWD_VALID;
        }
        return PasswordCheckResult.PWD_INPUT_UNEQUAL;
    }

    /**
     * Does not touch the account history, so isFirstLogin is unaffected by this call.
     */
    public static void saveLastLogin(Context context, String phone, String phoneCode) {
        saveLastLoginWithHistory(context, phone, phoneCode, false);
    }

    /**
     * Writes the keys that getLastLoginAccount reads back, each through its own editor.
     */
    public static void saveLastLoginWithHistory(Context context, String phone, String phoneCode, boolean saveToHistory) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        PrefsUtils.apply(
                sharedPreferences.edit()
                        .putString("dx_last_login_phone", phone)
        );
        PrefsUtils.apply(sharedPreferences.edit()
                        .putString("dx_last_login_phone_zone", phoneCode)
        );
        if (saveToHistory) {
            saveAccountHistory(context, phone);
        }
    }

    /**
     * Returns {zone, phone} with the zone first, and the zone defaults to "86" when none was
     * stored. It returns null when no phone was ever saved.
     */
    public static String[] getLastLoginAccount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String phone = sharedPref.getString("dx_last_login_phone", null);
        String phoneCode = sharedPref.getString("dx_last_login_phone_zone", "86");
        return phone != null ? new String[]{phoneCode, phone} : null;
    }

    public static Class<?> getLoginActivityClass() {
        return NewLoginActivity.class;
    }

    private static void saveAccountHistory(Context context, String phone) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Set<String> storedSet = sharedPreferences.getStringSet("dx_account_phone", null);
        // Works on a copy, because the set returned by getStringSet must not be modified in place.
        Set<String> phoneSet = storedSet == null ? new HashSet<String>() : new HashSet<String>(storedSet);
        // A phone already in the set causes no write and no log.
        if (!phoneSet.contains(phone)) {
            phoneSet.add(phone);
            DxLog.logForObject(LoginHelper.class, "savePhoneInfoHistory, phone = " + phone);
            PrefsUtils.apply(sharedPreferences.edit().putStringSet("dx_account_phone", phoneSet));
        }
    }

    /**
     * 判断是否是首次登陆
     */
    public static boolean isFirstLogin(Context context, String phone) {
        DxLog.logForObject(LoginHelper.class, "checkAccountIsFirstLogin, phone = " + phone);
        boolean firstLogin = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Set<String> phoneSet = sharedPreferences.getStringSet("dx_account_phone", null);
        // A missing or empty set makes every phone a first login.
        if (phoneSet == null || phoneSet.isEmpty()) {
            firstLogin = true;
        } else {
            // For an unknown phone, logs the stored phones space-separated before reporting a
            // first login.
            if (!phoneSet.contains(phone)) {
                StringBuilder sb = new StringBuilder();
                for (String str : phoneSet) {
                    sb.append(str).append(" ");
                }
                DxLog.logForObject(LoginHelper.class, "checkAccountIsFirstLogin, phone = " + phone + ", saved phone list:" + sb.toString());
                firstLogin = true;
            }
        }
        return firstLogin;
    }
}
