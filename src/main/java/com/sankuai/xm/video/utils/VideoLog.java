package com.sankuai.xm.video.utils;

import unnamed.LogUtils2;

/**
 * All video logging goes through LogUtils2 under the tag "app_v".
 */
public class VideoLog
{
  public static void log(String msg)
  {
    LogUtils2.info("app_v",msg);
  }
  
  public static void error(String msg)
  {
    LogUtils2.error("app_v",msg);
  }

  public static void debug(String msg)
  {
    LogUtils2.debug("app_v",msg);
  }
}
