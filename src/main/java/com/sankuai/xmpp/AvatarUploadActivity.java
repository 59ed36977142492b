/*
 * Lets the user pick a new avatar from the camera or an image picker, crops it to a square when a
 * crop activity is available, and otherwise shrinks large images before uploading. A choice in the
 * action sheet starts request 0 (camera) or 1 (picker), and onActivityResult then tries startCrop
 * (request 2). If the crop can't start, it falls back to uploadAvatar with compression.
 * uploadAvatar shows progress dialog 1 and posts a VcardUpdate on the background bus, and
 * vcardListener handles the VcardResult on the UI bus. imageUri, cropOutputUri and avatarPath
 * carry state between these steps and survive activity recreation through the saved instance
 * state.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.OnItemSelectListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DiskCache;
import unnamed.StreamUtils;
import unnamed.StoragePaths;
import unnamed.Subscribe;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardLoaded;
import unnamed.VcardManager;
import unnamed.VcardResult;
import unnamed.VcardType;
import unnamed.VcardUpdate;
import unnamed.VcardUpdateType;

/**
 * Subclasses supply the owner id and react to the two callbacks. The uiBus and backgroundBus
 * fields come from BaseFragmentActivity.
 */
public abstract class AvatarUploadActivity extends BaseFragmentActivity {

    @Inject
    protected VcardManager vcardController;

    /**
     * Holds the camera output target or the URI the picker returned, and is reused as the crop
     * source.
     */
    Uri imageUri;
    /**
     * Assigned inside startCrop's condition; the crop writes its result here, and request 2
     * uploads from it.
     */
    private Uri cropOutputUri;
    protected ActionSheetDialog actionDialog;
    /**
     * Local file path of the image last posted for upload; read in onVCardSet to fill the disk
     * cache and report the file.
     */
    String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionDialog = new ActionSheetDialog(this);
        // The order of these items must match the switch below: index 0 is the camera and index 1
        // is the picker.
        actionDialog.setItems(getResources().getStringArray(2131558448));
        actionDialog.setOnItemSelectListener(new OnItemSelectListener() {

            @Override
            public void onItemSelected(int which) {
                // A fresh URI is made on every choice, including the picker, where
                // onActivityResult replaces it with the returned data.
                imageUri = ImageUtils.newPictureUri();

                switch (which) {
                    case 0:
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // If no URI could be made, the camera starts without EXTRA_OUTPUT. The
                        // result then reaches startCrop and uploadAvatar with a null imageUri, and
                        // both do nothing.
                        if (imageUri != null) {
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        }
                        // A failure to launch, such as no matching app, is printed and swallowed;
                        // the sheet is still dismissed below.
                        try {
                            startActivityForResult(camera, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        Intent pick;
                        if (Build.VERSION.SDK_INT < 19) {
                            pick = new Intent(Intent.ACTION_GET_CONTENT);
                            pick.setType("image/*");
                        } else {
                            pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        try {
                            startActivityForResult(pick, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                actionDialog.dismiss();
            }
        });

        // Each field is restored only if it is still null and the key exists, because
        // onSaveInstanceState writes only non-null values.
        if (imageUri == null && savedInstanceState != null && savedInstanceState.containsKey("imageUri")) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        if (cropOutputUri == null && savedInstanceState != null && savedInstanceState.containsKey("cropOutputUri")) {
            cropOutputUri = savedInstanceState.getParcelable("cropOutputUri");
        }
        if (avatarPath == null && savedInstanceState != null && savedInstanceState.containsKey("avatarPath")) {
            avatarPath = savedInstanceState.getString("avatarPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageUri != null) {
            outState.putParcelable("imageUri", imageUri);
        }
        if (cropOutputUri != null) {
            outState.putParcelable("cropOutputUri", cropOutputUri);
        }
        if (avatarPath != null) {
            outState.putString("avatarPath", avatarPath);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // vcardListener is a separate subscriber object, so its handlers are subscribed only
        // between onStart and onStop, next to the activity registration done by the base class.
        uiBus.register(vcardListener);
    }

    @Override
    protected void onStop() {
        uiBus.unregister(vcardListener);
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog id 1 is the progress dialog that uploadAvatar shows and onVCardSet removes.
        if (id == 1) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(2131231424));
            dialog = progressDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the photo was written to imageUri, so data is not read. The code tries a
        // crop first and uploads the full image compressed only when no crop can be started.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && !startCrop(imageUri)) {
                uploadAvatar(imageUri, true);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen image's URI in data, replacing the URI made when
                // the item was selected.
                imageUri = data.getData();
                if (!startCrop(imageUri)) {
                    uploadAvatar(imageUri, true);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The crop output is already 360x360, so it is uploaded without another resize.
                uploadAvatar(cropOutputUri, false);
            }
        }
    }

    /**
     * A null uri makes this a no-op. A null result from loadSampledBitmap also stops before the
     * dialog is shown or anything is posted.
     */
    private void uploadAvatar(Uri uri, boolean compress) {
        if (uri != null) {
            if (compress) {
                // 大图先缩放并另存为 jpg
                BitmapFactory.Options ops = ImageUtils.readImageBounds(this, uri);
                // Example: a 1000x800 image exceeds 480, so it is sampled toward 360x360 and saved
                // as "<uri hash>.jpg" in the images cache. A 400x400 image is uploaded as is.
                if (ops.outHeight > 480 || ops.outWidth > 480) {
                    Bitmap bitmap = ImageUtils.loadSampledBitmap(this, uri, 360, 360);
                    if (bitmap == null) {
                        return;
                    }
                    String fullPath = saveBitmap(bitmap, uri.hashCode() + ".jpg");
                    // Parsing an absolute path gives a URI without a scheme whose path is that
                    // file; resolveFilePath below receives this URI.
                    uri = Uri.parse(fullPath);
                }
            }
            // The dialog is shown before the update is posted, so the removeDialog(1) in
            // onVCardSet has a dialog to close.
            showDialog(1);
            // The resolved local file path travels in the vcard's phone field, and the same value
            // is kept in avatarPath for the result handler.
            UserVcard userVcard = new UserVcard(getAvatarOwnerId(), VcardType.UTYPE);
            userVcard.setPhone(ImageUtils.resolveFilePath(this, uri));
            VcardUpdate update = new VcardUpdate();
            update.info = userVcard;
            update.updateType = VcardUpdateType.AVATAR;
            backgroundBus.post(update);
            avatarPath = userVcard.getPhone();
        }
    }


    /**
     * Returns null only for a null bitmap; otherwise it returns the target file's absolute path
     * once a write has been attempted.
     */
    private String saveBitmap(Bitmap bitmap, String fileName) {
        String fullPath = null;
        if (bitmap != null) {
            File outFile = new File(StoragePaths.getCacheDir("images"), fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(outFile);
                // Quality 100 keeps full JPEG quality; the size reduction comes from the sampling
                // in uploadAvatar.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream even when compress or the open throws.
                StreamUtils.closeQuietly(out);
            }
            fullPath = outFile.getAbsolutePath();
        }
        return fullPath;
    }

    /**
     * Returns true only when a crop activity was actually started. False tells the caller to
     * upload the uncropped image itself.
     */
    private boolean startCrop(Uri uri) {
        boolean success = false;
        if (uri != null && (cropOutputUri = ImageUtils.newPictureUri()) != null) {
            Intent crop = new Intent("com.android.camera.action.CROP");
            crop.setDataAndType(uri, "image/*");
            crop.putExtra("crop", "true");
            // A 1:1 aspect and a 360x360 output match the 360 target that uploadAvatar uses for
            // uncropped images.
            crop.putExtra("aspectX", 1);
            crop.putExtra("aspectY", 1);
            crop.putExtra("outputX", 360);
            crop.putExtra("outputY", 360);
            crop.putExtra("scale", true);
            crop.putExtra("scaleUpIfNeeded", true);
            // The result is written to cropOutputUri instead of being returned in the intent,
            // which is why request 2 reads cropOutputUri and ignores data.
            crop.putExtra("return-data", false);
            crop.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            Set<String> packages = new HashSet<>();
            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(crop, 0);
            // With no activity able to handle the crop action, success stays false.
            if (resInfos != null && !resInfos.isEmpty()) {
                for (ResolveInfo info : resInfos) {
                    packages.add(info.activityInfo.packageName);
                }
                // 优先使用系统图库进行裁剪
                if (packages.contains("com.android.gallery")) {
                    crop.setPackage("com.android.gallery");
                } else if (packages.contains("com.android.gallery3d")) {
                    crop.setPackage("com.android.gallery3d");
                } else if (packages.contains("com.cooliris.media")) {
                    crop.setPackage("com.cooliris.media");
                }
                // If none of the listed packages is present, the intent is left without a package
                // and the system picks among the resolved handlers.
                try {
                    startActivityForResult(crop, 2);
                    // Set only after the launch returns without throwing.
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Used as the owner id of the UserVcard built in uploadAvatar.
     */
    protected abstract long getAvatarOwnerId();

    /**
     * Called for a loaded vcard whose id equals the current uid from DxContext.
     */
    protected abstract void onAvatarUpdated(VcardBase info);

    /**
     * Called with avatarPath after a successful avatar update whose result carries info.
     */
    protected abstract void onAvatarFileReady(String filePath);


    private Object vcardListener = new Object() {
        @Subscribe
        public void onVCardSet(VcardResult result) {
            // Only AVATAR results are handled; for other types the progress dialog stays open.
            if (result.type == VcardUpdateType.AVATAR) {
                removeDialog(1);
                // Any status other than the three handled ones only removes the dialog.
                switch (result.status) {
                    case ERROR:
                        Toast.makeText(AvatarUploadActivity.this, 2131231421, Toast.LENGTH_SHORT).show();
                        break;
                    case SUCCESS:
                        // A SUCCESS without info removes the dialog but shows no toast and makes
                        // no callback.
                        if (result.info != null) {
                            Toast.makeText(AvatarUploadActivity.this, 2131231422, Toast.LENGTH_SHORT).show();
                            FileInputStream file = null;
                            try {
                                // Copies the local file into DiskCache, keyed by the phone value
                                // returned in the result. If the file is missing, the error is
                                // printed and onAvatarFileReady is still called.
                                file = new FileInputStream(avatarPath);
                                DiskCache.getInstance().put(result.info.getPhone(), file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                StreamUtils.closeQuietly(file);
                            }
                            onAvatarFileReady(avatarPath);
                        }
                        break;
                    case TIMEOUT:
                        Toast.makeText(AvatarUploadActivity.this, 2131231423, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

        @Subscribe
        public void onVCardUpdated(VcardLoaded load) {
            if (load.info.getVcardId().getId() == DxContext.getInstance().getUid()) {
                onAvatarUpdated(load.info);
            }
        }
    };
}
