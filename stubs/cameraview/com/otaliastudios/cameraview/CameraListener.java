// Stand-in for the CameraView library's CameraListener, written from the project's callers; it is
// not the library's code.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(PictureResult result) {
    }

    public void onVideoTaken(VideoResult result) {
    }
}
