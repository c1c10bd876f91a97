/*
 * Reuses the crop preview screen with its own layout: a button opens the system content picker for
 * any audio type, and the picked track's resolved path is shown on screen. On confirm, the base
 * class's dialog and result flow runs a merge of that track into the input video instead of a
 * clip.
 */
package com.brideria.unvemodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brideria.unvemodule.utils.StorageUtil;

/**
 * 视频背景音乐预览：选择音乐后合成
 */
public class VideoBackgroundMusicPreViewActivity extends VideoCropPreViewActivity {
    private static final int REQUEST_MUSIC = 1;

    /**
     * Stays null until a track is picked, and is then the local path that StorageUtil.getPath
     * resolved.
     */
    private String mMusicFilePath;

    public static void call(Activity activity, String inFilePath, String outFilePath) {
        start(activity, VideoBackgroundMusicPreViewActivity.class, inFilePath, outFilePath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_bg_music;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.pick_music).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_MUSIC));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results without a URI leave the earlier choice and its label as
        // they were.
        if (requestCode == REQUEST_MUSIC && data != null && data.getData() != null) {
            mMusicFilePath = StorageUtil.getPath(this, data.getData());
            ((TextView) findViewById(R.id.music_name)).setText(mMusicFilePath);
        }
    }

    @Override
    protected void handle(YGVECallBack callBack) {
        // Called by the base confirm handler. The merged video goes to the base output path, which
        // may be the default file in the cache.
        YGVEManager.getInstance().handleBackgroundMusic(mInFilePath, mMusicFilePath, mOutFilePath, callBack);
    }
}
