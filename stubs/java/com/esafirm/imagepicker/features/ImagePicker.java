// Stand-in for esafirm image picker's ImagePicker: opens the system image picker (or the camera) for a result
// with REQUEST_CODE; the person's pick comes back as the activity result, whose file path (a file: data Uri,
// or a "path" string extra) getFirstImageOrNull reads.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

public class ImagePicker {

    public static final int REQUEST_CODE = 553;

    private final Activity activity;
    private boolean multiple = true;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    // The system picker returns its choice at once: the GALLERY_ONLY behaviour.
    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    public ImagePicker single() {
        multiple = false;
        return this;
    }

    // The system picker offers no camera tile; cameraOnly() opens the camera.
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public void start() {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(pick, REQUEST_CODE);
    }

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    public static class CameraOnly {
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
        }
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static Image getFirstImageOrNull(Intent data) {
        if (data == null) return null;
        Uri uri = data.getData();
        String path = uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : data.getStringExtra("path");
        return path == null ? null : new Image(path);
    }
}
