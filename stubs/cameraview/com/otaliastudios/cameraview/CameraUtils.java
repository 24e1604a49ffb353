// Stand-in for the CameraView library's CameraUtils, written from the project's callers; it is not
// the library's code.
package com.otaliastudios.cameraview;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

public class CameraUtils {

    /** Writes data to file on a background thread, then reports the file (null on failure) on the main thread. */
    public static void writeToFile(final byte[] data, final File file, final FileCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File written = file;
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (Exception e) {
                written = null;
            }
            final File result = written;
            handler.post(() -> callback.onFileReady(result));
        }).start();
    }
}
