package com.mivetro.utilities;

import android.os.Handler;
import android.os.Looper;

import com.mivetro.AdError;
import com.mivetro.MiveTro;
import com.mivetro.IMiveTroListener;
import com.mivetro.MotivatedRewardInfo;
import com.mivetro.profiling.Profiling;

/**
 * This class is a duplicate of the public listener methods to forward the callback
 * to the developer after encapsulation
 */
public class InvokeListenerMethods implements IMiveTroListener {

    /**
     * The IMiveTroListener to forward the callback
     */
    private IMiveTroListener listener;

    /**
     * The handler to respond on ui events
     */
    private Handler uiHandler;

    /**
     * Initialize the default lazy constructor class
     */
    public InvokeListenerMethods() {
        // Main looper so every forwarded callback reaches the developer on the UI thread, whatever
        // thread raised it.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Return the IMiveTroListener instance object
     */
    public IMiveTroListener getListener() {
        return listener;
    }

    /**
     * Assing the IMiveTro implementation to process callbacks
     *
     * @param listener The IMiveTroListener implementation
     */
    public void setListener(IMiveTroListener listener) {
        // May be null; events are then only recorded by profiling and not forwarded.
        this.listener = listener;
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id for caching
     */
    @Override
    public void videoDidCache(final String placementId) {
        // Recorded before the null check, so it is sent even when no listener is set.
        Profiling.sendInvokeDelegate("videoDidCache");

        // The listener is read again inside run, so the posted call uses whichever listener is set
        // when it runs.
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from developer code are caught here so they never reach the main
                    // looper and crash the app.
                    try {
                        listener.videoDidCache(placementId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id failing the request
     * @param exception The AdError class to send further information regarding the failure
     */
    @Override
    public void videoDidFailToLoad(final String placementId, final AdError exception) {
        // Same pattern as videoDidCache: profiled always, forwarded on the UI thread only if a
        // listener is set.
        Profiling.sendInvokeDelegate("videoDidFailToLoad");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoDidFailToLoad(placementId, exception);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id
     */
    @Override
    public void videoWindowWillDisplay(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowWillDisplay");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoWindowWillDisplay(placementId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id
     */
    @Override
    public void videoWindowDidDisplay(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowDidDisplay");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoWindowDidDisplay(placementId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id
     */
    @Override
    public void videoDidDismiss(final String placementId) {
        Profiling.sendInvokeDelegate("videoDidDismiss");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoDidDismiss(placementId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id
     */
    @Override
    public void videoWindowWillClose(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowWillClose");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoWindowWillClose(placementId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id
     */
    @Override
    public void videoWindowDidClose(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowDidClose");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoWindowDidClose(placementId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id
     */
    @Override
    public void videoPostViewDidClick(final String placementId) {
        Profiling.sendInvokeDelegate("videoPostViewDidClick");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoPostViewDidClick(placementId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param placementId The placement id
     */
    @Override
    public void videoReceiveReward(final String placementId) {
        Profiling.sendInvokeDelegate("videoReceiveReward");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoReceiveReward(placementId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param rewards The list of pending batch rewards
     */
    @Override
    public boolean receiveMotivatedRewards(final MotivatedRewardInfo[] rewards) {
        Profiling.sendInvokeDelegate("receiveMotivatedRewards");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The developer's answer decides whether the rewards are removed; it is
                        // read on the UI thread after this method has returned.
                        boolean removeRewards = listener.receiveMotivatedRewards(rewards);

                        // Once we process all the rewards the SDK can delete those if needed
                        if (removeRewards) {
                            // Reward ids keep the order of the rewards array; a null array makes
                            // the listener's true answer fail here and is swallowed.
                            String[] rewardIds = new String[rewards.length];
                            for (int i = 0; i < rewardIds.length; i++)
                            {
                                rewardIds[i] =  rewards[i].getRewardId();
                            }

                            // Runs only when the developer returned true; false keeps every
                            // reward.
                            MiveTro.removeMotivatedRewards(rewardIds);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Always false, because the developer's answer is only known later on the UI thread and is
        // handled in the posted task.
        return false;
    }

    /**
     * Invoke all broadcasting messages on thye ui thread and forward the arguments
     * if the developer has set a IMiveTroListener implementation to the module
     *
     * @param error The AdError instace indicating the reason for the failure
     */
    @Override
    public void failedRequestMotivatedRewards(final AdError error) {
        // Forwarded only if a listener is set; the error object is passed on unchanged.
        Profiling.sendInvokeDelegate("failedRequestMotivatedRewards");

        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.failedRequestMotivatedRewards(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
