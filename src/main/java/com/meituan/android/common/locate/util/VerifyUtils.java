package com.meituan.android.common.locate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Signing certificates of the app and of a downloaded jar, compared before the jar is loaded.
 */
public class VerifyUtils {

    public static byte[] getSelfCert(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        if (info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        Signature signature = info.signatures[0];
        return signature.toByteArray();
    }

    /**
     * The encoded certificate that signs the jar's entries; null when an entry is unsigned.
     */
    public static byte[] getApkSignInfo(String path) throws Exception {
        JarFile jar = new JarFile(path);
        try {
            byte[] buffer = new byte[8192];
            Certificate[] certs = null;
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // certificates are known only after the entry was read through
                InputStream in = jar.getInputStream(entry);
                while (in.read(buffer) != -1) {
                }
                in.close();
                Certificate[] entryCerts = entry.getCertificates();
                if (entryCerts == null || entryCerts.length == 0) {
                    return null;
                }
                if (certs == null) {
                    certs = entryCerts;
                } else if (!certs[0].equals(entryCerts[0])) {
                    return null;
                }
            }
            return certs == null ? null : certs[0].getEncoded();
        } finally {
            jar.close();
        }
    }
}
