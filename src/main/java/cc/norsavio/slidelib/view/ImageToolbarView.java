/*
 * Toolbar with two tappable rows, album and camera, inside a scroll view; it is inflated from a
 * layout and attached as this view's child. The constructor binds the views, runs two empty hooks,
 * then attaches the click handlers, so both rows must exist in the layout before setClickListeners
 * runs. A tap on the album row calls onRedo on the OnSlideListener, and a tap on the camera row
 * calls onRestore. With no listener set, taps do nothing.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.callback.OnSlideListener;

/**
 * 图片元素工具栏
 */
public class ImageToolbarView extends LinearLayout implements View.OnClickListener {
    public View rootView;
    public OnSlideListener slideListener;
    public ScrollView scrollView;
    public RelativeLayout albumButton;
    public RelativeLayout cameraButton;
    public ImageView albumIcon, cameraIcon;

    public ImageToolbarView(Context context) {
        this(context, null);
    }

    public ImageToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent; the match-parent params set next are the ones addView uses.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_image_toolbar_view, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        bindViews();
        onViewsBound();
        onBeforeListeners();
        setClickListeners();
        addView(rootView);
    }

    /**
     * Empty hook, run after binding and before listeners are attached.
     */
    public final void onViewsBound() {

    }

    public final void bindViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        albumButton = rootView.findViewById(R.id.rlToolAlbum);
        albumIcon = rootView.findViewById(R.id.ivToolAlbum);
        cameraButton = rootView.findViewById(R.id.rlToolCamera);
        cameraIcon = rootView.findViewById(R.id.ivToolCamera);
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0,0);
        }
    }

    public final void setClickListeners() {
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    public final void onBeforeListeners() {
        
    }
    
    @Override
    public void onClick(View v) {
        if (null == slideListener) return;
        // Rows are told apart by view id, so they must keep the ids bound in bindViews.
        if (v.getId() == R.id.rlToolAlbum) {
            // 从相册选替换图片
            slideListener.onRedo();
        } else if (v.getId() == R.id.rlToolCamera) {
            // 调用相机任务
            slideListener.onRestore();
        }
    }

    /**
     * 设置操作监听
     * @param listener 操作监听
     */
    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

}
