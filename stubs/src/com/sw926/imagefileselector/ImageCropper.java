// Stand-in for the image file selector library's ImageCropper: crops an image file to the set
// aspect ratio (centre crop) and scales it to the set output size with android.graphics, writes the
// result to a new file in the cache dir and calls ImageCropperCallback.onSuccess with its path
// straight away (no crop screen, so onActivityResult has nothing to do).
package com.sw926.imagefileselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCropper {

    public enum CropperErrorResult {
        error, canceled, notSupport
    }

    public interface ImageCropperCallback {
        void onError(CropperErrorResult result);

        void onSuccess(String outputFile);
    }

    private ImageCropperCallback callback;
    private int outputWidth;
    private int outputHeight;
    private int aspectX;
    private int aspectY;

    public void setCallback(ImageCropperCallback callback) {
        this.callback = callback;
    }

    public void setOutPut(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setOutPutAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    /**
     * requestCode is ignored here; the library passes it to the crop activity it starts for a
     * result.
     */
    public void cropImage(Activity activity, String srcFile, int requestCode) {
        try {
            Bitmap source = BitmapFactory.decodeFile(srcFile);
            if (source == null) {
                fail(CropperErrorResult.error);
                return;
            }
            int width = source.getWidth();
            int height = source.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    cropWidth = Math.max(1, height * aspectX / aspectY);
                } else {
                    cropHeight = Math.max(1, width * aspectY / aspectX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    cropWidth, cropHeight);
            if (outputWidth > 0 && outputHeight > 0) {
                cropped = Bitmap.createScaledBitmap(cropped, outputWidth, outputHeight, true);
            }

            boolean png = srcFile.toLowerCase().endsWith(".png");
            File dir = activity.getExternalCacheDir();
            if (dir == null) {
                dir = activity.getCacheDir();
            }
            dir.mkdirs();
            File out = new File(dir, "crop_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream)) {
                    throw new IOException("compress failed");
                }
            }
            if (callback != null) {
                callback.onSuccess(out.getPath());
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            fail(CropperErrorResult.error);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void fail(CropperErrorResult result) {
        if (callback != null) {
            callback.onError(result);
        }
    }
}
