/*
 * Hosts three tappable buttons from an inflated layout and forwards each tap to an
 * OnSlideListener. The constructor inflates the layout, looks up the buttons and their icons, runs
 * initDefaults and initLayout, and makes this view the click listener of all three buttons. It
 * then adds the layout as a child. onClick tells the buttons apart by view id, and each one calls
 * a different listener method.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.callback.OnSlideListener;

public class ExpandToolbarView extends LinearLayout implements View.OnClickListener {
    public View rootView;
    public ScrollView scrollView;
    public RelativeLayout textButton, imageButton, graphButton;
    public ImageView textIcon, imageIcon, graphIcon;
    public OnSlideListener listener;

    public ExpandToolbarView(Context context) {
        this(context, null);
    }

    public ExpandToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so its layout params are set by hand before addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_expand_toolbar_view, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);

        findViews();
        initDefaults();
        initLayout();
        // bindClicks must run after findViews, because it uses the buttons that findViews looks
        // up.
        bindClicks();
        addView(rootView);
    }

    public final void initDefaults() {
    }

    public final void findViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        textButton = rootView.findViewById(R.id.rlToolbarText);
        textIcon = rootView.findViewById(R.id.ivToolbarText);
        imageButton = rootView.findViewById(R.id.rlToolbarImage);
        imageIcon = rootView.findViewById(R.id.ivToolbarImage);
        graphButton = rootView.findViewById(R.id.rlToolbarGraph);
        graphIcon = rootView.findViewById(R.id.ivToolbarGraph);
    }

    public final void bindClicks() {
        textButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        graphButton.setOnClickListener(this);
    }

    /**
     * 恢复滚动起点
     */
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    public final void initLayout() {
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped while no listener is set; the field is read on every click, so a later
        // setOnSlideListener takes effect on the next tap.
        if (listener == null) return;

        // The text button calls onIndexChange(0), the image button calls onFlagChange(false), and
        // the graph button calls onPlayStart; the icons have no click listener of their own.
        if (view.getId() == R.id.rlToolbarText) {
            listener.onIndexChange(0);
        } else if (view.getId() == R.id.rlToolbarImage) {
            listener.onFlagChange(false);
        } else if (view.getId() == R.id.rlToolbarGraph) {
            listener.onPlayStart();
        }
    }

    /**
     * 展开工具条点击
     */
    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }
}
