/*
 * Shows a spinning loading image over a configurable icon, and can switch to a no-network area
 * whose tap switches back and asks a listener to reload. Construction inflates the layout into
 * this view, binds the child views, applies XML attributes, attaches the click handler and starts
 * the spin, in that order, because each later step uses views found by the binding step.
 * showNoWifi and onClick toggle the same two areas in opposite directions, so after either runs
 * exactly one of them is visible.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.norsavio.viewlib.R;

public class LoadingView extends RelativeLayout implements View.OnClickListener {

    public RotateAnimation rotateAnimation;
    public RelativeLayout loadingLayout;
    public ImageView loadingImage;
    public ImageView loadingIcon;
    public LinearLayout noWifiLayout;

    public OnWifiListener wifiListener;

    /**
     * Views built in code pass null attributes, so setDatas returns early and the icon from the
     * layout stays.
     */
    public LoadingView(Context context){
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this);
        bindViews();
        // Must follow bindViews: setDatas writes into loadingIcon, and while that is still null
        // the icon is silently left unset.
        setDatas(attrs);
        bindClickListener();
        startRotation();
    }

    /**
     * xml中配置
     * @param attributeSet
     */
    private void setDatas(AttributeSet attributeSet){
        if(attributeSet == null){
            return ;
        }
        TypedArray arr = getContext().getTheme()
                .obtainStyledAttributes(attributeSet, R.styleable.LoadingView, 0, 0);
        try {
            // When the attribute is absent the bundled default icon is used, so every LoadingView
            // declared in XML replaces the layout's icon.
            int iconRes = arr.getResourceId(R.styleable.LoadingView_iconLoading, R.mipmap.icon_loading_ic);
            setLoadingIcon(iconRes);
        } finally {
            // Recycling in finally returns the TypedArray even if setting the icon throws.
            arr.recycle();
        }
    }

    public final void startRotation(){
        if(loadingImage == null){
            return ;
        }
        // Spins from 0 to 360 degrees around the image's own centre (0.5 of its width and height);
        // with the linear interpolator and 3000 ms duration that is a steady 120 degrees per
        // second, repeated without end.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // A second call replaces the stored animation with a fresh one rather than stacking
        // another.
        loadingImage.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }


    public final void bindViews(){
        loadingImage = (ImageView) findViewById(R.id.ivLoading);
        loadingIcon = (ImageView) findViewById(R.id.ivLoadingIcon);
        noWifiLayout = (LinearLayout) findViewById(R.id.llNoWifi);
        loadingLayout = (RelativeLayout) findViewById(R.id.rlLoading);
    }

    /**
     * Relies on bindViews having found llNoWifi; a null layout here throws during construction.
     */
    public final void bindClickListener(){
        noWifiLayout.setOnClickListener(this);
    }

    /**
     * 显示无网
     */
    public void showNoWifi(){
        if(loadingLayout != null){
            loadingLayout.setVisibility(GONE);
        }
        if(noWifiLayout != null){
            noWifiLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the no-network area routes here; the tap restores the loading state before notifying,
     * so onRefresh runs with the spinner already visible.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.llNoWifi){
            noWifiLayout.setVisibility(GONE);
            loadingLayout.setVisibility(VISIBLE);
            if(wifiListener != null){
                wifiListener.onRefresh();
            }
        }
    }

    public void setLoadingIcon(int icon){
        if(loadingIcon != null){
            loadingIcon.setImageResource(icon);
        }
    }

    /**
     * With no listener set, the retry tap only switches visibility.
     */
    public void setOnWifiListener(OnWifiListener wifiListener) {
        this.wifiListener = wifiListener;
    }

    public interface OnWifiListener{
        void onRefresh();
    }
}
