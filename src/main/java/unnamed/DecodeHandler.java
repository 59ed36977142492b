/*
 * Runs on the decode thread's looper and decodes camera preview frames and whole bitmaps. It uses
 * one MultiFormatReader configured once with DecodeThread's hints. Each request gets exactly one
 * decode_succeeded or decode_failed reply, sent to the activity's decoder handler. A quit message
 * stops the looper, which ends DecodeThread.run.
 */
package unnamed;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.qrcode.QRCodeDecodeActivity;

import java.util.Hashtable;

/**
 * 解码线程处理器
 *
 */

final class DecodeHandler extends Handler {

  private static final String TAG = DecodeHandler.class.getSimpleName();

  private final QRCodeDecodeActivity activity;
  private final MultiFormatReader multiFormatReader;

  DecodeHandler(QRCodeDecodeActivity activity, Hashtable<DecodeHintType, Object> hints) {
    multiFormatReader = new MultiFormatReader();
    // The hints are set once, so every decodeWithState call reuses them without reparsing.
    multiFormatReader.setHints(hints);
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case R.id.decode:
        decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        break;
      case R.id.decode_bitmap:
        decodeBitmap((Bitmap) message.obj);
        break;
      case R.id.quit:
        // Handler messages run on the looper's own thread, so myLooper here is the decode thread's
        // looper.
        Looper.myLooper().quit();
        break;
    }
  }

  private void decodeFrame(byte[] frame, int width, int height) {
    
    // Rotate the frame by 90 degrees
    byte[] rotated = new byte[frame.length];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // The pixel at (x, y) lands in row x, column height-1-y, which is a clockwise turn. For
        // width 4 and height 3, (0,0) goes to index 0*3+3-0-1=2 and (3,2) goes to 3*3+3-2-1=9. The
        // result is height pixels wide and width pixels tall.
        rotated[x * height + height - y - 1] = frame[x + y * width];
      }
    }

    long start = System.currentTimeMillis();
    Result rawResult = null;
    // The width and height are swapped to match the rotated layout built above.
    PlanarLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

    try {
      rawResult = multiFormatReader.decodeWithState(bitmap);
    } catch (ReaderException re) {
      
    } finally {
      // The reader is reset in finally, so state from this frame never carries into the next one,
      // whether or not it decoded.
      multiFormatReader.reset();
    }

    // rawResult stays null when the reader throws ReaderException. Each frame sends exactly one
    // decode_succeeded or decode_failed to activity.getDecoder().
    if (rawResult != null) {
      long end = System.currentTimeMillis();
      Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
      Message message = Message.obtain(activity.getDecoder(), R.id.decode_succeeded, rawResult);
      Bundle bundle = new Bundle();
      // The reply image is the source's crop window rendered as grey, not the whole rotated frame.
      bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
      message.setData(bundle);
      message.sendToTarget();
    } else {
      Message message = Message.obtain(activity.getDecoder(), R.id.decode_failed);
      message.sendToTarget();
    }
  }

  private void decodeBitmap(Bitmap img) {

    
    // The pixels are copied out as ARGB ints because RGBLuminanceSource takes an int array, not a
    // Bitmap.
    int[] pixels = new int[img.getWidth() * img.getHeight()];

    img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    RGBLuminanceSource source = new RGBLuminanceSource(img.getWidth(), img.getHeight(),
                              pixels);
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
    Result rawResult = null;
    try {
      rawResult = multiFormatReader.decodeWithState(bitmap);
    } catch (ReaderException re) {
      // continue
    } finally {
      multiFormatReader.reset();
    }
    if (rawResult == null) {
      // a picture's code that the reader's detector misses (a false finder pattern in its data)
      rawResult = BarcodeScanUtil.decodePure(bitmap);
    }

    if (rawResult != null) {
      Message message = Message.obtain(activity.getDecoder(), R.id.decode_succeeded, rawResult);
      Bundle bundle = new Bundle();
      // The caller's bitmap is passed back unchanged; no crop is rendered for this path.
      bundle.putParcelable("barcode_bitmap", img);
      message.setData(bundle);
      message.sendToTarget();
    } else {
      Message message = Message.obtain(activity.getDecoder(), R.id.decode_failed);
      message.sendToTarget();
    }
  }

}
