// Stand-in for com.baidu.location.LocServiceMode of the Baidu location SDK (not served by any registry).
package com.baidu.location;

public enum LocServiceMode {
    Immediat, Background
}
