/*
 * Runs as a foreground service that posts a notification and shows three overlay windows: a
 * draggable bubble, a text panel beside it and a hidden close target. onStartCommand reads the
 * intent extras, posts the notification, removes views from any earlier start, then builds the
 * close panel, bubble and text panel in that order. The bubble's touch listener and the window
 * manager share the layout params fields: pressing shows the close target and drops the text
 * panel, dragging moves the bubble, a quick tap opens the app, and releasing over the close target
 * stops the service. onDestroy removes the remaining overlays.
 */
package com.zenvetix.piratesailstools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

public class FloatingNotificationService extends Service {

    private WindowManager mWindowManager;
    private View mBubbleView;
    private View mTextBubbleView;
    /**
     * Text from the start intent, kept so createTextView can put it on the panel.
     */
    private String bubble_text;
    private View mCloseButtonView;
    /**
     * Close panel layout; its y switches between -100 (parked below the bottom edge) and 60
     * (shown) in HideCloseButton and ShowCloseButton.
     */
    private WindowManager.LayoutParams closeParams = null;
    private ImageView mCloseImage;
    private TextView mTextView;
    /**
     * Bubble window layout; the drag handler rewrites its x and y and pushes them through
     * updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    private WindowManager.LayoutParams textParams;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Image extras are drawable names, resolved later with getIdentifier, which gives 0 when
        // no drawable has that name.
        String bubbleImage = intent.getStringExtra("bubbleImage");
        String notifImage = intent.getStringExtra("notifImage");
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        bubble_text = text;

        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping the notification opens the app's launch activity; FLAG_CANCEL_CURRENT replaces
        // any earlier pending intent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification;
        int small_icon = getResources().getIdentifier(notifImage, "drawable", getPackageName());
        // From Android O a channel is required and carries the importance, so the priority is set
        // only in the older branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CreateNotificationChannel((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
            notification = new Notification.Builder(this, "pirates_notif")
                    .setSmallIcon(small_icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setSmallIcon(small_icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        }
        // Each start uses id 1, so a repeated start updates the one notification instead of adding
        // another.
        startForeground(1, notification);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        //Remove the views of an earlier start before adding new ones
        if (mBubbleView != null)
            mWindowManager.removeView(mBubbleView);
        if (mCloseButtonView != null)
            mWindowManager.removeView(mCloseButtonView);
        // Drops the old text panel too; createTextView builds a fresh one below.
        closeTextPanel();
        // Order matters: the close panel must exist before any touch, since ShowCloseButton and
        // canDelete use mCloseImage and closeParams, and every view needs mWindowManager set
        // above.
        CreateClosePanel();
        ShowFloatingNotification(bubbleImage);
        // Sticky compatibility mode: the system may restart the service after killing it, without
        // promising another onStartCommand call.
        return START_STICKY_COMPATIBILITY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void CreateNotificationChannel(NotificationManager manager) {
        // An existing channel is kept as is, so its name and settings come from its first
        // creation.
        if (manager.getNotificationChannel("pirates_notif") != null) {
            return;
        }
        CharSequence name = "Pirate Sails";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("pirates_notif", name, importance);
        channel.enableVibration(true);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void ShowFloatingNotification(String bubbleImage) {
        int img = getResources().getIdentifier(bubbleImage, "drawable", getPackageName());

        createBubbleView();
        createTextView();

        final ImageView imageView = mBubbleView.findViewById(R.id.chat_head_profile_iv);
        // Zero means the name matched no drawable, and the layout's own image is left in place.
        if (img > 0) {
            imageView.setImageResource(img);
            Drawable drawable = imageView.getDrawable();
            // An animation-list drawable only plays once started.
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.start();
            }
        }
        imageView.animate().alpha(1f).setDuration(500).setInterpolator(new AccelerateInterpolator());

        imageView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            // Action of the previous event, used on release to tell a plain tap (down then up, no
            // move) from a drag.
            private int lastAction;
            private long initialTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press: show the close target, drop the text panel, and record bubble
                        // position, time and raw touch point as the base for the drag math.
                        ShowCloseButton();
                        closeTextPanel();
                        initialX = params.x;
                        initialY = params.y;
                        initialTime = Calendar.getInstance().getTimeInMillis();
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        lastAction = event.getAction();
                        return true;
                    case MotionEvent.ACTION_UP:
                        HideCloseButton();
                        long elapsedTime = Calendar.getInstance().getTimeInMillis() - initialTime;
                        // A release counts as a tap when no move came between, or when it comes
                        // within 500 ms of the press even after moving; a 300 ms drag therefore
                        // still opens the app.
                        if (lastAction == MotionEvent.ACTION_DOWN || elapsedTime <= 500)
                        {
                            startActivity();
                        }
                        // Releasing with the bubble over the close image stops the service, and
                        // onDestroy removes the overlays.
                        if (canDelete())
                            stopSelf();
                        lastAction = event.getAction();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX - (int) (event.getRawX() - initialTouchX);
                        // x is subtracted because Gravity.RIGHT measures it leftward from the
                        // right edge: a finger moving 40 px right from x = 0 gives -40; y is
                        // measured down from the top, so it adds.
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        //Update the layout with new X & Y coordinates
                        mWindowManager.updateViewLayout(mBubbleView, params);
                        lastAction = event.getAction();
                        // Called only for its tint: the close image turns red while the bubble
                        // overlaps it, before any release.
                        canDelete();
                        return true;
                }
                // Other actions, such as cancel, are left unconsumed.
                return false;
            }
        });
    }

    /**
     * NEW_TASK is needed to start an activity from a service context; the service then stops,
     * which removes the overlays.
     */
    private void startActivity() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(launchIntent);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        //We don't bind this service to any activity so we return null
        return null;
    }

    /**
     * Both variants are non-focusable translucent overlays sized to content; from Android O the
     * overlay type is TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE.
     */
    private WindowManager.LayoutParams createParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
    }

    private void createBubbleView() {
        mBubbleView = LayoutInflater.from(this).inflate(R.layout.layout_floating_notification, null);

        params = createParams();
        // With top-right gravity, x 0 and y 100 put the bubble against the right edge, 100 px from
        // the top.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = 0;
        params.y = 100;

        mWindowManager.addView(mBubbleView, params);
    }

    private void createTextView() {
        mTextBubbleView = LayoutInflater.from(this).inflate(R.layout.layout_floating_text, null);

        textParams = createParams();
        textParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // 75 dp in pixels; at density 2.0 the panel sits 150 px in from the right edge.
        int text_x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
        textParams.x = text_x;
        textParams.y = 100;

        int screen_width = getResources().getDisplayMetrics().widthPixels;
        mTextView = mTextBubbleView.findViewById(R.id.text_panel);
        mTextView.setText(bubble_text);
        // Caps the width so the offset panel stays on screen: a 1080 px wide screen with a 150 px
        // offset allows 930 px.
        mTextView.setMaxWidth(screen_width - text_x);
        mTextView.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity();
            }
        });

        mWindowManager.addView(mTextBubbleView, textParams);

        // Heights are 0 until layout has run, so the vertical centring waits for a runnable posted
        // to the view.
        mTextBubbleView.post(new Runnable() {
            @Override
            public void run() {
                // Centres the panel on the bubble: a 120 px bubble and a 60 px panel give (120 -
                // 60) / 2 = 30, so y becomes 130.
                textParams.y = 100 + getVerticalTextDeltaPosition(mTextBubbleView, mBubbleView);
                mWindowManager.updateViewLayout(mTextBubbleView, textParams);
            }
        });
    }

    /**
     * Integer division rounds toward zero; the result is negative when the text is taller than the
     * bubble.
     */
    public int getVerticalTextDeltaPosition(View text, View bubble) {
        int bubble_h = bubble.getHeight();
        int text_h = text.getHeight();
        return (bubble_h - text_h) / 2;
    }

    /**
     * Multiplies by display density: 10 dp at density 3.0 gives 30 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Reports whether the bubble overlaps the close image and keeps the red tint matching that
     * answer.
     */
    private boolean canDelete() {
        if (viewsIntersect(mBubbleView, mCloseImage)) {
            mCloseImage.setColorFilter(Color.RED);
            return true;
        } else {
            mCloseImage.clearColorFilter();
            return false;
        }
    }

    /**
     * Rect.intersect is true only for a strict overlap, so views that just share an edge do not
     * count; it also shrinks rect_a to the overlap, which matters only inside this method.
     */
    public static boolean viewsIntersect(View a, View b) {
        // Do nothing if either passed view is null.
        if ((a == null) || (b == null))
            return false;

        int loc_a[] = new int[2]; // X,Y on screen
        a.getLocationOnScreen(loc_a);
        Rect rect_a = new Rect(loc_a[0], loc_a[1], loc_a[0] + a.getWidth(), loc_a[1] + a.getHeight());

        int loc_b[] = new int[2];
        b.getLocationOnScreen(loc_b);
        Rect rect_b = new Rect(loc_b[0], loc_b[1], loc_b[0] + b.getWidth(), loc_b[1] + b.getHeight());

        return rect_a.intersect(rect_b);
    }

    private void CreateClosePanel() {
        mCloseButtonView = LayoutInflater.from(this).inflate(R.layout.layout_close_notification, null);
        mCloseImage = mCloseButtonView.findViewById(R.id.close_notif_button);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            closeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // With bottom gravity y counts up from the bottom edge, so -100 parks the panel below the
        // screen until a press lifts it.
        closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        closeParams.x = 0;
        closeParams.y = -100;
        mWindowManager.addView(mCloseButtonView, closeParams);
        // Starts invisible and disabled; ShowCloseButton fades it in on each press.
        mCloseImage.setAlpha(0f);
        mCloseButtonView.setClickable(false);
        mCloseButtonView.setEnabled(false);
    }

    /**
     * The null field marks the panel as already removed, so repeated calls do nothing.
     */
    private void closeTextPanel() {
        if (mTextBubbleView != null) {
            mWindowManager.removeView(mTextBubbleView);
            mTextBubbleView = null;
        }
    }

    private void ShowCloseButton() {
        mCloseButtonView.setEnabled(true);
        // Lifts the panel from its parked -100 to 60 px above the bottom edge.
        closeParams.y = 60;
        mWindowManager.updateViewLayout(mCloseButtonView, closeParams);
        if (mCloseImage != null)
            mCloseImage.animate().alpha(1f).setDuration(500).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mCloseImage.setAlpha(1f);
                }
            });
    }

    private void HideCloseButton() {
        if (mCloseImage != null)
            mCloseImage.animate().alpha(0f).setDuration(500).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The fade can end after onDestroy has removed and nulled the panel; updating
                    // a removed view would throw, so the null check skips that case.
                    if (mCloseButtonView != null) {
                        mCloseImage.setAlpha(0f);
                        mCloseButtonView.setEnabled(false);
                        closeParams.y = -100;
                        mWindowManager.updateViewLayout(mCloseButtonView, closeParams);
                    }
                }
            });
    }

    @Override
    public void onDestroy() {
        // The close and text panels are nulled here, so a close fade ending later sees them gone.
        super.onDestroy();
        //Remove the floating bubble view
        if (mBubbleView != null)
            mWindowManager.removeView(mBubbleView);
        if (mCloseButtonView != null){
            mWindowManager.removeView(mCloseButtonView);
            mCloseButtonView = null;
        }
        closeTextPanel();
    }
}
