/*
 * Job service whose job shows a notification through NotificationTools and then reports itself
 * finished.
 */
package com.zenvetix.piratesailstools;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        NotificationTools.showNotification(getApplicationContext());
        // False tells the scheduler the work is done already and no jobFinished call will follow.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
