package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

/**
 * Plays the camera device for the tests. Under Robolectric the served CameraView's engine opens no
 * camera and renders no preview, so the picture a shutter tap asks for never comes; this hands the
 * view the frame a device would have taken, the way its engine hands it over (through the view's
 * engine callbacks to its camera listeners).
 */
public final class CameraFrame {
    private CameraFrame() {
    }

    /** The camera took this JPEG picture of the given size. */
    public static void taken(CameraView camera, byte[] jpeg, int width, int height) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.isSnapshot = true;
        stub.data = jpeg;
        stub.size = new Size(width, height);
        stub.format = PictureFormat.JPEG;
        stub.facing = Facing.BACK;
        camera.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
