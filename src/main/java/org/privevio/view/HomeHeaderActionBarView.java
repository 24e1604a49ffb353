/*
 * A home-screen header bar that inflates its own layout and routes taps on its personal, right,
 * search and refresh areas to a HomeHeaderActionBarListener. The constructor finds the child views
 * before it builds the animation and attaches click handlers, because those steps dereference
 * them. A refresh tap disables the refresh area for three seconds through a delayed handler
 * message. Callers can spin the refresh icon once with startAnimation and load the avatar of the
 * user held in shared UserContants state with setUserData.
 */
package org.privevio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.privevio.lib.utils.UserContants;
import org.privevio.listener.HomeHeaderActionBarListener;

public class HomeHeaderActionBarView extends RelativeLayout implements View.OnClickListener {
    private View view;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout rlPersonal,rlRight,rlSearch,rlRefresh;
    private ImageView ivPersonal;
    private ImageView ivRefresh;
    private TextView tvTitle;
    private ImageView ivRight,ivSearch;
    private RotateAnimation rotateAnimation;
    private HomeHeaderActionBarListener barListener;

    public void setBarListener(HomeHeaderActionBarListener barListener) {
        this.barListener = barListener;
    }

    public HomeHeaderActionBarView(Context context){
        this(context,null);
    }
    public HomeHeaderActionBarView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Inflating with a null parent loses the root's layout params, so MATCH_PARENT params are
        // set explicitly before the view is added.
        view = LayoutInflater.from(context).inflate(R.layout.home_header_actionbar,null);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        // initView must come first, because setListener calls methods on the views it finds and
        // would throw on null fields.
        initView();
        initAnimation();
        setDatas();
        setListener();
        addView(view);
    }
    private void initAnimation() {
        // One full turn around the icon's centre over 3000 ms, played once because the repeat
        // count is 0. The duration matches the 3000 ms refresh lockout in onClick.
        rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(0);
    }

    /**
     * With no user bean, the generic personal icon is shown. With a bean but no avatar URL, the
     * image view keeps whatever it already displays.
     */
    public void setUserData(){
        /**
         * 头像
         */
        if(UserContants.userBean != null){
            if(UserContants.userBean.getUser_avatar() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_avatar().getImgUrl())){
                // The default avatar covers both loading and failure, and the result is cropped to
                // a circle.
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.default_user_avatar)
                        .placeholder(R.mipmap.default_user_avatar)
                        .transform(new CropCircleTransformation());
                Glide.with(this)
                        .load(UserContants.userBean.getUser_avatar().getImgUrl()+"?v="+UserContants.AVATARTIME)
                        .apply(options)
                        .into(ivPersonal);
            }
        }else{
            ivPersonal.setImageResource(R.mipmap.ico_personal);
        }
    }

    private void setDatas() {

    }

    public void setTitle(String title){
        // An empty or null title is ignored, so the previous title stays.
        if(tvTitle != null && !StringUtils.isEmpty(title))
            tvTitle.setText(title);
    }

    private void setListener() {
        rlPersonal.setOnClickListener(this);
        rlRight.setOnClickListener(this);
        rlRefresh.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
    }

    private void initView() {
        ivPersonal = (ImageView)view.findViewById(R.id.ivPersonal);
        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        rlPersonal = (RelativeLayout)view.findViewById(R.id.rlPersonal);
        rlRight = (RelativeLayout)view.findViewById(R.id.rlRight);
        rlSearch = (RelativeLayout)view.findViewById(R.id.rlSearch);
        ivRight = (ImageView)view.findViewById(R.id.ivRight);
        ivSearch = (ImageView)view.findViewById(R.id.ivSearch);
        rlRefresh = (RelativeLayout)view.findViewById(R.id.rlRefresh);
        ivRefresh = (ImageView)view.findViewById(R.id.ivRefresh);
    }

    public void setRightRes(int res){
        if(ivRight != null)
            ivRight.setImageResource(res);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setSyncVisible(int visible){
        if(rlRefresh != null)
            rlRefresh.setVisibility(visible);
    }
    public void setRightVisible(int visible){
        if(rlRight != null){
            rlRight.setVisibility(visible);
        }
    }

    public void startAnimation(){
        // This needs no null check after construction, because the constructor has already run
        // initView.
        ivRefresh.startAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, every tap is ignored, and the refresh area is not disabled either.
        if(barListener == null){
            return;
        }
        if(view.getId() == R.id.rlPersonal){
            barListener.onPersonal();
        }else if(view.getId() == R.id.rlRight){
            barListener.onRight(view);
        }else if(view.getId() == R.id.rlRefresh){
            // Disabling before the callback blocks repeated refresh taps. Message 1, delivered
            // after 3000 ms, re-enables the area.
            rlRefresh.setEnabled(false);
            barListener.onSyncRefresh();
            handler.sendEmptyMessageDelayed(1,3000);
        }else if(view.getId() == R.id.rlSearch){
            barListener.onActionSearch();
        }
    }
    /**
     * This handler re-enables refresh on message 1. It is created along with the view and so posts
     * to that thread's looper, normally the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                rlRefresh.setEnabled(true);
            }
        }
    };
}
