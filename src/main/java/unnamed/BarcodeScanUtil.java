package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.FormatException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Patterns;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

public class BarcodeScanUtil {

  /**
   * This returns 0 for a web URL whose path contains qrCodeGroup/joinGroup, 1 for any other web
   * URL, and 2 for text that is not a web URL.
   */
  public static int classifyUrl(String someURL) {
    Matcher urlMatcher = Patterns.WEB_URL.matcher(someURL);
    boolean isUrl = urlMatcher.matches();

    if (isUrl) {
      Uri uri = Uri.parse(someURL);
      if (uri.getPath().contains("qrCodeGroup/joinGroup")) {
        return 0;
      } else {
        return 1;
      }
    } else {
      return 2;
    }
  }

  /**
   * This returns false when path is null or the file cannot be decoded into a bitmap.
   */
  public static boolean scanImageFile(String path){
    if(path != null){
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      if(bitmap != null){
        return scanBitmap(bitmap);
      }
    }
    return false;
  }


  public static boolean scanBitmap(Bitmap scanBitmap) {
    boolean picScanResult = false;
    
    try {
      boolean needRecycle = false;
      // Bitmaps that are not larger than 200 in both sides are scaled to half size
      if (scanBitmap.getWidth() <= 200 || scanBitmap.getHeight() <= 200) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        scanBitmap = Bitmap.createBitmap(scanBitmap, 0, 0,
                scanBitmap.getWidth(), scanBitmap.getHeight(), matrix, true);
        // Only this scaled copy is recycled, never the caller's bitmap.
        needRecycle = true;
      }

      if (scanBitmap != null && !scanBitmap.isRecycled()) {
        int width = scanBitmap.getWidth();
        int height = scanBitmap.getHeight();

        int[] src = new int[width * height];
        scanBitmap.getPixels(src, 0, width, 0, 0, width, height);
        if (needRecycle) {
          scanBitmap.recycle();
        }
        // The pixels were copied out beforehand, so decoding does not need the bitmap.
        picScanResult = decodePixels(src, width, height);
      }
    } catch (OutOfMemoryError e) {
    }

    // The result stays false when decoding finds nothing or when copying the pixels runs out of
    // memory.
    return picScanResult;
  }


  private static boolean decodePixels(int data[], int width, int height) {
    boolean picResult = false;
    RGBLuminanceSource source = new RGBLuminanceSource(width, height, data);
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));


    Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
    // Only QR codes are searched, using TRY_HARDER.
    decodeFormats.addAll(ScanFormats.QR_CODE_FORMATS);

    Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType,Object>();
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    hints.put(DecodeHintType.TRY_HARDER, true);

    try {
      picResult = decodeWithReader(bitmap, hints);

    } catch (NotFoundException e) {
      // An NotFoundException or FormatException is printed and the result is false.
      e.printStackTrace();
    } catch (FormatException e) {
      e.printStackTrace();
    }
    if (!picResult) {
      picResult = decodePure(bitmap) != null;
    }

    return picResult;

  }

  /**
   * Reads a picture that holds just the code, placed by its corners: the detector misses a code
   * whose data holds a false finder pattern (1:1:3:1:1 across and down), which it takes for one of
   * the three and stops. Null when no code is read so.
   */
  static Result decodePure(BinaryBitmap bitmap) {
    Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
    hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
    try {
      return new QRCodeReader().decode(bitmap, hints);
    } catch (ReaderException e) {
      return null;
    }
  }

  private static boolean decodeWithReader(BinaryBitmap bitmap, Map<DecodeHintType, ?> hints) throws FormatException, NotFoundException {
    // The decoded content is discarded. Only whether d.detect(hints) returned non-null matters.
    Detector d = new Detector(bitmap.getBlackMatrix());
    return d.detect(hints) != null;

  }
}
