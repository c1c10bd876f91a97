/*
 * Tests the plug-in's page-callable methods end to end under Robolectric, using the external
 * ffmpeg and ffprobe tools to make real media and to inspect the outputs. Most tests call a method
 * through Example's call and drive helpers. These answer pickers with the file and music
 * properties set in setUp and enter a one-second length on crop screens; the test then takes the
 * first answer whose code is not 100. The camera, local-video picker and player tests instead feed
 * intents by hand. Checks cover answer codes and paths, output durations, stream kinds, file sizes
 * and dialog text.
 */
package com.brideria.unvemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sollavio.jqr.ai.wxapi.WXEntryActivity;
import sollavio.jqr.ai.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class YGVEModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by every call within a test, so tests clear it between calls; otherwise last() would
     * find the earlier call's answer.
     */
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private Example.Page page;
    private String video;
    private String out;

    @Before
    public void setUp() throws Exception {
        // A three-second 320x240 ffmpeg test pattern. The music is a five-second sine, longer than
        // the video.
        video = media("in.mp4", "testsrc=duration=3:size=320x240:rate=25");
        System.setProperty("file", video);
        System.setProperty("music", media("music.m4a", "sine=duration=5"));
        // Crop screens get 1 in their length field, which assertClip expects as the output's
        // duration in seconds.
        System.setProperty("timelength", "1");
        out = tmp.getRoot() + "/out.mp4";
        // setupActivity runs the page's onCreate, so the module has its WXSDKInstance before any
        // call.
        page = Robolectric.setupActivity(Example.Page.class);
        // Both storage permissions are granted for every test; deniedStorageShowsToast then
        // withdraws write.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String media(String name, String lavfi) throws Exception {
        String path = tmp.getRoot() + "/" + name;
        // lavfi generates the media from the given source, so no input file is needed. setUp fails
        // unless ffmpeg exits with 0.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", lavfi, path).start().waitFor());
        return path;
    }

    private static String probe(String path, String entries) throws Exception {
        // csv=p=0 prints bare values one per line, e.g. 3.000000 for format=duration, or video and
        // audio on separate lines for stream=codec_type.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).start();
        // Reading to the end of the output returns once ffprobe closes it. The exit status is not
        // checked.
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    /** 如页面般调用，运行它打开的选择器和界面，返回最终的回答 */
    private JSONObject call(String method, String json) throws Exception {
        YGVEModule.class.getMethod(method, JSONObject.class, JSCallback.class).invoke(page.mModule,
                JSON.parseObject(json), Example.answerTo(answers));
        // Answers any picker, camera or screen the call started before waiting for the answer.
        Example.drive(page);
        // Waits up to 60 seconds. If no final answer comes, call returns null and the caller's
        // next use of it fails.
        Example.idleUntil(() -> last() != null);
        return last();
    }

    private JSONObject last() {
        // The first answer, not the latest, whose code is not 100, which is why answers is cleared
        // before each further call.
        return answers.stream().filter(a -> a.getIntValue("code") != 100).findFirst().orElse(null);
    }

    private void assertClip(JSONObject answer) throws Exception {
        assertEquals(200, answer.getIntValue("code"));
        // The clip must last one second within 0.1, matching the timelength property.
        assertEquals(1.0, Double.parseDouble(probe(answer.getString("path"), "format=duration")), 0.1);
    }

    @Test
    public void cropUiPicksAndCrops() throws Exception {
        // Picks the file property's video and crops it with the start-time field as the layout
        // leaves it and a length of 1.
        assertClip(call("callNativeVideoCropUI", "{}"));
    }

    @Test
    public void cropNoPickerCropsOrFails() throws Exception {
        JSONObject answer = call("callNativeVideoCropNoPicker", "{inFilePath:'" + video + "',outFilePath:'" + out + "'}");
        assertClip(answer);
        assertEquals(out, answer.getString("path"));
        answers.clear();
        // Without outFilePath the answer's path is under the page's files directory, not the
        // cache.
        assertTrue(call("callNativeVideoCropNoPicker", "{inFilePath:'" + video + "'}").getString("path")
                .startsWith(page.getFilesDir() + "/"));
        answers.clear();
        // A missing input file gives code 500, and so does a call with no inFilePath.
        assertEquals(500, call("callNativeVideoCropNoPicker", "{inFilePath:'/no/such.mp4'}").getIntValue("code"));
        answers.clear();
        assertEquals(500, call("callNativeVideoCropNoPicker", "{}").getIntValue("code"));
    }

    @Test
    public void cropClipsOrFails() throws Exception {
        // Start 1 plus length 1 fits inside the three-second source.
        assertClip(call("callNativeVideoCrop", "{sourceFilePath:'" + video + "',outFilePath:'" + out
                + "',startime:'1',timelength:'1'}"));
        answers.clear();
        assertEquals(500, call("callNativeVideoCrop", "{sourceFilePath:'/no/such.mp4',outFilePath:'" + out
                + "',startime:'1',timelength:'1'}").getIntValue("code"));
    }

    @Test
    public void bgMusicUiAddsMusic() throws Exception {
        JSONObject answer = call("callNativeVideoBgMusicUI", "{}");
        // The output must have exactly one video stream and then one audio stream.
        assertEquals("video\naudio", probe(answer.getString("path"), "stream=codec_type"));
    }

    @Test
    public void bgMusicNoPickerAddsMusicOrFails() throws Exception {
        // The answer is not used here; the output file itself is probed.
        call("callNativeVideoBgMusicNoPicker", "{inFilePath:'" + video + "',outFilePath:'" + out + "'}");
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        answers.clear();
        assertTrue(call("callNativeVideoBgMusicNoPicker", "{inFilePath:'" + video + "'}").getString("path")
                .startsWith(page.getFilesDir() + "/"));
        answers.clear();
        assertEquals(500, call("callNativeVideoBgMusicNoPicker", "{}").getIntValue("code"));
    }

    @Test
    public void bgMusicTellsProgressThenPath() throws Exception {
        // Gives the retriever a 3000 ms duration so execute passes a nonzero duration and progress
        // answers arrive. Without it, there would be no code-100 answer to check.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        JSONObject answer = call("callNativeVideoBgMusic", "{sourceFilePath:'" + video + "',musicFilePath:'"
                + System.getProperty("music") + "',outFilePath:'" + out + "'}");
        // The first recorded answer must be progress (code 100). The last must be the final
        // answer, so nothing arrived after it.
        assertEquals(100, answers.get(0).getIntValue("code"));
        assertEquals(answer, answers.get(answers.size() - 1));
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
    }

    @Test
    public void compressShrinksOrFails() throws Exception {
        call("callNativeVideoCompress", "{inFilePath:'" + video + "',outFilePath:'" + out + "'}");
        // Compression must shrink the file and keep the three-second length within 0.1.
        assertTrue(new File(out).length() < new File(video).length());
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.1);
        answers.clear();
        // With no inFilePath, compression answers code 500.
        assertEquals(500, call("callNativeVideoCompress", "{outFilePath:'" + out + "'}").getIntValue("code"));
    }

    @Test
    public void compressUiShowsProgressAndAnswersCachedFile() throws Exception {
        // A nonzero duration makes the crop screen's dialog show percent messages.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        JSONObject answer = call("callNativeVideoCompressUI", "{}");
        // The page passed no output path, so the answer is a cache file with the screen's default
        // cropVideo_ name.
        assertTrue(answer.getString("path").startsWith(page.getCacheDir() + "/cropVideo_"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The last message must be the trimming text, digits and %, and the dialog must already be
        // dismissed.
        assertTrue(shadowOf(dialog).getMessage().toString().matches(page.getString(R.string.trimming) + "\\d+%"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recordCopiesCaptureIntoCache() throws Exception {
        // The camera result is fed by hand instead of through drive, so the capture file can be
        // checked.
        page.mModule.callNativeRecodeVideo(null, Example.answerTo(answers));
        Intent camera = shadowOf(page).getNextStartedActivity();
        // The OtherMatisse stub divides the requested length by 1000, so 30 here means the module
        // asked for 30000.
        assertEquals(30, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // The capture handed over is the test video itself, so what the module does with the file
        // shows on disk.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("video_path", video));
        String path = answers.get(0).getString("path");
        // The answer must name an existing cache file called cropVideo_ with digits and .mp4, and
        // the handed-over file must no longer exist.
        assertTrue(path.matches(page.getCacheDir() + "/cropVideo_\\d+\\.mp4") && new File(path).exists());
        assertFalse(new File(video).exists());
        // A one-byte file serves as a captured photo. Passing it as image_path instead of
        // video_path must make the module answer a .jpeg path.
        Files.write(new File(out).toPath(), new byte[]{1});
        page.mModule.callNativeRecodeVideo(null, Example.answerTo(answers));
        // Reuses the first camera intent as the request, so the same request code reaches the
        // module.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("image_path", out));
        assertTrue(answers.get(1).getString("path").endsWith(".jpeg"));
    }

    @Test
    public void playerPlaysUrl() throws Exception {
        // The call only starts the player. Building the screen from that intent checks that the
        // path reached the VideoView.
        page.mModule.callNativeVideoPlayer(JSON.parseObject("{url:'" + video + "'}"), Example.answerTo(answers));
        Intent intent = shadowOf(page).getNextStartedActivity();
        VideoView videoView = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get()
                .findViewById(R.id.video_view);
        assertEquals(video, shadowOf(videoView).getVideoPath());
        // START means playback was begun when the screen was created.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }

    @Test
    public void selectLocalVideoAnswersPickedFile() throws Exception {
        page.mModule.callNativeSelectLocalVideo(null, Example.answerTo(answers));
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals("video/*", picker.getType());
        // A content URI with a registered stream means the answer's file must be a copy whose size
        // equals the source's.
        Uri uri = Uri.parse("content://media/external/video/media/7");
        shadowOf(page.getContentResolver()).registerInputStream(uri, new FileInputStream(video));
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Files.size(new File(video).toPath()), new File(answers.get(0).getString("path")).length());
    }

    @Test
    public void deniedStorageShowsToast() {
        // With write denied, the XPermission stub reports denial. The module must then show this
        // toast and start nothing.
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.mModule.callNativeVideoCropUI(null, Example.answerTo(answers));
        assertEquals("没有文件存储权限，无法使用该功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void ffmpegCmdAnswersSuccessOrError() throws Exception {
        // cmd goes to ffmpeg as given. A conversion to out answers msg success, and a missing
        // input answers error.
        assertEquals("success", call("callNativeFFmpegCmd", "{cmd:'-i " + video + " " + out + "'}").getString("msg"));
        answers.clear();
        assertEquals("error", call("callNativeFFmpegCmd", "{cmd:'-i /no/such.mp4 " + out + "'}").getString("msg"));
    }

    @Test
    public void weChatScreensCloseAndPayAnswersUnpaid() {
        // Both wxapi entry screens must finish as soon as they are created. The pay screen's
        // result must be RESULT_CANCELED.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }
}
