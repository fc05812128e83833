package ff.video.pe.photo.lagana.app.videopephoto.appController;

import android.app.Application;

/**
 * The application. Keeps the path of the sticker layer that the editor saves for ffmpeg.
 */
public class MyApp extends Application {

    private String stickerPath;

    public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }
}
