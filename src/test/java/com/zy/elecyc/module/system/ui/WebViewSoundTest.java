/*
 * Drives the sound-effect H5 page through AppDriver and the VehicleRig bridge. Each test posts
 * JSON method calls to the page, then checks the JavaScript callbacks that come back, the bytes
 * and commands the simulated Vehicle receives, and the backend's stored audio list. The pick
 * helper holds the add-audio path that two tests share: open the page, choose a source in the
 * dialog, answer the picker with a file, then give the cutter a duration it can read. Each test's
 * driver is closed in tearDown.
 */
package com.zy.elecyc.module.system.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.R;
import com.zy.elecyc.module.system.widget.AudioTrimmerView;

import org.bytedeco.javacpp.Loader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import app.web.WebLauncher;
import vehicle.Vehicle;
import vehicle.VehicleRig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vehicle.VehicleRig.post;

/** The vehicle's custom sounds from the H5 page: picked, cut, uploaded, configured, deleted. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSoundTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own driver, which tearDown
     * closes.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void soundConfiguredOnTheVehicleThenDeleted() {
        // Signs in and binds vehicle V7001; the returned Vehicle records the sounds and commands
        // the app sends to it.
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V7001", 1, "246810");
        byte[] sound = new byte[500];
        // The fixed seed gives the same 500 bytes on every run, so the byte-for-byte comparison
        // below is repeatable.
        new Random(7).nextBytes(sound);
        // The backend assigns the id, and the audio's url is only found in the audio list, which
        // is why the loop follows.
        int id = AppDriver.backend().addAudio("", "horn", sound, 1);
        String url = null;
        // If no entry matches, url stays null and is written into the request as the text null.
        for (JsonElement audio : AppDriver.backend().audios().getAsJsonArray()) {
            if (audio.getAsJsonObject().get("id").getAsInt() == id) url = audio.getAsJsonObject().get("url").getAsString();
        }
        VehicleRig.home(app, vehicle);
        Activity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.vendor.example/device/soundEffectSettings?did=V7001"));

        // post returns the JavaScript calls the page received, in order, so the first and last
        // entries are the progress endpoints 0 and 100.
        List<String> js = post(app, page, "{\"method\":\"configureAudio\",\"params\":{\"audioType\":1,\"url\":\"" + url
                + "\",\"name\":\"horn\",\"format\":\"mp3\",\"fromSource\":1,\"id\":" + id + "}}");
        assertEquals("audioConfigProgress(1, 0)", js.get(0));
        assertEquals("audioConfigProgress(1, 100)", js.get(js.size() - 1));
        assertArrayEquals(sound, vehicle.sound("1"));
        // Exactly one h command and one i command reach the vehicle; each is compared by its full
        // text.
        assertEquals("[h1100000500]", vehicle.commands("h").toString());
        assertEquals("[i1]", vehicle.commands("i").toString());
        assertEquals("配置成功，开始播放音效", app.toast());
        // The backend keeps the device's audio config keyed by the audio type as a string, here
        // "1", and that entry holds the configured id.
        assertEquals(id, AppDriver.backend().audioConfigOf("V7001").getAsJsonObject().getAsJsonObject("1").get("id").getAsInt());

        // Deleting by audio type sends g1 to the vehicle, and the stored sound for type 1 is gone
        // afterwards.
        post(app, page, "{\"method\":\"deleteAudioConfig\",\"params\":{\"audioType\":1}}");
        assertEquals("[g1]", vehicle.commands("g").toString());
        assertNull(vehicle.sound("1"));
    }

    /**
     * Offers the file the user picks, as the system picker would, after the page's addAudio and
     * source choice, and waits for the cutter. Robolectric's media retriever knows only the
     * durations it is told: the cutter is given durationMs for the file it shows (the picked
     * file, or the sound converted from a video). Returns that file.
     */
    private File pick(String did, int source, File file, String durationMs) {
        // pick signs in by itself, and it drops the returned Vehicle because no test that uses
        // pick checks the vehicle.
        VehicleRig.signedInWithVehicle(did, 1, "246810");
        // the phone's shared storage, to which the user has given the app "all files access"
        android.app.Application context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(context.getPackageManager()).setPackagesForUid(context.getApplicationInfo().uid, context.getPackageName());
        shadowOf(context).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Activity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.vendor.example/device/soundEffectSettings?did=" + did));
        post(app, page, "{\"method\":\"addAudio\"}");
        ListView sources = ((AlertDialog) app.dialog()).getListView(); // record, a video's sound, a file
        // The source index is used both as the child view and as its position: 1 is a video's
        // sound and 2 is a file, in the order noted above.
        sources.performItemClick(sources.getChildAt(source), source, source);
        // Settling lets the click's work run, so the picker intent has been started before it is
        // read.
        app.settle();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        // Answers the picker with RESULT_OK and the file's Uri, as if the user had chosen it.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Polls until the cutter dialog, titled 截取音效, is showing.
        VehicleRig.until(app, () -> app.has("截取音效"));

        // For a video, the page writes the converted sound into cache/audio, and the test takes
        // the first file listed there. For a file source the listing is not used.
        File[] converted = new File(page.getCacheDir(), "audio").listFiles();
        File shown = source == 1 ? converted[0] : file;
        // Robolectric's retriever reports only durations it has been given, keyed by path, so the
        // duration must be registered for the exact file the cutter shows.
        ShadowMediaMetadataRetriever.addMetadata(shown.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ((AudioTrimmerView) app.dialog().findViewById(R.id.audio_trimmer)).setAudioPath(shown.getPath());
        // Gives the cutter 500 ms to read the duration before the caller taps.
        app.waitFor(500);
        return shown;
    }

    @Test
    public void videosSoundIsCutNamedAndUploaded() throws Exception {
        // The video is made in the app cache by the ffmpeg binary that JavaCPP's Loader extracts.
        // It holds 8 s of a 440 Hz tone over a black 32x32 picture, and -shortest ends it at the
        // shorter stream.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ride.mp4");
        Process ffmpeg = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=8", "-f", "lavfi", "-i", "color=c=black:s=32x32:d=8", "-shortest",
                "-c:v", "mpeg4", "-c:a", "aac", video.getPath()).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        // ffmpeg's output is discarded, so exit code 0 is the only sign that the video was
        // written.
        assertEquals(0, ffmpeg.waitFor());
        // The cutter is told 8000 ms, which matches the generated length, and the converted sound
        // must not be empty.
        assertTrue(pick("V7002", 1, video, "8000").length() > 0);
        Activity page = app.current();

        // Confirms the cut, which at 8 s is within the limit tested below, and then waits for the
        // name dialog.
        app.waitFor(1000).tap("确定");
        VehicleRig.until(app, () -> app.has("音效名称"));
        app.type("@et_audio_name", "Ride horn");
        app.tap("确定");
        // Polls until the success toast shows, which comes after the upload.
        VehicleRig.until(app, () -> "添加成功".equals(app.toast()));

        // After the upload the page is told to reload through a javascript: URL.
        assertEquals("javascript:reloadPage()", AppDriver.lastLoadedUrl(page));
        String audios = AppDriver.backend().audios().toString();
        assertTrue(audios, audios.contains("\"name\":\"Ride horn\""));
    }

    @Test
    public void clipOverFifteenSecondsIsRefused() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // The 1000 zero bytes only need to exist, because the retriever reports whatever duration
        // pick registers, here 20000 ms.
        Files.write(song.toPath(), new byte[1000]);
        // The count before picking shows afterwards that nothing was uploaded.
        int uploads = AppDriver.backend().audios().getAsJsonArray().size();
        pick("V7003", 2, song, "20000");

        app.waitFor(1000).tap("确定");
        // 20000 ms is over the 15-second cap, so the toast shows, the cutter stays open, and the
        // audio count is unchanged.
        assertEquals("截取时间不能超过15秒", app.toast());
        assertTrue(app.has("截取音效"));
        assertEquals(uploads, AppDriver.backend().audios().getAsJsonArray().size());
    }
}
