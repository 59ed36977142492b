/*
 * Finds an image's rotation in degrees (0, 90, 180 or 270) from its EXIF orientation, either from
 * a file path through Android's ExifInterface or by parsing raw JPEG bytes. The byte parser walks
 * JPEG marker segments until it finds the APP1 EXIF block, reads the TIFF byte order there, then
 * scans the first IFD's entries for the orientation tag. readIntValue supplies every multi-byte
 * field in the chosen byte order. Both paths return 0 when anything is missing or malformed.
 */
package com.sankuai.xmpp.utils;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

public class ExifUtils {

    /**
     * Only the three rotation constants change the result. A missing, empty or other orientation,
     * a non-numeric value or any exception while reading the file gives 0.
     */
    public static int getExifRotation(String imgPath){
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            // 读取图片中相机方向信息
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            if(!TextUtils.isEmpty(orientation)){
                switch (Integer.parseInt(orientation)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }
    
    /**
     * Returns 0 for null input, malformed segment lengths, an unknown byte order, a bad IFD
     * offset, or no orientation tag.
     */
    public static int getJpegRotation(byte[] imageData) {
        final int APP1_CHUNCK = 0XE1;
        final int TAG_ORIENTATION = 274;
        final int MAGIC_INTEL_TIFF_LE = 0X49492A00;
        final int MAGIC_MOTO_TIFF_BE = 0X4D4D002A;
        final int BASELINE_TIFF_SIZE = 8;
        final int TAG_SIZE = 12;
        int exif = 0;
        int orientation = 0;
        boolean littleEndian = false;
        if (imageData == null) {
            return orientation;
        }
        int pos = 0;
        // Each segment must start with an IMAGE_MARKER byte. A repeated IMAGE_MARKER is treated as
        // fill, so pos steps back to read the marker again. SOI and TEM carry no length, and SOS
        // or EOI ends the search.
        while (pos + 3 < imageData.length && ((IMAGE_MARKER & imageData[pos++]) == IMAGE_MARKER)) {
            int marker = IMAGE_MARKER & imageData[pos++];
            if (marker == IMAGE_MARKER) {
                pos--;
                continue;
            }
            if ((marker == SOI) || (marker == TEM)) {
                continue;
            }
            if (marker == EOI) {
                // EOI encountered -- WITHOUT a preceding SOS.
                // this is an anomalous condition.
                break;
            }
            if (marker == SOS) {
                break;
            }
            // determine the length of the chunck
            int length = readIntValue(imageData, pos, 2, littleEndian);
            // length includes itself; must be at least 2
            if (length < 2 || (pos + length) > imageData.length) {
                android.util.Log.e("ExifUtils", "Invalid length");
                return orientation;
            }
            // EXIF header in an APP1 segment
            if (marker == APP1_CHUNCK && length >= 8 &&
                    readIntValue(imageData, pos + 2, 4, littleEndian) == EXIF_MAGIC &&
                    readIntValue(imageData, pos + 6, 2, littleEndian) == 0) {
                // Skips the 2-byte length and the 6-byte header so pos points at the TIFF header;
                // exif then counts the bytes left in the segment.
                pos += 8;
                exif = length - 8;
                break;
            }
            pos += length;
        }
        if (exif > BASELINE_TIFF_SIZE) {
            // read byte order
            int magic = readIntValue(imageData, pos, 4, littleEndian);
            if (magic == MAGIC_INTEL_TIFF_LE) {
                littleEndian = true;
            } else if (magic != MAGIC_MOTO_TIFF_BE) {
                android.util.Log.e("ExifUtils", "Invalid byte order");
                return orientation;
            }
            // The IFD offset counts from the TIFF start, and 2 more skips the entry count, so pos
            // lands on the first entry and the count is read at pos - 2. The minimum of 10 is the
            // 8-byte header plus that count.
            int offset = readIntValue(imageData, pos + 4, 4, littleEndian) + 2;
            if (offset < 10 || offset > exif) {
                android.util.Log.e("ExifUtils", "Invalid offset");
                return orientation;
            }
            pos += offset;
            // number of entries in the IFD
            int length = readIntValue(imageData, pos - 2, 2, littleEndian);
            exif -= offset;
            // Each entry is TAG_SIZE bytes with its value 8 bytes in. The scan stops when the
            // entry count is used up or fewer than TAG_SIZE bytes of the segment remain.
            while (length > 0 && exif >= TAG_SIZE) {
                int tag = readIntValue(imageData, pos, 2, littleEndian);
                if (tag == TAG_ORIENTATION) {
                    // found the orientation
                    int value = readIntValue(imageData, pos + 8, 2, littleEndian);
                    // Maps the EXIF orientation codes for plain rotations to degrees; any other
                    // code is logged and gives 0.
                    switch(value)
                    {
                        case 1:
                            return 0;
                        case 6:
                            return 90;
                        case 3:
                            return 180;
                        case 8:
                            return 270;
                            default:
                            android.util.Log.i("ExifUtils", "Unsupported orientation");
                            return 0;
                    }
                }
                pos += TAG_SIZE;
                exif -= TAG_SIZE;
                length--;
            }
        }
        return orientation;
    }

    /**
     * Builds an int from length bytes, most significant first; for little-endian it starts at the
     * last byte and walks back. Bytes 01 02 give 258 big-endian and 513 little-endian. With length
     * 4 a high first byte gives a negative int.
     */
    private static int readIntValue(byte[] data, int pos, int length,
                                    boolean littleEndian) {
        int value = 0;
        if (littleEndian) {
            pos += (length - 1);
            for (; length > 0; length--, pos--) {
                value = (value << 8) | (0XFF & data[pos]);
            }
        } else {
            for (; length > 0; length--, pos++) {
                value = (value << 8) | (0XFF & data[pos]);
            }
        }
        return value;
    }


    private static final int IMAGE_MARKER = 0XFF;
    private static final int SOI = 0XD8;
    private static final int EOI = 0XD9;
    private static final int TEM = 0X01;
    private static final int SOS = 0XDA; // start of scan
    private static final int EXIF_MAGIC = 0X45786966; // EXIF in ASCII; zero terminated
}
