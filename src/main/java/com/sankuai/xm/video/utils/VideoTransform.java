/*
 * Rotates YV12 frames by a quarter turn either way into a caller-supplied buffer of at least
 * width*height*3/2 bytes, swapping width and height. Every luma sample is moved, and each chroma
 * sample is moved once per 2x2 block, at even coordinates.
 */
package com.sankuai.xm.video.utils;

public class VideoTransform
{
  // YV12: full-size Y plane followed by two quarter-size chroma planes
  public static byte[] rotate270DegreeYv12(byte dst[],byte src[], int width, int height)
  {
    int offset=height*width;
    // The second chroma plane starts after the luma plane plus one quarter-size plane. For
    // 640x480, offset is 307200 and offsetDoubleRatio is 384000.
    int offsetDoubleRatio=width*height*5/4;
    for (int x=0;x<width;x++) {
      for (int y=0;y<height;y++) {
        // Output row x, column y takes source row y, column width-1-x, so the top-right source
        // sample lands at output position (0,0).
        dst[x*height+y]=src[y*width+width-1-x];
        if ((x%2==0) && (y%2==0)) {
          dst[y/2+x/2*height/2+offset]  =src[width/2-1-x/2+y/2*width/2+offset];
          dst[y/2+x/2*height/2+offsetDoubleRatio]=src[width/2-1-x/2+y/2*width/2+offsetDoubleRatio];
        }
      }
    }
    return dst;
  }
  
  public static byte[] rotate90DegreeYv12(byte dst[],byte src[], int width, int height)
  {
    int offset=height*width;
    int offsetDoubleRatio=width*height*5/4;
    for (int x=0;x<width;x++) {
      for (int y=0;y<height;y++) {
        // Output row x, column y takes source row height-1-y, column x, so the bottom-left source
        // sample lands at output position (0,0).
        dst[x*height+y]=src[(height-1-y)*width+x];
        if ((x%2==0) && (y%2==0)) {
          dst[x/2*height/2+y/2+offset]  =src[(height/2-1-y/2)*width/2+x/2+offset];
          dst[x/2*height/2+y/2+offsetDoubleRatio]=src[(height/2-1-y/2)*width/2+x/2+offsetDoubleRatio];
        }
      }
    }
    return dst;

  }
}
