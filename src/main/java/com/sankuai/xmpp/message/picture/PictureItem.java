/*
 * Serializable value object describing one picture message for display elsewhere: its ids, local
 * and thumbnail paths, three URLs, chat type, session, image type text and original size.
 * PictureMessageFragment.onAvatarClick fills one per image message through the setters and passes
 * the list in an Intent. getOriginSizeText turns originSize into a short bracketed label.
 */
package com.sankuai.xmpp.message.picture;

import java.io.Serializable;
import java.text.DecimalFormat;

import unnamed.ChatSession;
import unnamed.ChatType;

public class PictureItem implements Serializable{

    private String uuid;
    private String localPath;
    public String normalUrl;
    public String originUrl;
    private String thumbnailUrl;
    private String thumbnailPath;
    public boolean isHashOrigin;
    public ChatType chatType;
    private String type;

    private ChatSession session;

    /**
     * Read as a byte count by getOriginSizeText; 0 yields an empty label.
     */
    public int originSize;

    /**
     * Returns "" for 0 and "(1K)" below 1024, negative values included. Up to 1024 K it gives
     * whole kilobytes; above that it gives megabytes with two decimals.
     */
    public String getOriginSizeText(){
      String result = "";
      if(originSize == 0){
        result = "";
      }else if(originSize < 1024){
        result = "(1K)"; //1K
      }else{
        // The integer division happens before boxing, so the fraction is dropped: 5000 bytes gives
        // 4, shown as "(4K)", and 1536 gives 1.
        Double size = Double.valueOf(originSize / 1024);
        if(size > 1024){
          Double m = Double.valueOf(size / 1024);
          // Example: 3,000,000 bytes gives 2929 K, then 2929 / 1024 = 2.86..., formatted as
          // "(2.86M)".
          DecimalFormat decimalFormat = new DecimalFormat("#.00");
          String mStr = decimalFormat.format(m);
          result = "(" + mStr + "M)"; //M
        }else{
          Long round = Math.round(size);
          result = "(" + round + "K)"; //K
        }
      }
      return result;
    }

    public void setType(String type){
        this.type = type;
    }

    public String getType(){
        return this.type;
    }

    public void setSession(ChatSession session){
        this.session = session;
    }

    public ChatSession getSession(){
        return this.session;
    }

    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setChatType(ChatType type){
        chatType = type;
    }

    /**
     * Returns the same value as getUuid; the uuid serves as the id.
     */
    public String getId() {
        return uuid;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Stores the send-original flag in the public isHashOrigin field.
     */
    public void setSendOriginImage(boolean isHashOrigin){
	this.isHashOrigin = isHashOrigin;
    }

    /** Uid of the picture's sender, as text. */
    private String senderId;
    /** The image body's extra data, passed on unchanged. */
    private String extra;

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
