package com.zy.elecyc.common.keeplive;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * A periodic job that starts the keep-alive services again if the system has stopped them.
 */
public class KeepAliveJobService extends JobService {
    /**
     * Scheduling again with the same id replaces the earlier job, so repeated calls keep just one.
     */
    private static final int JOB_ID = 1001;
    /**
     * 15 minutes, the shortest period JobScheduler allows; a smaller value would be raised to it.
     */
    private static final long PERIOD_MS = 15 * 60 * 1000L;

    public static void scheduleKeepAlive(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, KeepAliveJobService.class))
                .setPeriodic(PERIOD_MS)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            startService(new Intent(this, LocalForegroundService.class));
            startService(new Intent(this, RemoteForegroundService.class));
        } catch (IllegalStateException e) {
            // The system refuses services started from the background; the next run tries again.
        }
        // false: the work is done once both start calls return, so the job is not kept running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the system to reschedule the job when it is stopped early.
        return true;
    }
}
