package com.telririx.doclib.config;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * What each permission the old version asks for is called in the prompt that sends the user to
 * the settings after a denial.
 */
public class PermissionConfig {
    public static final Map<String, String> msgs = new HashMap<>();

    static {
        msgs.put(Manifest.permission.CAMERA, "相机权限");
        msgs.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
        msgs.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
    }
}
