// Stand-in for com.baidu.location.ReceiveListener of the Baidu location SDK (not served by any registry).
package com.baidu.location;

public interface ReceiveListener {
    /**
     * The SDK's JSON answer: {"result":{"error":"161"},"content":{"radius":..,"point":{"x":lng,"y":lat}}}
     * on success; another error code otherwise.
     */
    void onReceive(String resultMsg);
}
