/*
 * A custom View that lets the user pick part of an audio file by dragging two handles over a bar
 * track, hear that part, and cut it to a new file with FFmpeg. Setting a path with setAudioPath,
 * or a size change once a path is set, runs getAudioData, which reads the duration in the
 * background and resets the handles to the full range. onDraw then paints the bars, handles, time
 * labels and playhead. Dragging moves leftX and rightX, and msPerPixel turns them into
 * startPosition and endPosition. Lifting the finger plays the range through a MediaPlayer that a
 * main-looper Handler polls every 500 ms. playRange, stopPlayback and cutAudio each call
 * releasePlayer first.
 */
package com.zy.elecyc.module.system.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.web.AudioFileUtils;

/**
 * 剪切音频
 */
public class AudioTrimmerView extends View {
    /**
     * Width in raw pixels of each handle. The track between the handles spans viewWidth - 2 *
     * handleWidth, and the bar layout, msPerPixel and the playhead position are all measured on
     * that span.
     */
    private final float handleWidth = 50f;
    private final int accentColor = Color.parseColor("#5237BF"); // 与手柄颜色一致
    private final int activeBarColor = Color.parseColor("#5237BF"); // 与手柄颜色一致
    private final int inactiveBarColor = Color.parseColor("#b2b2b2");
    private final int backgroundColor = Color.parseColor("#f0f0f0");
    private final int playheadColor = Color.parseColor("#ff0000"); // 播放进度条颜色
    private final float textSize = 12f;
    private final float barSpacing = 4f;
    private final float maxBarHeight = 80f;
    private final float minBarHeight = 10f;
    /**
     * These initializers can call getContext() because field initializers run after super(context,
     * attrs) has returned. topPadding is a band reserved both above and below the track; the
     * labels are drawn in it.
     */
    private final int topPadding = dpToPx(getContext(), 20f);
    private final int textPadding = dpToPx(getContext(), 3f);
    private final float arrowHalfWidth = 6f;

    /**
     * One value in 0..1 per bar. While this list is empty, onDraw draws nothing.
     */
    private List<Float> amplitudes = new ArrayList<>(); // 创建一个空的 ArrayList 来存储频率振幅
    private String audioPath;
    /**
     * totalDuration, startPosition and endPosition are all in milliseconds.
     */
    private long totalDuration = 0;
    private long startPosition = 0;
    private long endPosition = 0;
    private boolean draggingStart = false;
    private boolean draggingEnd = false;
    private float viewWidth = 0f;
    private float viewHeight = 0f;
    private float trackHeight = 0f;
    /**
     * leftX is the outer (left) edge of the left handle and rightX the outer (right) edge of the
     * right handle, both in view pixels.
     */
    private float leftX = 0f;
    private float rightX = 0f;
    private float arrowOffset = 0f;
    /**
     * Milliseconds per pixel of track. For example, 60000 ms on a 1100 px view with 50 px handles
     * gives 60000 / 1000 = 60.
     */
    private float msPerPixel = 0f;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MediaPlayer mediaPlayer;
    private Handler handler;
    private Runnable tickRunnable;
    /**
     * -1 means nothing is playing. Otherwise it holds the player position in ms from the last
     * poll, and drawLabels and drawPlayhead read it.
     */
    private long playbackPosition = -1;
    private TrimListener listener;
    public AudioTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    /**
     * Uses the glyph bounds rather than the advance width, so the side bearings are not counted.
     */
    public static int measureTextWidth(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }




    private void initPaints() {
        arrowOffset = 25f; // 箭头偏移量
        barPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(accentColor);
        selectedPaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        playheadPaint.setColor(playheadColor);
        playheadPaint.setStyle(Paint.Style.FILL);

        // Bound to the main looper, so the playhead polls (what == 1) and tickRunnable run on the
        // UI thread no matter which thread posts them.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    updatePlayhead();
                    return true;
                }
                return false;
            }
        });

        initTicker();
    }

    private void initTicker() {
        // startPlayback posts this for (end - start) ms. When it fires it releases the player,
        // which stops playback at about the end of the selected range.
        tickRunnable = () -> {
            onTickFinished();
        }; // 设置定时器
    }


    private void onTickFinished() {
        releasePlayer();
    }



    /**
     * Runs from the player's prepared callback. seekTo takes an int, which is the reason for the
     * guard. Any failure releases the player and is rethrown as a RuntimeException on the thread
     * that runs the callback.
     */
    private void startPlayback(long startTimeMs, long endTimeMs, MediaPlayer mediaPlayer) {
        try {
            if (startTimeMs > Integer.MAX_VALUE) {
                throw new RuntimeException("开始时间超过最大支持范围（约35分钟）"); // 提示用户时间过大
            }
            mediaPlayer.seekTo((int) startTimeMs);
            mediaPlayer.start();
            sendPlayheadMessage();
            handler.postDelayed(tickRunnable, endTimeMs - startTimeMs);
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            throw new RuntimeException("播放失败：" + e.getMessage());
        }
    }

    /**
     * Returning false makes MediaPlayer also call the completion listener. By then releasePlayer
     * has cleared the field, so that second call only clears the handler again.
     */
    private boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
        releasePlayer(); // 释放播放器资源
        return false;
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        releasePlayer(); // 播放完成的回调
    }

    /**
     * Scales by density and rounds, so 12 dp at density 2.75 gives 33 px. For positive values this
     * matches dpToPx.
     */
    public static int dpToPxRounded(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale); // 精确四舍五入
    }

    private void sendPlayheadMessage() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Setting -1 here hides the playback time label and the playhead line on the next draw.
     */
    private void stopPlayheadUpdates() {
        handler.removeMessages(1);
        playbackPosition = -1;
    }

    /**
     * Each poll reposts itself after 500 ms, but only while the player exists and is playing. The
     * chain therefore ends by itself once playback stops.
     */
    private void updatePlayhead() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                playbackPosition = mediaPlayer.getCurrentPosition();
                postInvalidate();
                handler.sendEmptyMessageDelayed(1, 500);
            } catch (Exception e) {
                e.printStackTrace();
                stopPlayheadUpdates();
            }
        }
    }

    /**
     * Called by playRange after the current player has been released, so invalid arguments still
     * stop the running playback before they throw.
     */
    private void validateArgs(String pathToFile, long startTimeMs, long endTimeMs) {
        if (pathToFile == null || pathToFile.trim().isEmpty()) {
            throw new IllegalArgumentException("文件路径不能为空");
        }
        if (startTimeMs < 0) {
            throw new IllegalArgumentException("开始时间不能为负数");
        }
        if (endTimeMs <= startTimeMs) {
            throw new IllegalArgumentException("结束时间必须大于开始时间");
        }
    }

    /**
     * Runs the duration read and bar generation on an AsyncTask. The background thread writes
     * fields that onDraw reads. onPostExecute runs on the main thread, and only from there is the
     * view invalidated or a failure reported.
     */
    private void getAudioData() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    totalDuration = readDuration(audioPath);
                    if (totalDuration > 0) {
                        // Example: a 90000 ms file on an 1100 px view with 50 px handles gives
                        // 90000 / 1000 = 90 ms per pixel. If the duration is 0, the old msPerPixel
                        // stays, and onDraw skips drawing because totalDuration <= 0.
                        msPerPixel = (float) totalDuration / (viewWidth- 2 * handleWidth);
                    }
                    randomizeAmplitudes();
                    endPosition = totalDuration;
                    startPosition = 0;
                    // Both handles are reset to the full range: leftX to the left edge and rightX
                    // to the right edge.
                    leftX = 0f;
                    rightX = viewWidth;
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    invalidate();
                } else {
                    if (listener != null) {
                        listener.onFailure("音频解析失败");
                    }
                }
            }
        }.execute();
    }


    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Draws a left-pointing triangle inside the right handle, offset by arrowOffset from its outer
     * edge. With rightX = 1100 the tip is at x 1069 and the base at 1081, 24 px tall. centerY is
     * measured from the track top, so topPadding is added.
     */
    private void drawRightArrow(Canvas canvas, float centerX, float centerY) {
        Path path = new Path();
        path.moveTo(centerX - (arrowOffset - arrowHalfWidth), centerY - 12f+ topPadding);
        path.lineTo(centerX - (arrowOffset + arrowHalfWidth), centerY +topPadding);
        path.lineTo(centerX - (arrowOffset - arrowHalfWidth), centerY + 12f+ topPadding);
        path.close();
        canvas.drawPath(path, handlePaint);
    }

    /**
     * Maps the position onto the track: 30000 of 60000 ms on a 1000 px track gives 500, so the 6
     * px wide line is centred at x 550. A position of 0 or less draws no line.
     */
    private void drawPlayhead(Canvas canvas) {
        if (playbackPosition <= 0) return;
        int width = (int) ((viewWidth - 2 * handleWidth) * playbackPosition * 1.0f / totalDuration);
        float centerX = handleWidth + width;
        float playheadWidth = 3f;
        RectF playheadRect = new RectF(centerX - playheadWidth, topPadding, centerX + playheadWidth, viewHeight - topPadding);
        canvas.drawRect(playheadRect, playheadPaint);
    }

    /**
     * Mirror of drawRightArrow: a right-pointing triangle with its base at leftX + 19 and its tip
     * at leftX + 31.
     */
    private void drawLeftArrow(Canvas canvas, float centerX, float centerY) {
        Path path = new Path();
        path.moveTo(centerX + (arrowOffset - arrowHalfWidth), centerY - 12f+ topPadding); // 顶部
        path.lineTo(centerX + arrowOffset + arrowHalfWidth, topPadding+centerY); // 中部尖点
        path.lineTo(centerX + (arrowOffset - arrowHalfWidth), centerY + 12f+ topPadding); // 底部
        path.close();
        canvas.drawPath(path, handlePaint);
    }






    /**
     * Draws three labels on a shared baseline just above the track: the start time on the left,
     * the total length on the right and the selected length in the centre. The centre value is the
     * difference of whole seconds, so start 1900 ms and end 5100 ms show 5 - 1 = 4 s. During
     * playback a red time label is centred under the playhead in the bottom band.
     */
    private void drawLabels(Canvas canvas) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // textSize is taken as dp and turned into pixels here.
        textPaint.setTextSize(dpToPxRounded(getContext(), (int) textSize));
        textPaint.setColor(Color.parseColor("#666666"));

        // 左侧时间（startTime）
        String startTimeText = AudioFileUtils.formatTime((startPosition / 1000));
        canvas.drawText(startTimeText, handleWidth, topPadding - textPadding, textPaint);

        // 右侧总时长（根据完整时长计算）
        String totalDurationText = AudioFileUtils.formatTime((totalDuration / 1000));
        float rightTextWidth = measureTextWidth(textPaint, totalDurationText);
        float rightTextX = viewWidth - handleWidth - rightTextWidth;
        canvas.drawText(totalDurationText, rightTextX, topPadding - textPadding, textPaint);

        // 中间截取后的时长（根据当前截取范围计算）
        String croppedDurationText = "时长:" + AudioFileUtils.formatTime((endPosition / 1000 - startPosition / 1000));
        float centerTextWidth = measureTextWidth(textPaint, croppedDurationText);
        float centerTextX = (viewWidth - centerTextWidth) / 2;
        canvas.drawText(croppedDurationText, centerTextX, topPadding - textPadding, textPaint);

        if (playbackPosition >= 0) {
            textPaint.setColor(Color.parseColor("#FF0000")); // 保持红色
            String playbackTimeText = AudioFileUtils.formatTime((playbackPosition / 1000));
            int width = (int) ((viewWidth - 2 * handleWidth) * playbackPosition * 1.0f / totalDuration);
            float playbackTextX = handleWidth + width - measureTextWidth(textPaint, playbackTimeText) / 2f;
            canvas.drawText(playbackTimeText, playbackTextX, viewHeight- (topPadding - textPadding)+ getTextHeight(textPaint), textPaint);
        }
    }

    /**
     * Measures the fixed sample "99:99", so the height it returns does not depend on the text
     * actually drawn.
     */
    public static int getTextHeight(Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds("99:99", 0, 5, bounds);
        return bounds.height();
    }



    /**
     * Both handle rectangles span the track height. The left one covers [leftX, leftX +
     * handleWidth] and the right one covers [rightX - handleWidth, rightX].
     */
    private void drawHandles(Canvas canvas) {
        RectF leftRect = new RectF(leftX, 0f+ topPadding, leftX + handleWidth, topPadding + trackHeight);
        canvas.drawRect(leftRect, selectedPaint);
        drawLeftArrow(canvas, leftX, trackHeight / 2f);
        RectF rightRect = new RectF(rightX - handleWidth, 0f+ topPadding, rightX, topPadding + trackHeight);
        canvas.drawRect(rightRect, selectedPaint);
        drawRightArrow(canvas, rightX, trackHeight / 2f);
    }

    /**
     * Sizes the bars so that bars plus gaps fill the track exactly. A 1000 px track has 166 bars
     * and 165 gaps of 4 px, so each bar is (1000 - 660) / 166 ≈ 2.05 px wide. A bar is drawn
     * active when its centre lies between the inner edges of the two handles.
     */
    private void drawAmplitudeBars(Canvas canvas) {
        RectF bgRect = new RectF(handleWidth, topPadding, viewWidth - handleWidth, viewHeight-topPadding);
        canvas.drawRect(bgRect, backgroundPaint);
        int amplitudesSize = amplitudes.size();
        float totalSpacing = barSpacing * (amplitudesSize - 1);
        float barWidth = (viewWidth - 2 * handleWidth - totalSpacing) / amplitudesSize;
        float centerY = trackHeight / 2f;
        for (int i = 0; i < amplitudesSize; i++) {
            float left = handleWidth + i * (barWidth + barSpacing);
            float center = left + (barWidth / 2);
            boolean isSelected = center >= leftX + handleWidth && center <= rightX - handleWidth;
            int colorToUse = isSelected ? activeBarColor : inactiveBarColor;
            barPaint.setColor(colorToUse);
            // Maps an amplitude of 0..1 onto a height of 10..80 px, centred on the middle of the
            // track.
            float barHeight = minBarHeight + (amplitudes.get(i) * (maxBarHeight - minBarHeight));
            float heightTop = centerY - (barHeight / 2);
            float heightBottom = centerY + (barHeight / 2);
            RectF barRect = new RectF(left, heightTop+ topPadding, left + barWidth, heightBottom + topPadding);
            canvas.drawRect(barRect, barPaint);
        }
    }

    /**
     * Makes one bar for every 6 px of track (1000 px gives 166 bars), each with a random height.
     * The bars do not come from the audio content. If the track has no width, no bars are made and
     * onDraw skips everything.
     */
    private void randomizeAmplitudes() {
        amplitudes.clear();
        int barCount = (int)((viewWidth - 2 * handleWidth) / 6f);
        Random random = new Random();
        for (int i = 0; i < barCount; i++) {
            amplitudes.add(random.nextFloat());
        }
    }

    /**
     * Returns 0 when the source cannot be opened or has no duration metadata. That 0 keeps onDraw
     * from drawing.
     */
    private long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever(); // 使用 MediaMetadataRetriever 获取时长
        long duration = 0;
        try {
            retriever.setDataSource(path); // 设置数据源
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null) {
                duration = Long.parseLong(durationStr); // 解析时长
            }
        } catch (Exception e) {
            // 不调用回调
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {}
        }
        return duration;
    }

    /**
     * Prepares the player asynchronously. Playback starts only in the prepared callback, through
     * startPlayback. The error and completion listeners both release the player.
     */
    public void playRange(String pathToFile, long startTimeMs, long endTimeMs) {
        releasePlayer();
        validateArgs(pathToFile, startTimeMs, endTimeMs);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(pathToFile);
            mediaPlayer.setOnPreparedListener(mp -> startPlayback(startTimeMs, endTimeMs, mp));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlaybackError(mp, what, extra));
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
            throw new RuntimeException("无法加载音乐文件：" + e.getMessage());
        }
    }

    /**
     * Passing null removes every pending callback and message on this handler, not just the
     * playhead polls and the stop timer.
     */
    public void stopPlayback() {
        releasePlayer();
        handler.removeCallbacksAndMessages(null); // 清理所有消息
    }

    /**
     * Checks the path and the range, then runs FFmpeg with output seeking from start to end in
     * seconds (for example 2500 ms becomes "2.5"), resampling to 8000 Hz mono. Results reach the
     * listener through onStart, onProgress, onComplete or onFailure.
     */
    public void cutAudio(String outputPath) {
        // 在开始截取操作前释放播放器
        releasePlayer();

        if(audioPath==null){
            if (listener != null) {
                listener.onFailure("未设置音频路径");
            }
            return;
        }

        // 验证参数
        if (startPosition >= endPosition) {
            if (listener != null) {
                listener.onFailure("截取开始时间不能大于结束时间");
            }
            return;
        }

        // 验证截取时长（最大15秒）
        int duration = (int)(endPosition / 1000 - startPosition / 1000);
        if (duration > 15) {
            if (listener != null) {
                listener.onFailure("截取时间不能超过15秒");
            }
            return;
        }

        // 通知开始
        if (listener != null) {
            listener.onStart();
        }



        // 准备FFmpeg命令
        String[] command = new String[] {
                "ffmpeg",
                "-i", audioPath,
                "-ss", String.valueOf(startPosition / 1000.0),
                "-to", String.valueOf(endPosition / 1000.0),
                "-ar", "8000",
                "-ac", "1",
                outputPath
        };


        // 执行FFmpeg命令
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (listener != null) {
                            // Reports the whole-second length computed before the run, not the
                            // length of the file that was written.
                            listener.onComplete(outputPath,duration);
                        }
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        if (listener != null) {
                            listener.onProgress(progress);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        if (listener != null) {
                            listener.onFailure("截取失败: " + (message != null ? message : ""));
                        }
                    }
                });
    }


    /**
     * Can be called any number of times. Polls and the stop timer are always cleared, stop() is
     * called only while playing, and the finally block drops the reference even if reset or
     * release throws.
     */
    public void releasePlayer() {
        stopPlayheadUpdates(); // 停止播放位置更新
        handler.removeCallbacks(tickRunnable); // 清理定时器
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order matters: bars first, then the handles over them, then the labels, with the
        // playhead on top.
        if (amplitudes.isEmpty() || totalDuration <= 0) return;
        drawAmplitudeBars(canvas);
        drawHandles(canvas);
        drawLabels(canvas);
        drawPlayhead(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        trackHeight = viewHeight - 2*topPadding;
        if (viewWidth != 0 && viewHeight != 0 && audioPath != null) {
            getAudioData();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xPos = event.getX();
        float yPos = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    // The left handle is kept between 0 and two handle widths left of rightX, so
                    // the handles never overlap. leftX = 0 gives startPosition 0.
                    float maxPos = rightX - 2 * handleWidth;
                    leftX = Math.min(Math.max(xPos, 0), maxPos);
                    startPosition = (long) (leftX * msPerPixel);
                    invalidate();
                    return true;
                } else if (draggingEnd) {
                    // The right handle is kept between leftX + 2 * handleWidth and viewWidth. At
                    // rightX = 1100 with 50 px handles and 60 ms/px, endPosition = 1000 * 60 =
                    // 60000, which is the full duration.
                    float minPos = leftX + 2 * handleWidth;
                    rightX = Math.min(Math.max(xPos, minPos), viewWidth);
                    float selectedRightX = rightX - 2 * handleWidth;
                    endPosition = (long) (selectedRightX * msPerPixel);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (xPos >= leftX && xPos <= leftX + handleWidth && yPos >= topPadding && yPos <= topPadding + trackHeight) {
                    draggingStart = true;
                    return true;
                } else if (xPos >= rightX - handleWidth && xPos <= rightX && yPos >= topPadding && yPos <= topPadding + trackHeight) {
                    draggingEnd = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                draggingStart = false;
                draggingEnd = false;
                break;
            case MotionEvent.ACTION_UP:
                draggingStart = false;
                draggingEnd = false;
                // Playback starts only if the whole-second values differ, so 1200..1900 ms (1 s
                // and 1 s) plays nothing.
                if (endPosition  / 1000 > startPosition / 1000) {
                    releasePlayer();
                    playRange(audioPath, startPosition, endPosition);
                }
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * A missing file reports a failure and keeps the old path. If the view already has a size, the
     * data loads now; otherwise onSizeChanged loads it later.
     */
    public void setAudioPath(String audioPath) {
        File file = new File(audioPath);
        if (!file.exists()) {
            if (listener != null) {
                listener.onFailure("音频文件不存在");
            }
            return;
        }
        this.audioPath = audioPath;
        if(viewWidth!=0&&viewHeight!=0) {
            getAudioData();
        }
    }


    public void setOnTrimCompleteListener(TrimListener trimListener) {
        this.listener = trimListener;
    }





    /**
     * Callbacks for a cut. onFailure also receives errors from loading and from the path check.
     */
    public interface TrimListener {
        void onComplete(String path,int duration);
        void onProgress(int percent);
        void onFailure(String error);
        void onStart();
    }
}
