/*
 * Result of one config write, posted for Navigate keys and from onInfo.
 */
package unnamed;

public class ConfigUpdateResult extends BaseResult {

    public ResultStatus resultCode;
    public String key;
    public String value;
    public String uid;

}
