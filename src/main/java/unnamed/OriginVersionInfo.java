/*
 * Gson target for the compose response's versioninfo object; JSON key isUpdated fills updated.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class OriginVersionInfo
{
    public String versionname;

    public String md5;

    public String appurl;

    public String changeLog;

    public int currentVersion;

    @SerializedName("isUpdated")
    public boolean updated;

    public int forceupdate;
}
