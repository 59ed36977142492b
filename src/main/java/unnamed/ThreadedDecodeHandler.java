/*
 * Main-thread handler paired with a DecodeThread that its constructor starts. decodeBitmap posts a
 * bitmap to that thread. The thread's DecodeHandler replies here: a success is handed to the
 * activity, and a failure shows a toast and finishes the activity. quitSynchronously stops the
 * thread and drops any replies still waiting. CaptureResultHandler overrides the message handling
 * for the live camera loop.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.qrcode.QRCodeDecodeActivity;

import java.util.Vector;

/**
 * 多线程解码处理器
 *
 */

public class ThreadedDecodeHandler extends Handler {

  private final QRCodeDecodeActivity activity;
  private final DecodeThread decodeThread;

  public ThreadedDecodeHandler(QRCodeDecodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
    this(activity, decodeFormats, characterSet, null);
  }

  ThreadedDecodeHandler(QRCodeDecodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
    this.activity = activity;
    decodeThread = new DecodeThread(activity, decodeFormats, characterSet, resultPointCallback);
    // The thread starts here, but its handler only exists once run has executed; getHandler waits
    // for that.
    decodeThread.start();
  }

  DecodeThread getDecodeThread() {
    return decodeThread;
  }

  protected QRCodeDecodeActivity getActivity() {
    return activity;
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case R.id.decode_succeeded:
        Bundle bundle = message.getData();
        Bitmap barcode = bundle == null ? null :
            (Bitmap) bundle.getParcelable("barcode_bitmap");
        activity.handleDecode((Result) message.obj, barcode);
        break;
      case R.id.decode_failed:
        Toast.makeText(activity, "无法识别", Toast.LENGTH_LONG).show();
        activity.finish();
        break;
    }
  }

  public void decodeBitmap(Bitmap bitmap) {
    // This may block briefly until the decode thread has created its handler.
    Message msg = decodeThread.getHandler().obtainMessage(R.id.decode_bitmap);
    msg.obj = bitmap;
    msg.sendToTarget();
  }

  public void quitSynchronously() {
    Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
    quit.sendToTarget();
    try {
      // join returns once the decode looper has quit. Messages queued after quit on that thread
      // are never handled.
      decodeThread.join();
    } catch (InterruptedException e) {
      // continue
    }

    // Be absolutely sure we don't send any queued up messages
    removeMessages(R.id.decode_succeeded);
    // These are removed only after join, when the decode thread can no longer send, so no reply
    // already queued reaches the activity after quitting.
    removeMessages(R.id.decode_failed);
  }

}
