/*
 * Turns URLs from a JS web view into device actions: location, shake tracking, photo capture or
 * pick, QR scanning, tel, mailto and geo links, m3u8 streams, and other intent URIs. Actions that
 * need a result store the page's callback id in pendingCallbacks under a request code (1 photo, 2
 * location, 3 QR, 4096 image pick) and start an activity for a result. doResult, delivered as an
 * event, answers the page through host.callJs. Picked images are uploaded through TaskScheduler,
 * and this class, as the UploadCallback, replies under 4096. Lifecycle events pause, resume or
 * release the tracker and the picker.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.amap.api.location.AMapLocation;
import com.sankuai.xmpp.FileChooserHelper;
import com.sankuai.xmpp.LocationMapActivity;
import com.sankuai.xmpp.message.location.PositionInfo;
import com.sankuai.xmpp.qrcode.QRCodeCaptureActivity;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileSizeFormatter;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.LocationCallback;
import com.sankuai.xmpp.utils.LocationHelper;
import com.sankuai.xmpp.utils.MimeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUrlHandler extends UrlHandler implements UploadCallback {

    private static WebUrlHandler instance;
    /**
     * These request codes link startActivityForResult to the matching branch in doResult.
     */
    private final int locationRequestCode = 2;
    private final int qrRequestCode = 3;
    private ShakeDetector positionTracker;
    private FileChooserHelper photoPicker;

    public static WebUrlHandler getInstance() {
        if (instance == null) {
            instance = new WebUrlHandler();
        }

        return instance;
    }

    @Override
    public boolean handleUrl(String urlString) {
        // Only the http(s) branch and a failed tel, mailto, geo or m3u8 launch return false; the
        // final intent branch returns true even when its launch throws.
        boolean isMatch = true;

        if (urlString.startsWith(UrlPrefixes.location)) {
            openLocation(urlString);
        }
        else if (urlString.startsWith(UrlPrefixes.record)) {
            handleRecording(urlString);
        }
        else if (urlString.startsWith(UrlPrefixes.choosePhoto)) {
            capturePhoto(urlString);
        }
        else if (urlString.startsWith("tel:") || urlString.startsWith("mailto:") ||
                urlString.startsWith("geo:0,0?q=")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                host.getActivity().startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();
                isMatch = false;
            }
        }
        else if (urlString.startsWith(UrlPrefixes.choosePhoto)) {
            capturePhoto(urlString);
        }
        else if (urlString.startsWith(UrlPrefixes.pickImage)) {
            pickImage(urlString);
        }
        else if (urlString.endsWith("m3u8") && urlString.startsWith("http")) {
            try {
                Uri uri = Uri.parse(urlString);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "audio/x-mpegurl");
                host.getActivity().startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();
                isMatch = false;
            }
        }
        else if (TextUtils.equals(urlString, "mtxm://scanqrcode")) {
            openQrScanner();
        }
        else if (urlString.startsWith(UrlPrefixes.scanQr)) {
            openQrScannerForResult(urlString);
        }
        else if (FileSizeFormatter.isHttpUrl(urlString) || FileSizeFormatter.isHttpsUrl(urlString)) {
            isMatch = false;
        }
        else {
            try {
                // Other schemes are parsed as intent URIs; clearing component and selector and
                // adding BROWSABLE keeps the URI from naming a specific component.
                Intent intent = Intent.parseUri(urlString, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                host.getActivity().startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isMatch;
    }

    private void openLocation(String urlString) {
        Uri uri = Uri.parse(urlString);
        // With no cb the URL is ignored. dialog=1 lets the user pick on a map and answers in
        // doResult; dialog=0 replies with the current fix; other values do nothing.
        final String callback = parseCallbackParam(urlString);

        if (callback != null) {
            String dialog = uri.getQueryParameter("dialog");
            if ("1".equals(dialog)) {
                pendingCallbacks.put(locationRequestCode, callback);
                Intent intent = new Intent(host.getActivity(), LocationMapActivity.class);
                intent.putExtra("pickText", host.getActivity().getString(R.string.location));
                host.getActivity().startActivityForResult(intent, locationRequestCode);
            }
            else if ("0".equals(dialog)) {
                LocationCallback locCallback = new LocationCallback() {
                    @Override
                    public void onLocation(AMapLocation loc) {
                        // A null fix sends no reply; a fix sends
                        // {"position":"","latitude":…,"longitude":…} with an empty name.
                        if (loc != null) {
                            JSONObject obj = new JSONObject();

                            try {
                                obj.put("position", "");
                                obj.put("latitude", loc.getLatitude());
                                obj.put("longitude", loc.getLongitude());

                                host.callJs(callback, obj.toString());
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                LocationHelper.requestLocation(host.getActivity(), locCallback);
            }
        }
    }

    private void capturePhoto(String urlString) {
        Uri uri = Uri.parse(urlString);
        try {
            String captureVal = uri.getQueryParameter("capture");
            final String callback = parseCallbackParam(urlString);

            if (!TextUtils.isEmpty(callback)) {
                // doResult forwards every result under code 1 to the picker, whatever its result
                // code.
                pendingCallbacks.put(1, callback);
                boolean isCamera = "camera".equals(captureVal);
                String accepts = "image/*;capture=" + ((isCamera)? "camera" : "filesystem");
                if (photoPicker == null) {
                    // Created once and reused until onDestory drops it.
                    photoPicker = new FileChooserHelper(host.getActivity());
                }

                photoPicker.openChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        onFileChosen(value);
                    }

                    public void onFileChosen(Uri uri) {
                        if (uri != null) {
                            String filePath = ImageUtils.resolveFilePath(host.getActivity(), uri);
                            if (filePath != null) {
                                host.callJs(callback, String.format("{\"result\":%s}", JSONObject.quote("file://" + filePath)));
                            }
                        }
                    }
                }, accepts);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRecording(String urlString) {
        Uri uri = Uri.parse(urlString);
        try {
            String action = uri.getQueryParameter("action");
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals("start", action)) {
                    final String callback = uri.getQueryParameter("cb");
                    if (!TextUtils.isEmpty(callback)) {
                        // The listener and its callback are fixed when the tracker is first built,
                        // so a later start with another cb keeps replying to the first cb until
                        // end clears the tracker.
                        if (positionTracker == null) {
                            positionTracker = new ShakeDetector(host.getActivity());
                            positionTracker.setListener(new ShakeListener() {

                                @Override
                                public void onShake() {
                                    // Sends {"result":"1"} on every onShake.
                                    host.callJs(callback, "{\"result\":\"1\"}");
                                }

                            });
                        }
                        positionTracker.start();
                    }
                }
                else if (TextUtils.equals("end", action)) {
                    positionTracker.stop();
                    // Dropping the tracker lets the next start build a new one with that call's
                    // callback.
                    positionTracker = null;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void doResult(ActivityResult result) {
        // Looked up before branching, so it is null when no callback was stored for this code.
        String callback = pendingCallbacks.get(result.requestCode);

        if (result.requestCode == locationRequestCode && result.resultCode == android.app.Activity.RESULT_OK) {
            Bundle bundle = result.data.getExtras();
            // Replies with the picked place's name and coordinates; the location callback stays
            // stored afterwards.
            if (bundle.containsKey("position_info")) {
                PositionInfo posInfo = (PositionInfo)bundle.getSerializable("position_info");
                JSONObject ret = new JSONObject();

                try {
                    ret.put("position", posInfo.getName());
                    ret.put("latitude", posInfo.getLatitude());
                    ret.put("longitude", posInfo.getLongitude());
                    host.callJs(callback, ret.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (result.requestCode == 1) {
            DxLog.logForObject(this, "========----------doresult" + result);
            if (photoPicker != null) {
                // The result code is passed through unchanged, so the picker also sees
                // cancellations.
                photoPicker.onActivityResult(result.resultCode, result.data);
            }
        }
        else if (result.requestCode == qrRequestCode && result.resultCode == android.app.Activity.RESULT_OK) {
            String scanResult = result.data.getStringExtra("result");
            if (callback != null) {
                host.callJs(callback, String.format("{\"result\":%s}", JSONObject.quote(scanResult)));
                // The QR callback is removed only after a successful reply.
                pendingCallbacks.remove(result.requestCode);
            }
        }
        else if (result.requestCode == 4096 && result.resultCode == android.app.Activity.RESULT_OK) {
            // Each returned URI becomes its own upload; every upload answers through the one
            // callback stored under 4096, which the first reply removes.
            ArrayList<Uri> uriList = result.data.getParcelableArrayListExtra("android.intent.extra.STREAM");
            if (uriList != null && uriList.size() > 0) {
                for (int i = 0; i < uriList.size(); i++) {
                    queueUpload(uriList.get(i));
                }
            }
        }
    }

    @Subscribe
    public void onResume(ResumeEvent event) {
        // Pause and resume are forwarded only while a tracker exists.
        if (positionTracker != null) {
            positionTracker.resume();
        }
    }

    @Subscribe
    public void onDestory(DestroyEvent event) {
        if (photoPicker != null) {
            // Passes result code 0 and null data to the picker before dropping it, so the next
            // capture builds a new one.
            photoPicker.onActivityResult(0, null);
            photoPicker = null;
        }
    }

    @Subscribe
    public void onPause(PauseEvent event) {
        if (positionTracker != null) {
            positionTracker.pause();
        }
    }

    private void openQrScanner() {
        Intent intent = new Intent(host.getActivity(), QRCodeCaptureActivity.class);
        host.getActivity().startActivity(intent);
        // The current activity finishes right after the scanner starts, so the scan does not
        // return to this page.
        host.getActivity().finish();
    }

    private void openQrScannerForResult(String urlString) {
        String cb = parseCallbackParam(urlString);
        // cb may be null; doResult then skips the reply and removes nothing.
        pendingCallbacks.put(qrRequestCode, cb);

        Intent intent = new Intent(host.getActivity(), QRCodeCaptureActivity.class);
        intent.putExtra("validate", false);
        host.getActivity().startActivityForResult(intent, qrRequestCode);
    }

    private void pickImage(String uriString) {
        Uri uri = Uri.parse(uriString);
        String callback = uri.getQueryParameter("cb");
        pendingCallbacks.put(4096, callback);

        Intent imagePick = new Intent(Intent.ACTION_PICK);
        imagePick.putExtra("maxSelectImageNum", 1);
        // The pick stays inside this app's package and is capped at one image; the result arrives
        // in doResult under 4096.
        imagePick.setPackage(host.getActivity().getPackageName());
        imagePick.setType("image/*");
        host.getActivity().startActivityForResult(imagePick, 4096);
    }

    private void queueUpload(Uri imagePath) {
        // The MIME type is taken from the URI's path.
        String mimeType = MimeUtils.getMimeType(imagePath.getPath());
        ImageUploadTask task = new ImageUploadTask(imagePath, mimeType, this);
        TaskScheduler.getInstance().post(task);
    }

    @Override
    public void onUploadSuccess(String url) {
        String callback = pendingCallbacks.get(4096);
        pendingCallbacks.remove(4096);
        // Success sends the uploaded URL as the raw argument, not wrapped in JSON.
        host.callJs(callback, url);
    }

    @Override
    public void onUploadFailure(String error) {
        String callback = pendingCallbacks.get(4096);
        pendingCallbacks.remove(4096);
        // An empty or null error becomes {"rescode":1}, so the page still gets a JSON body.
        String errorVal = (TextUtils.isEmpty(error))? "{\"rescode\":1}" : error;
        host.callJs(callback, errorVal);
    }
}
