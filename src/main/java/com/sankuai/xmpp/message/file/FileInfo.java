/*
 * Holds one file attachment's size, local path, display name, MIME format, chat type, message id
 * and remote url, set one field at a time through setters. FileMessageFragment fills it and passes
 * it to FileActivity as a Serializable intent extra under KEY_FILE_INFO.
 */
package com.sankuai.xmpp.message.file;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.ChatType;

public class FileInfo implements Serializable {


    /**
     * Intent extra key under which FileMessageFragment.onAvatarClick puts a filled instance for
     * FileActivity.
     */
    public static String KEY_FILE_INFO = "fileinfo";

    public static String FORMAT_TXT = "text/plain";

    public static String FORMAT_PDF = "application/pdf";

    private long size;
    private String path;
    private String fileName;
    private String format;

    private ChatType chatType;

    private String messageId;

    private String url;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at path: two instances with the same path, or both with a null path,
        // are equal whatever their other fields hold.
        return o != null && o instanceof FileInfo  && TextUtils.equals(path, ((FileInfo) o).path);
    }
}
