package trimmer;

import android.net.Uri;

/**
 * What the trimmer tells its screen about a trim.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    /**
     * Called on the main thread with the trimmed file.
     */
    void onVideoTrimmed(Uri contentUri);

    void onCancelled();

    /**
     * A short reason why the trim failed; may be called off the main thread.
     */
    void showMessage(String message);
}
