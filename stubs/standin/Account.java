/*
 * Stand-in for the account service (not the real service): one account of the stand-in's state.
 */
package standin;

import com.google.gson.JsonObject;

public class Account {
    public long uid;
    public String phone;
    public String interCode = "86";
    public String password;
    public String name;
    public String company;
    public String org;
    public int cid;
    /** The session id handed out at the last login; the IM login must show it. */
    public volatile String xsid;
    /** The seed's record of the account, with any fields the parts keep for it. */
    public JsonObject info = new JsonObject();
}
