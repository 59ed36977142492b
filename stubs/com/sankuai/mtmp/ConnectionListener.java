// Stands in for the connection listener of the push SDK com.sankuai.mtmp, which no
// registry serves: PushConnection tells it when the link to the push server ends.
package com.sankuai.mtmp;

public interface ConnectionListener {
    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectionSuccessful();

    void reconnectingIn(String reason, int seconds);

    void reconnectionRequired(String reason, int seconds);

    void pullRequested();
}
