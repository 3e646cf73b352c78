package com.mivetro.utilities;

import android.app.Activity;

/**
 * Interface that gets implemented on certain classes to get the activity when it gets created
 */
public interface ActivityFactoryListener {

    /**
     * @param activity the created activity
     */
    void created(Activity activity);
}
