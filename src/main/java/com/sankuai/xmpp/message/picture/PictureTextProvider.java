/*
 * Supplies one fixed string, given at construction, as both the preview text and the full text. It
 * ignores the context, chat and body passed in, and colors the preview with the xm_sdk_black
 * resource.
 */
package com.sankuai.xmpp.message.picture;

import android.content.Context;

import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;

public class PictureTextProvider extends ItemDescriptor {

  private final String text;

  public PictureTextProvider(String text) {
    this.text = text;
  }

  @Override
  public CharSequence getDisplayText(Context context, RecentChat recentChat) {
    return text;
  }

  @Override
  public int getPreviewTextColor(Context context, RecentChat recentChat) {
    return context.getResources().getColor(R.color.xm_sdk_black);
  }

  @Override
  public CharSequence getFullText(MessageBody2 messageBody) {
    return text;
  }
}
