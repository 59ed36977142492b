/*
 * Event for setting a password using a token, phone and country code. type decides whether the
 * controller sends code 2 or 5.
 */
package unnamed;

public class SetPasswordRequest {
    public String phone;
    public String interCode; //国家区号编号
    public String token;
    public String newPassword;
    public PasswordSetType type;

    /**
     * Each enum value logs the phone and a type label, never the password or token. Any other
     * value falls back to Object.toString.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case REGISTER:
                return "SetPasswordRequest,phone=" + this.phone + ",type=register";
            case LOGIN:
                return "SetPasswordRequest,phone=" + this.phone + ",type=login";
            case PWDFORGET:
                return "SetPasswordRequest,phone=" + this.phone + ",type=pwd_forget";

        }

        return super.toString();
    }
}
