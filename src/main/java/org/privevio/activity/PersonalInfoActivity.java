/*
 * Shows the signed-in user's nickname, avatar and bound mobile and email from the shared
 * UserContants.userBean, and lets the user change the nickname or avatar or open the binding
 * screen. A nickname confirm sends userModify with request code 1. The avatar row asks for
 * permissions, and onPermission shows the avatar popup, whose listener calls onCamera or
 * onSelectPic. The cropped picture returns to onActivityResult with code 188 and is uploaded
 * through QiniuUpload; an upload result comes back as a QiniuEventMsg on EventBus, and type 8017
 * sends userModify with request code 0. onSuccess and onFailure pass the reply to the handler,
 * which applies the pending imgUrl or nickname to the bean, the DAO and shared preferences, then
 * refreshes the views.
 */
package org.privevio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.CommonBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.User;
import org.privevio.lib.event.QiniuEventMsg;
import org.privevio.lib.utils.QiniuUpload;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.OnAvatarListener;
import cc.norsavio.kdoclib.engine.ImageCropEngine;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import org.privevio.view.AvatarSelectView;

import retrofit2.Call;
import retrofit2.Response;

public class PersonalInfoActivity extends BaseActivity implements OnAvatarListener {

    private ImageView ivAvatar;
    private TextView tvName,tvMobile,tvEmail;
    private RelativeLayout rlAvatar,rlNickName,rlMobile,rlEmail;

    /**
     * avatarPopupView is built once in initViews and reused; nicknamePopupView is rebuilt on every
     * alterNickname call and kept so the confirm callback and onUserLeaveHint can reach it.
     */
    private AvatarSelectView avatarSelectView;
    private BasePopupView avatarPopupView,nicknamePopupView;

    private CommonBean commonBean;
    private DaoManager daoManager;
    private User user;
    /**
     * A new Message is made on each onSuccess call, because a Message handed to sendMessage should
     * not be reused while it may still be queued.
     */
    private Message msg;
    /**
     * Both directories are created before either picker opens; the camera directory is also the
     * picker's output directory for new photos.
     */
    private static final String cameraFilePath = JQApplication.AppPath + "/camera/";
    private static final String userFilePath = JQApplication.AppPath + "/user/";
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Pending values of an in-flight userModify request: set just before sending, applied by the
     * handler on state code 0, and reset to "" after use or failure, so an empty value means there
     * is nothing to apply.
     */
    private String imgUrl,nickname;

    /**
     * Created during activity construction on the main thread, so it uses the main looper and
     * handleMessage may touch views; what 1 carries a CommonBean reply and 10008 closes the
     * loading title.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null){
                        // The server message is toasted whatever the state code is.
                        ToastUtils.show(PersonalInfoActivity.this,commonBean.getMsg());
                        if (commonBean.getStateCode() == 0){
                            // The DAO user row is looked up by unionid only once and only when
                            // first needed; it is used just to update the stored avatar image.
                            if (user == null && UserContants.userBean != null){
                                user = daoManager.findUser(UserContants.userBean.getUnionid());
                            }

                            if (!StringUtils.isEmpty(imgUrl)){
                                // The upload key is the same for every upload by a user, so the
                                // avatar URL never changes; a new AVATARTIME changes the "?v="
                                // suffix in setUser, e.g. "a.jpg?v=T1" to "a.jpg?v=T2", which
                                // makes Glide fetch the new picture instead of a cached one.
                                UserContants.AVATARTIME = TimeUtils.getCurrentTime();
                                UserContants.userBean.getUser_avatar().setImgUrl(imgUrl);
                                if (user != null)
                                    daoManager.updateImages(user.getImg(),imgUrl,0L);
                                // Clearing here keeps a later nickname-only reply from applying
                                // this avatar again.
                                imgUrl = "";
                            }

                            if (!StringUtils.isEmpty(nickname)){
                                UserContants.userBean.setNickname(nickname);
                                daoManager.addUser(true);
                                nickname = "";
                            }

                            // The whole bean is serialized with Gson so the stored copy matches
                            // the in-memory bean after either change.
                            SharedUtils.setUserInfo(PersonalInfoActivity.this,new Gson().toJson(UserContants.userBean));
                            setUser();
                        }
                    }

                    // Sent whether or not the reply was a success, so the loading title always
                    // closes after a CommonBean reply.
                    handler.sendEmptyMessage(10008);
                    break;
                case 10008:
                    titleDisMiss();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // This row only starts the permission request; the popup itself is opened in
            // onPermission.
            case R.id.rlAvatar:
                initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.rlNickName:
                alterNickname();
                break;
            case R.id.rlMobile:
                // type 1 is sent for the mobile row and type 2 for the email row; the current
                // value is passed only when one is bound.
                intent = new Intent(this, BindingActivity.class);
                intent.putExtra("type",1);
                if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getMobile()))
                    intent.putExtra("mobile",UserContants.userBean.getUser_binding().getMobile());
                intent.putExtra("skip",false);
                Jump(intent);
                break;
            case R.id.rlEmail:
                intent = new Intent(this, BindingActivity.class);
                intent.putExtra("type",2);
                if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getEmail()))
                    intent.putExtra("email",UserContants.userBean.getUser_binding().getEmail());
                intent.putExtra("jump",false);
                Jump(intent);
                break;
        }
    }
    private void alterNickname(){
        // Back press and auto dismiss are off, so an empty input keeps the dialog open with a
        // toast; the dialog is closed by hand only after a request has gone out. It is prefilled
        // with the current nickname.
        nicknamePopupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .autoOpenSoftInput(true)
                .isRequestFocus(false)
                .asInputConfirm("修改用户名称", null, UserContants.userBean.getNickname(),
                        "用户名称", new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)){
                                    nickname = text;
                                    // params is replaced per request; request code 1 tells
                                    // onSuccess and onFailure that nickname is the pending field
                                    // to reset.
                                    params = new HashMap<>();
                                    params.put("nickname",nickname);
                                    Call<CommonBean> call = apiAskService.userModify(params);
                                    sendParams(call,1);

                                    if (nicknamePopupView != null){
                                        nicknamePopupView.dismiss();
                                        hideInput();
                                    }
                                }else {
                                    ToastUtils.show(PersonalInfoActivity.this,"请输入用户名称");
                                }

                            }
                        }).show();
    }

    @Override
    protected void onPermission() {
        if (avatarPopupView != null)
            avatarPopupView.show();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    public void initViews() {
        ivAvatar = findViewById(R.id.ivAvatar);
        tvName = findViewById(R.id.tvName);
        tvMobile = findViewById(R.id.tvMobile);
        tvEmail = findViewById(R.id.tvEmail);
        rlMobile = findViewById(R.id.rlMobile);
        rlEmail = findViewById(R.id.rlEmail);
        rlAvatar = findViewById(R.id.rlAvatar);
        rlNickName = findViewById(R.id.rlNickName);

        avatarSelectView = new AvatarSelectView(this);
        avatarPopupView = new XPopup.Builder(this).asCustom(avatarSelectView);
    }

    @Override
    public void initDatas() {
        // Registered here and unregistered in onDestroy; it must be registered to receive the
        // QiniuEventMsg upload results.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.account_name));
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void ResumeDatas() {
        // Runs on every resume so changes made elsewhere to the shared UserContants.userBean show
        // on return.
        setUser();
    }

    private void setUser(){
        // Nothing is shown when no user bean is set; an empty nickname or avatar URL leaves the
        // current view content unchanged.
        if (UserContants.userBean != null){
            if (!StringUtils.isEmpty(UserContants.userBean.getNickname())){
                tvName.setText(UserContants.userBean.getNickname());
            }
            if (UserContants.userBean.getUser_avatar() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_avatar().getImgUrl())){
                // The default avatar is used both while loading and on error, and the image is
                // cropped to a circle.
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.default_user_avatar)
                        .placeholder(R.mipmap.default_user_avatar)
                        .transform(new CropCircleTransformation());
                Glide.with(this)
                        .load(UserContants.userBean.getUser_avatar().getImgUrl()+"?v="+ UserContants.AVATARTIME)
                        .apply(options)
                        .into(ivAvatar);
            }
            // A missing binding object and an empty value both show the "go bind" text.
            if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getMobile())){
                tvMobile.setText(UserContants.userBean.getUser_binding().getMobile());
            }else {
                tvMobile.setText("去绑定");
            }
            if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getEmail())){
                tvEmail.setText(UserContants.userBean.getUser_binding().getEmail());
            }else {
                tvEmail.setText("去绑定");
            }
        }
    }

    @Override
    public void setListener() {
        rlMobile.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlAvatar.setOnClickListener(this);
        rlNickName.setOnClickListener(this);
        avatarSelectView.setOnAvatarListener(this);
    }

    @Override
    public void setDatas() {

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event){
        if (event instanceof QiniuEventMsg){
            QiniuEventMsg msg = (QiniuEventMsg) event;
            if (msg != null){
                switch (msg.getType()){
                    // upload failed
                    case 8014:
                        // No userModify request is made here, so imgUrl stays empty and only the
                        // loading title is closed.
                        handler.sendEmptyMessage(10008);
                        break;
                    // avatar uploaded
                    case 8017:
                        // The full URL is the domain from the cached Qiniu token data plus the
                        // uploaded key; request code 0 marks imgUrl as the field to reset if the
                        // request fails.
                        imgUrl = UserContants.qiniuTokenBean.getData().getUser().getUrl()+msg.getKey();
                        params = new HashMap<>();
                        params.put("imgUrl",imgUrl);
                        Call<CommonBean> call = apiAskService.userModify(params);
                        sendParams(call,0);
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // 188 is the request code both onCamera and onSelectPic open the picker with.
            if (requestCode == 188){
                if (intent == null){
                    return;
                }
                selectList = PictureSelector.obtainSelectorList(intent);
                // Only the cropped output path is used, so a result with no cut path is dropped
                // without upload.
                if (selectList != null && selectList.size() > 0 && !StringUtils.isEmpty(selectList.get(0).getCutPath())){
                    Log.e("imgPath",selectList.get(0).getCutPath());
                    if (UserContants.userBean != null){
                        // The loading title shown here is closed through message 10008, after an
                        // upload failure event or a server reply.
                        loadingPopupView.setTitle("头像保存中...");
                        showTitleLoading();
                        // The key is unionid followed by id plus ".jpg", e.g. unionid "u1" and id
                        // 7 give "u17.jpg", so each upload replaces the same remote file.
                        QiniuUpload.UploadUser(PersonalInfoActivity.this,selectList.get(0).getCutPath(),UserContants.userBean.getUnionid()+UserContants.userBean.getId()+".jpg");
                    }

                }
            }
        }
    }

    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);
        msg = new Message();
        // Only a CommonBean body gets what 1; any other body keeps what 0 and falls to the
        // handler's default branch.
        if (response.body() instanceof CommonBean){
            msg.what = 1;
        }
        msg.obj = response.body();
        // A failed or non-CommonBean reply resets the matching pending field, so the handler finds
        // nothing to apply for that request.
        if (requestCode == 1 && (!(response.body() instanceof CommonBean) || ((CommonBean) response.body()).getStateCode() != 0)){
            nickname = "";
        }
        if (requestCode == 0 && (!(response.body() instanceof CommonBean) || ((CommonBean) response.body()).getStateCode() != 0)){
            imgUrl = "";
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String error, int requestCode) {
        super.onFailure(error, requestCode);
        // The same request-code mapping as onSuccess: 1 resets the nickname and 0 resets the
        // avatar URL before the loading title is closed.
        if (requestCode == 1){
            nickname = "";
        }
        if (requestCode == 0){
            imgUrl = "";
        }
        handler.sendEmptyMessage(10008);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCamera() {
        // Both pickers use request code 188 and a crop engine, so onActivityResult receives a cut
        // path.
        FileUtils.makeDirs(cameraFilePath);
        FileUtils.makeDirs(userFilePath);
        // 拍照
        PictureSelector.create(PersonalInfoActivity.this)
                .openCamera(SelectMimeType.ofImage())// 全部.SelectMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .setCropEngine(avatarCropEngine())// 裁剪
                .setOutputCameraDir(cameraFilePath)// 自定义拍照保存路径
                .forResultActivity(188);
    }

    @Override
    public void onSelectPic() {
        FileUtils.makeDirs(cameraFilePath);
        FileUtils.makeDirs(userFilePath);
        // 进入相册
        PictureSelector.create(PersonalInfoActivity.this)
                .openGallery(SelectMimeType.ofImage())// 全部.SelectMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .setImageEngine(GlideEngine.getInstance())// 外部传入图片加载引擎
                .setMaxSelectNum(1)// 最大图片选择数量 int
                .setMinSelectNum(1)// 最小选择数量 int
                .setImageSpanCount(3)// 每行显示个数 int
                .setSelectionMode(SelectModeConfig.SINGLE)// 多选 or 单选 SelectModeConfig.SINGLE SelectModeConfig.MULTIPLE
                .isPreviewImage(true)// 是否可预览图片 true or false
                .isPreviewVideo(true)// 是否可预览视频 true or false
                .isPreviewAudio(true) // 是否可播放音频 true or false
                .isDisplayCamera(true)// 是否显示拍照按钮 true or false
                .setCropEngine(avatarCropEngine())// 裁剪
                .isSelectZoomAnim(true)// 图片列表点击 缩放效果
                .setOutputCameraDir(cameraFilePath)// 自定义拍照保存路径
                .isGif(false)// 是否显示gif图片 true or false
                .isOpenClickSound(false)// 是否开启点击声音 true or false
                .forResult(188);
    }

    /**
     * 头像裁剪：1:1 圆形裁剪，输出 200x200
     */
    private ImageCropEngine avatarCropEngine() {
        // A new engine and new options are built on each call, so the camera path and the gallery
        // path crop the same way.
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(1, 1);// 裁剪比例
        options.withMaxResultSize(200, 200);// 裁剪输出宽高
        options.setHideBottomControls(true);// 隐藏uCrop工具栏
        options.setFreeStyleCropEnabled(true);// 裁剪框是否可拖拽
        options.setCircleDimmedLayer(true);// 是否圆形裁剪
        options.setShowCropFrame(false);// 是否显示裁剪矩形边框
        options.setShowCropGrid(false);// 是否显示裁剪矩形网格
        options.setCompressionQuality(60);// 裁剪输出质量
        ImageCropEngine cropEngine = new ImageCropEngine();
        cropEngine.setCropOptions(options);
        return cropEngine;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The nickname dialog opens the soft keyboard by itself, so the keyboard is hidden when
        // the user leaves the screen while the dialog is showing.
        if (nicknamePopupView != null && nicknamePopupView.isShow()){
            hideInput();
        }
    }
}
