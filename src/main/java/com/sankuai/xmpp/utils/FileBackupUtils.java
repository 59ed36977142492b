/*
 * Copies each entry directly inside the app's internal files directory into a mirror directory
 * named by StoragePaths, and does nothing when either directory is missing. Existing copies in the
 * mirror are overwritten, and subdirectories are not descended into.
 */
package com.sankuai.xmpp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import unnamed.StreamUtils;
import unnamed.StoragePaths;

public class FileBackupUtils {

    public static void backupFilesToMirror(Context context) {
        String mirrorDir = StoragePaths.getDir("mirror");
        File mirrorFile = new File(mirrorDir);
        // The mirror directory is not created here; if it is absent, the backup is skipped.
        if (!mirrorFile.exists()) {
            return;
        }

        File appFileDir = context.getFilesDir();
        if (!appFileDir.exists() || !appFileDir.isDirectory()) {
            return;
        }

        for (File file : appFileDir.listFiles()) {
            // 将文件备份到镜像目录
            copyFile(file.getAbsolutePath(), mirrorDir + File.separator + file.getName());
        }
    }

    /**
     * Copies through file channels with a single transferFrom call starting at position 0. A
     * missing source is skipped, and an IOException is printed rather than thrown.
     */
    private static void copyFile(String from, String to) {
        File src = new File(from);
        File dest = new File(to);
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!src.exists()) {
                return;
            }
            // createNewFile only makes an empty file; opening the FileOutputStream next truncates
            // any existing content.
            if (!dest.exists()) {
                dest.createNewFile();
            }
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(outChannel);
            StreamUtils.closeQuietly(inChannel);
        }
    }
}
