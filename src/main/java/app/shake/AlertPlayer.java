/*
 * Plays a one-shot alert that combines a bundled raw sound with a 200 ms vibration. The
 * constructor prepares a MediaPlayer and looks up the vibrator service. play starts whichever
 * outputs are enabled and available. When the player reports an error, it is released and rebuilt.
 * Every method that touches the player is synchronized on the instance, so play, close and error
 * recovery do not interleave.
 */
package app.shake;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.io.Closeable;

import camera.support.MlKitLogger;

import com.zy.elecyc.R;

/**
 * Plays an alert sound and vibrates as configured.
 */
public final class AlertPlayer implements MediaPlayer.OnErrorListener, Closeable {

  private static final long VIBRATE_DURATION = 200L;

  private final Context context;
  private boolean soundEnabled = true;
  private boolean vibrateEnabled = true;
  private MediaPlayer player;
  private Vibrator vibrator;

  public AlertPlayer(Context context) {
    this.context = context;
    this.player = null;
    initialize();
  }

  /**
   * Returns a prepared player, or null on any failure. The half-built player is released in that
   * case, so play simply skips sound.
   */
  private MediaPlayer createPlayer(Context context) {
    MediaPlayer result = new MediaPlayer();
    try {
      AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.alert_sound);
      result.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      file.close();
      result.setOnErrorListener(this);
      result.setLooping(false);
      // prepare is synchronous, so play can call start without waiting for a prepared callback.
      result.prepare();
      return result;
    } catch (Exception e) {
      // If the sound can't be initialized, no sound is played.
      MlKitLogger.logWarningWithTrace(e);
      result.release();
      return null;
    }
  }

  /**
   * Only fills fields that are null, so the vibrator lookup happens once while the player can be
   * rebuilt after close.
   */
  private synchronized void initialize() {
    if (player == null) {
      player = createPlayer(context);
    }
    if (vibrator == null) {
      vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
  }

  @Override
  public synchronized void close() {
    try {
      if (player != null) {
        player.release();
        player = null;
      }
    } catch (Exception e) {
      MlKitLogger.logErrorWithTrace(e);
    }
  }

  public synchronized void play() {
    if (soundEnabled && player != null) {
      player.start();
    }
    if (vibrateEnabled && vibrator.hasVibrator()) {
      if (Build.VERSION.SDK_INT >= 26) {
        vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        vibrator.vibrate(VIBRATE_DURATION);
      }
    }
  }

  @Override
  public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
    close();
    initialize();
    return true;
  }

}
