/*
 * Helpers that create target files for new pictures and load, downsample, rotate, compress and
 * save bitmaps. The loading path runs as follows: resolveFilePath turns a file or content URI into
 * a filesystem path, copying content streams into a cache file when needed, and readImageBounds
 * reads only the image dimensions. Next, a calcSampleSize method picks a power-of-two sample size,
 * and the decode step produces RGB_565 pixels, rotated to match the EXIF orientation.
 * maxTextureSize is queried from EGL once, when the class is initialized. loadBitmapWithRetry uses
 * it to shrink oversized images and doubles the sample size after a failed or out-of-memory
 * decode.
 */
package com.sankuai.xmpp.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import unnamed.StoragePaths;
import unnamed.StreamUtils;

public class ImageUtils {

    /**
     * Shared by both file-name builders, so two calls within the same second produce the same file
     * name.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyyMMdd_HHmmss");

    /**
     * Set when the class is first initialized; the value is never below 2048.
     */
    public static final float maxTextureSize = queryMaxTextureSize();

    /**
     * @return uri of new picture, null if failed
     */
    public static Uri newPictureUri() {
        File file = newPictureFile();
        return null == file ? null : Uri.fromFile(file);
    }

    public static Uri newMediaUri(boolean isGif) {
        File file = newMediaFile(isGif);
        return null == file ? null : Uri.fromFile(file);
    }

    @TargetApi(8)
    public static File newMediaFile(boolean isGif) {
        File file = null;
        if (FileUtils.isSdCardMounted()) {
            File picDir = new File(StoragePaths.getDir("collects"));

            if (picDir.exists() || picDir.mkdirs()) {
                String timeStamp = timestampFormat.format(new Date());
                if (isGif) {
                    file = new File(picDir.getPath() + File.separator
                                    + "GIF_" + timeStamp + ".gif");
                } else {
                    file = new File(picDir.getPath() + File.separator
                                    + "IMG_" + timeStamp + ".jpg");
                }
            }
        }

        return file;
    }

    @TargetApi(8)
    public static File newPictureFile() {
        File file = null;
        if (FileUtils.isSdCardMounted()) {
            File picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "DaXiang");
            if (picDir.exists() || picDir.mkdirs()) {
                String timeStamp = timestampFormat.format(new Date());
                file = new File(picDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            }
        }
        return file;
    }

    /**
     * 从本地目录读取图片,限定在view界限以内
     */
    public static final Bitmap loadSampledBitmap(Context context, Uri imgUri, int reqWidth, int reqHeight) {
        // Bounds come through the content resolver, while the pixel decode reads the resolved file
        // path. Ceil sampling makes the result fit inside reqWidth by reqHeight.
        BitmapFactory.Options options = readImageBounds(context, imgUri);
        return loadBitmapFromUri(context, imgUri, options, calcSampleSizeCeil(options.outWidth, options.outHeight,
                reqWidth, reqHeight));
    }

    public static final Bitmap loadBitmapWithinBounds(Context context, Uri imgUri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = readImageBounds(context, imgUri);
        // Floor sampling uses the smaller ratio, so both decoded sides stay at least as large as
        // requested. For example, 4000x3000 with a 1000x1000 request gives sample 2 and a
        // 2000x1500 bitmap.
        return loadBitmapFromUri(context, imgUri, options, calcSampleSizeFloor(options.outWidth, options.outHeight,
                reqWidth, reqHeight));
    }

    /**
     * Returns null when the path doesn't exist, the file can't be opened or decoding runs out of
     * memory. With null options, inSampleSize is not applied.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri imgUri, BitmapFactory.Options options, int inSampleSize) {
        Bitmap bitmap = null;
        String imgPath = resolveFilePath(context, imgUri);

        if (!FileUtils.fileExists(imgPath))
            return bitmap;

        InputStream inputStream = null;
        try {
            if (options != null) {
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // RGB_565 uses 2 bytes per pixel instead of 4, with no alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            inputStream = new FileInputStream(imgPath);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            int rotation = ExifUtils.getExifRotation(imgPath);
            if (null != bitmap && rotation != 0) {
                // Rotate by the image's orientation.
                Matrix m = new Matrix();
                m.postRotate(rotation);
                // For a 90 or 270 degree rotation, the new bitmap has width and height swapped.
                // The source is recycled because only the rotated copy is returned.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                bitmap.recycle();
                return rotatedBitmap;
            }
            return bitmap;
        } catch (FileNotFoundException fileEx) {
            fileEx.printStackTrace();
        } catch (OutOfMemoryError oomE) {
            oomE.printStackTrace();
        } finally {
            // Runs on the early return as well, so the stream is closed on every path.
            StreamUtils.closeQuietly(inputStream);
        }
        return null;
    }


    public static final Bitmap decodeByteArraySampled(byte[] imgData, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = readByteArrayBounds(imgData);
        return decodeBytesWithOptions(imgData, options, calcSampleSizeCeil(options.outWidth, options.outHeight,
                reqWidth, reqHeight));
    }

    /**
     * Null or empty data returns null; only OutOfMemoryError is caught. The rotation comes from
     * the JPEG bytes themselves rather than from a file.
     */
    private static final Bitmap decodeBytesWithOptions(byte[] imgData, BitmapFactory.Options options, int inSampleSize) {
        if (null == imgData || imgData.length <= 0)
            return null;
        try {
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
            int rotation = ExifUtils.getJpegRotation(imgData);
            if (null != bitmap && rotation != 0) {
                // Rotate by the image's orientation.
                Matrix m = new Matrix();
                m.postRotate(rotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                bitmap.recycle();
                return rotatedBitmap;
            }
            return bitmap;
        } catch (OutOfMemoryError oomE) {
            oomE.printStackTrace();
        }
        return null;
    }

    public static final BitmapFactory.Options readImageBounds(Context context, Uri imgUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only outWidth and outHeight, with no pixel memory. If the stream can't be
        // opened, the options come back without a decode.
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(imgUri);
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException fileEx) {
            fileEx.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
        return options;
    }

    public static final BitmapFactory.Options readByteArrayBounds(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options;
    }

    /**
     * Doubles from 1 until it reaches the larger of the two size ratios. Example: 4000x3000 into
     * 1000x1000 gives ratios 4 and 3, so the sample is 4 and the result is 1000x750.
     */
    public static final int calcSampleSizeCeil(int width, int height, int reqWidth, int reqHeight) {
        float inSampleSize = 1f;

        double widthFactor = (double) width / reqWidth;
        double heightFactor = (double) height / reqHeight;
        double downFactor = Math.max(widthFactor, heightFactor);

        while (inSampleSize < downFactor) {
            inSampleSize *= 2;
        }
        return (int) inSampleSize;
    }

    /**
     * Doubles while twice the current value still fits under the smaller ratio, and never returns
     * less than 1. Example: ratios 4 and 3 give sample 2.
     */
    public static final int calcSampleSizeFloor(int width, int height, int reqWidth, int reqHeight) {
        float inSampleSize = 1f;

        double widthFactor = (double) width / reqWidth;
        double heightFactor = (double) height / reqHeight;
        double downFactor = Math.min(widthFactor, heightFactor);
        while (inSampleSize * 2 <= downFactor) {
            inSampleSize *= 2;
        }
        return (int) inSampleSize;
    }

    /**
     * 压缩图片，按质量
     */
    public static byte[] compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Images with alpha are written as PNG, which is lossless and ignores quality; the others
        // become JPEG.
        if (bitmap.hasAlpha()) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        byte[] outputBytes = bos.toByteArray();
        StreamUtils.closeQuietly(bos);
        return outputBytes;
    }

    /**
     * A file uri yields its scheme-specific part. A content uri yields the MediaStore DATA column.
     * If that is empty and storage is mounted, the stream is copied to a cache file named from the
     * uri and that path is returned; when neither gives a path, getPath() is returned. Other
     * schemes return getPath() unchanged.
     */
    public static String resolveFilePath(Context context, Uri imgUri) {
        String imgPath = imgUri.getPath();
        String imgScheme = imgUri.getScheme();
        if ("file".equals(imgScheme)) {
            imgPath = imgUri.getSchemeSpecificPart();
        } else if ("content".equals(imgScheme)) {
            imgPath = null;
            final String[] filePahtColumn = {MediaStore.Images.Media.DATA};
            // Asks the content provider for the DATA column, which holds a file path when the
            // provider supplies one.
            Cursor cursor = context.getContentResolver().query(imgUri, filePahtColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imgPath = cursor.getString(0);
                }
                cursor.close();
            }
            if (TextUtils.isEmpty(imgPath) && FileUtils.isSdCardMounted()) {
                FileOutputStream fos = null;
                InputStream fis = null;
                try {
                    fis = context.getContentResolver().openInputStream(imgUri);
                    // The cache name is derived from the full URI string, so a later call for the
                    // same URI finds the existing copy and skips the copy step.
                    File cacheFile = new File(StoragePaths.getCacheDir("images"), CacheNames.fileNameFor(imgUri.toString()));
                    imgPath = cacheFile.getAbsolutePath();
                    if (!cacheFile.exists()) {
                        if (!cacheFile.getParentFile().exists()) {
                            FileUtils.createParentDirs(cacheFile.getPath());
                        }
                        cacheFile.createNewFile();
                        fos = new FileOutputStream(cacheFile);
                        StreamUtils.copy(fis, fos);
                    }
                } catch (FileNotFoundException fileEx) {
                    fileEx.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } finally {
                    if (null != fis) {
                        StreamUtils.closeQuietly(fis);
                    }
                    if (null != fos) {
                        StreamUtils.closeQuietly(fos);
                    }

                }
            }
            // Reached when neither the query nor the copy produced a path, for example when the
            // stream could not be opened.
            if (null == imgPath) {
                imgPath = imgUri.getPath();
            }
        }
        return imgPath;
    }

    /**
     * 图片适应view界限缩放比例
     */
    public static float calcFitScale(View imgView, Bitmap bitmap) {
        float scale = 1f;
        if (imgView != null && bitmap != null) {
            float vw = imgView.getWidth();
            float vh = imgView.getHeight();
            float iw = bitmap.getWidth();
            float ih = bitmap.getHeight();
            float tempscaleWidth = vw != 0 ? (iw / vw) : 1f;
            float tempscaleHeight = vh != 0 ? (ih / vh) : 1f;
            scale = Math.max(tempscaleWidth, tempscaleHeight);
            if (iw < vw) {
                scale /= tempscaleWidth;
            }
        }
        return scale;
    }

    private static int queryMaxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] vers = new int[2];
        egl.eglInitialize(dpy, vers);

        int[] numConfig = new int[1];
        // The first call only fetches the config count, which sizes the array filled by the second
        // call.
        egl.eglGetConfigs(dpy, null, 0, numConfig);
        EGLConfig[] allconfigs = new EGLConfig[numConfig[0]];
        egl.eglGetConfigs(dpy, allconfigs, numConfig[0], numConfig);

        int maxsize = 0;
        int[] results = new int[1];
        for (int i = 0; i < numConfig[0]; i++) {
            // Keeps the largest pbuffer width across all configs as the texture size limit.
            egl.eglGetConfigAttrib(dpy, allconfigs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, results);
            if (maxsize < results[0]) {
                maxsize = results[0];
            }
        }
        egl.eglTerminate(dpy);

        return Math.max(maxsize, 2048);
    }

    /**
     * Retries with a doubled sample size after a null result or an out-of-memory error, stopping
     * once the size reaches maxSampleSize. Example: starting at 1 with a maximum of 8, it tries 1,
     * 2, 4 and 8. A start at or above the maximum gets a single try.
     */
    public static final Bitmap loadBitmapWithRetry(Context context, Uri imgUri, int inSampleSize, int maxSampleSize) {
        Bitmap bitmap = null;
        String imgPath = resolveFilePath(context, imgUri);
        if (!FileUtils.fileExists(imgPath))
            return bitmap;
        InputStream inputStream = null;

        BitmapFactory.Options options = readImageBounds(context, imgUri);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        while (true) {
            try {
                boolean needResize = false;
                options.inSampleSize = inSampleSize;
                BitmapFactory.Options bounds = readImageBounds(context, imgUri);
                int destWidth = bounds.outWidth;
                int destHeight = bounds.outHeight;
                // Marks the bitmap for scaling when either original side exceeds maxTextureSize.
                if (bounds.outHeight > maxTextureSize || bounds.outWidth > maxTextureSize) {
                    float scale = maxTextureSize * 1f / Math.max(bounds.outHeight, bounds.outWidth);
                    destWidth = (int) (bounds.outWidth * scale);
                    destHeight = (int) (bounds.outHeight * scale);
                    needResize = true;
                }
                inputStream = new FileInputStream(imgPath);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                int rotation = ExifUtils.getExifRotation(imgPath);
                Matrix m = null;
                if (null != bitmap && rotation != 0) {
                    // Rotate by the image's orientation.
                    m = new Matrix();
                    m.postRotate(rotation);
                    needResize = true;
                }
                if (needResize && null != bitmap) {
                    if (null == m) {
                        m = new Matrix();
                    }
                    // Scales by the decoded size, never enlarging. Example: a limit of 4096 with a
                    // 6000x3000 bitmap gives a factor of about 0.683, or roughly 4096x2048. The
                    // scale is applied after any rotation already in the matrix.
                    float fit = Math.min(1f, maxTextureSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    m.postScale(fit, fit);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
                    // createBitmap can return the source itself for an identity transform, so that
                    // instance must not be recycled.
                    if (rotatedBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = rotatedBitmap;
                }
            } catch (FileNotFoundException fileEx) {
                fileEx.printStackTrace();
            } catch (OutOfMemoryError oomE) {
                oomE.printStackTrace();
                // Clearing the bitmap sends the loop to the next, coarser sample size.
                bitmap = null;
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
            if (null != bitmap || inSampleSize >= maxSampleSize) {
                break;
            } else {
                inSampleSize *= 2;
            }
        }
        return bitmap;
    }

    /**
     * 保存bitmap到文件
     *
     * @param destPath 若为空存储在默认路径下
     * @return the saved file, null if failed
     */
    public static File saveBitmapToFile(Bitmap bitmap, String destPath) {
        File imgFile = null;
        if (null == destPath) {
            imgFile = newPictureFile();
            if (null == imgFile) {
                return null;
            }
        } else {
            imgFile = new File(destPath);
            imgFile.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            return imgFile;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(out);
        }
        return null;
    }
}
