/*
 * Runs RecordActivity with the microphone permission granted and checks one record-and-play cycle.
 * The first tap starts a MediaRecorder on the microphone that writes to a file. The second tap
 * releases the recorder, shows the file path and starts a MediaPlayer on that file. The player's
 * shadow is captured through a create listener and the recorder's through reflection on the
 * activity's private recorder field, so renaming that field breaks the test.
 */
package com.zy.elecyc.module.system.ui;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;

import com.zy.elecyc.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void recordsFromTheMicrophoneToAFileAndPlaysItBack() throws Exception {
        AppDriver.setLocale("zh-CN");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric's player is the host's: it plays whatever file it is given for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array lets the lambda store the shadow, because a lambda can capture only
        // effectively final locals.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        app.start(new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class));

        app.tap("开始录音");
        java.lang.reflect.Field field = RecordActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        // Shadow.extract gives the recorder's shadow, which exposes the audio source, state and
        // output path the activity configured.
        ShadowMediaRecorder recorder = Shadow.extract(field.get(app.current()));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        File file = new File(recorder.getOutputPath());
        assertTrue(file.exists());

        app.tap("停止录音");
        // Stopping releases the recorder instead of leaving it reusable.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(app.has("录音文件路径：" + file.getPath()));
        assertEquals(DataSource.toDataSource(file.getPath()), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // The button label goes back to its start text once recording stops.
        assertTrue(app.has("开始录音"));
        app.waitFor(1500);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState()); // released once played
    }
}
