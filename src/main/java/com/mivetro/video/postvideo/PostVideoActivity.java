/*
 * Full-screen activity showing the view after a video ad. onCreate builds it from cached files:
 * the ad image named by the intent's fileName extra, the close-button image from Configuration's
 * URL, the install button, and a motivation layout that appears only when a currency icon file was
 * set beforehand. Clicks go to the controller: the close button calls tapClose, and every other
 * registered view calls tapTarget. destroy marks the close as requested by the controller; any
 * other destruction is reported through activityForceDestroyed.
 */
package com.mivetro.video.postvideo;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.BaseActivity;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.FullScreenImageButton;
import com.mivetro.utilities.resources.ResourceManager;

/**
 * The view shown after the video: the ad image, the close and install buttons
 * and, for a motivated ad, the currency icon
 */
public class PostVideoActivity extends BaseActivity implements View.OnClickListener {

    private PostVideoController controller;
    private String currencyIconFileName;
    private boolean destroyedByController;

    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If any step fails, an Error profiling event is sent and the view stays as far as it was
        // built.
        try {
            // Must come before setContentView, which Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.post_video_layout);

            String fileName = getIntent().getStringExtra(Constants.FileName);
            FullScreenImageButton imageButton = (FullScreenImageButton) findViewById(R.id.fullScreenImageButton);
            // decodeFile returns null for a missing file, which leaves the button without an
            // image.
            imageButton.setImageBitmap(BitmapFactory.decodeFile(ResourceManager.getInstance().pathToFile(fileName)));
            imageButton.setOnClickListener(this);

            closeButton = (ImageButton) findViewById(R.id.closeButton);
            String closeButtonPath = ResourceManager.getInstance().pathToFileFromURL(Configuration.getInstance().getCloseButtonURL());
            closeButton.setImageBitmap(BitmapFactory.decodeFile(closeButtonPath));
            closeButton.setOnClickListener(this);

            findViewById(R.id.buttonInstall).setOnClickListener(this);

            View motivationLayout = findViewById(R.id.motivationLayout);
            // Read only here, so the icon must be set before onCreate to be shown.
            if (currencyIconFileName != null) {
                ImageView currencyIcon = (ImageView) findViewById(R.id.currencyIcon);
                currencyIcon.setImageBitmap(BitmapFactory.decodeFile(ResourceManager.getInstance().pathToFile(currencyIconFileName)));
                motivationLayout.setVisibility(View.VISIBLE);
            } else {
                motivationLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Profiling.sendEvent("Error", "PostVideoActivity", "onCreate", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a destruction the controller did not ask for is reported as forced.
        if (!destroyedByController && controller != null) {
            controller.activityForceDestroyed();
        }
    }

    /**
     * Closes the activity on request of its controller
     */
    public void destroy() {
        // Set before finish so that onDestroy does not report a forced destruction.
        destroyedByController = true;
        finish();
    }

    public void setController(PostVideoController controller) {
        this.controller = controller;
    }

    /**
     * @param fileName cached file of the currency icon, shown when the ad is motivated
     */
    public void setCurrencyIconFileName(String fileName) {
        currencyIconFileName = fileName;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a controller is attached are dropped.
        if (controller == null) {
            return;
        }
        if (view == closeButton) {
            controller.tapClose();
        } else {
            // Both the full-screen image and the install button end up here.
            controller.tapTarget();
        }
    }
}
