/*
 * On each start command the service goes into the foreground with an ongoing, low-importance
 * notification and asks to be recreated if killed. Subclasses change only the notification id.
 */
package com.zy.elecyc.common.keeplive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zy.elecyc.R;

/**
 * Keeps the app's process alive while riding navigation runs with the screen off: a foreground
 * service with an ongoing notification. Started by NaviActivity.
 */
public class LocalForegroundService extends Service {
    private static final String CHANNEL_ID = "keep_alive";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, which Android 8 and later require soon after
        // startForegroundService.
        startForeground(getNotificationId(), buildNotification(this));
        // START_STICKY makes the system recreate the service after killing it, passing a null
        // intent.
        return START_STICKY;
    }

    /**
     * A subclass returns another id so its notification does not replace this one.
     */
    protected int getNotificationId() {
        return 1001;
    }

    static Notification buildNotification(Context context) {
        // Channels exist only from API 26; creating one that already exists is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.keep_alive_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(context.getString(R.string.keep_alive_title))
                .setContentText(context.getString(R.string.keep_alive_text))
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
