/*
 * Plays the path or URL given in the url extra in a VideoView with standard media controls,
 * starting as soon as the screen is created.
 */
package com.brideria.unvemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放视频
 */
public class VideoPlayerActivity extends Activity {
    private static final String URL_KEY = "url";

    /**
     * Accepts any Context and starts the screen without asking for a result.
     */
    public static void startAction(Context context, String url) {
        context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra(URL_KEY, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(URL_KEY));
        videoView.start();
    }
}
