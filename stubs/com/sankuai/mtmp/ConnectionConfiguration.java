// Stands in for the connection settings of the push SDK com.sankuai.mtmp, which no registry
// serves: where the push server is (host and port, as the registration answered), the service name
// and the client's description sent when the connection opens.
package com.sankuai.mtmp;

public class ConnectionConfiguration {
    private final String host;
    private final int port;
    private final String serviceName;
    private final String clientInfo;

    public ConnectionConfiguration(String host, int port, String serviceName, String clientInfo) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        this.clientInfo = clientInfo;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    String getServiceName() {
        return serviceName;
    }

    String getClientInfo() {
        return clientInfo;
    }
}
