/*
 * Runs the live camera scan loop on the main thread. It builds on ThreadedDecodeHandler, which
 * starts the decode thread, and tracks a DecodeState so that frame and autofocus requests are only
 * re-issued while scanning. A decoded result and its cropped image go to the activity. A failed
 * frame immediately asks the camera for another frame, addressed to the decode thread's handler.
 * quitSynchronously marks DONE before stopping the preview, so later messages start nothing new.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.qrcode.QRCodeCaptureActivity;
import com.sankuai.xmpp.qrcode.view.ViewfinderCallbackAdapter;

import java.util.Vector;

/**
 * 捕获结果处理器
 *
 */

public final class CaptureResultHandler extends ThreadedDecodeHandler {

  private static final String TAG = CaptureResultHandler.class.getSimpleName();

  private DecodeState state;

  public CaptureResultHandler(QRCodeCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                              String characterSet) {
    super(activity, decodeFormats, characterSet,
        new ViewfinderCallbackAdapter(activity.getViewfinderView()));
    // Starting at SUCCESS is what lets the restartPreview call below take effect, since it only
    // acts from SUCCESS.
    state = DecodeState.SUCCESS;
    CameraManager.get().startPreview();
    restartPreview();
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case R.id.auto_focus:
        // Keep focusing while the preview is running
        if (state == DecodeState.PREVIEW) {
          CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
        }
        break;
      case R.id.restart_preview:
        Log.d(TAG, "Got restart preview message");
        restartPreview();
        break;
      case R.id.decode_succeeded:
        Log.d(TAG, "Got decode succeeded message");
        // Leaving PREVIEW ends the autofocus loop, because auto_focus only re-arms in PREVIEW; a
        // restart_preview message resumes scanning.
        state = DecodeState.SUCCESS;
        Bundle bundle = message.getData();
        Bitmap barcode = bundle == null ? null :
            (Bitmap) bundle.getParcelable("barcode_bitmap");
        getActivity().handleDecode((Result) message.obj, barcode);
        break;
      case R.id.decode_failed:
        // We're decoding as fast as possible, so when one decode fails, start another.
        state = DecodeState.PREVIEW;
        // getHandler blocks until the decode thread has created its handler, so the frame request
        // never targets a missing handler.
        CameraManager.get().requestPreviewFrame(getDecodeThread().getHandler(), R.id.decode);
        break;
      case R.id.return_scan_result:
        Log.d(TAG, "Got return scan result message");
        getActivity().setResult(Activity.RESULT_OK, (Intent) message.obj);
        getActivity().finish();
        break;
      case R.id.launch_product_query:
        Log.d(TAG, "Got product query message");
        String url = (String) message.obj;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        getActivity().startActivity(intent);
        break;
    }
  }

  @Override
  public void quitSynchronously() {
    // DONE is set first, so any auto_focus or restart_preview message still queued afterwards
    // re-arms nothing.
    state = DecodeState.DONE;
    CameraManager.get().stopPreview();
    super.quitSynchronously();
  }

  private void restartPreview() {
    // This guard makes the call a no-op in PREVIEW or DONE, so a repeated restart does not queue a
    // second frame request.
    if (state == DecodeState.SUCCESS) {
      state = DecodeState.PREVIEW;
      CameraManager.get().requestPreviewFrame(getDecodeThread().getHandler(), R.id.decode);
      CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
      ((QRCodeCaptureActivity) getActivity()).refreshViewfinder();
    }
  }
}
