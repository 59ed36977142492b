/*
 * Static image helpers for naming files, reading w and h query parameters from URLs, mapping
 * between numeric format codes, MIME types and extensions, writing thumbnails, and decoding
 * downscaled bitmaps. Decoding runs in two passes: readImageBounds reads only the dimensions,
 * calculateInSampleSize turns them into a power-of-two step, and decodeBitmapFromPath decodes the
 * pixels with that step. Decode failures are caught and surface as a null bitmap.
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

public class ImageUtils {

	public static String buildImageFileName(String fileName) {
		// Prefixes the current time in milliseconds, so "a.png" becomes "IMG_<millis>_a.png".
		return "IMG_" + System.currentTimeMillis() + "_" + fileName;
	}

	public static int getWidthParam(String url) {
		int w = 0;
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String wStr = uri.getQueryParameter("w");
			// A missing url or parameter leaves 0; a non-numeric value makes Integer.valueOf throw
			// NumberFormatException.
			if (!TextUtils.isEmpty(wStr))
				w = Integer.valueOf(wStr);
		}
		return w;
	}

	public static int getHeightParam(String url) {
		int h = 0;
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String hStr = uri.getQueryParameter("h");
			if (!TextUtils.isEmpty(hStr))
				h = Integer.valueOf(hStr);
		}
		return h;
	}

	// format codes: 1 = png, 2 = jpg, 3 = bmp, 4 = gif
	public static String formatToExtension(int format_) {
		String ext;
		// Code 2 and any unknown code both yield "jpg".
		switch (format_) {
		case 1:
			ext = "png";
			break;
		case 3:
			ext = "bmp";
			break;
		case 4:
			ext = "gif";
			break;
		default:
			ext = "jpg";
			break;
		}
		return ext;
	}

	public static int mimeTypeToFormat(String type) {
		// Starts at 2 (jpg), so null, empty or unrecognised types map to jpg; lowercasing makes
		// "IMAGE/PNG" give 1.
		int format = 2;
		if (!TextUtils.isEmpty(type)) {
			type = type.toLowerCase();
			if (TextUtils.equals(type, "image/png"))
				format = 1;
			else if (TextUtils.equals(type, "image/bmp"))
				format = 3;
			else if (TextUtils.equals(type, "image/gif"))
				format = 4;
		}
		return format;
	}

	public static boolean isSupportedImageExtension(String ext) {
		boolean result = false;
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			// Both "jpg" and "jpeg" pass, matched case-insensitively.
			result = (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp") || ext.equals("gif") || ext
					.equals("png"));
		}
		return result;
	}

	public static void saveThumbnail(Bitmap bitmap, String path, int tbWidth, int tbHeight) {
		try {
			int width = tbWidth;
			int height = tbHeight;
			// Fits the longer side and scales the other by integer division: an 800x600 bitmap
			// with a 200x200 box gives 200x150. A square bitmap keeps tbWidth x tbHeight.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				width = tbWidth;
				height = bitmap.getHeight() * width / bitmap.getWidth();
			} else if (bitmap.getWidth() < bitmap.getHeight()) {
				height = tbHeight;
				width = bitmap.getWidth() * height / bitmap.getHeight();
			}
			// extractThumbnail scales and centre-crops to exactly width x height.
			Bitmap resizeBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
			FileOutputStream outstream = new FileOutputStream(path);
			// PNG is chosen when the bitmap has alpha so transparency is kept; otherwise JPEG.
			if (resizeBitmap.hasAlpha())
				resizeBitmap.compress(Bitmap.CompressFormat.PNG, 70, outstream);
			else
				resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outstream);
			outstream.flush();
			outstream.close();
			if (!resizeBitmap.isRecycled())
				resizeBitmap.recycle();

			ImLog.debug("ImageMsgHandler.createThumbnail, path = " + path);
		} catch (Exception e) {
			// Any failure is only logged; the caller gets no signal that no file was written.
			ImLog.error("ImageMsgHandler.createThumbnail, exception = " + e.toString());
		}
	}

	public static Bitmap decodeSampledBitmap(int reqWidth, int reqHeight, String path) {
		Bitmap ret = null;
		BitmapFactory.Options options = readImageBounds(path);
		// readImageBounds returns null when the file does not exist.
		if (options == null)
			return ret;
		int smp = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		ret = decodeBitmapFromPath(path, options, smp);
		return ret;
	}

	private static Bitmap decodeBitmapFromPath(String path, BitmapFactory.Options options, int inSampleSize) {
		Bitmap bitmap = null;
		if (FileUtils.exists(path)) {
			FileInputStream fis = null;
			try {
				options.inSampleSize = inSampleSize;
				// The options come from the bounds pass, so inJustDecodeBounds must be reset or no
				// pixels are decoded.
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inTempStorage = new byte[16 * 1024];
				// RGB_565 uses two bytes per pixel and has no alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				fis = new FileInputStream(path);
				bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
			} catch (Exception e) {
				ImLog.error("ImageUtils.getBitmapByUri,Exception____" + e.getMessage());
			} catch (OutOfMemoryError e) {
				ImLog.error("ImageUtils.getBitmapByUri,OutOfMemoryError___" + e.getMessage());
			} finally {
				if (fis != null) {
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

	public static BitmapFactory.Options readImageBounds(String path) {
		BitmapFactory.Options options = null;
		// Returns null for a missing file; otherwise only the out-size fields are meant to be
		// filled.
		if (FileUtils.exists(path)) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
		return options;
	}

	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		double sampleSizeW = (double) width / (double) reqWidth;
		double sampleSizeH = (double) height / (double) reqHeight;
		double sample = Math.min(sampleSizeW, sampleSizeH);
		if (Math.abs(sampleSizeH - sampleSizeW) > 10)
			return inSampleSize;
		// Doubles while the next power of two stays within the smaller ratio: 4000x3000 to
		// 1000x1000 gives ratios 4 and 3, so the result is 2. When the ratios differ by more than
		// 10, as with 12000x500 to 500x500 (24 against 1), the method returns 1.
		while (inSampleSize << 1 <= sample) {
			inSampleSize <<= 1;
		}
		return inSampleSize;
	}

}
