/*
 * Enumerates the image size kinds LARGE, ORIGINAL, THUMB and NONE.
 */
package com.sankuai.xmpp;

public enum ImageSizeType {

    LARGE,
    ORIGINAL,
    THUMB,
    NONE;
}
