/*
 * Records microphone audio as AAC in an MPEG-4 file under the app's external music directory,
 * toggled by one button. onRecordClick picks startRecording or stopRecording from isRecording.
 * startRecording checks the permission, creates a timestamped file and starts a MediaRecorder;
 * stopRecording finalises the file, shows its path and plays it back. RECORD_AUDIO is requested on
 * creation with request code 101, which onRequestPermissionsResult matches.
 */
package com.zy.elecyc.module.system.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zy.elecyc.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordActivity extends AppCompatActivity {
    private Button recordButton;
    private TextView pathText;
    private MediaRecorder recorder;
    private String outputPath;
    private boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        recordButton = findViewById(R.id.btn_record);
        pathText = findViewById(R.id.tv_path);

        // 动态申请录音权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so startRecording checks the permission again before
            // each recording.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    101);
        }

        recordButton.setOnClickListener(this::onRecordClick);
    }

    private void onRecordClick(View view) {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请授予录音权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建输出文件
        File audioFile = createAudioFile();
        // createAudioFile returns null when the file already exists, such as two recordings
        // started within the same second, or when creation throws.
        if (audioFile == null) {
            Toast.makeText(this, "文件创建失败", Toast.LENGTH_SHORT).show();
            return;
        }
        outputPath = audioFile.getAbsolutePath();

        // Setup follows MediaRecorder's required order: source, then format, then encoder and
        // output file, then prepare before start.
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputPath);

            recorder.prepare();
            recorder.start();

            isRecording = true;
            recordButton.setText("停止录音");
            Toast.makeText(this, "开始录音...", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "录音初始化失败", Toast.LENGTH_SHORT).show();
            // Releasing on failure leaves recorder null and isRecording false, so the next click
            // tries a fresh start.
            releaseRecorder();
        }
    }

    private void stopRecording() {
        // Ignored unless a recording is active, so a second stop call does nothing.
        if (recorder != null && isRecording) {
            try {
                recorder.stop();
                Toast.makeText(this, "录音已保存", Toast.LENGTH_SHORT).show();
                pathText.setText("录音文件路径：" + outputPath);

                // 播放录音示例
                MediaPlayer player = new MediaPlayer();
                // The saved file is replayed at once. prepareAsync loads it off the main thread,
                // the prepared listener plays it from the beginning, and the player releases
                // itself on completion.
                player.setDataSource(outputPath);
                player.setOnPreparedListener(mediaPlayer -> {
                    try {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException("播放失败：" + e.getMessage());
                    }
                });
                player.setOnCompletionListener(MediaPlayer::release);
                player.prepareAsync();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when stop or playback setup throws, so the recorder is always released
                // and the button returns to its start label.
                releaseRecorder();
                isRecording = false;
                recordButton.setText("开始录音");
            }
        }
    }

    private File createAudioFile() {
        // File names have one-second resolution: "AUDIO_", then the yyyyMMdd_HHmmss stamp, then
        // ".mp4".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String fileName = "AUDIO_" + timeStamp + ".mp4";

        // 使用应用专属目录
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        try {
            File audioFile = new File(storageDir, fileName);
            // createNewFile returns false for an existing file, which falls through to return
            // null.
            if (audioFile.createNewFile()) {
                return audioFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here finalises an active recording and releases the recorder when the screen
        // closes.
        if (isRecording) {
            stopRecording();
        }
    }

    // 权限回调处理
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // An empty result array, as when the request is interrupted, shows no toast; only an
            // explicit denial does.
            if (grantResults.length > 0 &&
                    grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "拒绝录音权限将无法录音", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
