// Stand-in for EpMedia's EpEditor (not served here): runs Debian's ffmpeg with the given arguments
// (without "ffmpeg" in front) off the calling thread. duration is the source's length in microseconds,
// 0 when unknown (then no progress is told).
package VideoHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)");

    public static void execCmd(String cmd, long duration, OnEditorListener onEditorListener) {
        new Thread(() -> {
            try {
                List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
                args.addAll(Arrays.asList(cmd.trim().split("\\s+")));
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher m = TIME.matcher(line);
                    if (duration > 0 && m.find()) {
                        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                + Double.parseDouble(m.group(3));
                        onEditorListener.onProgress((float) Math.min(1, seconds * 1e6 / duration));
                    }
                }
                if (process.waitFor() == 0) {
                    onEditorListener.onSuccess();
                } else {
                    onEditorListener.onFailure();
                }
            } catch (Exception e) {
                onEditorListener.onFailure();
            }
        }).start();
    }
}
