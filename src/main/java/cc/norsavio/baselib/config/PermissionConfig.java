/*
 * Maps Android permission names to Chinese labels that BaseFragment puts into its settings prompt;
 * both storage permissions share one label, and a permission missing from the map yields null, so
 * no prompt.
 */
package cc.norsavio.baselib.config;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

public class PermissionConfig
{
    public static Map<String,String> PERMISSION_DESCRIPTIONS = new HashMap<>();

    static
    {
        PERMISSION_DESCRIPTIONS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "文件读写权限");
        PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_EXTERNAL_STORAGE, "文件读写权限");
        PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_MEDIA_IMAGES, "相册读写权限");
        PERMISSION_DESCRIPTIONS.put(Manifest.permission.CAMERA, "相机权限");
    }
}
