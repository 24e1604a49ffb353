/*
 * A centered popup, at most half the window height, with two choices whose taps call onPyAli or
 * onPyWx on the OnPyListener. Nothing in this class dismisses the popup after a tap.
 */
package org.privevio.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cytara.word.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.privevio.listener.OnPyListener;

public class PyView extends CenterPopupView implements View.OnClickListener {

    private TextView tvAli;
    private TextView tvWx;
    private OnPyListener onPyListener;

    public void setOnPyListener(OnPyListener onPyListener) {
        this.onPyListener = onPyListener;
    }

    public PyView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        initView();
    }

    /**
     * Finds both options in py_view and routes their taps to onClick once the popup content
     * exists.
     */
    private void initView(){
        tvAli=(TextView)findViewById(R.id.tvAli);
        tvWx=(TextView)findViewById(R.id.tvWx);
        tvAli.setOnClickListener(this);
        tvWx.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.py_view;
    }

    @Override
    protected int getMaxHeight() {
        // The same cap as the editor menu: a 2400-pixel window allows 1200.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a listener has been set.
        if (onPyListener==null){
            return;
        }

        if (v.getId()==R.id.tvAli){
            onPyListener.onPyAli();
        }else if (v.getId()==R.id.tvWx){
            onPyListener.onPyWx();
        }
    }
}
