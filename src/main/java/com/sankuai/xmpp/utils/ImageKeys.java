/*
 * Defines three string constants used as keys for image-related values.
 */
package com.sankuai.xmpp.utils;

public class ImageKeys {

    public static String useOriginalImageKey = "use_original_image";
    public static String sendSelectImageKey = "send_select_image";
    public static String imageGifKey = "image_gif";

}
