// Stand-in for RxFFmpeg (io.microshow:rxffmpeg, not served): one step of a running ffmpeg command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISH = 2;
    public static final int STATE_CANCEL = 3;

    public final int state;
    /** Percent of the input's duration done, 0-100. */
    public final int progress;
    /** Position reached in the input, in milliseconds. */
    public final long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
