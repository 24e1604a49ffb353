/*
 * Lays out an action bar in code and forwards taps on its two images to one OnHeaderListener. The
 * bar has a round user avatar at the start, a centred title and an icon at the end. The owner sets
 * the title and right icon through setTitle and setRightIco. It calls setUser again whenever the
 * signed-in user changes, since the constructor loads the avatar from UserContants.userBean only
 * once.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;
import cn.cytara.word.listener.OnHeaderListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.telririx.doclib.utils.UserContants;

/**
 * The old home's action bar: the user's avatar on the left, the tab's title, and the tab's icon on
 * the right.
 */
public class HeaderView extends RelativeLayout implements View.OnClickListener {
    private final ImageView ivAvatar;
    private final TextView tvTitle;
    private final ImageView ivRight;
    private OnHeaderListener onHeaderListener;

    public HeaderView(Context context) {
        super(context);
        // Both icons are 40dp squares, and the density turns dp into pixels: for example, 40 × 2.0
        // gives 80px on a density-2 screen.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        ivAvatar = new ImageView(context);
        ivAvatar.setId(R.id.ivAvatar);
        LayoutParams avatarParams = new LayoutParams(size, size);
        avatarParams.addRule(CENTER_VERTICAL);
        avatarParams.addRule(ALIGN_PARENT_START);
        addView(ivAvatar, avatarParams);
        tvTitle = new TextView(context);
        tvTitle.setId(R.id.tvTitle);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(17);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(tvTitle, titleParams);
        ivRight = new ImageView(context);
        ivRight.setId(R.id.ivRight);
        LayoutParams rightParams = new LayoutParams(size, size);
        rightParams.addRule(CENTER_VERTICAL);
        rightParams.addRule(ALIGN_PARENT_END);
        addView(ivRight, rightParams);
        ivAvatar.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        // Loads the avatar straight away, so the bar does not start with an empty image.
        setUser();
    }

    public void setOnHeaderListener(OnHeaderListener onHeaderListener) {
        this.onHeaderListener = onHeaderListener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setRightIco(int ico) {
        ivRight.setImageResource(ico);
    }

    /** Shows the signed-in user's avatar, or the signed-out picture. */
    public void setUser() {
        if (UserContants.userBean != null && UserContants.userBean.getUser_avatar() != null) {
            // The signed-out picture stands in while the image loads and again if loading fails;
            // CircleCrop makes the avatar round.
            RequestOptions options = new RequestOptions().error(R.mipmap.icon_no_my).placeholder(R.mipmap.icon_no_my).transform(new CircleCrop());
            Glide.with(getContext()).load(UserContants.userBean.getUser_avatar().getImgUrl()).apply(options).into(ivAvatar);
        } else {
            ivAvatar.setImageResource(R.mipmap.icon_no_my);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come before a listener is set are dropped.
        if (onHeaderListener == null) {
            return;
        }
        if (v == ivAvatar) {
            onHeaderListener.onHeaderAvatar();
        } else if (v == ivRight) {
            onHeaderListener.onHeaderRight();
        }
    }
}
