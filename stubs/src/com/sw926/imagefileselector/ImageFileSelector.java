// Stand-in for the image file selector library's ImageFileSelector: selectImage opens the gallery
// picker, takePhoto the camera (writing into a file in the app's pictures or cache dir). The
// activity passes its results to onActivityResult, which turns them into a local file path for
// Callback.onSuccess (a picked content Uri is copied into the cache dir), or calls onError.
package com.sw926.imagefileselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each start method records its request code (and takePhoto its target file) in this object, so
 * onActivityResult must be called on the same instance that started the picker; a matched code is
 * reset to -1, so a second result with that code is ignored, and unmatched codes do nothing.
 * Results reach the callback only if setCallback was called first.
 */
public class ImageFileSelector {

    public interface Callback {
        void onError(ErrorResult errorResult);

        void onSuccess(String file);
    }

    private static final String TAG = "ImageFileSelector";
    private static boolean debug;

    private final Context context;
    private Callback callback;
    private int selectRequestCode = -1;
    private int photoRequestCode = -1;
    private File photoFile;

    public ImageFileSelector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void selectImage(Activity activity, int requestCode) {
        selectRequestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            log("no gallery app: " + e);
            fail(ErrorResult.error);
        }
    }

    public void takePhoto(Activity activity, int requestCode) {
        photoRequestCode = requestCode;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // no camera app, or the platform refuses to share a file Uri
            log("cannot start camera: " + e);
            fail(ErrorResult.error);
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == selectRequestCode) {
            selectRequestCode = -1;
            if (resultCode != Activity.RESULT_OK) {
                fail(ErrorResult.canceled);
                return;
            }
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                fail(ErrorResult.error);
                return;
            }
            try {
                succeed(copyToCache(context, uri));
            } catch (IOException | SecurityException e) {
                log("cannot read " + uri + ": " + e);
                fail(ErrorResult.error);
            }
        } else if (requestCode == photoRequestCode) {
            photoRequestCode = -1;
            File file = photoFile;
            photoFile = null;
            if (resultCode != Activity.RESULT_OK) {
                if (file != null) {
                    file.delete();
                }
                fail(ErrorResult.canceled);
                return;
            }
            if (file != null && file.length() > 0) {
                succeed(file.getPath());
            } else {
                fail(ErrorResult.error);
            }
        }
    }

    private static String copyToCache(Context context, Uri uri) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        if (extension == null || extension.isEmpty()) {
            extension = "jpg";
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, "select_" + System.currentTimeMillis() + "." + extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream");
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        if (file.length() == 0) {
            file.delete();
            throw new IOException("empty image");
        }
        return file.getPath();
    }

    private void succeed(String path) {
        log("image: " + path);
        if (callback != null) {
            callback.onSuccess(path);
        }
    }

    private void fail(ErrorResult result) {
        log("error: " + result);
        if (callback != null) {
            callback.onError(result);
        }
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
