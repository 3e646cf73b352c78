/*
 * Keeps a persisted, incrementing order counter shared through one lazily created instance.
 * initialize must run first: load opens the SharedPreferences store, reads the saved value (0 if
 * absent) and creates the single-thread executor that save uses. nextOrder increments the counter,
 * wrapping from Integer.MAX_VALUE to 0, and queues an asynchronous write, while currentOrder only
 * reads it.
 */
package play.war.backoffice.net.requests;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton for manage OrderId
 */
public class OrderId {
    private static OrderId instance;
    private static String ORDER_KEY = "orderId";
    private int orderId;
    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPrefs;
    private ExecutorService service;

    /**
     * Holds pending writes. save drops finished ones from the end and stops at the first
     * unfinished one, so earlier finished tasks may remain.
     */
    ArrayList<Future<?>> saveTasks = new ArrayList<Future<?>>();

    public static OrderId getInstance() {
        if (instance == null) {
            instance = new OrderId();
        }
        return instance;
    }

    public synchronized static int currentOrder() { return getInstance().getCurrentOrder(); }

    public synchronized static int nextOrder() { return getInstance().getNextOrder(); }

    public static void initialize(Context context) {
        OrderId.getInstance().context = context;
        OrderId.getInstance().load();
    }

    private int getCurrentOrder()
    {
        return orderId;
    }

    private int getNextOrder() {

        if (orderId == Integer.MAX_VALUE)
            orderId = 0;
        else
            ++orderId;
        save();
        return orderId;
    }

    private void load() {
        sharedPrefs = context.getSharedPreferences(ORDER_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            editor = sharedPrefs.edit();
            orderId = sharedPrefs.getInt(ORDER_KEY, 0);
        } else {
            orderId = 0;
        }
        service = Executors.newSingleThreadExecutor();
    }

    private void save() {
        for (int i = saveTasks.size()-1; i >= 0; --i) {
            if (saveTasks.get(i).isDone())
                saveTasks.remove(i);
            else
                break;
        }
        Future<?> task = service.submit(new Runnable() {
            public void run() {
                // orderId is read when the task runs, not when it is submitted, so the task writes
                // the newest value at that time.
                editor.putInt(ORDER_KEY, orderId);
                editor.apply();
            }
        });

        saveTasks.add(task);
    }
}
