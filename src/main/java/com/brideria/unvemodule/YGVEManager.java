/*
 * Singleton that builds an ffmpeg argument string for each edit and hands it to EpEditor. Before
 * that, it reads the source's duration so progress can be scaled. Listener calls from EpEditor are
 * reposted to the main looper. As a result, YGVECallBack methods run on the main thread in the
 * order they were posted.
 */
package com.brideria.unvemodule;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

public class YGVEManager {
    private static final YGVEManager INSTANCE = new YGVEManager();

    public static YGVEManager getInstance() {
        return INSTANCE;
    }

    /**
     * 从 startime 秒起裁剪 timelength 秒
     */
    public void handleClip(String sourceFilePath, String outFilePath, String startime, String timelength,
                           YGVECallBack callBack) {
        // -ss before -i seeks the input before decoding, and -y overwrites an existing output
        // file.
        execute("-y -ss " + startime + " -t " + timelength + " -i " + sourceFilePath + " " + outFilePath,
                sourceFilePath, outFilePath, callBack);
    }

    public void handleCompress(String inFilePath, String outFilePath, YGVECallBack callBack) {
        // Re-encodes the video as H.264 at CRF 30 with the veryfast preset, and the audio as 64
        // kbit/s AAC.
        execute("-y -i " + inFilePath + " -c:v libx264 -crf 30 -preset veryfast -c:a aac -b:a 64k " + outFilePath,
                inFilePath, outFilePath, callBack);
    }

    /**
     * 以音乐替换视频的声音，取两者中较短的时长
     */
    public void handleBackgroundMusic(String sourceFilePath, String musicFilePath, String outFilePath,
                                      YGVECallBack callBack) {
        // Takes the video from the first input and the audio from the second. The video stream is
        // copied unchanged and only the audio is encoded.
        execute("-y -i " + sourceFilePath + " -i " + musicFilePath + " -map 0:v -map 1:a -c:v copy -c:a aac -shortest "
                + outFilePath, sourceFilePath, outFilePath, callBack);
    }

    /**
     * ffmpeg 在后台线程运行，回调按顺序交回主线程
     */
    private void execute(String cmd, String sourceFilePath, String outFilePath, YGVECallBack callBack) {
        // Zero means the duration is unknown. It stays zero when the retriever throws, e.g. for a
        // missing file or absent metadata.
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourceFilePath);
            // The metadata is in milliseconds, and multiplying by 1000 gives microseconds: 3000 ms
            // becomes 3,000,000.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            retriever.release();
        } catch (Exception e) {
            // 时长未知：不报进度
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EpEditor.execCmd(cmd, duration, new OnEditorListener() {
            @Override
            public void onSuccess() {
                mainHandler.post(() -> callBack.onSuccess(outFilePath));
            }

            @Override
            public void onFailure() {
                mainHandler.post(callBack::onFailure);
            }

            @Override
            public void onProgress(float progress) {
                // Converts the fraction to a percent by truncation: 0.427 gives 42.
                mainHandler.post(() -> callBack.onProgress((int) (progress * 100)));
            }
        });
    }
}
