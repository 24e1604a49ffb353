// Stand-in for the CameraView library's FileCallback, written from the project's callers; it is
// not the library's code.
package com.otaliastudios.cameraview;

import java.io.File;

public interface FileCallback {
    /** The file written, or null when writing failed. */
    void onFileReady(File file);
}
