/*
 * Job entry point that starts NettyPushService whenever the job runs, is stopped, or its task is
 * removed.
 */
package com.welnoto.ischool.im;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class NettyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        NettyPushService.start(this);
        // false reports that no work is still running, so the system treats the job as finished at
        // once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        NettyPushService.start(this);
        // false asks the system not to reschedule this job.
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NettyPushService.start(this);
    }
}
