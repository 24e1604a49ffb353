/*
 * Integer codes for event-bus message topics, kept as plain static constants in one consecutive
 * block from 8000 to 8027 rather than an enum, so any int field can carry them.
 */
package org.privevio.lib.event;

/**
 * eventBus主题类型
 *
 */

public class EventType {
    /**
     * Each code is unique, and a new constant should take the next free value, 8028, because two
     * topics sharing a number could not be told apart by a receiver comparing ints.
     */
    public static final int INSERT = 8000;
    public static final int UPDATE = 8001;
    public static final int SELECT = 8002;
    public static final int SAVE = 8003;
    public static final int DELETE = 8004;
    public static final int GIVEUP = 8005;
    public static final int FAIL = 8006;    //操作失败通知;
    public static final int NOT = 8007;    //fail,未编辑
    public static final int MOVE = 8008;
    public static final int SUCCESS = 8009;//成功
    public static final int SYNCSERVICE = 8010;//同步服务
    public static final int INSERTOCRNOTE = 8011;
    public static final int INSERTIMAGE = 8012;
    public static final int UPLOADSUCCESS = 8013; //上传成功
    public static final int UPLOADFAIL = 8014;    //上传失败
    public static final int UPLOADPROGRESS = 8015; //上传进度
    public static final int UPLOADIMAGE = 8016;    //上传图片进度
    public static final int UPLOADUSERSUCCESS = 8017; //上传用户头像成功
    public static final int STOPSERVICE = 8018;
    public static final int UNBINDSERVICE = 8019;
    public static final int TASKTIMER = 8020;
    public static final int QINIU_DEL_RECORD = 8021;
    public static final int QINIU_MOVE_RECORD = 8022;
    public static final int NETWORKNO = 8023;
    public static final int LOGINEXPIRE = 8024;//登陆过期
    public static final int UPLOADALLSUCCESS = 8025; //图片和私密笔记一起回调
    public static final int LOGINCHANGE = 8026;//登录方式改变
    public static final int ORDERSTATUS = 8027; //图文识别支付状态
}
