/*
 * Chinese title and description texts for camera and album permission explanations, one title and
 * one description per permission.
 */
package cc.norsavio.lib.config;

public class PermissionConfig {


    public static final String cameraPermissionTitle = "相机权限」使用说明";
    public static final String albumPermissionTitle = "相册权限」使用说明";
    public static final String cameraPermissionDesc = "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";
    public static final String albumPermissionDesc = "用于读取您的设备上的照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";
}
