/*
 * The home screen header, with a bold title, an avatar and three optional icons for folders,
 * search and settings. The constructor inflates the layout into itself, binds the views, hides the
 * three icons and then registers the click listener. Callers reveal icons one at a time with
 * showIcon and fill the avatar from UserConfig.currentUser with loadAvatar. Taps on the avatar or
 * a visible icon are forwarded to the listener, which receives nothing while unset.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;

import cn.cytara.word.R;

public class HomeHeaderView extends RelativeLayout implements View.OnClickListener {

    public TextView titleText;
    public ImageView avatarImage;
    public LinearLayout extNavLayout;
    public ImageView foldersIcon;
    public ImageView searchIcon;
    public ImageView settingIcon;
    public OnHomeHeaderViewListener listener;

    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root makes the layout's children findable on this for
        // bindViews.
        LayoutInflater.from(context).inflate(R.layout.homeheaderview, this);
        bindViews();
        initDefaultState();
        setClickListeners();
    }

    public final void bindViews() {
        titleText = findViewById(R.id.tvTitle);
        avatarImage = findViewById(R.id.ivAvatar);
        extNavLayout = findViewById(R.id.llExtNav);
        foldersIcon = findViewById(R.id.ivFolders);
        searchIcon = findViewById(R.id.ivSearch);
        settingIcon = findViewById(R.id.ivSetting);
    }

    /**
     * All three icons start GONE whatever the layout says, so only showIcon makes them tappable.
     */
    public final void initDefaultState() {
        FakeBoldUtils.setFakeBold(titleText);
        foldersIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
        settingIcon.setVisibility(View.GONE);
    }

    public final void setClickListeners() {
        avatarImage.setOnClickListener(this);
        foldersIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    /**
     * Null or empty leaves the title from the layout or from the previous call.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * Each call reveals one icon and keeps earlier ones, so SEARCH then SETTING shows both. A null
     * argument matches no branch and changes nothing.
     */
    public void showIcon(TypeEnum typeEnum) {
        if (typeEnum == TypeEnum.SEARCH) {
            searchIcon.setVisibility(View.VISIBLE);
        } else if (typeEnum == TypeEnum.FOLDERS) {
            foldersIcon.setVisibility(View.VISIBLE);
        } else if (typeEnum == TypeEnum.SETTING) {
            settingIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (null == listener) {
            return;
        }

        if (v.getId() == R.id.ivSearch) {
            listener.onSearchClick();
        } else if (v.getId() == R.id.ivFolders) {
            listener.onFoldersClick();
        } else if (v.getId() == R.id.ivSetting) {
            listener.onSettingClick();
        } else if (v.getId() == R.id.ivAvatar) {
            listener.onAvatarClick();
        }
    }

    public void setOnHomeHeaderViewListener(OnHomeHeaderViewListener listener) {
        this.listener = listener;
    }

    /**
     * Picks one of three states. With no current user, a centred placeholder is shown. A user with
     * no info or an empty image URL gets the default user avatar, centre-cropped. Otherwise the
     * URL is loaded through ImgUtils with 16dp converted to pixels, which is 48 at density 3.0.
     */
    public void loadAvatar() {
        if (null != UserConfig.currentUser) {
            avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // getInfo() is checked for null before getImgUrl() so a user without info does not
            // throw.
            if (null == UserConfig.currentUser.getInfo() ||
                    TextUtils.isEmpty(UserConfig.currentUser.getInfo().getImgUrl())) {
                avatarImage.setImageResource(cc.norsavio.lib.R.mipmap.icon_default_user_avatar);
            } else {
                ImgUtils.loadAvatar(getContext(), UserConfig.currentUser.getInfo().getImgUrl(), avatarImage, (int) DisplayUtils.dp2px(getContext(), 16));
            }
        } else {
            avatarImage.setScaleType(ImageView.ScaleType.CENTER);
            avatarImage.setImageResource(cc.norsavio.lib.R.mipmap.icon_detalut_avatar);
        }
    }

    /**
     * Selects which icon showIcon reveals.
     */
    public enum TypeEnum {
        SEARCH, FOLDERS, SETTING;
    }

    public interface OnHomeHeaderViewListener {
        void onSearchClick();

        void onFoldersClick();

        void onSettingClick();

        void onAvatarClick();
    }
}
