/*
 * A placeholder layout that inflates empty_view, fills itself with it, and offers one setter for
 * the message text.
 */
package org.privevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;

public class EmptyView extends RelativeLayout {
    private View view;
    private RelativeLayout.LayoutParams layoutParams;
    private TextView tvEmpty;

    public EmptyView(Context context){
        this(context,null);
    }
    public EmptyView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Inflating with a null parent drops the XML root's layout params, so MATCH_PARENT params
        // are applied explicitly below.
        view = LayoutInflater.from(context).inflate(R.layout.empty_view,null);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        // tvEmpty is looked up in the inflated view directly, so the lookup does not depend on
        // addView having run.
        initView();
        addView(view);
    }

    private void initView() {
        tvEmpty = (TextView)view.findViewById(R.id.tvEmpty);
    }

    public void setEmptyContent(String content){
        // Null or empty content is ignored, so the layout's default text stays.
        if(!StringUtils.isEmpty(content)){
            if(tvEmpty != null)
                tvEmpty.setText(content);
        }
    }
}
