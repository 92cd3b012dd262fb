/*
 * Window and video helpers for activities. prepareWindow passes FLAG_FULLSCREEN as both flag and
 * mask, so only that bit changes. playRawVideo builds an android.resource URI from the package
 * name and resource id, and switches looping on once the player is prepared.
 */
package utils;

import android.app.Activity;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.VideoView;

public class UiHelper {
    /** Full screen, before setContentView. */
    public static void prepareWindow(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Plays a raw resource in the view, looping. */
    public static void playRawVideo(Activity activity, VideoView videoView, int rawRes) {
        videoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + rawRes));
        videoView.setOnPreparedListener(player -> player.setLooping(true));
        videoView.start();
    }
}
