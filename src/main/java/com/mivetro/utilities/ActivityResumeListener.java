package com.mivetro.utilities;

/**
 * Interface that gets implemented when the activity gets resumed
 */
public interface ActivityResumeListener {

    /**
     * Called on the main thread each time any activity resumes.
     */
    void resume();
}
