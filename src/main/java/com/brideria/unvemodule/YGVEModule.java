/*
 * Bridges Weex JavaScript calls to native video features: picking, cropping, adding background
 * music, compressing, recording, playing and running raw FFmpeg commands. Picker methods first ask
 * for storage permission, then open a Matisse picker limited to one video, each with its own
 * request code. onActivityResult uses that code to send the chosen file to a preview activity, to
 * a compression job, or straight back to JS. Direct-processing methods pass paths to the
 * YGVEManager singleton and turn its callbacks into JSON replies: code 100 for progress where
 * reported, 200 for success and 500 for failure. mJSCallback and mOutFilePath carry state from the
 * launching call to the later activity result, and every JS method replaces the stored callback.
 */
package com.brideria.unvemodule;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lxj.matisse.OtherMatisse;
import com.lxj.xpermission.XPermission;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.brideria.unvemodule.utils.StorageUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

public class YGVEModule extends WXModule {
    /**
     * Result code whose branch in onActivityResult reads the output path from the
     * VIDEO_OUT_PATH_KEY extra. That check sits outside the Activity-context guard, so it runs
     * whatever the instance context is.
     */
    private static int REQUEST_CODE = 9999;
    /**
     * Intent extra key for the processed video path returned with REQUEST_CODE. A missing or empty
     * value produces a 500 reply instead of a path.
     */
    private static final String VIDEO_OUT_PATH_KEY = "video-file-out-path";

    /**
     * Callback of the most recent JS call, used by the activity-result branches. A newer call
     * replaces it, so the reply to any still-pending picker or capture goes to the newer caller.
     */
    private JSCallback mJSCallback;
    /**
     * Destination path for the preview activities and the 103 compression branch. It is stored
     * before the picker opens because the selection only arrives later, in onActivityResult.
     */
    private String mOutFilePath;
    /**
     * One progress dialog, created lazily by buildDialog, reused for every progress update, and
     * dismissed when the 103 compression finishes.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 唤起视频裁剪选择UI视频
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoCropUI(JSONObject params, JSCallback jsCallback) {
        // Stores the callback and output path for later. Once storage permission is granted, it
        // opens a single-video portrait picker whose result returns under code 101 and goes to the
        // crop preview.
        this.mJSCallback = jsCallback;
        // With null params the previous mOutFilePath is kept, so a path from an earlier call can
        // be reused.
        if (params != null) {
            mOutFilePath = params.getString("outFilePath");
        }
        // Starting a picker for a result needs an Activity. With any other context, or no
        // instance, nothing opens and the callback is never invoked.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            XPermission.create(mWXSDKInstance.getContext(), "android.permission-group.STORAGE")
                    .callback(new XPermission.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // Request code 101 must match the crop branch in onActivityResult, or
                            // the selection is ignored.
                            Matisse.from((Activity) mWXSDKInstance.getContext())
                                    .choose(MimeType.ofVideo())
                                    .showSingleMediaType(true)
                                    .capture(false)
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.brideria.picker.video"))
                                    .countable(true)
                                    .maxSelectable(1)
                                    .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
                                    .thumbnailScale(0.8f)
                                    .theme(R.style.Matisse_Dracula)
                                    .imageEngine(new Glide4Engine())
                                    .forResult(101);
                        }

                        @Override
                        public void onDenied() {
                            // A denial only shows a short toast. The JS callback receives nothing,
                            // so the caller gets no reply.
                            Toast.makeText(mWXSDKInstance.getContext(), "没有文件存储权限，无法使用该功能",
                                    Toast.LENGTH_SHORT).show();
                        }
                    })
                    .request();
        }
    }

    @JSMethod(uiThread = true)
    public void callNativeVideoBgMusicUI(JSONObject params, JSCallback jsCallback) {
        // Same permission and picker flow as the crop UI. Request code 102 routes the selected
        // video to the background-music preview instead.
        this.mJSCallback = jsCallback;
        if (params != null) {
            mOutFilePath = params.getString("outFilePath");
        }
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            XPermission.create(mWXSDKInstance.getContext(), "android.permission-group.STORAGE").callback(new XPermission.SimpleCallback() {
                @Override
                public void onGranted() {
                    Matisse.from((Activity) mWXSDKInstance.getContext())
                            .choose(MimeType.ofVideo())
                            .showSingleMediaType(true)
                            .capture(false)
                            .captureStrategy(
                                    new CaptureStrategy(true, "com.brideria.picker.video"))
                            .countable(true)
                            .maxSelectable(1)
                            .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.8f)
                            .theme(R.style.Matisse_Dracula)
                            .imageEngine(new Glide4Engine())
                            .forResult(102);
                }

                @Override
                public void onDenied() {
                    // Denial shows the same toast and sends no reply to JS.
                    Toast.makeText(mWXSDKInstance.getContext(), "没有文件存储权限，无法使用该功能",
                            Toast.LENGTH_SHORT).show();
                }
            }).request();
        }
    }

    /**
     * 视频背景音乐处理
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoBgMusic(JSONObject params, JSCallback jsCallback) {
        // Processes without UI: the source, music and output paths go straight to YGVEManager.
        // Null params or a non-Activity context end the call with no reply at all.
        this.mJSCallback = jsCallback;
        if (params != null) {
            String sourceFilePath = params.getString("sourceFilePath");
            String outFilePath = params.getString("outFilePath");
            String musicFilePath = params.getString("musicFilePath");

            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                YGVEManager.getInstance().handleBackgroundMusic(sourceFilePath, musicFilePath, outFilePath,
                        new YGVECallBack() {
                            @Override
                            public void onProgress(int progress) {
                                // Progress replies carry code 100 and the percentage as a string,
                                // for example 42 becomes "42".
                                JSONObject dataparmas = new JSONObject();
                                dataparmas.put("msg", "正在处理...");
                                dataparmas.put("progress", progress + "");
                                dataparmas.put("code", 100);

                                // Uses the captured jsCallback parameter, not mJSCallback, so a
                                // later JS call cannot redirect this job's replies.
                                if (jsCallback != null) {
                                    // invokeAndKeepAlive keeps the callback usable, so later
                                    // progress updates and the final reply can still be delivered.
                                    jsCallback.invokeAndKeepAlive(dataparmas);
                                }
                            }

                            @Override
                            public void onSuccess(String path) {
                                JSONObject dataparmas = new JSONObject();
                                // An empty path leaves the object empty, so JS receives {} with no
                                // code rather than 200.
                                if (!TextUtils.isEmpty(path)) {
                                    dataparmas.put("msg", "操作成功");
                                    dataparmas.put("path", path);
                                    dataparmas.put("code", 200);
                                }
                                if (jsCallback != null) {
                                    // invoke is the final, one-shot reply for this job.
                                    jsCallback.invoke(dataparmas);
                                }
                            }

                            @Override
                            public void onFailure() {
                                JSONObject dataparmas = new JSONObject();
                                // Failure always carries code 500 and never a path.
                                dataparmas.put("msg", "操作失败");
                                dataparmas.put("code", 500);
                                if (jsCallback != null) {
                                    jsCallback.invoke(dataparmas);
                                }
                            }
                        });
            }
        }
    }

    @JSMethod(uiThread = true)
    public void callNativeVideoCropNoPicker(JSONObject params, JSCallback jsCallback) {
        // Skips the picker. The output defaults to a timestamped .mp4 in the app files dir,
        // <filesDir>/<millis>.mp4, and then the crop preview opens on inFilePath.
        this.mJSCallback = jsCallback;
        mOutFilePath = mWXSDKInstance.getContext().getFilesDir() + "/" + System.currentTimeMillis() + ".mp4";
        // The default is computed first, so any outFilePath key replaces it. A key present with a
        // null value makes mOutFilePath null.
        if (params != null && params.containsKey("outFilePath")) {
            mOutFilePath = params.getString("outFilePath");
        }

        String inFilePath = params != null ? params.getString("inFilePath") : null;
        // A missing or empty inFilePath gets a 500 reply at once and returns before any activity
        // starts.
        if (TextUtils.isEmpty(inFilePath)) {
            JSONObject dataparmas = new JSONObject();
            dataparmas.put("msg", "inFilePath不能传空值");
            dataparmas.put("code", 500);
            if (mJSCallback != null) {
                mJSCallback.invoke(dataparmas);
            }
            return;
        }

        VideoCropPreViewActivity.call((Activity) mWXSDKInstance.getContext(), inFilePath, mOutFilePath);
    }

    @JSMethod(uiThread = true)
    public void callNativeVideoBgMusicNoPicker(JSONObject params, JSCallback jsCallback) {
        // Same default output, override and inFilePath validation as callNativeVideoCropNoPicker,
        // but it opens the background-music preview.
        this.mJSCallback = jsCallback;
        mOutFilePath = mWXSDKInstance.getContext().getFilesDir() + "/" + System.currentTimeMillis() + ".mp4";
        if (params != null && params.containsKey("outFilePath")) {
            mOutFilePath = params.getString("outFilePath");
        }

        String inFilePath = params != null ? params.getString("inFilePath") : null;
        if (TextUtils.isEmpty(inFilePath)) {
            JSONObject dataparmas = new JSONObject();
            dataparmas.put("msg", "inFilePath不能传空值");
            dataparmas.put("code", 500);
            if (mJSCallback != null) {
                mJSCallback.invoke(dataparmas);
            }
            return;
        }

        VideoBackgroundMusicPreViewActivity.call((Activity) mWXSDKInstance.getContext(), inFilePath, mOutFilePath);
    }

    @JSMethod(uiThread = true)
    public void callNativeFFmpegCmd(JSONObject params, JSCallback jsCallback) {
        // Runs the raw cmd string through EpEditor. getLongValue yields 0 when duration is absent.
        // Progress is ignored, so JS only hears the final outcome.
        this.mJSCallback = jsCallback;
        EpEditor.execCmd(params.getString("cmd"), params.getLongValue("duration"), new OnEditorListener() {
            @Override
            public void onSuccess() {
                // Replies use plain "success" and "error" messages with codes 200 and 500, and
                // never include a path.
                JSONObject dataparmas = new JSONObject();
                dataparmas.put("msg", "success");
                dataparmas.put("code", 200);
                if (jsCallback != null) {
                    jsCallback.invoke(dataparmas);
                }
            }

            @Override
            public void onFailure() {
                JSONObject dataparmas = new JSONObject();
                dataparmas.put("msg", "error");
                dataparmas.put("code", 500);
                if (jsCallback != null) {
                    jsCallback.invoke(dataparmas);
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * 视频裁剪处理
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoCrop(JSONObject params, JSCallback jsCallback) {
        // Trim job: startime and timelength are passed to handleClip as unparsed strings, so their
        // format is whatever YGVEManager accepts.
        this.mJSCallback = jsCallback;
        if (params != null) {
            String sourceFilePath = params.getString("sourceFilePath");
            String outFilePath = params.getString("outFilePath");
            String startime = params.getString("startime");
            String timelength = params.getString("timelength");

            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {

                YGVEManager.getInstance().handleClip(sourceFilePath, outFilePath, startime, timelength, new YGVECallBack() {
                    // Progress is discarded here, so JS gets only the final success or failure
                    // reply.
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(String path) {
                        JSONObject dataparmas = new JSONObject();
                        // As in the other jobs, an empty path yields an empty reply object with no
                        // code.
                        if (!TextUtils.isEmpty(path)) {
                            dataparmas.put("msg", "操作成功");
                            dataparmas.put("path", path);
                            dataparmas.put("code", 200);
                        }
                        if (jsCallback != null) {
                            jsCallback.invoke(dataparmas);
                        }
                    }

                    @Override
                    public void onFailure() {
                        JSONObject dataparmas = new JSONObject();
                        dataparmas.put("msg", "操作失败");
                        dataparmas.put("code", 500);
                        if (jsCallback != null) {
                            jsCallback.invoke(dataparmas);
                        }
                    }
                });
            }
        }
    }

    @JSMethod(uiThread = true)
    public void callNativeVideoCompress(JSONObject params, JSCallback jsCallback) {
        // Direct compression. Unlike the crop and music calls, it checks that inFilePath is
        // present and replies 500 when it is empty. outFilePath is forwarded as given.
        this.mJSCallback = jsCallback;
        if (params != null) {
            String outFilePath = params.getString("outFilePath");
            String inFilePath = params.getString("inFilePath");
            if (TextUtils.isEmpty(inFilePath)) {
                JSONObject dataparmas = new JSONObject();
                dataparmas.put("msg", "inFilePath不能传空值");
                dataparmas.put("code", 500);
                if (mJSCallback != null) {
                    mJSCallback.invoke(dataparmas);
                }
                return;
            }

            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                // Progress is not forwarded to JS for this job.
                YGVEManager.getInstance().handleCompress(inFilePath, outFilePath, new YGVECallBack() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        JSONObject dataparmas = new JSONObject();
                        if (!TextUtils.isEmpty(path)) {
                            dataparmas.put("msg", "操作成功");
                            dataparmas.put("path", path);
                            dataparmas.put("code", 200);
                        }
                        if (jsCallback != null) {
                            jsCallback.invoke(dataparmas);
                        }
                    }

                    @Override
                    public void onFailure() {
                        JSONObject dataparmas = new JSONObject();
                        dataparmas.put("msg", "操作失败");
                        dataparmas.put("code", 500);
                        if (jsCallback != null) {
                            jsCallback.invoke(dataparmas);
                        }
                    }
                });
            }
        }
    }

    /**
     * 视频压缩，选择UI
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoCompressUI(JSONObject params, JSCallback jsCallback) {
        // Stores outFilePath for the 103 branch, which swaps it for a cache-dir name when the
        // value is empty or lacks ".mp4".
        this.mJSCallback = jsCallback;
        if (params != null) {
            mOutFilePath = params.getString("outFilePath");
        }
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            XPermission.create(mWXSDKInstance.getContext(), "android.permission-group.STORAGE")
                    .callback(new XPermission.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            Matisse.from((Activity) mWXSDKInstance.getContext())
                                    .choose(MimeType.ofVideo())
                                    .showSingleMediaType(true)
                                    .capture(false)
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.brideria.picker.video"))
                                    .countable(true)
                                    .maxSelectable(1)
                                    .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
                                    .thumbnailScale(0.8f)
                                    .theme(R.style.Matisse_Dracula)
                                    .imageEngine(new Glide4Engine())
                                    .forResult(103);
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(mWXSDKInstance.getContext(), "没有文件存储权限，无法使用该功能",
                                    Toast.LENGTH_SHORT).show();
                        }
                    })
                    .request();
        }
    }

    /**
     * UI录制视频
     */
    @JSMethod(uiThread = true)
    public void callNativeRecodeVideo(JSONObject params, JSCallback jsCallback) {
        // Opens the capture screen with a length in milliseconds. The recorded video or captured
        // image comes back under code 107.
        this.mJSCallback = jsCallback;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {

            int duration = 30 * 1000;
            if (params != null) {
                // getIntValue returns 0 when the key is absent, and the next line turns that back
                // into the default.
                duration = params.getIntValue("recordCaptureDuration");
            }

            // Non-positive values fall back to 30 s, for example 0 or -5 becomes 30000.
            duration = duration > 0 ? duration : 30 * 1000;
            OtherMatisse.from((Activity) mWXSDKInstance.getContext())
                    .jumpCapture(duration)
                    .isCrop(false)
                    .forResult(107);
        }
    }

    /**
     * 播放视频
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoPlayer(JSONObject params, JSCallback jsCallback) {
        // Starts the player only when url is non-empty. This method never invokes the callback,
        // even when url is missing.
        this.mJSCallback = jsCallback;
        String url = null;
        if (params != null) {
            url = params.getString("url");
        }

        if (!TextUtils.isEmpty(url)) {
            // Needs only a non-null context, not an Activity, because it starts an activity rather
            // than waiting for a result.
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() != null) {
                VideoPlayerActivity.startAction(mWXSDKInstance.getContext(), url);
            }
        }
    }

    /**
     * 选择本地视频
     */
    @JSMethod(uiThread = true)
    public void callNativeSelectLocalVideo(JSONObject params, JSCallback jsCallback) {
        // Opens a one-video picker whose selection, under code 106, is returned to JS as a file
        // path without any processing.
        this.mJSCallback = jsCallback;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            XPermission.create(mWXSDKInstance.getContext(), "android.permission-group.STORAGE").callback(new XPermission.SimpleCallback() {
                @Override
                public void onGranted() {
                    Matisse.from((Activity) mWXSDKInstance.getContext())
                            .choose(MimeType.ofVideo())
                            .showSingleMediaType(true)
                            .capture(false)
                            .captureStrategy(
                                    new CaptureStrategy(true, "com.brideria.picker.video"))
                            .countable(true)
                            .maxSelectable(1)
                            .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.8f)
                            .theme(R.style.Matisse_Dracula)
                            .imageEngine(new Glide4Engine())
                            .forResult(106);
                }

                @Override
                public void onDenied() {
                    Toast.makeText(mWXSDKInstance.getContext(), "没有文件存储权限，无法使用该功能",
                            Toast.LENGTH_SHORT).show();
                }
            }).request();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker and capture results are handled only while the context is an Activity. The
        // REQUEST_CODE check further down runs regardless.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {

            // Each branch pairs with a forResult code: 101 crop, 102 music, 103 compress, 106
            // plain select, 107 capture. Null data skips a branch without replying.
            if (requestCode == 101 && data != null) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected != null && !mSelected.isEmpty()) {
                    // Logs the resolved path of the first selection, which is the only one because
                    // maxSelectable is 1.
                    Log.e("test", "video url==" + StorageUtil.getPath(mWXSDKInstance.getContext(), mSelected.get(0)));

                    // The resolved path of the chosen Uri and the stored mOutFilePath go to the
                    // crop preview.
                    VideoCropPreViewActivity.call((Activity) mWXSDKInstance.getContext(), StorageUtil.getPath(
                            mWXSDKInstance.getContext(), mSelected.get(0)), mOutFilePath);
                }
            }

            if (requestCode == 102 && data != null) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected != null && !mSelected.isEmpty()) {
                    // Same hand-off as 101, but to the background-music preview.
                    VideoBackgroundMusicPreViewActivity.call((Activity) mWXSDKInstance.getContext(), StorageUtil.getPath(mWXSDKInstance.getContext(), mSelected.get(0)), mOutFilePath);
                }
            }

            if (requestCode == 103 && data != null) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected != null && !mSelected.isEmpty()) {
                    // Fallback name built from StorageUtil.getCurrentTimes, giving
                    // cacheDir/cropVideo_<time>.mp4.
                    String outFileName = "cropVideo_" + StorageUtil.getCurrentTimes() + ".mp4";
                    // A stored path without ".mp4" is replaced: "/sdcard/out" becomes the cache
                    // default, while "/sdcard/a.mp4" is kept.
                    if (TextUtils.isEmpty(mOutFilePath) || !mOutFilePath.contains(".mp4")) {
                        mOutFilePath = StorageUtil.getCacheDir(mWXSDKInstance.getContext()) + "/" + outFileName;
                    }
                    // Copies mJSCallback into a local so the completion reply reaches the caller
                    // that opened this picker, even if another JS call replaces the field during
                    // compression.
                    JSCallback jsCallback = mJSCallback;
                    YGVEManager.getInstance().handleCompress(StorageUtil.getPath(
                            mWXSDKInstance.getContext(), mSelected.get(0)), mOutFilePath, new YGVECallBack() {
                        // Dialog work is posted to the UI thread whichever thread reports
                        // progress. Each update rewrites the message of the same shared dialog.
                        @Override
                        public void onProgress(int progress) {
                            ((Activity) mWXSDKInstance.getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The message is the trimming string resource followed by the
                                    // percentage, for example progress 40 ends in "40%".
                                    buildDialog(mWXSDKInstance.getContext().getString(R.string.trimming)
                                            + progress + "%").show();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String path) {
                            JSONObject dataparmas = new JSONObject();
                            if (!TextUtils.isEmpty(path)) {
                                dataparmas.put("msg", "操作成功");
                                dataparmas.put("path", path);
                                dataparmas.put("code", 200);
                            }
                            if (jsCallback != null) {
                                jsCallback.invoke(dataparmas);
                            }
                            // Dismissed after replying. The field still holds the dialog, so
                            // buildDialog reuses it on the next compression.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure() {
                            JSONObject dataparmas = new JSONObject();
                            dataparmas.put("msg", "操作失败");
                            dataparmas.put("code", 500);
                            if (jsCallback != null) {
                                jsCallback.invoke(dataparmas);
                            }
                            // The dialog is also closed on failure so it does not stay on screen.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                }
            }

            if (requestCode == 106 && data != null) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected != null && !mSelected.isEmpty()) {
                    // Replies only when the resolved path is non-empty. Otherwise the stored
                    // callback receives nothing.
                    JSONObject dataparmas = new JSONObject();
                    if (!TextUtils.isEmpty(StorageUtil.getPath(
                            mWXSDKInstance.getContext(), mSelected.get(0)))) {
                        dataparmas.put("msg", "操作成功");
                        dataparmas.put("path", StorageUtil.getPath(
                                mWXSDKInstance.getContext(), mSelected.get(0)));
                        dataparmas.put("code", 200);
                        if (mJSCallback != null) {
                            mJSCallback.invoke(dataparmas);
                        }
                    }
                }
            }

            if (requestCode == 107 && data != null) {
                // A capture can yield a video path or an image path. The video is checked first
                // and wins when both are present.
                String videoPath = OtherMatisse.obtainCaptureVideoResult(data);
                String captureImagePath = OtherMatisse.obtainCaptureImageResult(data);

                // Copies the capture into the cache dir under a cropVideo_ name and deletes the
                // original, so JS receives the cache copy's path.
                if (!TextUtils.isEmpty(videoPath)) {
                    String videoFileName = "cropVideo_" + StorageUtil.getCurrentTimes() + ".mp4";
                    String videoCopyPath = StorageUtil.getCacheDir(mWXSDKInstance.getContext()) + "/" + videoFileName;
                    StorageUtil.copyFile(videoPath, videoCopyPath);
                    StorageUtil.deleteFile(videoPath);

                    JSONObject dataparmas = new JSONObject();
                    dataparmas.put("msg", "操作成功");
                    dataparmas.put("path", videoCopyPath);
                    dataparmas.put("code", 200);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(dataparmas);
                    }

                    // Returning here skips the image branch and also the super.onActivityResult
                    // call at the end.
                    return;
                }

                // Image captures get a .jpeg name but the same cropVideo_ prefix and
                // copy-then-delete handling.
                if (!TextUtils.isEmpty(captureImagePath)) {
                    String imageFileName = "cropVideo_" + StorageUtil.getCurrentTimes() + ".jpeg";
                    String imageCopyPath = StorageUtil.getCacheDir(mWXSDKInstance.getContext()) + "/" + imageFileName;
                    StorageUtil.copyFile(captureImagePath, imageCopyPath);
                    StorageUtil.deleteFile(captureImagePath);

                    JSONObject dataparmas = new JSONObject();
                    dataparmas.put("msg", "操作成功");
                    dataparmas.put("path", imageCopyPath);
                    dataparmas.put("code", 200);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(dataparmas);
                    }
                }
            }
        }

        // Any other code, including an image capture or the picker codes above, falls through to
        // super.onActivityResult.
        if (requestCode == REQUEST_CODE) {
            // resultCode is not checked. Only whether a non-empty path arrives decides between 200
            // and 500.
            String outVideoPath = data != null ? data.getStringExtra(VIDEO_OUT_PATH_KEY) : null;

            // Without a stored callback the result is dropped, because there is no one to reply
            // to.
            if (mJSCallback != null) {
                JSONObject dataparmas = new JSONObject();
                if (!TextUtils.isEmpty(outVideoPath)) {
                    dataparmas.put("msg", "操作成功");
                    dataparmas.put("path", outVideoPath);
                    dataparmas.put("code", 200);
                } else {
                    dataparmas.put("msg", "操作失败");
                    dataparmas.put("code", 500);
                }
                mJSCallback.invoke(dataparmas);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates and shows the dialog only on first use. Later calls just replace its message and
     * rely on the caller's show().
     */
    private ProgressDialog buildDialog(String message) {
        if (mProgressDialog == null) {
            // ProgressDialog.show displays the dialog immediately with an empty title.
            mProgressDialog = ProgressDialog.show(mWXSDKInstance.getContext(), "", message);
        }
        mProgressDialog.setMessage(message);
        return mProgressDialog;
    }
}
