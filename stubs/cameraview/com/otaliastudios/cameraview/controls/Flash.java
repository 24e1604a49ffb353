// Stand-in for the CameraView library's Flash control, written from the project's callers; it is
// not the library's code.
package com.otaliastudios.cameraview.controls;

public enum Flash {
    OFF, ON, AUTO, TORCH
}
