/*
 * Owns the looper thread on which DecodeHandler decodes. The constructor assembles the reader
 * hints. run creates the handler on this thread and only then opens the latch. getHandler waits on
 * that latch, so callers on other threads receive the handler once it exists. If the waiting
 * thread is interrupted, the wait ends early and the handler may still be null.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xmpp.qrcode.QRCodeDecodeActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程
 *
 */

final class DecodeThread extends Thread {

  private final QRCodeDecodeActivity activity;
  private final Hashtable<DecodeHintType, Object> hints;
  private Handler handler;
  private final CountDownLatch handlerInitLatch;

  DecodeThread(QRCodeDecodeActivity activity,
               Vector<BarcodeFormat> decodeFormats,
               String characterSet,
               ResultPointCallback resultPointCallback) {

    this.activity = activity;
    handlerInitLatch = new CountDownLatch(1);
    // The capacity of 3 matches the most hints added below: formats, charset and callback.
    hints = new Hashtable<DecodeHintType, Object>(3);

    // Null or empty means every group: 8 one-dimensional formats plus QR and Data Matrix, 10 in
    // all. Only the local reference is replaced, so the caller's vector stays untouched.
    if (decodeFormats == null || decodeFormats.isEmpty()) {
      decodeFormats = new Vector<BarcodeFormat>();
      decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
      decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
      decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
    }

    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }

    if (resultPointCallback != null) {
      hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }
  }

  Handler getHandler() {
    try {
      handlerInitLatch.await();
    } catch (InterruptedException ie) {
      
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity, hints);
    // The count drops only after the handler field is assigned and before loop blocks, so a
    // released getHandler sees the handler.
    handlerInitLatch.countDown();
    Looper.loop();
  }

}
