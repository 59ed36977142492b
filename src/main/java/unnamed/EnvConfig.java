/*
 * Per-environment network settings: IM host and port, HTTP API base, login-lookup host and port,
 * backup host and the login address list.
 */
package unnamed;

import java.util.ArrayList;

public interface EnvConfig {
    String getHost();

    short getPort();

    String getApiUrl(boolean useHttps);

    String getApiHost();

    String getDxlHost();

    short getDxlPort();

    // 备用地址
    String getBackupHost();

    EnvType getEnvType();

    // 获取所有登录地址
    ArrayList<LoginAddrEntry> getIpList();

}
