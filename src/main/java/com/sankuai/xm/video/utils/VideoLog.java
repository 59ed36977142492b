package com.sankuai.xm.video.utils;

import unnamed.FileLogUtils;

/**
 * All video logging goes through FileLogUtils under the tag "app_v".
 */
public class VideoLog
{
  public static void log(String msg)
  {
    FileLogUtils.info("app_v",msg);
  }
  
  public static void error(String msg)
  {
    FileLogUtils.error("app_v",msg);
  }

  public static void debug(String msg)
  {
    FileLogUtils.debug("app_v",msg);
  }
}
