/*
 * Holder of a cid, country code, phone and sso value; toString prints all four.
 */
package unnamed;

public class SsoInfo {
    public int cid;
    public String phoneCode;//国家编号
    public String phone;
    public String sso;

    @Override
    public String toString() {
        return "cid="+cid+",phoneCode="+phoneCode+",phone="+phone+",sso="+sso;
    }
}
