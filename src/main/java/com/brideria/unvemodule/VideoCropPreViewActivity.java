/*
 * Plays the input video and, on confirm, shows a progress dialog and runs an edit through handle.
 * The output path goes back to the caller as this activity's result. The input and output paths
 * arrive as intent extras set by start. Subclasses change the layout through getLayoutId and the
 * edit through handle, and keep this start, dialog and result flow. By default the edit clips,
 * using the start-time and length fields.
 */
package com.brideria.unvemodule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.VideoView;

import com.brideria.unvemodule.utils.StorageUtil;

/**
 * 视频裁剪预览：设置开始时间与时长后裁剪
 */
public class VideoCropPreViewActivity extends Activity {
    /**
     * The caller sees this request code in its onActivityResult for every screen launched through
     * start, subclasses included.
     */
    private static final int REQUEST_CODE = 9999;
    private static final String VIDEO_IN_PATH_KEY = "video-file-in-path";
    private static final String VIDEO_OUT_PATH_KEY = "video-file-out-path";

    protected String mInFilePath;
    protected String mOutFilePath;
    private ProgressDialog mProgressDialog;

    public static void call(Activity activity, String inFilePath, String outFilePath) {
        start(activity, VideoCropPreViewActivity.class, inFilePath, outFilePath);
    }

    /**
     * Not private, so a subclass's call method can launch its own class with the same extras and
     * request code.
     */
    static void start(Activity activity, Class<? extends Activity> screen, String inFilePath, String outFilePath) {
        activity.startActivityForResult(new Intent(activity, screen).putExtra(VIDEO_IN_PATH_KEY, inFilePath)
                .putExtra(VIDEO_OUT_PATH_KEY, outFilePath), REQUEST_CODE);
    }

    /**
     * Runs in onCreate before any subclass field is set from the intent, so an override must not
     * rely on those fields.
     */
    protected int getLayoutId() {
        return R.layout.activity_video_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mInFilePath = getIntent().getStringExtra(VIDEO_IN_PATH_KEY);
        mOutFilePath = getIntent().getStringExtra(VIDEO_OUT_PATH_KEY);
        // An absent or empty output path falls back to a cache file named cropVideo_ plus the
        // 17-digit time from getCurrentTimes and .mp4.
        if (TextUtils.isEmpty(mOutFilePath)) {
            mOutFilePath = StorageUtil.getCacheDir(this) + "/cropVideo_" + StorageUtil.getCurrentTimes() + ".mp4";
        }
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(mInFilePath);
        videoView.start();
        findViewById(R.id.confirm).setOnClickListener(v -> {
            // A new dialog opens on each tap. YGVEManager posts the callbacks to the main thread,
            // so they may update it directly.
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.trimming));
            handle(new YGVECallBack() {
                @Override
                public void onProgress(int progress) {
                    // progress is already a whole percent, so the message reads as the trimming
                    // text followed by the number and %, e.g. 42%.
                    mProgressDialog.setMessage(getString(R.string.trimming) + progress + "%");
                }

                @Override
                public void onSuccess(String path) {
                    // The result uses the same key as the output extra and carries the path the
                    // edit reported.
                    setResult(RESULT_OK, new Intent().putExtra(VIDEO_OUT_PATH_KEY, path));
                    mProgressDialog.dismiss();
                    finish();
                }

                @Override
                public void onFailure() {
                    mProgressDialog.dismiss();
                    finish();
                }
            });
        });
    }

    /**
     * The field texts are passed unparsed and become the -ss and -t values of the ffmpeg
     * arguments.
     */
    protected void handle(YGVECallBack callBack) {
        YGVEManager.getInstance().handleClip(mInFilePath, mOutFilePath,
                ((EditText) findViewById(R.id.start_time)).getText().toString(),
                ((EditText) findViewById(R.id.time_length)).getText().toString(), callBack);
    }
}
