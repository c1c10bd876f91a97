// Stand-in for the capture screen of com.lxj.matisse (not served here): starts the camera for a video of at
// most the given length; the capture hands back the file's path in the extra "video_path" or "image_path".
package com.lxj.matisse;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public final class OtherMatisse {
    private static final String VIDEO_PATH = "video_path";
    private static final String IMAGE_PATH = "image_path";
    private final Activity mActivity;
    private int mCaptureDuration;

    private OtherMatisse(Activity activity) {
        mActivity = activity;
    }

    public static OtherMatisse from(Activity activity) {
        return new OtherMatisse(activity);
    }

    public OtherMatisse jumpCapture(int captureDuration) {
        mCaptureDuration = captureDuration;
        return this;
    }

    public OtherMatisse isCrop(boolean crop) {
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, mCaptureDuration / 1000), requestCode);
    }

    public static String obtainCaptureVideoResult(Intent data) {
        return data.getStringExtra(VIDEO_PATH);
    }

    public static String obtainCaptureImageResult(Intent data) {
        return data.getStringExtra(IMAGE_PATH);
    }
}
