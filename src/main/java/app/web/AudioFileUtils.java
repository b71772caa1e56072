package app.web;

import com.zy.elecyc.AppContext;

import java.io.File;
import java.util.Locale;

/**
 * Paths and codes for the sounds the app records, converts and sends to the vehicle.
 */
public class AudioFileUtils {

    /** A new mp3 path in the app's cache: the converter and the cutter write there. */
    public static String getTempAudioPath() {
        return tempPath("mp3");
    }

    /** A new m4a path in the app's cache for a microphone recording (AAC in MPEG-4). */
    public static String getTempRecordPath() {
        return tempPath("m4a");
    }

    private static String tempPath(String extension) {
        File dir = new File(AppContext.getInstance().getCacheDir(), "audio");
        // The result is ignored, which is fine when the folder already exists.
        dir.mkdirs();
        // The millisecond timestamp sets one name apart from another.
        return new File(dir, "audio_" + System.currentTimeMillis() + "." + extension).getAbsolutePath();
    }

    /**
     * The sound format digit of the vehicle's SET_AUDIO command: 1 mp3, 2 wav, 0 any other format.
     */
    public static int getFormatCode(String fmt) {
        // Compared ignoring case, so "MP3" also gives 1.
        if ("mp3".equalsIgnoreCase(fmt)) {
            return 1;
        }
        if ("wav".equalsIgnoreCase(fmt)) {
            return 2;
        }
        return 0;
    }

    /** Seconds as mm:ss, e.g. 75 gives "01:15". */
    public static String formatTime(long sec) {
        // Locale.US keeps ASCII digits. Minutes do not roll into hours: 3600 gives "60:00".
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }
}
