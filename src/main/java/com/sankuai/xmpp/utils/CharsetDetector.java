/*
 * Guesses the character set of a stream or file with the jchardet nsDetector, and returns "ascii"
 * when every byte read is ASCII. The detector's observer writes its result into the two static
 * fields, and detectCharset reads and resets them, so all calls share that state.
 */
package com.sankuai.xmpp.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetDetector {

    /**
     * Set by the observer when the detector reports a charset during DoIt or DataEnd; reset to
     * false at the end of each detection on a non-null stream.
     */
    static boolean cached = false;
    static String detectedCharset;

    /**
     * Closes the file stream itself after detection; detectCharset leaves the stream it is given
     * open.
     */
    public static String detectFileCharset(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return detectCharset(in);
        } finally {
            in.close();
        }
    }

    public static String detectCharset(InputStream in) throws IOException {
        if (in != null) {
            nsDetector detector = new nsDetector();

            detector.Init(new nsICharsetDetectionObserver() {
                @Override
                public void Notify(String charsetName) {
                    cached = true;
                    detectedCharset = charsetName;
                }
            });
            BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
            int count = 0;
            byte buff[] = new byte[1024];
            boolean isAscii = true;
            boolean done = false;
            // Chunks of up to 1024 bytes are tested for ASCII until the first non-ASCII chunk.
            // From that chunk on they go to DoIt until it returns true, after which the rest is
            // read but not analysed.
            while ((count = bufferedInputStream.read(buff, 0, buff.length)) != -1) {
                if (isAscii) {
                    isAscii = detector.isAscii(buff, count);
                }
                if (!isAscii && !done) {
                    done = detector.DoIt(buff, count, false);
                }
            }
            detector.DataEnd();

            if (isAscii) {
                cached = false;
                return "ascii";
            }

            // Without an observer notification, the first of the detector's probable charsets is
            // used.
            if (!cached) {
                detectedCharset = detector.getProbableCharsets()[0];
            }
            cached = false;
        } else {
            // A null stream yields "gb2312" without any reading.
            return "gb2312";
        }
        return detectedCharset;
    }
}
