package com.sankuai.xmpp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in the app's private files, one file a name.
 */
public class ObjectStorage {

    public static boolean saveObject(Context context, Object object, String name) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            DxLog.logForObject(ObjectStorage.class, "saveObject " + name + " failed: " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The object saved under the name, or null if there is none or it can't be read.
     */
    public static Object readObject(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            DxLog.logForObject(ObjectStorage.class, "readObject " + name + " failed: " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing left to do
            }
        }
    }
}
