/*
 * Lists the two modes, zooming and drawing.
 */
package com.sankuai.xmpp.views;

public enum DrawMode {
    ZOOM,
    DRAW;
}
