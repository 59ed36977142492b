package com.sankuai.xmpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU query (not the device's EGL): the JVM has no EGL library for ImageUtils'
 * class-load query of the largest texture, which the picture screens need; this answers it as a
 * device whose GPU takes 4096-pixel textures.
 */
@Implements(className = "com.sankuai.xmpp.utils.ImageUtils")
public class TextureSizeShadow {

    @Implementation
    protected static int queryMaxTextureSize() {
        return 4096;
    }
}
