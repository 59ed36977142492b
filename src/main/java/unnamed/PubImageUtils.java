/*
 * Static image helpers: building file names, reading width and height query values from a URL,
 * mapping MIME types and type codes to extensions, saving an aspect-preserving thumbnail, and
 * loading a down-sampled bitmap. loadSampledBitmap chains readImageBounds, calculateInSampleSize
 * and decodeSampled, passing one Options object through all three. The bounds pass fills its
 * outWidth and outHeight, which feed the sample size, and decodeSampled then reuses that object
 * for the full decode. Failures are logged or printed rather than thrown, and the loaders return
 * null instead.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的工具类
 * 
 */
public class PubImageUtils {
	/**
	 * 生成图片的文件名
	 */
	public static String buildImageName(String originFilename) {
		// Prefixes the original name with the current time in milliseconds, e.g. "a.png" at 1234
		// becomes "IMG_1234_a.png".
		return "IMG_"+System.currentTimeMillis()+"_"+originFilename;
	}
	
	/**
	 * 从URL中，解析出设置的宽度值
	 */
	public static int parseWidth(String downloadUrl) {
		// Stays 0 when the URL is empty or has no non-empty "w" parameter; a non-numeric value
		// makes Integer.valueOf throw NumberFormatException, which is not caught here.
		int width = 0;
		//--解析一下图片的宽度
		if (!TextUtils.isEmpty(downloadUrl)) {
			Uri uri = Uri.parse(downloadUrl);
			String value = uri.getQueryParameter("w");
			if (!TextUtils.isEmpty(value)) {
				width = Integer.valueOf(value);
			}
		}
		
		return width;
	}
	
	
	/**
     * 从URL中，解析出设置的高度值
     */
	public static int parseHeight(String downloadUrl) {
		// Same rules as parseWidth, reading the "h" parameter instead.
		int height = 0;
		//-- 解析一下图片的高度
		String value;
		if (!TextUtils.isEmpty(downloadUrl)) {
			Uri uri = Uri.parse(downloadUrl);
			value = uri.getQueryParameter("h");
			if (!TextUtils.isEmpty(value)) {
				height = Integer.valueOf(value);
			}
		}
		
		return height;
	}
	
	
	public static String getImageExtension(int imgType) {
		// Codes outside the four constants fall back to "jpg", matching the JPG default of
		// getImageTypeFromMime.
		switch (imgType) {
		case IMAGE_PNG:
			return "png"; 
		case IMAGE_JPG:
			return "jpg";
		case IMAGE_BMP:
			return "bmp";
		case IMAGE_GIF:
			return "gif";
		default:
			return "jpg";
		}
	}
	
	
	public final static int IMAGE_JPG	= 0x02;
	public final static int IMAGE_PNG	= 0x01;
	public final static int IMAGE_BMP	= 0x03;
	public final static int IMAGE_GIF	= 0x04;
	
	public static int getImageTypeFromMime(String mimeType) {
		// JPG is the result for null, empty or unrecognised MIME types, including "image/jpeg";
		// the lowercase compare makes "IMAGE/PNG" map to PNG.
		int imgType = IMAGE_JPG;		
		if (!TextUtils.isEmpty(mimeType)) {
			String mime = mimeType.toLowerCase();
			if (TextUtils.equals(mime, "image/png")) {
				imgType = IMAGE_PNG;
			} else if (TextUtils.equals(mime, "image/bmp")) {
				imgType = IMAGE_BMP;
			} else if (TextUtils.equals(mime, "image/gif")) {
				imgType = IMAGE_GIF;
			}
		}
		return imgType;
	}
	
	public static boolean isImageExtension(String ext) {
		boolean isImage = false;
		if (!TextUtils.isEmpty(ext)) {
			String extension = ext.toLowerCase();
			// Case-insensitive, so "JPG" and "jpeg" both count as images.
			if (extension.equals("jpg") || extension.equals("jpeg")
					|| extension.equals("bmp") || extension.equals("gif")
					|| extension.equals("png")) {
				isImage = true;
			}
		}
		return isImage;
	}
	
	/**
	 * 按比例生成缩略图并保存到文件
	 */
	public static void saveThumbnail(Bitmap bitmap, String path, int thumbWidth, int thumbHeight) {
		try {
				int wwww = thumbWidth;
				int hhhh = thumbHeight;
				// Recomputes the shorter side to keep the bitmap's aspect ratio, with integer
				// division; e.g. a 400x200 bitmap with a 100x100 target gives 100x50. A square
				// bitmap keeps the requested size.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					hhhh = bitmap.getHeight() * wwww / bitmap.getWidth();
				} else if (bitmap.getWidth() < bitmap.getHeight()) {
					wwww = bitmap.getWidth() * hhhh / bitmap.getHeight();
				}
				
				// extractThumbnail scales and centre-crops to exactly wwww x hhhh; because the
				// aspect was matched above, little or nothing is cropped.
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, wwww, hhhh);
				
				FileOutputStream fos = new FileOutputStream(path);

				// 是否包含透明层
				if (thumbnail.hasAlpha()) {
					thumbnail.compress(Bitmap.CompressFormat.PNG, 70, fos);
				} else {
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				}
				fos.flush();
				fos.close();
				
				// Only the thumbnail is recycled; the input bitmap stays owned by the caller.
				if (!thumbnail.isRecycled()) {
					thumbnail.recycle();
				}
		} catch (Exception ex) {
			// Every exception, including failure to open the path, is swallowed, so callers get no
			// signal that nothing was written.
			PubLog.debug("ImageMsgHandler.createThumbnail, exception = " + ex.toString());
		}
	}



	/**
	 * 读取图片的宽度和高度
	 */
	public static BitmapFactory.Options readImageBounds(String imgPath) {
		// Stays null when the file is missing; otherwise outWidth and outHeight hold the image
		// size.
		BitmapFactory.Options bitmapOptions = null;
		
		if (FileUtils.exists(imgPath)) {
			Bitmap ms_Bitmap = null;
			bitmapOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decoding reads only the header, filling the out fields
			// without allocating pixels.
			bitmapOptions.inJustDecodeBounds = true;
			try {
				ms_Bitmap = BitmapFactory.decodeFile(imgPath, bitmapOptions);
				if (null != ms_Bitmap) {
					ms_Bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != ms_Bitmap) {
					ms_Bitmap.recycle();
				}
			}
		}
		return bitmapOptions;
	}
	
	/**
	 * Returns the largest power of two not above the smaller of the width and height ratios. E.g.
	 * source 4000x3000, target 1000x1000: ratios 4.0 and 3.0, min 3, so the result is 2. A zero
	 * target dimension gives an infinite or NaN ratio and ends at 1.
	 */
	public static int calculateInSampleSize(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight) {
		final double srcRatio = srcWidth / (double) dstWidth;
		final double destRatio = srcHeight / (double) dstHeight;

		int inSampleSize = 1;

		final double ratio = Math.min(srcRatio, destRatio);
		// e.g. source 20000x1000 to 1000x1000 gives ratios 20 and 1, a difference of 19, so the
		// full-resolution decode is kept.
		if (Math.abs(destRatio - srcRatio) > 10) {
			// 宽高比例相差过大时，不做采样
			return inSampleSize;
		}

		// Doubles while the next step still fits within the ratio; any ratio below 2 leaves 1.
		while ((inSampleSize << 1) <= ratio) {
			inSampleSize <<= 1;
		}

		return inSampleSize;
	}
	
	/**
	 * Turns the options from the bounds pass into a full decode; the returned bitmap is null if
	 * the file is missing or decoding fails.
	 */
	private static Bitmap decodeSampled(String imgPath,
			BitmapFactory.Options options, final int sampleSize) {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		if (FileUtils.exists(imgPath)) {
			try {
				options.inSampleSize = sampleSize;
				// Must be cleared, or the decode would again return only the size and no bitmap.
				options.inJustDecodeBounds = false; // 默认为true，只是读尺寸
				options.inPurgeable = true; // 使位图能够被回收
				options.inInputShareable = true;
				// 16 KB scratch buffer used by the decoder.
				options.inTempStorage = new byte[16 * 1024];
				// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				fis = new FileInputStream(imgPath);
				bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
			} catch (Exception e) {
				PubLog.debug("ImageUtils.getBitmapByUri,Exception____"
						+ e.getMessage());
			} catch (OutOfMemoryError error) {
				PubLog.debug("ImageUtils.getBitmapByUri,OutOfMemoryError___"
						+ error.getMessage());
			} finally {
				// The stream is closed on every path, whether or not decoding succeeded.
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * 通过文件路径加载图片
	 */
	public static Bitmap loadSampledBitmap(final int desiredWidth, final int desiredHeight, final String imgPath) {
		// Returns null without decoding when the file does not exist.
		BitmapFactory.Options bitmapOptions = readImageBounds(imgPath);
		if (null == bitmapOptions) {
			return null;
		}

		final int sampleSize = calculateInSampleSize(
				bitmapOptions.outWidth, bitmapOptions.outHeight, desiredWidth, desiredHeight);
		
		return decodeSampled(imgPath, bitmapOptions, sampleSize);
	}	
}
