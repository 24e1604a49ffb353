/*
 * A title bar that inflates its own layout into itself and forwards taps on back, the search text
 * and share to a single listener. Both constructors run inflate, bindViews and setClickListeners
 * in that order, so every field is set once construction ends. The search text is a TextView used
 * as a tap target. setSearch replaces its text only with non-empty values.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;

public class HeaderSearchTitleView extends RelativeLayout implements View.OnClickListener {

    public RelativeLayout backLayout;
    public RelativeLayout shareLayout;
    public TextView searchText;
    public OnHeaderSearchTitleListener listener;

    public HeaderSearchTitleView(Context context) {
        this(context, null);
    }

    public HeaderSearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children to this view, which lets
        // findViewById on this find them in bindViews.
        LayoutInflater.from(context).inflate(R.layout.headersearchtitleview, this);
        bindViews();
        setClickListeners();
    }

    public final void bindViews() {
        backLayout = findViewById(R.id.rlAppBack);
        searchText = findViewById(R.id.tvSearch);
        shareLayout = findViewById(R.id.rlAppShare);
    }

    public final void setClickListeners() {
        backLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * The share button is visible only after this call if the layout starts it hidden.
     */
    public void showShareButton() {
        if (null != shareLayout) {
            shareLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a listener is set are dropped silently.
        if (null == listener) {
            return;
        }

        if (v.getId() == R.id.rlAppBack) {
            listener.onBackClick();
        } else if (v.getId() == R.id.tvSearch) {
            listener.onSearchClick();
        } else if (v.getId() == R.id.rlAppShare) {
            listener.onShareClick();
        }
    }

    public void setOnHeaderSearchTitleListener(OnHeaderSearchTitleListener listener) {
        this.listener = listener;
    }

    public interface OnHeaderSearchTitleListener {
        void onBackClick();

        void onSearchClick();

        void onShareClick();
    }

    /**
     * A null or empty string leaves the current text, so this cannot clear the field.
     */
    public void setSearch(String text) {
        if (!TextUtils.isEmpty(text) && null != searchText) {
            searchText.setText(text);
        }
    }
}
