/*
 * Keeps a sequence number in SharedPreferences so it survives restarts, behind a lazily created
 * singleton. initialize must run before nextOrder: it stores the Context, reads the saved value
 * and creates the single-thread executor that save uses. Each nextOrder increments the number,
 * wrapping from Integer.MAX_VALUE to 0, and queues a background write.
 */
package com.mivetro.profiling.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ProfilingOrderId {
    private static ProfilingOrderId instance = null;
    private static String ORDER_KEY = "profilingOrderId";

    private volatile int orderId;

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    private ExecutorService service;
    private Context context;

    /**
     * Futures of queued writes. save drops finished ones from the end of the list before adding a
     * new one.
     */
    ArrayList<Future<?>> saveTasks = new ArrayList<>();

    public static ProfilingOrderId getInstance() {
        if (instance == null) {
            instance = new ProfilingOrderId();
        }
        return instance;
    }

    public static int currentOrder() {
        return getInstance().getCurrentOrder();
    }

    public static int nextOrder() {
        return getInstance().getNextOrder();
    }

    public static void initialize(Context context) {
        getInstance().context = context;
        getInstance().load();
    }

    private int getCurrentOrder() {
        return orderId;
    }

    private int getNextOrder() {
        if (orderId == Integer.MAX_VALUE) {
            orderId = 0;
        } else {
            orderId++;
        }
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
        int i = saveTasks.size() - 1;
        // Pruning stops at the newest unfinished task, so finished tasks earlier in the list stay
        // until everything after them is done.
        for (; i >= 0 ; i--) {
            if (!saveTasks.get(i).isDone()) {
                break;
            } else {
                saveTasks.remove(i);
            }
        }
        Future<?> future = service.submit(new Runnable() {
            @Override
            public void run() {
                // Reads orderId when the task runs, so it may store a newer value than the one
                // that queued it. apply then writes to disk asynchronously.
                editor.putInt(ORDER_KEY, orderId);
                editor.apply();
            }
        });
        saveTasks.add(future);
    }

}
