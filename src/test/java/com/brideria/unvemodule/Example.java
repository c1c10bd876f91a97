/*
 * Runs one plug-in method outside a device under Robolectric. A Page activity owns the module and
 * forwards activity results to it. run then uses reflection to call the method named by a system
 * property, with a callback that records each answer. drive answers each picker or camera intent
 * with a file and operates each screen that opens. Unless a screen is left open without a confirm
 * button, run then idles the main looper until an answer whose code is not 100 arrives.
 */
package com.brideria.unvemodule;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * 示例（不是测试）：在 Robolectric 中扮演 uni-app 页面，调用 -Dcall 指定的 @JSMethod，参数为 -Djson；
 * 选择器与相机以 -Dfile（音乐选择以 -Dmusic）作答，裁剪界面的时长取 -Dtimelength。见 README。
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** uni-app 页面：把界面结果交给模块 */
    public static class Page extends Activity {
        /**
         * Created with the page, so onCreate can give it a WXSDKInstance whose context is this
         * page.
         */
        final YGVEModule mModule = new YGVEModule();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mModule.mWXSDKInstance = new WXSDKInstance(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwarding lets results from pickers, the camera and screens reach the module.
            mModule.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run() throws Exception {
        Page page = Robolectric.setupActivity(Page.class);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        // The named method must be public and take exactly a JSONObject and a JSCallback. json
        // defaults to an empty object.
        YGVEModule.class.getMethod(System.getProperty("call"), JSONObject.class, JSCallback.class)
                .invoke(page.mModule, JSON.parseObject(System.getProperty("json", "{}")), answerTo(answers));
        // drive returns true when it left a screen open without a confirm button. In that case run
        // ends without waiting for an answer.
        if (!drive(page)) {
            idleUntil(() -> answers.stream().anyMatch(a -> a.getIntValue("code") != 100));
        }
    }

    /** 如宿主般把回答交给页面：invoke 之后回调失效，invokeAndKeepAlive 之后不失效 */
    static JSCallback answerTo(List<JSONObject> answers) {
        return new JSCallback() {
            // Set after invoke, so any later answer through this callback is dropped.
            boolean used;

            @Override
            public void invoke(Object data) {
                // Records first and marks used afterwards, so the invoke answer itself is kept and
                // only later ones are dropped.
                invokeAndKeepAlive(data);
                used = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!used) {
                    System.out.println("answer: " + data);
                    // The cast expects each answer to be a JSONObject, and any other type throws
                    // here.
                    answers.add((JSONObject) data);
                }
            }
        };
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 60 seconds, running queued main-looper tasks each time so
        // that posted callbacks run. On timeout it returns quietly without failing.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
    }

    /** 运行 from 启动的选择器、相机和界面，结果交回 from；打开了不作答的界面时为 true */
    static boolean drive(Activity from) throws Exception {
        // Takes started intents in order, including those started while earlier results were being
        // delivered, until none are left.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component are the implicit picker and camera requests. An audio
            // picker gets the music property, and every other request gets the file property.
            if (intent.getComponent() == null) {
                String file = System.getProperty("audio/*".equals(intent.getType()) ? "music" : "file");
                Intent result;
                // The camera answer is a temporary copy of the file under video_path, so the
                // source file survives whatever the module does with the capture.
                if (MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
                    File captured = File.createTempFile("capture", ".mp4");
                    Files.copy(new File(file).toPath(), captured.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    result = new Intent().putExtra("video_path", captured.getPath());
                } else {
                    result = new Intent().setData(Uri.fromFile(new File(file)));
                }
                // Delivered to from's onActivityResult: the page's forwarding at the top level, or
                // a screen's own handler when drive recurses.
                shadowOf(from).receiveResult(intent, Activity.RESULT_OK, result);
                continue;
            }
            // An explicit intent names a screen class, which is built with that same intent so it
            // can read its path extras.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("opened: " + screen.getLocalClassName());
            View confirm = screen.findViewById(R.id.confirm);
            if (confirm == null) {
                // A screen without a confirm button cannot be completed here, so it stays open and
                // the caller is told so.
                return true;
            }
            EditText timeLength = screen.findViewById(R.id.time_length);
            // The length is set only on screens that have the field, and only when the timelength
            // property is given.
            if (timeLength != null && System.getProperty("timelength") != null) {
                timeLength.setText(System.getProperty("timelength"));
            }
            View pickMusic = screen.findViewById(R.id.pick_music);
            if (pickMusic != null) {
                // The click starts the audio picker from the screen, and the recursive drive
                // answers it into that screen before confirm is pressed.
                pickMusic.performClick();
                drive(screen);
            }
            confirm.performClick();
            // The screen finishes only in its success or failure callback, so waiting for that
            // means the edit is over.
            idleUntil(screen::isFinishing);
            // Hands the screen's result code and data to from, as if the screen had returned them.
            shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return false;
    }
}
