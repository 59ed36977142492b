package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the QR scan screen, shown in portrait. It hands single preview frames and
 * auto-focus results to handlers as messages, and crops frames to the framing rect (the square
 * that the viewfinder draws) before decoding.
 */
public final class CameraManager {
  private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
  private static CameraManager cameraManager;

  private final Context context;
  private Camera camera;
  private Point screenResolution;
  private Point cameraResolution;
  private Rect framingRect;
  private Rect framingRectInPreview;
  private boolean previewing;

  private Handler previewHandler;
  private int previewMessage;
  private Handler autoFocusHandler;
  private int autoFocusMessage;

  private CameraManager(Context context) {
    this.context = context;
  }

  public static void init(Context context) {
    if (cameraManager == null) {
      cameraManager = new CameraManager(context.getApplicationContext());
    }
  }

  public static CameraManager get() {
    return cameraManager;
  }

  /**
   * Opens the back camera into the surface, turned to portrait. Throws when the camera cannot be
   * had.
   */
  public void openCamera(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      camera = Camera.open();
      if (camera == null) {
        throw new IOException("no camera");
      }
      camera.setPreviewDisplay(holder);
      camera.setDisplayOrientation(90);
      Camera.Parameters parameters = camera.getParameters();
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
      Camera.Size best = null;
      // the preview is landscape; pick the size closest to the screen turned sideways
      for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
        if (best == null || Math.abs(size.width * size.height - screenResolution.x * screenResolution.y)
            < Math.abs(best.width * best.height - screenResolution.x * screenResolution.y)) {
          best = size;
        }
      }
      if (best != null) {
        parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
      }
      Camera.Size size = camera.getParameters().getPreviewSize();
      cameraResolution = new Point(size.width, size.height);
    }
  }

  public void closeCamera() {
    if (camera != null) {
      stopPreview();
      camera.release();
      camera = null;
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  public void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public void stopPreview() {
    if (camera != null && previewing) {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      previewHandler = null;
      autoFocusHandler = null;
      previewing = false;
    }
  }

  /**
   * The next preview frame goes to handler as message what, with arg1 width, arg2 height and the
   * frame bytes as obj.
   */
  public void requestPreviewFrame(Handler handler, int what) {
    if (camera != null && previewing) {
      previewHandler = handler;
      previewMessage = what;
      camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera c) {
          Handler target = previewHandler;
          if (target != null && cameraResolution != null) {
            Message message = target.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            previewHandler = null;
          }
        }
      });
    }
  }

  /**
   * Focuses once; message what reaches handler a little later, so the caller can ask again.
   */
  public void requestAutoFocus(Handler handler, int what) {
    if (camera != null && previewing) {
      autoFocusHandler = handler;
      autoFocusMessage = what;
      try {
        camera.autoFocus(new Camera.AutoFocusCallback() {
          @Override
          public void onAutoFocus(boolean success, Camera c) {
            Handler target = autoFocusHandler;
            if (target != null) {
              target.sendMessageDelayed(target.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
              autoFocusHandler = null;
            }
          }
        });
      } catch (RuntimeException e) {
        // the camera refused to focus; scanning goes on unfocused
      }
    }
  }

  /**
   * The centred square, five eighths of the screen's width, where codes are read. Null before the
   * camera opened.
   */
  public Rect getFramingRect() {
    if (framingRect == null && screenResolution != null) {
      int side = screenResolution.x * 5 / 8;
      int left = (screenResolution.x - side) / 2;
      int top = (screenResolution.y - side) / 2;
      framingRect = new Rect(left, top, left + side, top + side);
    }
    return framingRect;
  }

  /**
   * The framing rect in the coordinates of a preview frame turned to portrait.
   */
  private Rect getFramingRectInPreview() {
    if (framingRectInPreview == null) {
      Rect frame = getFramingRect();
      if (frame == null || cameraResolution == null) {
        return null;
      }
      Rect rect = new Rect(frame);
      // portrait frame: width is the camera's height
      rect.left = rect.left * cameraResolution.y / screenResolution.x;
      rect.right = rect.right * cameraResolution.y / screenResolution.x;
      rect.top = rect.top * cameraResolution.x / screenResolution.y;
      rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
      framingRectInPreview = rect;
    }
    return framingRectInPreview;
  }

  /**
   * The part of a (portrait) frame inside the framing rect, ready for decoding.
   */
  public PlanarLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    Rect rect = getFramingRectInPreview();
    if (rect == null) {
      return new PlanarLuminanceSource(data, width, height, 0, 0, width, height);
    }
    return new PlanarLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
  }
}
