/*
 * Counts elapsed time by adding 500 ms per background tick and reports whole seconds.
 */
package play.war.backoffice.utilities;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Timer{
    private ScheduledExecutorService scheduler;
    private volatile long time;

    public void start() {
        time = 0;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay counts from the end of one tick, so the total can trail wall-clock time.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                time+=500;
            }
        }, 500, 500, TimeUnit.MILLISECONDS);
    }

    public void destroy() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    public int getTime() {
        // Integer division truncates: 2500 ms reports 2. destroy keeps the last count readable.
        return (int)(time/1000);
    }
}
