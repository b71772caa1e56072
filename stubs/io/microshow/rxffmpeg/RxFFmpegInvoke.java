// Stand-in for RxFFmpeg (io.microshow:rxffmpeg, not served): runs the command with the ffmpeg program of org.bytedeco:ffmpeg.
package io.microshow.rxffmpeg;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    /** ffmpeg's exit code when a signal stopped it. */
    private static final int EXIT_SIGNALLED = 255;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Runs an ffmpeg command line (its first word "ffmpeg") on an IO thread. Progress, then finish,
     * cancel or an error arrive on the main thread. Cancelling the subscription stops the program.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> run(command, emitter), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        Process process;
        try {
            // The first word is replaced by the path of the bundled ffmpeg executable, which then
            // runs as a separate process. RxFFmpeg itself runs ffmpeg in-process through its own
            // native library.
            args.set(0, Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
            process = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
        } catch (Throwable t) {
            // A missing native library is an Error, which RxJava would not pass on.
            emitter.tryOnError(new IOException("ffmpeg unavailable: " + t.getMessage(), t));
            return;
        }
        emitter.setCancellable(process::destroy);
        long duration = 0;
        String lastLine = "";
        try (InputStream in = process.getInputStream()) {
            StringBuilder line = new StringBuilder();
            int c;
            // ffmpeg ends its progress lines with \r, the others with \n.
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                lastLine = line.toString();
                line.setLength(0);
                Matcher d = DURATION.matcher(lastLine);
                if (duration == 0 && d.find()) {
                    duration = millis(d);
                }
                Matcher t = TIME.matcher(lastLine);
                if (t.find()) {
                    long time = millis(t);
                    int percent = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
                    emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_RUNNING, percent, time));
                }
            }
            int code = process.waitFor();
            if (emitter.isCancelled()) {
                return;
            }
            if (code == 0) {
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_FINISH, 100, duration));
                emitter.onComplete();
            } else if (code == EXIT_SIGNALLED) {
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0));
                emitter.onComplete();
            } else {
                emitter.tryOnError(new IOException(lastLine));
            }
        } catch (IOException | InterruptedException e) {
            process.destroy();
            emitter.tryOnError(e);
        }
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }
}
