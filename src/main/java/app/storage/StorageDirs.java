/*
 * Fixed paths under the external storage root, with the two hidden temp folders created when
 * missing. Creation is attempted once, at class initialization, before any of these fields is read
 * from outside.
 */
package app.storage;

import android.os.Environment;

import java.io.File;

public class StorageDirs {
    public static File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    public static File appDir = new File(rootDir, "VideoPePhotoLagana");
    public static final File tempVideoDir = new File(appDir, ".temp_video");
    public static final File tempAudioDir = new File(appDir, ".temp_audio");

    static {
        if (!tempVideoDir.exists()) {
            tempVideoDir.mkdirs();
        }

        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdirs();
        }
    }
}
