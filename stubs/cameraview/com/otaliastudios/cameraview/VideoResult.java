// Stand-in for the CameraView library's VideoResult, written from the project's callers; it is not
// the library's code. The stand-in camera records no video.
package com.otaliastudios.cameraview;

public class VideoResult {
}
