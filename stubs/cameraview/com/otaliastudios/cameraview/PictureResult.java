// Stand-in for the CameraView library's PictureResult, written from the project's callers; it is
// not the library's code. It holds the JPEG bytes of a snapshot.
package com.otaliastudios.cameraview;

public class PictureResult {
    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
